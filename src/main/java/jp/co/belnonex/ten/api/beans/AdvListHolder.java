/*
 * Carries an adventure list result as a one-byte result code plus the list. The list stays null
 * until set, so check the code before reading it.
 */
package jp.co.belnonex.ten.api.beans;

import java.util.List;

/**
 * アドベンチャー一覧の取得結果
 */
public class AdvListHolder extends AbstratListHolder<Adventure> {

	/** 結果コード */
	private byte resultCode;
	/** 一覧（結果コード0のときのみ） */
	private List<Adventure> adventureList = null;

	public byte getResultCode() {
		return this.resultCode;
	}

	public void setResultCode(final byte resultCode) {
		this.resultCode = resultCode;
	}

	public List<Adventure> getAdventureList() {
		return this.adventureList;
	}

	public void setAdventureList(final List<Adventure> adventureList) {
		this.adventureList = adventureList;
	}
}
