/*
 * Holds one row of a recording list as a mutable bean. Event and Adventure extend it with their
 * own columns, so one type carries always-recording, event and adventure rows alike. Every field
 * is read and written through a getter and setter pair that does no checks and no conversion.
 * Primitive fields start at zero, and triggerType and pictureName start as null until their
 * setters run.
 */
package jp.co.belnonex.ten.api.beans;

import jp.co.belnonex.ten.api.constants.Const;

/**
 * 一覧ファイルの1レコード（常時記録）.<br>
 * イベント、アドベンチャーの詳細項目もここに持つ.<br>
 */
public class AR {

	/** 記録トリガー（不明はnull） */
	private Const.TriggerTypes triggerType = null;
	/** 検知日時（エポックミリ秒） */
	private long detectDate;
	/** 経度（度） */
	private double longitude;
	/** 緯度（度） */
	private double latitude;
	/** 速度（生値） */
	private short speed;
	/** G値X */
	private double gravitySensorX;
	/** G値Y */
	private double gravitySensorY;
	/** G値Z */
	private double gravitySensorZ;
	/** SW */
	private byte sw;
	/** 状態 */
	private byte status;
	/** 時刻（常時記録：生成日時、イベント：フレーム時刻） */
	private long timestamp;
	/** 生成日時（イベント） */
	private long timestamp2;
	/** データID */
	private long dataId;
	/** 入力ch番号 */
	private byte inputChNo;
	/** フレーム番号 */
	private byte frameNo;
	/** ID */
	private byte id;
	/** 絵番号 */
	private short pictureNo;
	/** フレームサイズ */
	private long frameSize;
	/** イベント種別（レコードの生値） */
	private short eventType;
	/** 映像ファイル名（12桁_4桁） */
	private String pictureName = null;

	/**
	 * Returns null when the record's trigger code was unknown, which matches TriggerTypes.search
	 * returning null for a code outside its five values, so callers must check before switching on
	 * it.
	 */
	public Const.TriggerTypes getTriggerType() {
		return this.triggerType;
	}

	public void setTriggerType(final Const.TriggerTypes triggerType) {
		this.triggerType = triggerType;
	}

	public long getDetectDate() {
		return this.detectDate;
	}

	public void setDetectDate(final long detectDate) {
		this.detectDate = detectDate;
	}

	public double getLongitude() {
		return this.longitude;
	}

	public void setLongitude(final double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public void setLatitude(final double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Holds the raw value with no unit applied, and no scaling is done in this class.
	 */
	public short getSpeed() {
		return this.speed;
	}

	public void setSpeed(final short speed) {
		this.speed = speed;
	}

	public double getGravitySensorX() {
		return this.gravitySensorX;
	}

	public void setGravitySensorX(final double gravitySensorX) {
		this.gravitySensorX = gravitySensorX;
	}

	public double getGravitySensorY() {
		return this.gravitySensorY;
	}

	public void setGravitySensorY(final double gravitySensorY) {
		this.gravitySensorY = gravitySensorY;
	}

	public double getGravitySensorZ() {
		return this.gravitySensorZ;
	}

	public void setGravitySensorZ(final double gravitySensorZ) {
		this.gravitySensorZ = gravitySensorZ;
	}

	public byte getSw() {
		return this.sw;
	}

	public void setSw(final byte sw) {
		this.sw = sw;
	}

	public byte getStatus() {
		return this.status;
	}

	public void setStatus(final byte status) {
		this.status = status;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp2() {
		return this.timestamp2;
	}

	public void setTimestamp2(final long timestamp2) {
		this.timestamp2 = timestamp2;
	}

	public long getDataId() {
		return this.dataId;
	}

	public void setDataId(final long dataId) {
		this.dataId = dataId;
	}

	public byte getInputChNo() {
		return this.inputChNo;
	}

	public void setInputChNo(final byte inputChNo) {
		this.inputChNo = inputChNo;
	}

	public byte getFrameNo() {
		return this.frameNo;
	}

	public void setFrameNo(final byte frameNo) {
		this.frameNo = frameNo;
	}

	public byte getId() {
		return this.id;
	}

	public void setId(final byte id) {
		this.id = id;
	}

	public short getPictureNo() {
		return this.pictureNo;
	}

	public void setPictureNo(final short pictureNo) {
		this.pictureNo = pictureNo;
	}

	public long getFrameSize() {
		return this.frameSize;
	}

	public void setFrameSize(final long frameSize) {
		this.frameSize = frameSize;
	}

	/**
	 * Stored as the short read from the record rather than as Const.EventType. To compare with
	 * that enum, widen its byte getValue; for example, DETECT gives 1.
	 */
	public short getEventType() {
		return this.eventType;
	}

	public void setEventType(final short eventType) {
		this.eventType = eventType;
	}

	/**
	 * Null until set. The setter stores the string as given and does not check the shape described
	 * on the field.
	 */
	public String getPictureName() {
		return this.pictureName;
	}

	public void setPictureName(final String pictureName) {
		this.pictureName = pictureName;
	}
}
