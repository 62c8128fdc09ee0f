/*
 * An adventure list row is every AR column plus a one-byte block number.
 */
package jp.co.belnonex.ten.api.beans;

/**
 * アドベンチャー一覧（ADV_PRCT）の1レコード
 */
public class Adventure extends AR {

	/** ブロック番号 */
	private byte pictureID;

	public byte getPictureID() {
		return this.pictureID;
	}

	public void setPictureID(final byte pictureID) {
		this.pictureID = pictureID;
	}
}
