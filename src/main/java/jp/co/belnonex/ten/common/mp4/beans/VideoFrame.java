package jp.co.belnonex.ten.common.mp4.beans;

/**
 * 動画フレーム情報(録画のテレメトリ1レコード分)。
 */
public final class VideoFrame {

	/** ドライブレコーダのミリ秒時刻 */
	private long timestamp;
	/** ID(0xAA:音声データ、その他:映像) */
	private byte id;
	/** 日時(UTCエポック秒) */
	private long dateTime;
	/** 速度(0.1km/h) */
	private short speed;
	/** G値X(G) */
	private double gravitySensorX;
	/** G値Y(G) */
	private double gravitySensorY;
	/** 緯度(度) */
	private double latitude;
	/** 経度(度) */
	private double longitude;
	/** 拡張情報 */
	private VideoFrameExtendedInfo videoFrameExtendedInfo;

	/** @return ドライブレコーダのミリ秒時刻 */
	public long getTimestamp() {
		return timestamp;
	}

	/** @param timestamp ドライブレコーダのミリ秒時刻 */
	public void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}

	/** @return ID(0xAA:音声データ) */
	public byte getId() {
		return id;
	}

	/** @param id ID */
	public void setId(final byte id) {
		this.id = id;
	}

	/** @return 日時(UTCエポック秒) */
	public long getDateTime() {
		return dateTime;
	}

	/** @param dateTime 日時(UTCエポック秒) */
	public void setDateTime(final long dateTime) {
		this.dateTime = dateTime;
	}

	/** @return 速度(0.1km/h) */
	public short getSpeed() {
		return speed;
	}

	/** @param speed 速度(0.1km/h) */
	public void setSpeed(final short speed) {
		this.speed = speed;
	}

	/** @return G値X(G) */
	public double getGravitySensorX() {
		return gravitySensorX;
	}

	/** @param gravitySensorX G値X(G) */
	public void setGravitySensorX(final double gravitySensorX) {
		this.gravitySensorX = gravitySensorX;
	}

	/** @return G値Y(G) */
	public double getGravitySensorY() {
		return gravitySensorY;
	}

	/** @param gravitySensorY G値Y(G) */
	public void setGravitySensorY(final double gravitySensorY) {
		this.gravitySensorY = gravitySensorY;
	}

	/** @return 緯度(度) */
	public double getLatitude() {
		return latitude;
	}

	/** @param latitude 緯度(度) */
	public void setLatitude(final double latitude) {
		this.latitude = latitude;
	}

	/** @return 経度(度) */
	public double getLongitude() {
		return longitude;
	}

	/** @param longitude 経度(度) */
	public void setLongitude(final double longitude) {
		this.longitude = longitude;
	}

	/** @return 拡張情報 */
	public VideoFrameExtendedInfo getVideoFrameExtendedInfo() {
		return videoFrameExtendedInfo;
	}

	/** @param videoFrameExtendedInfo 拡張情報 */
	public void setVideoFrameExtendedInfo(final VideoFrameExtendedInfo videoFrameExtendedInfo) {
		this.videoFrameExtendedInfo = videoFrameExtendedInfo;
	}
}
