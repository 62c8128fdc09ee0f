/*
 * Joins the api layer the way the screens do and checks the results of the list requests, movie
 * downloads, settings-file exchange, cancel and disconnect against DriveRecorderStub. Before each
 * test, connect() starts the recorder through AppHost and connects with ConnectDR, using
 * addresses, ports and the password from SettingProperties and the cache directory as root.
 * disconnect() then tears both down. Every callback handler is a dynamic proxy from handler() that
 * puts results, and errors wrapped as AssertionError, into one queue. answer() takes them off in
 * order, so each request is followed by exactly one answer() call. Two tests bypass the recorder
 * and feed crafted bytes to a client line from a loopback ServerSocket.
 */
package jp.co.belnonex.ten.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnonex.ten.AppHost;
import jp.co.belnonex.ten.api.beans.AR;
import jp.co.belnonex.ten.api.beans.AdvListHolder;
import jp.co.belnonex.ten.api.beans.ArListHolder;
import jp.co.belnonex.ten.api.beans.ConnectRequest;
import jp.co.belnonex.ten.api.beans.DisconnectResult;
import jp.co.belnonex.ten.api.beans.Event;
import jp.co.belnonex.ten.api.beans.EventListHolder;
import jp.co.belnonex.ten.api.beans.MovieInfo;
import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.beans.SettingFileInfo;
import jp.co.belnonex.ten.api.common.utils.CardFileIoUtils;
import jp.co.belnonex.ten.api.constants.Const.CmdId;
import jp.co.belnonex.ten.api.constants.Const.DataType;
import jp.co.belnonex.ten.api.constants.Const.FileType;
import jp.co.belnonex.ten.api.constants.Const.FuncId;
import jp.co.belnonex.ten.api.constants.Const.TriggerTypes;
import jp.co.belnonex.ten.api.functions.AdventureList;
import jp.co.belnonex.ten.api.functions.AlwaysRecordList;
import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.api.functions.EventList;
import jp.co.belnonex.ten.api.functions.GetMovieData;
import jp.co.belnonex.ten.api.functions.SettingFileRequest;
import jp.co.belnonex.ten.api.functions.client.DriveRecorderClientCmdLine;
import jp.co.belnonex.ten.api.functions.client.DriveRecorderClientDataLine;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;
import jp.co.belnonex.ten.api.functions.service.data.ReceiveDataService;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.stub.recorder.DriveRecorderStub;

