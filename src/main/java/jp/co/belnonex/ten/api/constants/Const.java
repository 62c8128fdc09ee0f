/*
 * Gathers the recorder protocol constants as nested enums: command codes for requests, responses
 * and pushes, in-app function ids, list file types with their local names, data kinds, event kinds
 * and record trigger bytes. The private constructor leaves the class usable only as a namespace.
 */
package jp.co.belnonex.ten.api.constants;

/**
 * ドライブレコーダー通信の定数
 */
public final class Const {

	private Const() {
	}

	/**
	 * コマンドコード（要求、応答、プッシュ）
	 */
	public enum CmdId {
		/**
		 * Each response code is its request code with 0x8000 set, as CONNECT 0x0001 and
		 * RES_CONNECT 0x8001 show. Push codes use their own numbering starting at 0x4001.
		 */
		NONE((short) 0x0000),
		CONNECT((short) 0x0001),
		DISCONNECT((short) 0x0002),
		DRIVE_COND((short) 0x0003),
		GET_SETTING((short) 0x0004),
		SEND_SETTING((short) 0x0005),
		GET_THUMB((short) 0x0006),
		GET_MOVIE((short) 0x0007),
		GET_MOVIE_CANCEL((short) 0x0008),
		CHANGE_RTSP_MODE((short) 0x0009),
		RES_CONNECT((short) 0x8001),
		RES_DISCONNECT((short) 0x8002),
		RES_DRIVE_COND((short) 0x8003),
		RES_GET_SETTING((short) 0x8004),
		RES_SEND_SETTING((short) 0x8005),
		RES_GET_THUMB((short) 0x8006),
		RES_GET_MOVIE((short) 0x8007),
		RES_GET_MOVIE_CANCEL((short) 0x8008),
		RES_CHANGE_RTSP_MODE((short) 0x8009),
		PUSH_DISCONNECT((short) 0x4001),
		PUSH_SEND_SETTING_RESULT((short) 0x4002),
		PUSH_GET_THUMB_CANCEL((short) 0x4003),
		PUSH_GET_MOVIE_CANCEL((short) 0x4004),
		PUSH_GET_SETTING_CANCEL((short) 0x4005);

		private final short value;

		CmdId(final short value) {
			this.value = value;
		}

		public short getValue() {
			return value;
		}

		/**
		 * @return コードに対応するCmdId、該当なしはNONE
		 */
		public static CmdId search(final short value) {
			// Does a linear scan over all values. An unmatched code returns NONE rather than null,
			// so callers need no null check but must treat NONE as unrecognised.
			for (CmdId id : values()) {
				if (id.value == value) {
					return id;
				}
			}
			return NONE;
		}
	}

	/**
	 * アプリ内の機能ID
	 */
	public enum FuncId {
		CONNECT, DISCONNECT, DRIVE_COND, REQ_AR_LIST, REQ_EVENT_LIST, REQ_ADV_LIST, REQ_AR_DATA, REQ_AR_DATA_CANCEL,
		REQ_SETTING_FILE, SEND_SETTING_FILE, CHANGE_RTSP_MODE
	}

	/**
	 * ファイル種別（コードとローカルファイル名）
	 */
	public enum FileType {
		/**
		 * Pairs each byte code with a file name, and code() and fileName() read them back.
		 */
		VREC_MOV_MNG((byte) 0x01, "VREC_MOV_MNG.DAT"),
		MOV_PRCT((byte) 0x02, "MOV_PRCT.DAT"),
		ADV_PRCT((byte) 0x03, "ADV_PRCT.DAT"),
		SETINF((byte) 0x04, "SETINF.DAT"),
		GROUP((byte) 0x05, "GROUP.DAT");

		private final byte code;
		private final String fileName;

		FileType(final byte code, final String fileName) {
			this.code = code;
			this.fileName = fileName;
		}

		public byte code() {
			return code;
		}

		public String fileName() {
			return fileName;
		}
	}

	/**
	 * 取得データ種別
	 */
	public enum DataType {
		MOVIE, THUMBNAIL
	}

	/**
	 * 一覧の行のイベント種別
	 */
	public enum EventType {
		NONE((byte) 0), DETECT((byte) 1), AVD((byte) 2);

		private final byte value;

		EventType(final byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	/**
	 * 記録トリガー（一覧レコードの先頭バイト）
	 */
	public enum TriggerTypes {
		AR_REC((byte) 0x01), DETECT_G((byte) 0x02), DETECT_SW((byte) 0x03), PARKING_REC((byte) 0x04), ADV((byte) 0x05);

		private final byte value;

		TriggerTypes(final byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		/**
		 * @return コードに対応するTriggerTypes、該当なしはnull
		 */
		public static TriggerTypes search(final short value) {
			// The short argument is compared with each byte value after widening, so only 1 to 5
			// match. For example, search((short) 0x0102) finds nothing and returns null, which AR
			// keeps as its unknown trigger.
			for (TriggerTypes type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return null;
		}
	}
}
