/*
 * Checked exception for recorder communication failures. It carries an ErrorCode beside the
 * message, so callers can branch on the code instead of parsing text.
 */
package jp.co.belnonex.ten.api.exceptions;

import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;

/**
 * ドライブレコーダー通信の例外
 */
public class DRCommunicationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ErrorCode code;

	/**
	 * @param node 失敗した要求
	 */
	public DRCommunicationException(final ErrorCode code, final String message, final MsgQueue.MsgNode node) {
		super(message);
		this.code = code;
	}

	public DRCommunicationException(final ErrorCode code, final String message, final Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	/**
	 * Returns the code exactly as given to whichever constructor ran.
	 */
	public ErrorCode getCode() {
		return this.code;
	}
}
