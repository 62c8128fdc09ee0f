/*
 * Runs one file upload on its own service thread. call joins the connection's root path and the
 * file name by plain concatenation and returns the TransmitResult the data line client gives back.
 */
package jp.co.belnonex.ten.api.functions.service.data;

import jp.co.belnonex.ten.api.beans.ConnectRequest;
import jp.co.belnonex.ten.api.common.service.AbstractSingleThreadService;
import jp.co.belnonex.ten.api.functions.client.DriveRecorderClientDataLine;

/**
 * データ回線でファイル（rootPath + fileName）を送信するスレッド
 */
public final class TransmitDataService extends AbstractSingleThreadService<TransmitDataService.TransmitResult> {

	private final ConnectRequest request;
	private final String fileName;
	private final DriveRecorderClientDataLine client;

	public TransmitDataService(final ConnectRequest request, final String fileName, final DriveRecorderClientDataLine client) {
		super();
		this.request = request;
		this.fileName = fileName;
		this.client = client;
	}

	@Override
	public TransmitResult call() {
		// Unlike ReceiveDataService, this has no null-name check and creates no folders, so the
		// file must already exist under the root.
		return this.client.transmit(this.request.getRootPath() + this.fileName);
	}

	/**
	 * 送信結果
	 */
	public static final class TransmitResult {

		/** 失敗時の例外 */
		private Exception exception = null;

		public Exception getException() {
			return this.exception;
		}

		public void setException(final Exception exception) {
			this.exception = exception;
		}
	}
}
