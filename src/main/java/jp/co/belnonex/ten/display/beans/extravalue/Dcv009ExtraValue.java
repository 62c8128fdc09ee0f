/*
 * Result of the share/save options dialog. It holds which content to use (video snapshot, map
 * snapshot or video file), whether to share or save, and four flags for overlaying time, speed,
 * acceleration and latitude/longitude. The enums start null and the flags start false.
 */
package jp.co.belnonex.ten.display.beans.extravalue;

import jp.co.belnonex.ten.common.beans.IExtraValue;

/**
 * Dcv009DialogFragment(共有・保存オプション)の結果
 */
public final class Dcv009ExtraValue implements IExtraValue {

	private static final long serialVersionUID = 1L;

	/** 共有・保存するコンテンツ */
	public enum ContentType {
		/** 動画のスナップショット */
		PHOTO,
		/** 地図のスナップショット */
		MAP,
		/** 動画ファイル */
		VIDEO
	}

	/** 共有か保存か */
	public enum Mode {
		/**
		 * Dcv005Activity passes SHARE or SAVE from its menu items to set the dialog's mode.
		 */
		SHARE, SAVE
	}

	/** コンテンツ */
	private ContentType contents = null;
	/** モード */
	private Mode mode = null;
	/** 時刻を書き込む */
	private boolean time = false;
	/** 速度を書き込む */
	private boolean speed = false;
	/** 加速度を書き込む */
	private boolean accel = false;
	/** 緯度経度を書き込む */
	private boolean gps = false;

	@Override
	public String getName() {
		return "EXTRA_VALUE_Dcv009Fragment";
	}

	public ContentType getContents() {
		return contents;
	}

	public void setContents(final ContentType contents) {
		this.contents = contents;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(final Mode mode) {
		this.mode = mode;
	}

	public boolean isTime() {
		return time;
	}

	public void setTime(final boolean time) {
		this.time = time;
	}

	public boolean isSpeed() {
		return speed;
	}

	public void setSpeed(final boolean speed) {
		this.speed = speed;
	}

	public boolean isAccel() {
		return accel;
	}

	public void setAccel(final boolean accel) {
		this.accel = accel;
	}

	public boolean isGps() {
		return gps;
	}

	public void setGps(final boolean gps) {
		this.gps = gps;
	}
}
