/*
 * Immutable holder for a frame's heading, set once in the constructor and read back unchanged.
 */
package jp.co.belnonex.ten.common.mp4.beans;

import jp.co.belnonex.ten.common.mp4.beans.VideoConst.IconId;

/**
 * 動画フレームの拡張情報。
 */
public final class VideoFrameExtendedInfo {

	/** 進行方向 */
	private final IconId direction;

	/**
	 * コンストラクタ。
	 * @param direction 進行方向
	 */
	public VideoFrameExtendedInfo(final IconId direction) {
		this.direction = direction;
	}

	/**
	 * @return 進行方向(nullにならない)
	 */
	public IconId getDirection() {
		return direction;
	}
}
