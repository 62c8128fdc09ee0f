/*
 * Reads DriveRecorderStub's MP4 recordings with Mp4FileParser, the way the playback screen does,
 * and checks the per-second telemetry it gives. Each parse yields a list with one map of
 * VideoFrame per second, and the values are checked against the BRAKING recording's known data.
 * The other tests write altered copies into a TemporaryFolder by cutting or rebuilding the "tele"
 * box at the end of the file. A second with its records removed comes back as one filled frame,
 * and a file that is not an MP4, or has no telemetry, makes parse throw IOException. parse()
 * always closes the parser, even when parsing fails.
 */
package jp.co.belnonex.ten.common;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.belnonex.ten.common.mp4.Mp4FileParser;
import jp.co.belnonex.ten.common.mp4.beans.VideoConst.IconId;
import jp.co.belnonex.ten.common.mp4.beans.VideoFrame;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.stub.recorder.DriveRecorderStub;

/** The per-second telemetry that Dcv005 shows, read from the stand-in's recordings (stubs/README.md). */
@RunWith(RobolectricTestRunner.class)
public class Mp4FileParserTest {

	/** 250314081500_0003: DETECT_G, 2025-03-13T21:15:08Z, east, 48 km/h braking, G -0.650 / 0.345 / 1.100. */
	private static final File BRAKING = new File(DriveRecorderStub.DEFAULT_FOLDER, "250314081500_0003.MP4");
	/** Its start on the recorder's ms clock (counted from 2025-03-01T00:00:00Z). */
	private static final long CLOCK_START = Instant.parse("2025-03-13T21:15:08Z").toEpochMilli()
			- Instant.parse("2025-03-01T00:00:00Z").toEpochMilli();
	/**
	 * Bytes per telemetry record.
	 */
	private static final int RECORD = 64;
	/** The telemetry box at the end of each recording: header and 4 s x 3 records. */
	private static final int TELE = 8 + 12 * RECORD;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aRecordingGivesItsSecondsWithTheirFrames() throws IOException {
		final List<Map<Integer, VideoFrame>> blocks = parse(BRAKING.getPath());
		// Four seconds of telemetry give four blocks.
		assertEquals(4, blocks.size());
		for (int s = 0; s < 4; s++) {
			// video +0.0 s, audio +0.2 s, video +0.5 s
			final List<VideoFrame> frames = new ArrayList<>(blocks.get(s).values());
			assertEquals(3, frames.size());
			assertEquals(CLOCK_START + s * 1000, frames.get(0).getTimestamp());
			// The middle frame is checked by its id rather than by its time.
			assertEquals((byte) 0xAA, frames.get(1).getId());
			assertEquals(CLOCK_START + s * 1000 + 500, frames.get(2).getTimestamp());
		}
		final VideoFrame first = blocks.get(0).values().iterator().next();
		// getDateTime is in epoch seconds, while getTimestamp is on the recorder's millisecond
		// clock.
		assertEquals(Instant.parse("2025-03-13T21:15:08Z").getEpochSecond(), first.getDateTime());
		// Speed reads 480, ten times the 48 km/h given above.
		assertEquals(480, first.getSpeed());
		assertEquals(-0.650, first.getGravitySensorX(), 1e-9);
		assertEquals(0.345, first.getGravitySensorY(), 1e-9);
		// Position is compared to 0.01 degree.
		assertEquals(-33.86, first.getLatitude(), 0.01);
		assertEquals(151.20, first.getLongitude(), 0.01);
		assertEquals(IconId.East, first.getVideoFrameExtendedInfo().getDirection());
	}

	@Test
	public void aSecondWithoutRecordsIsFilledWithAFrameWithoutPosition() throws IOException {
		final byte[] mp4 = Files.readAllBytes(BRAKING.toPath());
		final int box = mp4.length - TELE;
		assertEquals("tele", new String(mp4, box + 4, 4, US_ASCII));
		// the same recording without the records of second 1
		final ByteBuffer gap = ByteBuffer.allocate(mp4.length - 3 * RECORD);
		gap.put(mp4, 0, box);
		// The box size becomes 776 − 192 = 584, the size field being the box's first 4 bytes.
		gap.putInt(TELE - 3 * RECORD);
		// This copies the 4-byte "tele" type and second 0's three records, 196 bytes.
		gap.put(mp4, box + 4, 4 + 3 * RECORD);
		// This skips records 3 to 5 and copies seconds 2 and 3 from box + 8 + 384. The total is
		// box + 4 + 196 + 384 = box + 584, which fills the buffer.
		gap.put(mp4, box + 8 + 6 * RECORD, 6 * RECORD);

		final List<Map<Integer, VideoFrame>> blocks = parse(write("gap.MP4", gap.array()));
		assertEquals(4, blocks.size());
		// Second 1 is still present, as a single filled frame.
		assertEquals(1, blocks.get(1).size());
		final VideoFrame filled = blocks.get(1).values().iterator().next();
		// Dcv005 leaves the map marker where it is for this position
		final double noPosition = CommonUtils.convArcSec2Degree(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF });
		assertEquals(CLOCK_START + 1000, filled.getTimestamp());
		assertEquals(noPosition, filled.getLatitude(), 0);
		assertEquals(noPosition, filled.getLongitude(), 0);
		assertEquals(0, filled.getSpeed());
		// Second 2 keeps its own time, so the filling did not shift the later blocks.
		assertEquals(CLOCK_START + 2000, blocks.get(2).values().iterator().next().getTimestamp());
	}

	@Test
	public void aFileThatIsNoMp4OrHasNoTelemetryIsRefused() throws IOException {
		final String text = write("text.MP4", "not a movie, only some text".getBytes(US_ASCII));
		// Plain text is refused with an IOException.
		assertThrows(IOException.class, () -> parse(text));
		final byte[] mp4 = Files.readAllBytes(BRAKING.toPath());
		// The same recording cut off just before its 776-byte box is refused as well.
		final String plain = write("plain.MP4", Arrays.copyOf(mp4, mp4.length - TELE));
		assertThrows(IOException.class, () -> parse(plain));
	}

	/** As Dcv005Fragment.parseMp4File reads a file. */
	private static List<Map<Integer, VideoFrame>> parse(final String path) throws IOException {
		final Mp4FileParser parser = new Mp4FileParser();
		try {
			parser.parse(path);
			return parser.getVideoFrameList();
		} finally {
			// Closed in finally, so a failed parse does not leave the file open.
			parser.close();
		}
	}

	private String write(final String name, final byte[] bytes) throws IOException {
		// newFile fails if the name already exists in the folder, so each name is used once per
		// test.
		final File file = tmp.newFile(name);
		Files.write(file.toPath(), bytes);
		return file.getPath();
	}
}
