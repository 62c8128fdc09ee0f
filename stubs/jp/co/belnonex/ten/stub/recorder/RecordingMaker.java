/*
 * STAND-IN tool for the drive recorder (a device that cannot be had here): remakes the recordings
 * that DriveRecorderStub serves. Not part of the app.
 * Each recording is a short ffmpeg test video with a top-level `tele` box appended: 64-byte
 * telemetry records (two video records and one audio 0xAA record per second), see
 * stubs/README.md.
 */
package jp.co.belnonex.ten.stub.recorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import jp.co.belnonex.ten.api.constants.Const.TriggerTypes;

/**
 * 録画の作成: java ... RecordingMaker [folder]（既定 stubs/recordings、ffmpegが必要）.
 */
public final class RecordingMaker {

	/** ボックスタイプ `tele` */
	static final int BOX_TELE = 0x74656C65;

	/** トリップ名（先頭12文字 yyMMddHHmmss）の時間帯 */
	private static final ZoneId ZONE = ZoneId.of("Australia/Sydney");
	/** レコーダーのms時計の原点（2025-03-01T00:00:00Z） */
	private static final long CLOCK_ORIGIN = Instant.parse("2025-03-01T00:00:00Z").toEpochMilli();
	/** 章の長さ[s] */
	private static final int SECONDS = 4;
	private static final int FPS = 5;
	private static final int LEN_RECORD = 64;
	private static final double METERS_PER_DEGREE = 111320.0;

	/** トリップ: 名前、出発地点の緯度経度、章（章番号、トリガー、方位、速度km/h 始/終） */
	private static final Object[][][] TRIPS = {
		{ { "250314081500", -33.8600, 151.2000 },
			{ 1, TriggerTypes.AR_REC, 90, 40, 50 },
			{ 2, TriggerTypes.AR_REC, 90, 50, 48 },
			{ 3, TriggerTypes.DETECT_G, 90, 48, 12 },
			{ 4, TriggerTypes.AR_REC, 0, 12, 30 } },
		{ { "250315174000", -33.8700, 151.2100 },
			{ 1, TriggerTypes.AR_REC, 180, 30, 45 },
			{ 2, TriggerTypes.AR_REC, 225, 45, 50 },
			{ 3, TriggerTypes.ADV, 270, 50, 55 },
			{ 4, TriggerTypes.ADV, 270, 55, 50 },
			{ 5, TriggerTypes.DETECT_SW, 315, 30, 0 },
			{ 6, TriggerTypes.PARKING_REC, 315, 0, 0 } },
	};

	private RecordingMaker() {
	}

	public static void main(final String[] args) throws Exception {
		final File folder = new File((args.length > 0) ? args[0] : DriveRecorderStub.DEFAULT_FOLDER);
		folder.mkdirs();
		int dataId = 0;
		for (Object[][] trip : TRIPS) {
			final String tripName = (String) trip[0][0];
			double lat = (Double) trip[0][1];
			double lon = (Double) trip[0][2];
			final long tripStart = LocalDateTime.parse(tripName, DateTimeFormatter.ofPattern("uuMMddHHmmss"))
					.atZone(ZONE).toInstant().toEpochMilli();
			for (int c = 1; c < trip.length; c++) {
				final int chapter = (Integer) trip[c][0];
				final TriggerTypes trigger = (TriggerTypes) trip[c][1];
				final int heading = (Integer) trip[c][2];
				final double v0 = (Integer) trip[c][3];
				final double v1 = (Integer) trip[c][4];
				final long start = tripStart + (chapter - 1) * SECONDS * 1000L;
				final File file = new File(folder, String.format("%s_%04d.MP4", tripName, chapter));

				makeVideo(file, trigger, start);
				final ByteBuffer tele = ByteBuffer.allocate(LEN_RECORD * SECONDS * 3);
				dataId++;
				for (int s = 0; s < SECONDS; s++) {
					// 映像 s+0.0、音声 s+0.2、映像 s+0.5
					final int[] offsets = { s * 1000, s * 1000 + 200, s * 1000 + 500 };
					for (int k = 0; k < offsets.length; k++) {
						final int t = offsets[k];
						final double sec = t / 1000.0;
						// 速度は章の中で直線的に変わる
						final double dist = (v0 * sec + (v1 - v0) * sec * sec / (2.0 * SECONDS)) / 3.6;
						final double speed = v0 + (v1 - v0) * sec / SECONDS;
						final double pLat = lat + dist * Math.cos(Math.toRadians(heading)) / METERS_PER_DEGREE;
						final double pLon = lon + dist * Math.sin(Math.toRadians(heading))
								/ (METERS_PER_DEGREE * Math.cos(Math.toRadians(lat)));
						final boolean audio = (k == 1);
						putRecord(tele, trigger, start + t, pLat, pLon, speed, heading, gValues(trigger, sec),
								(trigger == TriggerTypes.DETECT_SW && t == 0) ? 1 : 0, chapter,
								audio ? 0 : (t * FPS / 1000), audio, start, dataId);
					}
				}
				final double dist = (v0 + v1) / 2.0 * SECONDS / 3.6;
				lat += dist * Math.cos(Math.toRadians(heading)) / METERS_PER_DEGREE;
				lon += dist * Math.sin(Math.toRadians(heading)) / (METERS_PER_DEGREE * Math.cos(Math.toRadians(lat)));

				appendTele(file, tele.array());
				System.out.println(file.getName() + " " + trigger + " " + Instant.ofEpochMilli(start) + " clock="
						+ clock(start) + " " + file.length() + " bytes");
			}
		}
	}

