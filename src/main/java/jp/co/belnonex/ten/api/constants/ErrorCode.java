package jp.co.belnonex.ten.api.constants;

/**
 * 通信エラーコード
 */
public enum ErrorCode {
	/** 受信ファイルの保存失敗 */
	ERR_SAVE_FILE,
	/** ソケット接続失敗 */
	ERR_SOCKET_CONNECT,
	/** ソケットのノンブロッキング設定失敗 */
	ERR_SOCKET_NOTBLOCKING,
	/** ソケットの引数不正 */
	ERR_SOCKET_ARGUMENT,
	/** ソケットのストリーム異常 */
	ERR_SOCKET_STREAM,
	/** 送信失敗 */
	ERR_SOCKET_WRITE,
	/** 受信失敗（タイムアウトを含む） */
	ERR_SOCKET_READ,
	/** その他 */
	ERR_OTHER
}
