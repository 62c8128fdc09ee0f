/*
 * Returns the password-change result: a setting type (an enum nested in
 * Dcv008ClildExpandableListAdapter) and the new password. Both are null until set.
 * Dcv008Fragment.onResume reads only getPassWord() and writes it into the recorder settings.
 */
package jp.co.belnonex.ten.display.beans.extravalue;

import jp.co.belnonex.ten.common.beans.IExtraValue;
import jp.co.belnonex.ten.display.view.custom.Dcv008ClildExpandableListAdapter;

/**
 * Dcv007(パスワード変更)の結果
 */
public final class Dcv007ExtraValue implements IExtraValue {

	private static final long serialVersionUID = 1L;

	/** 設定種別 */
	private Dcv008ClildExpandableListAdapter.SettingType type = null;
	/** 新しいパスワード */
	private String passWord = null;

	@Override
	public String getName() {
		return "EXTRA_VALUE_Dcv007Fragment";
	}

	public Dcv008ClildExpandableListAdapter.SettingType getType() {
		return type;
	}

	public void setType(final Dcv008ClildExpandableListAdapter.SettingType type) {
		this.type = type;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(final String passWord) {
		this.passWord = passWord;
	}
}
