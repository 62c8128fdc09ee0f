package jp.co.belnonex.ten.common.display;

/**
 * アプリがサポートしない状態を通知する実行時例外。
 */
public class FtenCustomException extends RuntimeException {

	/**
	 * コンストラクタ。
	 * @param message 詳細メッセージ
	 */
	public FtenCustomException(final String message) {
		super(message);
	}
}
