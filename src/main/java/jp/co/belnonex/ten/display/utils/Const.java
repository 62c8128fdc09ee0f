/*
 * Holds constants shared by the screens: the dialog theme id, a default 1920x1080 live-video size,
 * and small enums. ListType and ListPosType use their ordinal as their value and map a value back
 * by scanning values(), returning null when nothing matches, so their declaration order defines
 * the stored numbers.
 */
package jp.co.belnonex.ten.display.utils;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.utils.BitmapUtils;

/**
 * 画面共通の定数定義
 */
public final class Const {

	/** ダイアログ用テーマ(ContextThemeWrapperに指定) */
	public static final int THEME_DIALOG = R.style.ThemeDialog;

	/** ライブ映像の既定サイズ(縦横比 16:9) */
	public static final BitmapUtils.Size DEFAULT_MOVE_SIZE = new BitmapUtils.Size(1920, 1080);

	private Const() {
	}

	/**
	 * 映像リストの種類<br>
	 * getValue()はordinal()と同じ値(MOVIE_INFO.list_typeに格納)
	 */
	public enum ListType {
		/**
		 * Example: EVENT_PARKED has value 3 and ADV 5; inserting or reordering constants changes
		 * the numbers already stored for existing rows.
		 */
		TRIPS, EVENT_ALL, EVENT_INCIDENT, EVENT_PARKED, EVENT_FLAGGED, ADV;

		/**
		 * @return リスト種類の値
		 */
		public byte getValue() {
			return (byte) ordinal();
		}

		/**
		 * 値からリスト種類を取得
		 * @param value リスト種類の値
		 * @return 該当するリスト種類、無い場合はnull
		 */
		public static ListType getType(final byte value) {
			for (ListType type : values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * 選択中の映像のリスト内位置
	 */
	public enum ListPosType {
		None, First, Last, FirstAndLast;

		/**
		 * @return 位置の値
		 */
		public int getValue() {
			return ordinal();
		}

		/**
		 * 値から位置を取得
		 * @param value 位置の値
		 * @return 該当する位置、無い場合はnull
		 */
		public static ListPosType getType(final int value) {
			for (ListPosType type : values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * 動画取得の状態
	 */
	public enum GetMovieStatus {
		/** 取得完了 */
		Complete,
		/** 取得完了(イベント) */
		Complete_Event,
		/** 次のファイルが必要 */
		WantNext,
		/** 前のファイルが必要 */
		WantPrev
	}
}
