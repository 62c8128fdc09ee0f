/*
 * Serializable holder for the video chosen in a list, handed to the playback screen under the name
 * from getName(). listType and rowId start at -1, detectDate and listPos at 0, and pictureName at
 * null until set. Dcv005ExtraValueFull reuses these fields.
 */
package jp.co.belnonex.ten.display.beans.extravalue;

import jp.co.belnonex.ten.common.beans.IExtraValue;

/**
 * Dcv005(動画再生)画面へ渡す選択映像の情報
 */
public class Dcv005ExtraValue implements IExtraValue {

	private static final long serialVersionUID = 1L;

	/** リスト種類(Const.ListType#getValue()) */
	private byte listType = -1;
	/** 行ID */
	private int rowId = -1;
	/** 検出日時 */
	private long detectDate = 0;
	/** 映像ファイル名 */
	private String pictureName = null;
	/** リスト内位置(Const.ListPosType#getValue()) */
	private int listPos = 0;

	/**
	 * The subclass overrides this name, so a Dcv005ExtraValueFull is stored under a different key
	 * than a plain Dcv005ExtraValue.
	 */
	@Override
	public String getName() {
		return "EXTRA_VALUE_Dcv005Fragment";
	}

	public byte getListType() {
		return listType;
	}

	public void setListType(final byte listType) {
		this.listType = listType;
	}

	public int getRowId() {
		return rowId;
	}

	public void setRowId(final int rowId) {
		this.rowId = rowId;
	}

	public long getDetectDate() {
		return detectDate;
	}

	public void setDetectDate(final long detectDate) {
		this.detectDate = detectDate;
	}

	public String getPictureName() {
		return pictureName;
	}

	public void setPictureName(final String pictureName) {
		this.pictureName = pictureName;
	}

	public int getListPos() {
		return listPos;
	}

	public void setListPos(final int listPos) {
		this.listPos = listPos;
	}
}