	/**
	 * ffmpegで数秒の試験映像を作る（トリガー毎に別の絵柄）.
	 */
	private static void makeVideo(final File file, final TriggerTypes trigger, final long start) throws Exception {
		final String source;
		switch (trigger) {
		case DETECT_G:
			source = "smptebars";
			break;
		case DETECT_SW:
			source = "testsrc2";
			break;
		case PARKING_REC:
			source = "rgbtestsrc";
			break;
		case ADV:
			source = "mandelbrot";
			break;
		default:
			source = "testsrc";
			break;
		}
		final Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
				source + "=size=160x90:rate=" + FPS, "-t", String.valueOf(SECONDS), "-pix_fmt", "yuv420p", "-c:v",
				"libx264", "-crf", "30", "-an", "-metadata", "creation_time=" + Instant.ofEpochMilli(start),
				file.getPath()).inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IOException("ffmpeg failed: " + file);
		}
	}

	/**
	 * G値[1/1000G]: 平常は小さな揺れ、DETECT_Gは先頭で衝撃、PARKING_RECは先頭で小さな衝撃.
	 */
	private static int[] gValues(final TriggerTypes trigger, final double sec) {
		int x = (int) (30 * Math.sin(sec * 1.7));
		int y = (int) (25 * Math.cos(sec * 1.3));
		int z = 1000 + (int) (10 * Math.sin(sec));
		if (trigger == TriggerTypes.DETECT_G) {
			final double decay = Math.exp(-sec * 2);
			x += (int) (-650 * decay);
			y += (int) (320 * decay);
			z += (int) (100 * decay);
		} else if (trigger == TriggerTypes.PARKING_REC) {
			final double decay = Math.exp(-sec * 4);
			x = (int) (210 * decay);
			y = (int) (-180 * decay);
			z = 1000 + (int) (40 * decay);
		}
		return new int[] { x, y, z };
	}

	/**
	 * テレメトリレコード64byte（/tmp/telemetry-spec.md、CardFileIoUtils.parseDetailの配置）.
	 */
	private static void putRecord(final ByteBuffer bb, final TriggerTypes trigger, final long timeMs, final double lat,
			final double lon, final double speed, final int heading, final int[] g, final int sw, final int pictureNo,
			final int frameNo, final boolean audio, final long createMs, final int dataId) {
		final int base = bb.position();
		bb.put(trigger.getValue());
		bb.put((byte) 0);
		bb.putInt((int) (timeMs / 1000));
		bb.put(arcSec(lon));
		bb.put(arcSec(lat));
		bb.putShort((short) Math.round(speed * 10));
		bb.putShort((short) heading);
		bb.putShort((short) g[0]);
		bb.putShort((short) g[1]);
		bb.putShort((short) g[2]);
		bb.putLong(0L);
		bb.put((byte) sw);
		bb.put((byte) 0); // status
		bb.put((byte) 0); // input ch
		bb.putShort((short) pictureNo);
		bb.put((byte) frameNo);
		bb.putInt(0); // frame size
		bb.putInt((int) clock(timeMs));
		bb.put(audio ? (byte) 0xAA : (byte) 0x01);
		bb.putShort((short) 0); // event type
		bb.position(base + 56);
		bb.putInt((int) (createMs / 1000));
		bb.putInt(dataId);
	}

	/**
	 * 度 → 0.1秒単位の3byte、bit23が符号.
	 */
	private static byte[] arcSec(final double degree) {
		int v = (int) Math.round(Math.abs(degree) * 36000);
		if (degree < 0) {
			v |= 0x800000;
		}
		return new byte[] { (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	/**
	 * レコーダーのms時計（u32）.
	 */
	private static long clock(final long timeMs) {
		return (timeMs - CLOCK_ORIGIN) & 0xFFFFFFFFL;
	}

	/**
	 * ファイル末尾に `tele` ボックスを足す.
	 */
	private static void appendTele(final File file, final byte[] records) throws IOException {
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.seek(raf.length());
			raf.writeInt(8 + records.length);
			raf.writeInt(BOX_TELE);
			raf.write(records);
		}
	}
}
