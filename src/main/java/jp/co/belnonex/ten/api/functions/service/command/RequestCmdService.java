/*
 * Takes one queued message node per scheduled run and sends its command to the recorder over a
 * command-line connection. Based on the command, it then uploads a file through
 * TransmitDataService, downloads one through ReceiveDataService, or just returns the response
 * code. The result or error goes to the node's callback handler. Connections are opened lazily
 * inside run() and closed and cleared in stop(). start(request) must come first, because run()
 * reads the address, ports and root path from that request. A cancel recorded by request(node,
 * true) is shared with the download loop through a lock-guarded flag.
 */
package jp.co.belnonex.ten.api.functions.service.command;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.belnonex.ten.api.beans.ConnectRequest;
import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.common.callback.IResult;
import jp.co.belnonex.ten.api.common.service.AbstractScheduledService;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.AdventureList;
import jp.co.belnonex.ten.api.functions.AlwaysRecordList;
import jp.co.belnonex.ten.api.functions.EventList;
import jp.co.belnonex.ten.api.functions.GetMovieData;
import jp.co.belnonex.ten.api.functions.SettingFileRequest;
import jp.co.belnonex.ten.api.functions.client.DriveRecorderClientCmdLine;
import jp.co.belnonex.ten.api.functions.client.DriveRecorderClientDataLine;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue.MsgNode;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue.ReceiveFileInfo;
import jp.co.belnonex.ten.api.functions.service.data.ReceiveDataService;
import jp.co.belnonex.ten.api.functions.service.data.ReceiveDataService.ReceiveResult;
import jp.co.belnonex.ten.api.functions.service.data.TransmitDataService;
import jp.co.belnonex.ten.api.functions.service.data.TransmitDataService.TransmitResult;

public final class RequestCmdService extends AbstractScheduledService {

	/**
	 * Passed to super.start as the scheduling interval in ms; each run() handles at most one
	 * queued node.
	 */
	private static final long INTERVAL = 250;
	/**
	 * Limit of 90 s for each polling wait (transfer completion, push response) and for future.get.
	 */
	private static final long TIME_OUT = 90*1000;

	/**
	 * Sleep step of every polling loop; with TIME_OUT this gives at most about 900 polls per wait.
	 */
	private static final long AWAIT_INTERVAL = 100;

	/** Wait for the recorder's PUSH_GET_MOVIE_CANCEL after a cancel (ms). */
	private static final long PUSH_WAIT = 5000;


	/**
	 * Set by start(); run() dereferences it, so running before start() would fail.
	 */
	private ConnectRequest request = null;

	private DriveRecorderClientCmdLine clientCmd;
	private DriveRecorderClientDataLine clientDataLine = null;

	/**
	 * Shared between request(), which may be called from another thread, and the download loop;
	 * read and written only while its lock is held.
	 */
	private final CancelObj requestCancel = new CancelObj();

	public RequestCmdService() {
		super();
	}

	public void start(ConnectRequest request) throws Exception {
		this.request = request;
		super.start(INTERVAL);
	}

	@Override
	public void stop() {


		// cancel(false) does not interrupt a run() already in progress; the loop below waits until
		// it finishes.
		Future<?> future = getFuture();
		if ((future != null) ) {
			if (!future.isCancelled())
				future.cancel(false);

			// waiting stop.
			while (!future.isDone()) {
				try {
					sleep(AWAIT_INTERVAL);
				} catch (InterruptedException e) {
// don't care.
				}
			}

		}

		AbstractScheduledService.stop(super.getName(), super.getThread());

		// Pending nodes are dropped so a later start() does not process stale requests; their
		// callbacks are never called.
		MsgQueue.getInstance().removeAll();

		// close connections; they are cleared so that a later start() opens new ones.
		if (clientCmd != null) {
			try {
				// Disconnect errors are swallowed so the data line is still closed and both fields
				// are still cleared.
				clientCmd.disconnect();
			} catch (DRCommunicationException e) {
				// ignore.
			}
			clientCmd = null;
		}
		if (clientDataLine != null) {
			try {
				clientDataLine.disconnect();
			} catch (DRCommunicationException e) {
				// ignore.
			}
			clientDataLine = null;
		}

	}