/**
 * The api layer as the screens join it (connect as MainFragment.requestConnect does, then the function classes),
 * against the recorder stand-in: what comes back for the lists, recordings, settings file and cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	/**
	 * Milliseconds to wait for a queued answer or an AppHost.waitFor condition before failing.
	 */
	private static final long WAIT = 20000;
	/** The stand-in's recorder ms clock starts here (stubs/README.md). */
	private static final long CLOCK_ORIGIN = Instant.parse("2025-03-01T00:00:00Z").toEpochMilli();

	/**
	 * Shared by every proxy handler. Answers arrive from the api's own threads and are taken here
	 * in arrival order.
	 */
	private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
	private DriveRecorderStub recorder;
	/**
	 * Ends with the separator, so file names from FileType are appended directly.
	 */
	private String rootPath;

	@Before
	public void connect() throws Exception {
		recorder = AppHost.startRecorder();
		rootPath = RuntimeEnvironment.getApplication().getCacheDir().getPath() + File.separatorChar;
		final SettingProperties sp = SettingProperties.getInstance();
		final ConnectRequest request = new ConnectRequest();
		request.setAddress(sp.getString("application.localhost"));
		request.setPortNo1(sp.getInteger("socket_port1"));
		request.setPortNo2(sp.getInteger("socket_port2"));
		request.setRootPath(rootPath);
		request.setPassword(sp.getString("default_password"));
		ConnectDR.setConnectCallbackHandler(handler(ConnectDR.ConnectCallbackhandler.class));
		// The call returns 0 once the connect has been started. Its outcome then arrives as a
		// ResultInt through the handler, and must also be 0.
		assertEquals(0, ConnectDR.connect(request));
		assertEquals(0, answer(ResultInt.class).byteValue());
	}

	@After
	public void disconnect() {
		ConnectDR.destroy();
		recorder.close();
	}

	@Test
	public void theThreeListsCarryTheRecordingsAndUnknownTriggersAreDropped() throws Exception {
		// 250314081500_0003: the DETECT_G event, in the trips and in the events
		final long start = Instant.parse("2025-03-13T21:15:08Z").toEpochMilli();
		final AlwaysRecordList arList = new AlwaysRecordList();
		arList.setAlwaysRecordListRequestCallbackHandler(handler(AlwaysRecordList.AlwaysRecordListRequestCallbackHandler.class));
		// Each list request returns 0 on being sent, and the holder with its own result code comes
		// through the handler.
		assertEquals(0, arList.arListRequest());
		final ArListHolder ars = answer(ArListHolder.class);
		assertEquals(0, ars.getResultCode());
		// All 10 trip records on the recorder are listed, the DETECT_G one among them.
		assertEquals(10, ars.getArList().size());
		final AR braking = find(ars.getArList(), "250314081500_0003");
		assertEquals(TriggerTypes.DETECT_G, braking.getTriggerType());
		assertEquals(start, braking.getDetectDate());
		assertEquals(start - CLOCK_ORIGIN, braking.getTimestamp());

		final EventList eventList = new EventList();
		eventList.setEventListRequestCallbackHandler(handler(EventList.EventListRequestCallbackHandler.class));
		assertEquals(0, eventList.eventListRequest());
		final EventListHolder events = answer(EventListHolder.class);
		assertEquals(0, events.getResultCode());
		// Three events are listed, one for each of the trigger types checked below.
		assertEquals(3, events.getEventList().size());
		final Event incident = find(events.getEventList(), "250314081500_0003");
		assertEquals(TriggerTypes.DETECT_G, incident.getTriggerType());
		assertEquals(start, incident.getDetectDate());
		// the event's time on the recorder's ms clock, as the movie's telemetry has it (Dcv005 starts there)
		assertEquals(start - CLOCK_ORIGIN, incident.getTimestamp());
		assertEquals(3, incident.getPictureNo());
		assertEquals(0, incident.getProtect());
		assertEquals(TriggerTypes.DETECT_SW, find(events.getEventList(), "250315174000_0005").getTriggerType());
		final Event parked = find(events.getEventList(), "250315174000_0006");
		assertEquals(TriggerTypes.PARKING_REC, parked.getTriggerType());
		assertEquals(1, parked.getValidateParkingMovie());

		final AdventureList advList = new AdventureList();
		advList.setAdventureListRequestCallbackHandler(handler(AdventureList.AdventureListRequestCallbackHandler.class));
		assertEquals(0, advList.adventureListRequest());
		final AdvListHolder advs = answer(AdvListHolder.class);
		assertEquals(0, advs.getResultCode());
		assertEquals(2, advs.getAdventureList().size());
		assertEquals(TriggerTypes.ADV, find(advs.getAdventureList(), "250315174000_0003").getTriggerType());
		assertEquals(TriggerTypes.ADV, find(advs.getAdventureList(), "250315174000_0004").getTriggerType());

		// the trips file as received, with the first record's trigger code made unknown
		final byte[] vrec = Files.readAllBytes(new File(rootPath + FileType.VREC_MOV_MNG.fileName()).toPath());
		vrec[64] = 0x7F;
		final File changed = new File(rootPath, "changed.DAT");
		Files.write(changed.toPath(), vrec);
		// Parsed directly, so only the unknown trigger explains the single missing record: 10
		// become 9.
		final List<AR> left = CardFileIoUtils.loadVRecMovMngDat(changed.getPath());
		assertEquals(9, left.size());
		assertFalse(left.stream().anyMatch(ar -> ar.getPictureName().equals("250314081500_0001")));
	}

	@Test
	public void anUnknownPictureNameGivesTheNoFileCode() throws Exception {
		final GetMovieData movie = movieFunction();
		// 0 here only means the request went out, and the outcome is the MovieInfo answer.
		assertEquals(0, movie.getMovie(DataType.MOVIE, "999999999999_9999"));
		final MovieInfo info = answer(MovieInfo.class);
		assertEquals(-10, info.getRecieveResult());
		// A failed fetch saves nothing, so there is no path.
		assertNull(info.getSaveFileFullPath());
	}

	@Test
	public void theSettingsFileSentIsReadBack() throws Exception {
		final byte[] settings = new byte[300];
		for (int i = 0; i < settings.length; i++) {
			// The casts wrap, so values above 127 stay distinct. For example, i = 37 gives 259,
			// stored as 3.
			settings[i] = (byte) (i * 7);
		}
		final File group = new File(rootPath + FileType.GROUP.fileName());
		Files.write(group.toPath(), settings);
		final SettingFileRequest request = new SettingFileRequest();
		request.setSendSettingFileRequestCallbackHandler(handler(SettingFileRequest.SendSettingFileRequestCallbackHandler.class));
		request.setGetSettingFileRequestCallbackHandler(handler(SettingFileRequest.GetSettingFileRequestCallbackHandler.class));

		// Sent as the GROUP file and fetched back as SETINF, so the round trip also checks that
		// the recorder returns what it was sent.
		assertEquals(0, request.sendSettingFile(group.getPath()));
		assertEquals(0, answer(ResultInt.class).byteValue());
		assertEquals(0, request.getSettingFile(FileType.SETINF));
		final SettingFileInfo info = answer(SettingFileInfo.class);
		assertEquals(0, info.getRecieveResult());
		assertEquals(rootPath + FileType.SETINF.fileName(), info.getSaveFileFullPath());
		assertArrayEquals(settings, Files.readAllBytes(new File(info.getSaveFileFullPath()).toPath()));
	}

	@Test
	public void aMovieIsDownloadedWholeThenTakenFromTheCache() throws Exception {
		final File recording = new File(DriveRecorderStub.DEFAULT_FOLDER, "250315174000_0005.MP4");
		final GetMovieData movie = movieFunction();
		assertEquals(0, movie.getMovie(DataType.MOVIE, "250315174000_0005"));
		final MovieInfo info = answer(MovieInfo.class);
		assertEquals(0, info.getRecieveResult());
		final File saved = new File(info.getSaveFileFullPath());
		// Downloads land in a GET_MOVIE folder under rootPath, named after the picture with .MP4.
		assertEquals(new File(rootPath, "GET_MOVIE/250315174000_0005.MP4"), saved);
		assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(saved.toPath()));
		// The receive counter ends at the byte count of the whole recording.
		assertEquals(recording.length(), movie.getReceiveFileInfo().getReadSize());

		// a file already there is not fetched again
		Files.write(saved.toPath(), new byte[] { 1, 2, 3 });
		assertEquals(0, movie.getMovie(DataType.MOVIE, "250315174000_0005"));
		assertEquals(0, answer(MovieInfo.class).getRecieveResult());
		// The second request succeeds without a transfer: the 3 bytes written over the saved file
		// are still there.
		assertEquals(3, saved.length());
	}

	@Test
	public void aCancelStopsTheDownloadAndTheNextOneSucceeds() throws Exception {
		final File recording = new File(DriveRecorderStub.DEFAULT_FOLDER, "250315174000_0005.MP4");
		final File part = new File(rootPath, "GET_MOVIE/250315174000_0005.MP4");
		final GetMovieData movie = movieFunction();
		// A 500 ms transfer delay keeps the download running long enough for the cancel below to
		// land mid-transfer.
		recorder.setTransferDelay(500);
		assertEquals(0, movie.getMovie(DataType.MOVIE, "250315174000_0005"));
		// Cancelling only after the first bytes have arrived makes sure there is a partial file to
		// remove.
		assertTrue(AppHost.waitFor(() -> movie.getReceiveFileInfo().getReadSize() > 0, WAIT));

		// cancel() itself reports 0, while the interrupted download's answer carries -103 and its
		// partial file is deleted.
		assertEquals(0, movie.cancel().getRecieveResult());
		assertEquals(-103, answer(MovieInfo.class).getRecieveResult());
		assertFalse(part.exists());

		// The shorter delay lets the retry finish quickly, and it must write the full recording to
		// the same path.
		recorder.setTransferDelay(10);
		assertEquals(0, movie.getMovie(DataType.MOVIE, "250315174000_0005"));
		final MovieInfo info = answer(MovieInfo.class);
		assertEquals(0, info.getRecieveResult());
		assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(part.toPath()));
	}

	@Test
	public void aReplySharingAReadWithAPushOrSplitOverTwoReadsIsTaken() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			final DriveRecorderClientCmdLine line = DriveRecorderClientCmdLine.open("127.0.0.1", server.getLocalPort());
			try (Socket peer = server.accept()) {
				final OutputStream out = peer.getOutputStream();
				final MsgQueue.MsgNode cond = driveCond();
				// The reply and a push frame go out in one write. The reply is matched to the
				// request by the node's counter, and the push carries counter 0.
				out.write(concat(DriveRecorderStub.createFrame(cond.getCounter(), CmdId.RES_DRIVE_COND, new byte[] { 0 }),
						DriveRecorderStub.createFrame((short) 0, CmdId.PUSH_GET_MOVIE_CANCEL, new byte[] { 0 })));
				assertEquals(0, line.request(cond).getResult().get(0));
				DriveRecorderClientCmdLine.Response push = null;
				// The push is polled every 50 ms for up to 2 s, since it is handed over apart from
				// the reply.
				for (long end = System.currentTimeMillis() + 2000; (push == null) && (System.currentTimeMillis() < end); Thread.sleep(50)) {
					push = line.receivePushData(cond);
				}
				assertEquals(CmdId.PUSH_GET_MOVIE_CANCEL, push.getCmdId());

				final MsgQueue.MsgNode driving = driveCond();
				final byte[] reply = DriveRecorderStub.createFrame(driving.getCounter(), CmdId.RES_DRIVE_COND, new byte[] { -2 });
				// Only the first 10 bytes of the reply are sent now, and the rest follows 500 ms
				// later from another thread.
				out.write(reply, 0, 10);
				new Thread(() -> {
					try {
						Thread.sleep(500);
						out.write(reply, 10, reply.length - 10);
					} catch (Exception e) {
						throw new AssertionError(e);
					}
				}).start();
				// request must wait for the rest of the frame and still return its result byte,
				// -2.
				assertEquals(-2, line.request(driving).getResult().get(0));
			} finally {
				line.disconnect();
			}
		}
	}

	@Test
	public void theDataLineStopsAtTheAnnouncedSizeAndAnEarlyCloseIsAnError() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			final DriveRecorderClientDataLine line = DriveRecorderClientDataLine.open("127.0.0.1", server.getLocalPort());
			try (Socket peer = server.accept()) {
				final File file = new File(rootPath, "data.bin");
				// 150 bytes are sent while 100 are asked for, so 50 remain unread after the first
				// receive.
				peer.getOutputStream().write(new byte[150]);
				peer.getOutputStream().flush();
				assertNull(receive(line, file, 100).getException());
				assertEquals(100, file.length());

				// 50 bytes are left of the 100 announced when the recorder closes
				peer.shutdownOutput();
				// The second receive gets the remaining 50 bytes, then end of stream, and reports
				// an exception and deletes its file.
				assertNotNull(receive(line, file, 100).getException());
				assertFalse(file.exists());
			} finally {
				line.disconnect();
			}
		}
	}

	@Test
	public void aDisconnectWithNoTransmitterReturns() throws Exception {
		// Tearing down the connection first leaves no transmitter for the disconnect to use.
		ConnectDR.destroy();
		ConnectDR.setDisconnectCallbackHandler(handler(ConnectDR.DisconnectCallbackHandler.class));
		// Runs on a separate daemon thread with a 10 s bound, so a disconnect that never returns
		// fails the test instead of hanging it.
		final FutureTask<Integer> disconnect = new FutureTask<>(() -> ConnectDR.disconnect(0));
		final Thread caller = new Thread(disconnect);
		caller.setDaemon(true);
		caller.start();
		try {
			assertEquals(0, disconnect.get(10, TimeUnit.SECONDS).intValue());
		} finally {
			// Interrupting in the finally block frees the caller thread if the wait timed out.
			caller.interrupt();
		}
		// Even with nothing to send, the handler still receives a RESPONSE action.
		assertEquals(DisconnectResult.ActionCode.RESPONSE, answer(DisconnectResult.class).getAction());
	}

	private static MsgQueue.MsgNode driveCond() {
		final MsgQueue.MsgNode node = new MsgQueue.MsgNode(FuncId.DRIVE_COND);
		node.setCmdId(CmdId.DRIVE_COND);
		// The request body is one zero byte.
		node.setContainer(ByteBuffer.wrap(new byte[] { 0 }));
		return node;
	}

	private static byte[] concat(final byte[] a, final byte[] b) {
		// copyOf pads a with zeros to the joint length, and b is copied over that padding. For
		// example, 3 and 2 bytes give 5.
		final byte[] both = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		return both;
	}

	/** The data line's receive of {@code size} bytes into the file, given up after 10 s. */
	private static ReceiveDataService.ReceiveResult receive(final DriveRecorderClientDataLine line, final File file,
			final int size) throws Exception {
		final CompletableFuture<ReceiveDataService.ReceiveResult> stop = new CompletableFuture<>();
		// The stop future is handed to line.receive and cancelled once the wait ends, whatever the
		// outcome.
		final FutureTask<ReceiveDataService.ReceiveResult> receive = new FutureTask<>(() -> line.receive(file.getPath(), size, stop));
		final Thread reader = new Thread(receive);
		reader.setDaemon(true);
		reader.start();
		try {
			// Waiting at most 10 s means a receive that never ends fails with a TimeoutException.
			return receive.get(10, TimeUnit.SECONDS);
		} finally {
			stop.cancel(false);
		}
	}

	private GetMovieData movieFunction() {
		final GetMovieData movie = new GetMovieData();
		movie.setGetMovieDataCallbackHandller(handler(GetMovieData.GetMovieDataCallbackHandler.class));
		return movie;
	}

	/** A handler of the given callback type that queues what it is given (results, or errors as failures). */
	private <H> H handler(final Class<H> type) {
		// Only onResult and onError are queued. Any other call on the proxy, such as equals,
		// hashCode or toString, is invoked on the queue instead.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "onResult":
				answers.add(args[0]);
				return null;
			case "onError":
				// onError is taken to carry two values to report and a Throwable as third
				// argument, which becomes the cause.
				answers.add(new AssertionError("onError " + args[0] + ": " + args[1], (Throwable) args[2]));
				return null;
			default:
				return method.invoke(answers, args);
			}
		}));
	}

	/** The next answer given to a handler. */
	private <T> T answer(final Class<T> type) throws InterruptedException {
		// An empty poll after WAIT gives null, which fails with "no answer".
		final Object answer = answers.poll(WAIT, TimeUnit.MILLISECONDS);
		assertNotNull("no answer", answer);
		if (answer instanceof AssertionError) {
			// A queued error is thrown here, so the failure surfaces in the test thread that
			// expected a result.
			throw (AssertionError) answer;
		}
		// If the next answer is of another type, the cast throws ClassCastException.
		return type.cast(answer);
	}

	private static <T extends AR> T find(final List<T> list, final String pictureName) {
		// A linear scan that returns the first entry whose picture name matches.
		for (T ar : list) {
			if (pictureName.equals(ar.getPictureName())) {
				return ar;
			}
		}
		throw new AssertionError("no " + pictureName);
	}
}
