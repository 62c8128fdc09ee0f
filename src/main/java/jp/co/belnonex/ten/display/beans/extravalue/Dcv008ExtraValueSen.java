/*
 * Carries the three G-sensor values between the settings screen and its sensitivity sub-screen.
 * They are held as shorts in the settings-file encoding: master 30 to 70, horizontal axis as ten
 * times the step, and a direction of -15 stored as 115.
 */
package jp.co.belnonex.ten.display.beans.extravalue;

import jp.co.belnonex.ten.common.beans.IExtraValue;

/**
 * Dcv008FragmentSen(Gセンサ感度)の入力と結果
 */
public final class Dcv008ExtraValueSen implements IExtraValue {

	private static final long serialVersionUID = 1L;

	/** 感度マスター(30～70) */
	private short master = 0;
	/** 左右軸(段階の10倍) */
	private short horizontalAxis = 0;
	/** 前後軸の角度(負の角度は100+|角度|) */
	private short direction = 0;

	/**
	 * Dcv008Fragment.onResume looks up the sensor result by this exact string, so the two must
	 * stay identical.
	 */
	@Override
	public String getName() {
		return "EXTRA_VALUE_Dcv008Fragment";
	}

	public short getMaster() {
		return master;
	}

	public void setMaster(final short master) {
		this.master = master;
	}

	public short getHorizontalAxis() {
		return horizontalAxis;
	}

	public void setHorizontalAxis(final short horizontalAxis) {
		this.horizontalAxis = horizontalAxis;
	}

	public short getDirection() {
		return direction;
	}

	public void setDirection(final short direction) {
		this.direction = direction;
	}
}
