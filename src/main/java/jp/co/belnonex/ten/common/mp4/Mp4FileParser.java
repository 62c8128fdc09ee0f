/*
 * Opens a recorded MP4 file, walks its top-level boxes until it finds the telemetry box, and
 * groups the fixed 64-byte records inside into frames by elapsed second. parse locates the box,
 * readTelemetry reads records in chunks and buckets them by time, decodeRecord reads each field at
 * a fixed offset, and toIconId maps the heading to one of 16 directions. The opened file stays in
 * the file field whether parse returns or throws, so close must be called. getVideoFrameList
 * returns null until a parse succeeds.
 */
package jp.co.belnonex.ten.common.mp4;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.belnonex.ten.common.mp4.beans.VideoConst.IconId;
import jp.co.belnonex.ten.common.mp4.beans.VideoFrame;
import jp.co.belnonex.ten.common.mp4.beans.VideoFrameExtendedInfo;
import jp.co.belnonex.ten.common.utils.CommonUtils;

/**
 * 録画MP4ファイルのテレメトリ解析。<br>
 * ファイル末尾のトップレベルボックス`tele`(64byteレコードの並び)を読み、
 * 1000msec毎の動画フレーム情報にまとめる。
 */
public final class Mp4FileParser {

	/** テレメトリのボックスタイプ`tele` */
	private static final int BOX_TELE = 0x74656C65;
	/** ボックスヘッダ長(size + type) */
	private static final int BOX_HEADER = 8;
	/** largesize付きボックスヘッダ長 */
	private static final int BOX_HEADER_LARGE = 16;
	/** テレメトリ1レコードの長さ */
	private static final int RECORD_SIZE = 64;
	/** 一度に読み込むレコード数 */
	private static final int READ_RECORDS = 1024;
	/** 1ブロックの時間(msec) */
	private static final long MILLIS = 1000L;
	/** 方向不明(0xFFFF)を含む方向の上限(度) */
	private static final int MAX_DEGREE = 359;
	/** u32の変換用 */
	private static final long MAX_UINT = 0xFFFFFFFFL;
	/** 測位なしの緯度経度 */
	private static final double VOID_DEGREE = CommonUtils.convArcSec2Degree(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF });

	/** 解析中のファイル */
	private RandomAccessFile file = null;
	/** 1000msec毎の動画フレーム情報 */
	private List<Map<Integer, VideoFrame>> videoFrameList = null;

	/**
	 * 動画ファイルを解析する。
	 * @param path 動画ファイルパス
	 * @throws IOException 読めない、MP4でない、テレメトリがない場合
	 */
	public void parse(final String path) throws IOException {
		file = new RandomAccessFile(path, "r");
		long length = file.length();
		long pos = 0L;

		// トップレベルのボックスを辿る(mdat等の中身は読まずにseekで飛ばす)
		while (pos + BOX_HEADER <= length) {
			file.seek(pos);
			// The size field is unsigned 32-bit, and the mask keeps a value with the top bit set
			// positive instead of negative.
			long size = file.readInt() & MAX_UINT;
			int type = file.readInt();
			int header = BOX_HEADER;
			// Size 1 means the real size is the 64-bit value after the type field, which makes the
			// header 16 bytes. Size 0 means the box runs to the end of the file.
			if (size == 1L) {
				// 64bit largesize
				size = file.readLong();
				header = BOX_HEADER_LARGE;
			} else if (size == 0L) {
				// ファイル末尾まで
				size = length - pos;
			}
			// Rejects a size smaller than its own header or one that runs past the end of the
			// file. Without this check, a largesize of 0 would keep pos in place forever.
			if (size < header || size > length - pos) {
				throw new IOException("not an MP4 file: " + path);
			}
			if (type == BOX_TELE) {
				// Trailing bytes short of a full record are ignored, so a box of 8 + 3 × 64 + 5 =
				// 205 bytes gives 3 records.
				videoFrameList = readTelemetry(pos + header, (size - header) / RECORD_SIZE);
				return;
			}
			pos += size;
		}
		throw new IOException("no telemetry: " + path);
	}

	/**
	 * テレメトリレコードを読み、1000msec毎のブロックにまとめる。<br>
	 * ブロック番号 = (時刻 - 先頭レコードの時刻) / 1000。レコードのない秒は空フレーム1件で埋める。
	 * @param offset レコード先頭位置
	 * @param count レコード数
	 * @return 1000msec毎の動画フレーム情報
	 * @throws IOException 読込失敗、レコードがない場合
	 */
	private List<Map<Integer, VideoFrame>> readTelemetry(final long offset, final long count) throws IOException {
		// A tele box holding only its header gives a count of 0 and is rejected.
		if (count == 0L) {
			throw new IOException("empty telemetry");
		}
		List<Map<Integer, VideoFrame>> list = new ArrayList<Map<Integer, VideoFrame>>();
		// One 64 KiB buffer is reused for every chunk of up to 1024 records. buf wraps the same
		// array, so decodeRecord sees each chunk at offsets i × 64, and 2500 records are read as
		// 1024, 1024 and then 452.
		byte[] data = new byte[RECORD_SIZE * READ_RECORDS];
		ByteBuffer buf = ByteBuffer.wrap(data);
		long firstTime = 0L;
		int index = 0;

		file.seek(offset);
		while (index < count) {
			int num = (int) Math.min(READ_RECORDS, count - index);
			file.readFully(data, 0, num * RECORD_SIZE);
			for (int i = 0; i < num; i++, index++) {
				VideoFrame frame = decodeRecord(buf, i * RECORD_SIZE);
				if (index == 0) firstTime = frame.getTimestamp();
				// Blocks count whole seconds from the first record. Times 5000, 5400 and 7100 land
				// in blocks 0, 0 and 2, and empty maps are appended up to the needed index, which
				// leaves block 1 empty.
				int block = (int) ((frame.getTimestamp() - firstTime) / MILLIS);
				while (list.size() <= block) {
					list.add(new LinkedHashMap<Integer, VideoFrame>());
				}
				// Keys are the global record index, and LinkedHashMap keeps each second's frames
				// in file order.
				list.get(block).put(index, frame);
			}
		}

		// レコードのない秒は空フレームで埋める
		for (int block = 0; block < list.size(); block++) {
			if (list.get(block).isEmpty()) {
				// In that example, block 1 gets one void frame keyed 0 with time 5000 + 1000 =
				// 6000, so every entry in the list holds at least one frame.
				list.get(block).put(0, createVoidFrame(firstTime + block * MILLIS));
			}
		}
		return list;
	}

	/**
	 * 64byteレコード(ビッグエンディアン)を1件デコードする。
	 * @param buf レコードを並べたバッファ
	 * @param base レコード先頭位置
	 * @return 動画フレーム情報
	 */
	private static VideoFrame decodeRecord(final ByteBuffer buf, final int base) {
		VideoFrame frame = new VideoFrame();
		byte[] degree = new byte[3];

		// 2: 時刻(秒)
		frame.setDateTime(buf.getInt(base + 2) & MAX_UINT);
		// 6: 経度、9: 緯度(経度が先)
		System.arraycopy(buf.array(), base + 6, degree, 0, degree.length);
		frame.setLongitude(CommonUtils.convArcSec2Degree(degree));
		System.arraycopy(buf.array(), base + 9, degree, 0, degree.length);
		frame.setLatitude(CommonUtils.convArcSec2Degree(degree));
		// 12: 速度(0.1km/h)
		frame.setSpeed(buf.getShort(base + 12));
		// 14: 方向(度、0xFFFFは不明)
		frame.setVideoFrameExtendedInfo(new VideoFrameExtendedInfo(toIconId(buf.getShort(base + 14) & 0xFFFF)));
		// 16: G値X、18: G値Y(1/1000G)
		frame.setGravitySensorX(jp.co.belnonex.ten.api.common.utils.CommonUtils.getSenserGValue(buf.getShort(base + 16)));
		// The G values go through a different CommonUtils class from the imported one, which is
		// why it is written with its full name.
		frame.setGravitySensorY(jp.co.belnonex.ten.api.common.utils.CommonUtils.getSenserGValue(buf.getShort(base + 18)));
		// 40: ミリ秒時刻
		frame.setTimestamp(buf.getInt(base + 40) & MAX_UINT);
		// 44: ID
		frame.setId(buf.get(base + 44));
		return frame;
	}

	/**
	 * 方向(度)を16方位に変換する。
	 * @param degree 北から時計回りの度(0～359)、範囲外は北
	 * @return 進行方向
	 */
	private static IconId toIconId(final int degree) {
		// The caller masks the value to 0..65535, so 0xFFFF and anything over 359 fall back to
		// North. Otherwise the sector is (degree × 10 + 112) / 225 mod 16: 0 and 11 give North, 12
		// gives NNEast, 90 gives East, 348 gives NNWest, and 349 wraps 16 back to North.
		if (degree > MAX_DEGREE) return IconId.North;
		// 22.5度毎の区分、北は348.75度～11.25度
		return IconId.values()[((degree * 10 + 112) / 225) % IconId.values().length];
	}

	/**
	 * レコードのない秒の空フレーム(測位なし、速度0、G0、北、ID0)。
	 * @param timestamp ミリ秒時刻
	 * @return 動画フレーム情報
	 */
	private static VideoFrame createVoidFrame(final long timestamp) {
		// Speed, the G values, dateTime and id keep their zero defaults. Only the time, the no-fix
		// coordinates and the North heading are set.
		VideoFrame frame = new VideoFrame();
		frame.setTimestamp(timestamp);
		frame.setLatitude(VOID_DEGREE);
		frame.setLongitude(VOID_DEGREE);
		frame.setVideoFrameExtendedInfo(new VideoFrameExtendedInfo(IconId.North));
		return frame;
	}

	/**
	 * 1000msec毎の動画フレーム情報を返す。<br>
	 * 要素i = 先頭レコードからi秒目、各Mapは空でなく時刻順。
	 * @return 動画フレーム情報、parse前はnull
	 */
	public List<Map<Integer, VideoFrame>> getVideoFrameList() {
		return videoFrameList;
	}

	/**
	 * ファイルを閉じる。
	 */
	public void close() {
		// Does nothing before parse or after an earlier close, because file is reset to null. A
		// failing close is only logged.
		if (file == null) return;
		try {
			file.close();
		} catch (IOException e) {
			Log.w(getClass().getSimpleName(), e);
		}
		file = null;
	}
}
