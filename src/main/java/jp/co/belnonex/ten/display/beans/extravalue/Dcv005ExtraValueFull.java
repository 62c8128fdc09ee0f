/*
 * Adds playback state to the selected-video data: file index, position in milliseconds, a playing
 * flag, and whether the full-screen button caused the move. All four start at zero or false.
 */
package jp.co.belnonex.ten.display.beans.extravalue;

/**
 * Dcv005(動画再生)と全画面再生の間で受け渡す再生状態
 */
public final class Dcv005ExtraValueFull extends Dcv005ExtraValue {

	private static final long serialVersionUID = 1L;

	/** 再生中のファイル番号 */
	private int movieIdx = 0;
	/** 再生位置(ミリ秒) */
	private int seekIndex = 0;
	/** 再生中ならtrue */
	private boolean playStatus = false;
	/** 全画面ボタンで遷移した場合はtrue */
	private boolean clickBtnFull = false;

	/**
	 * Differs from the parent's name, so this object and a plain Dcv005ExtraValue never share a
	 * key.
	 */
	@Override
	public String getName() {
		return "EXTRA_VALUE_Dcv005Fragment_full";
	}

	public int getMovieIdx() {
		return movieIdx;
	}

	public void setMovieIdx(final int movieIdx) {
		this.movieIdx = movieIdx;
	}

	public int getSeekIndex() {
		return seekIndex;
	}

	public void setSeekIndex(final int seekIndex) {
		this.seekIndex = seekIndex;
	}

	public boolean isPlayStatus() {
		return playStatus;
	}

	public void setPlayStatus(final boolean playStatus) {
		this.playStatus = playStatus;
	}

	public boolean isClickBtnFull() {
		return clickBtnFull;
	}

	public void setClickBtnFull(final boolean clickBtnFull) {
		this.clickBtnFull = clickBtnFull;
	}
}
