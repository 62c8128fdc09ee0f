/*
 * Runs one file download on its own service thread. call builds the save path from the
 * connection's root path and the file name, creates any missing parent folders, and then passes
 * the path, the expected size and this service's future to the data line client. The client's
 * ReceiveResult becomes the thread's result, and a null file name short-circuits with an empty
 * result.
 */
package jp.co.belnonex.ten.api.functions.service.data;

import java.io.File;

import jp.co.belnonex.ten.api.beans.ConnectRequest;
import jp.co.belnonex.ten.api.common.service.AbstractSingleThreadService;
import jp.co.belnonex.ten.api.functions.client.DriveRecorderClientDataLine;

/**
 * データ回線でファイルを受信するスレッド.<br>
 * 保存先は rootPath + fileName.<br>
 */
public final class ReceiveDataService extends AbstractSingleThreadService<ReceiveDataService.ReceiveResult> {

	private final ConnectRequest request;
	private final String fileName;
	private final int fileSize;
	private final DriveRecorderClientDataLine client;

	public ReceiveDataService(final ConnectRequest request, final String fileName, final int fileSize, final DriveRecorderClientDataLine client) {
		super();
		this.request = request;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.client = client;
	}

	@Override
	public ReceiveResult call() {
		// ファイルを伴わない応答（CHANGE_RTSP_MODE）は受信しない
		if (this.fileName == null) {
			// The empty result has a null path, size 0 and no exception, so callers can tell it
			// apart from a receive that failed with an exception.
			return new ReceiveResult();
		}

		final String path = this.request.getRootPath() + this.fileName;
		// For example, root "dl/" with name "mov/a.mp4" gives parent "dl/mov", which is created
		// here if missing before the client writes the file.
		final File parent = new File(path).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}

		// getFuture()はstart()が代入を終えるまで待つので、nullにならない
		return this.client.receive(path, this.fileSize, getFuture());
	}

	/**
	 * 受信結果
	 */
	public static final class ReceiveResult {

		/** 保存先フルパス */
		private String filePath = null;
		/** 受信サイズ */
		private int fileSize = 0;
		/** 失敗時の例外 */
		private Exception exception = null;

		public String getFilePath() {
			return this.filePath;
		}

		public void setFilePath(final String filePath) {
			this.filePath = filePath;
		}

		public int getFileSize() {
			return this.fileSize;
		}

		public void setFileSize(final int fileSize) {
			this.fileSize = fileSize;
		}

		public Exception getException() {
			return this.exception;
		}

		public void setException(final Exception exception) {
			this.exception = exception;
		}
	}
}
