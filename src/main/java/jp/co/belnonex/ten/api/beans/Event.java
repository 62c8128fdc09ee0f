/*
 * An event list row is the AR columns plus a protect flag, parking-recording validity and a block
 * number. Each is a raw byte stored without conversion.
 */
package jp.co.belnonex.ten.api.beans;

/**
 * イベント一覧（MOV_PRCT）の1レコード
 */
public class Event extends AR {

	/** プロテクト */
	private byte protect;
	/** 駐車録画の有効（0:無効） */
	private byte validateParkingMovie;
	/** ブロック番号 */
	private byte pictureID;

	public byte getProtect() {
		return this.protect;
	}

	public void setProtect(final byte protect) {
		this.protect = protect;
	}

	public byte getValidateParkingMovie() {
		return this.validateParkingMovie;
	}

	public void setValidateParkingMovie(final byte validateParkingMovie) {
		this.validateParkingMovie = validateParkingMovie;
	}

	public byte getPictureID() {
		return this.pictureID;
	}

	public void setPictureID(final byte pictureID) {
		this.pictureID = pictureID;
	}
}
