/*
 * Carries adventure-recording settings to their sub-screen and back. Dcv008Fragment fills all
 * three fields from its settings before opening the sub-screen. On return it copies back only the
 * mode flag and file count, so quality travels as input only.
 */
package jp.co.belnonex.ten.display.beans.extravalue;

import jp.co.belnonex.ten.common.beans.IExtraValue;

/**
 * Dcv008FragmentAdv(冒険録画モード)の入力と結果
 */
public final class Dcv008ExtraValueAdv implements IExtraValue {

	private static final long serialVersionUID = 1L;

	/** 冒険録画モードON/OFF */
	private boolean swAdvMode = false;
	/** 録画ファイル数(1～100) */
	private short recordingFileCount = 0;
	/** 画質(0:高画質 1:標準 2:長時間) */
	private byte quality = 0;

	@Override
	public String getName() {
		return "EXTRA_VALUE_Dcv008FragmentAdv";
	}

	public boolean isSwAdvMode() {
		return swAdvMode;
	}

	public void setSwAdvMode(final boolean swAdvMode) {
		this.swAdvMode = swAdvMode;
	}

	public short getRecordingFileCount() {
		return recordingFileCount;
	}

	public void setRecordingFileCount(final short recordingFileCount) {
		this.recordingFileCount = recordingFileCount;
	}

	public byte getQuality() {
		return quality;
	}

	public void setQuality(final byte quality) {
		this.quality = quality;
	}
}
