/*
 * Returns the usage guide's single result, whether the do-not-show-again box was checked,
 * defaulting to false, under the fixed name from getName().
 */
package jp.co.belnonex.ten.display.beans.extravalue;

import jp.co.belnonex.ten.common.beans.IExtraValue;

/**
 * Dcv012(使い方ガイド)の結果
 */
public final class Dcv012ExtraValue implements IExtraValue {

	private static final long serialVersionUID = 1L;

	/** 次回から表示しない場合はtrue */
	private boolean checked = false;

	@Override
	public String getName() {
		return "EXTRA_VALUE_Dcv012Fragment";
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(final boolean checked) {
		this.checked = checked;
	}
}
