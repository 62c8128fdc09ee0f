/*
 * Carries an always-recording list result as a result code and a list of AR rows. The list is null
 * until set, so read it only after checking the code.
 */
package jp.co.belnonex.ten.api.beans;

import java.util.List;

/**
 * 常時記録一覧の取得結果
 */
public class ArListHolder extends AbstratListHolder<AR> {

	/** 結果コード */
	private byte resultCode;
	/** 一覧（結果コード0のときのみ） */
	private List<AR> arList = null;

	public byte getResultCode() {
		return this.resultCode;
	}

	public void setResultCode(final byte resultCode) {
		this.resultCode = resultCode;
	}

	public List<AR> getArList() {
		return this.arList;
	}

	public void setArList(final List<AR> arList) {
		this.arList = arList;
	}
}
