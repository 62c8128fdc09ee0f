/*
 * Carries the password typed in the password dialog back to its caller under the fixed name
 * returned by getName(). The password stays null until setPassword is called.
 */
package jp.co.belnonex.ten.display.beans.extravalue;

import jp.co.belnonex.ten.common.beans.IExtraValue;

/**
 * Dcv000DialogFragment(パスワード入力)の結果
 */
public final class Dcv000DialogExtraValue implements IExtraValue {

	private static final long serialVersionUID = 1L;

	/** 入力されたパスワード */
	private String password = null;

	@Override
	public String getName() {
		return "EXTRA_VALUE_Dcv000DialogFragment";
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}
}
