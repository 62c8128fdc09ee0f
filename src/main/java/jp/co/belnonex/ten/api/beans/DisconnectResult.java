/*
 * Reports a disconnect, either pushed by the recorder or answering the app's own request, together
 * with a one-byte result code. The action is null until set.
 */
package jp.co.belnonex.ten.api.beans;

/**
 * 切断結果
 */
public class DisconnectResult {

	/**
	 * PUSH:ドラレコからの切断通知、RESPONSE:アプリからの切断要求の結果
	 */
	public enum ActionCode {
		PUSH, RESPONSE
	}

	/** 契機 */
	private ActionCode action = null;
	/** 結果コード */
	private byte result;

	public ActionCode getAction() {
		return this.action;
	}

	public void setAction(final ActionCode action) {
		this.action = action;
	}

	public byte getResult() {
		return this.result;
	}

	public void setResult(final byte result) {
		this.result = result;
	}
}
