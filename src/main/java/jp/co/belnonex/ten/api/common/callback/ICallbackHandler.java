package jp.co.belnonex.ten.api.common.callback;

import jp.co.belnonex.ten.api.constants.ErrorCode;

/**
 * 要求結果のコールバック
 *
 * @param <T> 結果の型
 */
public interface ICallbackHandler<T> {

	/**
	 * 応答を受けた（結果コードは結果の中）
	 */
	void onResult(T result);

	/**
	 * 通信または処理に失敗した
	 */
	void onError(ErrorCode code, String message, Throwable cause);
}