	@Override
	public void run() {

		try {
			// A null node means the queue is empty, so this tick does nothing.
			MsgNode node = MsgQueue.getInstance().next();
			if (node == null) return;

			ICallbackHandler callbakHandler = node.getCallbakHandler();
			if (callbakHandler == null)
				return;

			try {
				// The data line is opened only for commands that move a file; CONNECT, DISCONNECT,
				// DRIVE_COND and GET_MOVIE_CANCEL use the command line only. Once opened, it stays
				// open until stop() or a download cancel clears it.
				if ((clientDataLine == null)
						&& ((node.getCmdId() != Const.CmdId.CONNECT) && (node.getCmdId() != Const.CmdId.DISCONNECT))
						&& ((node.getCmdId() != Const.CmdId.DRIVE_COND) && (node.getCmdId() != Const.CmdId.GET_MOVIE_CANCEL))
						) {
					clientDataLine = DriveRecorderClientDataLine.open(request.getAddress(), request.getPortNo2());

				}

				if (clientCmd == null) {
					clientCmd = DriveRecorderClientCmdLine.open(request.getAddress(), request.getPortNo1());

				}

				// get movie
				if ((node.getCmdId() == Const.CmdId.GET_MOVIE) || (node.getCmdId() == Const.CmdId.GET_THUMB)) {
					// Cache check: for GET_THUMB with container bytes "ABC", the path is root path
					// + "GET_THUMB" + separator + "ABC.MP4". An existing file is reported with
					// code 0 and no request is sent.
					String path = request.getRootPath() + createFileName(node);
					File file = new File(path);

					// file exists?
					if (file.exists()) {
						callbakHandler.onResult(createResult(node, (byte)0, path));
						return;
					}
				}

				// request command line.
				ResultObj resultObj = request(node, false);
				// request() returns null when clientCmd is null or when the client returns no
				// response.
				if (resultObj == null) {
					callbakHandler.onError(ErrorCode.ERR_OTHER, "response is null.", null);
					return;
				}


				// response
				IResult result = null;
				// The branch is chosen by command id, but getResultObj and createResult interpret
				// the response by function id.
				switch (node.getCmdId()) {
				case SEND_SETTING:
					result = execTransmitDataService(node, resultObj, clientDataLine);
					break;
				case DRIVE_COND:
				case CONNECT:
				case DISCONNECT:
				case GET_MOVIE_CANCEL:
					result = new ResultInt(resultObj.getCode());
					break;
				default:
					result = execReceiveDataService(node, resultObj, clientDataLine);
					break;
				}

				callbakHandler.onResult(result);

			} catch (DRCommunicationException e) {
				// remove the partially received file.
				failedPostProcess(node);

				callbakHandler.onError(e.getCode(), e.getMessage(), e);
			}
			catch (Exception e) {
				// remove the partially received file.
				failedPostProcess(node);

				callbakHandler.onError(ErrorCode.ERR_OTHER, e.getMessage(), e);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void failedPostProcess(MsgNode node) {

		// get movie
		if ((node.getCmdId() == Const.CmdId.GET_MOVIE) || (node.getCmdId() == Const.CmdId.GET_THUMB)) {
			String path = request.getRootPath() + createFileName(node);
			File file = new File(path);
			if (file.exists())
				file.delete();
		}


	}

	/**
	 * Sends the node on the command line and parses the reply into a ResultObj. When cancel is
	 * true, it also records a pending GET_MOVIE cancel for the download loop to act on.
	 */
	public final ResultObj request(MsgNode node, boolean cancel) throws DRCommunicationException {

		System.out.println("Request node = " + node.toString());

		// tx
		DriveRecorderClientCmdLine.Response response = null;

		// veirfy.
		if (clientCmd != null) {
			response = clientCmd.request(node);

		}

		// verify of response.
		if (response == null) return null;

		ResultObj resultObj = getResultObj(node, response.getResult());

		// setting cancel flag.
		if (cancel) {
			requestCancel.lock();
			try {

				// The command id is fixed to GET_MOVIE, whatever node was sent, so only a running
				// GET_MOVIE download matches the flag.
				requestCancel.set(cancel, Const.CmdId.GET_MOVIE);

			}
			finally {
				requestCancel.unlock();
			}


		}

		return resultObj;
	}


	/**
	 * A nonzero response code is returned at once. Otherwise the upload runs, then the code waits
	 * up to TIME_OUT for it to finish and up to TIME_OUT again for the recorder's push reply,
	 * whose first byte becomes the result code.
	 */
	private final IResult execTransmitDataService(MsgNode node, ResultObj resultObj, DriveRecorderClientDataLine client) throws DRCommunicationException {

		byte resCode = resultObj.getCode();
		// set to error.
		if (resCode != 0) {
			return createResult(node, resCode);
		}

		TransmitDataService transmitService = new TransmitDataService(request, resultObj.fileName, client);

		try {
			// start.
			transmitService.start();

			// waiting complete..
			Future<TransmitResult> future = transmitService.getFuture();

			// The deadline is checked after each sleep, so a wait can run past it by up to one
			// AWAIT_INTERVAL.
			long timeoutDelay = System.currentTimeMillis() + TIME_OUT;

			// waiting send data.
			while(!future.isDone()) {
				sleep(AWAIT_INTERVAL);

				if (timeoutDelay <= System.currentTimeMillis()) {
					throw new DRCommunicationException(ErrorCode.ERR_OTHER, "timeout. failed to receive file.", node);
				}
			}
			// The future is already done here, so get returns at once; it rethrows any
			// ExecutionException from the task.
			TransmitResult res = future.get(TIME_OUT, TimeUnit.MILLISECONDS);

			if (res.getException() != null) {
				throw new DRCommunicationException(ErrorCode.ERR_SOCKET_WRITE, res.getException().getMessage(), node);
			}

			// waiting receive push data.
			DriveRecorderClientCmdLine.Response response = null;

			timeoutDelay = System.currentTimeMillis() + TIME_OUT;

			// waiting receive response.
			while(response == null) {
				sleep(AWAIT_INTERVAL);

				// Null means no push data yet; polling repeats every AWAIT_INTERVAL.
				response = clientCmd.receivePushData(node);

				if (timeoutDelay <= System.currentTimeMillis()) {
					throw new DRCommunicationException(ErrorCode.ERR_SOCKET_READ, "timeout. failed to receive file.", node);
				}
			}

			System.out.println("[send data] receive response : MsgNode=" + node.toString());

			return createResult(node, response.getResult().get());

		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			throw new DRCommunicationException(ErrorCode.ERR_OTHER, e.getMessage(), node);
		} finally {
			// Stops the service on every exit path, including timeouts and exceptions.
			transmitService.stop();

		}
	}


	private final IResult createResult(MsgNode node, byte resCode) {
		return new ResultInt(resCode);
	}


	/**
	 * Downloads the file announced in the command response, updating the optional progress holder.
	 * The result is code -103 if the transfer is cancelled by the shared flag, by recorder push
	 * data or by a cancelled future. Otherwise the received size is checked against the announced
	 * size.
	 */
	private final IResult execReceiveDataService(MsgNode node, ResultObj resultObj, DriveRecorderClientDataLine client) throws DRCommunicationException, IOException {

		byte resCode = resultObj.getCode();

		// set to error.
		if (resCode != 0) {
			return createResult(node, resCode, null);
		}

		ReceiveFileInfo fileInfo = null;
		// reserve1 optionally carries a ReceiveFileInfo that callers can read for progress; any
		// other value means no progress tracking.
		if (node.getReserve1() != null && node.getReserve1() instanceof ReceiveFileInfo) {
			fileInfo = (ReceiveFileInfo) node.getReserve1();
		}

		ReceiveDataService receiveService = new ReceiveDataService(request, resultObj.fileName, resultObj.fileSize, client);

		try {

			if (fileInfo != null) {
				// Progress is reset before the transfer: total from the command response, read
				// count zero.
				fileInfo.setFileSize(resultObj.fileSize);
				fileInfo.setReadSize(0);
			}

			// start.
			receiveService.start();

			// waiting complete..
			Future<ReceiveResult> future = receiveService.getFuture();

			long timeoutDelay = System.currentTimeMillis() + TIME_OUT;

			// waiting receive data.
			while(!future.isDone()) {
				// Interrupts during the sleep are ignored, so the loop continues until the
				// download is done, cancelled or timed out.
				try {
					sleep(AWAIT_INTERVAL);
				} catch (InterruptedException e) {
					// don't care
				}

				// verify receiving size
				if (fileInfo != null && clientDataLine != null) {
					fileInfo.setReadSize(clientDataLine.getReceiveReadSize());
				}

				// verify the flag of cancel.
				requestCancel.lock();
				try {
					boolean cancelFlg = requestCancel.cancelFlg;
					Const.CmdId cmdId = requestCancel.cmdId;
					// A flag set while a non-GET_MOVIE download runs does not match and stays set
					// for a later GET_MOVIE download to see.
					if (cancelFlg && (cmdId == node.getCmdId())) {

						// reset flag.
						requestCancel.set(false, Const.CmdId.NONE);

						// cancel future.
						future.cancel(false);

						if (clientDataLine != null) {
							clientDataLine.disconnect();
							clientDataLine = null;
						}

						// Cancel requested through request(..., true) only applies while the
						// running command is GET_MOVIE; the flag is reset here so it fires once,
						// and the data line is dropped so the next run() opens a new one.
						// The recorder's PUSH_GET_MOVIE_CANCEL follows the cancel reply; it is taken
						// here, or the next transfer would take it for its own cancel.
						for (long end = System.currentTimeMillis() + PUSH_WAIT; (clientCmd.receivePushData(node) == null) && (System.currentTimeMillis() < end);) {
							sleep(AWAIT_INTERVAL);
						}
						return createResult(node, (byte)-103, resultObj.fileName);
					}
				}
				finally {
					requestCancel.unlock();
				}

				// verify the response
				if (clientCmd.receivePushData(node) != null) {
					System.out.println("receive cancel : MsgNode=" + node.toString());

					// cancel future.
					future.cancel(false);

					if (clientDataLine != null) {
						clientDataLine.disconnect();
						clientDataLine = null;
					}

					return createResult(node, (byte)-103, resultObj.fileName);
				}

				if (timeoutDelay <= System.currentTimeMillis()) {
					throw new DRCommunicationException(ErrorCode.ERR_SOCKET_READ, "timeout. failed to receive file.", node);
				}
			}

			try {
				// If the future was cancelled outside this loop, get throws CancellationException,
				// which is mapped to -103 below.
				ReceiveResult res = future.get(TIME_OUT, TimeUnit.MILLISECONDS);

				if (res.getException() != null) {
					throw new DRCommunicationException(ErrorCode.ERR_SOCKET_READ, res.getException().getMessage(), node);
				}

				// Example: if the response announced 1048576 bytes and the service reports
				// 1048000, ERR_SAVE_FILE is thrown, and run()'s handler then deletes the file for
				// GET_MOVIE and GET_THUMB.
				if (res.getFileSize() != resultObj.fileSize) {
					throw new DRCommunicationException(ErrorCode.ERR_SAVE_FILE, "file consistency error.", node);
				}

				if (fileInfo != null) {
					fileInfo.setReadSize(res.getFileSize());
				}

				return createResult(node, resCode, res.getFilePath());
			}
			catch(CancellationException e) {
				// cancelled.
				return createResult(node, (byte)-103, resultObj.fileName);
			}
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			throw new DRCommunicationException(ErrorCode.ERR_OTHER, e.getMessage(), node);
		}
		finally {
			receiveService.stop();
		}
	}

	/**
	 * Response layout: byte 0 is the result code. File-returning functions follow it with an int
	 * size and a short CRC; the short is sign-extended into the int field. SEND_SETTING_FILE sets
	 * only the name, and any other function leaves the name null and the size 0.
	 */
	private final ResultObj getResultObj(MsgNode node, ByteBuffer result) {

		result.position(0);

		byte resCode = result.get();

		ResultObj resultObj = new ResultObj();
		resultObj.setCode(resCode);

		switch (node.getFuncId()) {
		case REQ_AR_DATA:
			// Uses the same relative name that run() checks for an already-downloaded file.
			resultObj.fileName = createFileName(node);
			resultObj.fileSize = result.getInt();
			resultObj.fileCRC = result.getShort();
			break;
		case REQ_SETTING_FILE:
			resultObj.fileName = Const.FileType.SETINF.fileName();
			resultObj.fileSize = result.getInt();
			resultObj.fileCRC = result.getShort();
			break;
		case SEND_SETTING_FILE:
			resultObj.fileName = Const.FileType.GROUP.fileName();
			break;
		case REQ_ADV_LIST:
			resultObj.fileName = Const.FileType.ADV_PRCT.fileName();
			resultObj.fileSize = result.getInt();
			resultObj.fileCRC = result.getShort();
			break;
		case REQ_EVENT_LIST:
			resultObj.fileName = Const.FileType.MOV_PRCT.fileName();
			resultObj.fileSize = result.getInt();
			resultObj.fileCRC = result.getShort();
			break;
		case REQ_AR_LIST:
			resultObj.fileName = Const.FileType.VREC_MOV_MNG.fileName();
			resultObj.fileSize = result.getInt();
			resultObj.fileCRC = result.getShort();
			break;
		default:
			break;
		}

		return resultObj;
	}

	/**
	 * Reads every byte of the container from position 0 up to its limit, using the platform
	 * default charset, and leaves the buffer's position at its limit.
	 */
	private final String createFileName(MsgNode node) {

		ByteBuffer fileNameBuf = node.getContainer();
		fileNameBuf.rewind();
		byte[] dst = new byte[fileNameBuf.limit()];
		fileNameBuf.get(dst);

		return node.getCmdId().name() + File.separatorChar + (new String(dst)) + ".MP4";
	}

	/**
	 * Hands the code and path to the builder for the node's function id; any other function gets a
	 * plain ResultInt. filePath is null when the response code was an error.
	 */
	private final IResult createResult(MsgNode node, byte resCode, String filePath) throws IOException {
		IResult result = null;

		switch(node.getFuncId()) {
		case REQ_AR_DATA:
			result = GetMovieData.createResult(resCode, filePath);
			break;
		case REQ_SETTING_FILE:
			result = SettingFileRequest.createResult(resCode, filePath);
			break;
		case REQ_AR_LIST:
			result = AlwaysRecordList.createResult(resCode, filePath);
			break;
		case REQ_EVENT_LIST:
			result = EventList.createResult(resCode, filePath);
			break;
		case REQ_ADV_LIST:
			result = AdventureList.createResult(resCode, filePath);
			break;
		default:
			result = new ResultInt(resCode);
			break;
		}

		return result;
	}

	/**
	 * Parsed command response: code stays -1 until set. Size, CRC and name keep their defaults for
	 * functions that carry no file data, and the outer class reads them directly.
	 */
	static public final class ResultObj {
		private byte code = -1;

		private int fileSize = 0;

		private int fileCRC = 0;

		private String fileName = null;

		public byte getCode() {
			return code;
		}

		public void setCode(byte code) {
			this.code = code;
		}

	}

	/**
	 * set() does not lock by itself; every caller takes the ReentrantLock first, so the flag and
	 * the command id always change together.
	 */
	private final class CancelObj {
		private final ReentrantLock mutex = new ReentrantLock();

		private boolean cancelFlg = false;

		private Const.CmdId cmdId = Const.CmdId.NONE;

		private CancelObj() {

		}

		private void set(boolean cancelFlg, Const.CmdId cmdId) {
			this.cancelFlg = cancelFlg;
			this.cmdId = cmdId;
		}

		private void lock() {
			mutex.lock();
		}


		private void unlock() {
			mutex.unlock();
		}
	}
}
