package jp.co.belnonex.ten.common.sqlite.entities;

import jp.co.belnonex.ten.common.sqlite.ISQLiteEntity;

/**
 * t_movie_info table access model.
 */
public final class MovieInfoEntity implements ISQLiteEntity {

	/** SSID of device. */
	private String  ssid            = null;
	/** list type. */
	private Byte    listType   = null;
	/** Unique row id. */
	private Integer rowId           = null;
	/** event detected date. */
	private Long    detectDate      = null;
	/** event type. */
	private Byte    eventType       = null;
	/** trigger type. */
	private Byte    triggerType     = null;
	/** picture id. */
	private Byte    pictureId       = null;
	/** primary picture name. */
	private String  pictureName     = null;
	/** primary picture path. */
	private String  filePathMovie   = null;
	/** primary thumbnail path. */
	private String  filePathThumb   = null;
	/** secondary picture name. */
	private String  pictureName2    = null;
	/** secondary picture path. */
	private String  filePathMovie2  = null;
	/** secondary thumbnail path. */
	private String  filePathThumb2  = null;
	/** event timestamp. */
	private Long    eventTimestamp  = null;
	/** frame numbers. */
	private Integer frameNo         = null;
	/** file index. */
	private Integer fileIndex       = null;
	/** check state. */
	private Integer checkState      = null;


	/**
	 * Constructor for class initialize.
	 */
	public MovieInfoEntity () {
	}

	/**
	 * @return the ssid
	 */
	public String getSsid() {
		// Every field starts null. The boxed types let a column that was never set be told apart
		// from a stored zero or false.
		return ssid;
	}
	/**
	 * @param ssid the ssid to set
	 */
	public void setSsid(final String ssid) {
		this.ssid = ssid;
	}
	/**
	 * @return the listType
	 */
	public Byte getListType() {
		// A Byte holds only -128 to 127, so a wider number must be narrowed before it is stored
		// here. The same holds for eventType, triggerType and pictureId.
		return listType;
	}
	/**
	 * @param listType the listType to set
	 */
	public void setListType(final Byte listType) {
		this.listType = listType;
	}

	/**
	 * @return the rowId
	 */
	public Integer getRowId() {
		// This is a plain holder: no setter checks range, uniqueness or null, so any such rules
		// must be kept by the code that fills it.
		return rowId;
	}
	/**
	 * @param rowId the rowId to set
	 */
	public void setRowId(final Integer rowId) {
		this.rowId = rowId;
	}
	/**
	 * @return the detectDate
	 */
	public Long getDetectDate() {
		return detectDate;
	}
	/**
	 * @param detectDate the detectDate to set
	 */
	public void setDetectDate(final Long detectDate) {
		this.detectDate = detectDate;
	}
	/**
	 * @return the eventType
	 */
	public Byte getEventType() {
		return eventType;
	}
	/**
	 * @param eventType the eventType to set
	 */
	public void setEventType(final Byte eventType) {
		this.eventType = eventType;
	}
	/**
	 * @return the triggerType
	 */
	public Byte getTriggerType() {
		return triggerType;
	}
	/**
	 * @param triggerType the triggerType to set
	 */
	public void setTriggerType(final Byte triggerType) {
		this.triggerType = triggerType;
	}
	/**
	 * @return the pictureId
	 */
	public Byte getPictureId() {
		return pictureId;
	}
	/**
	 * @param pictureId the pictureId to set
	 */
	public void setPictureId(final Byte pictureId) {
		this.pictureId = pictureId;
	}
	/**
	 * @return the pictureName
	 */
	public String getPictureName() {
		return pictureName;
	}
	/**
	 * @param pictureName the pictureName to set
	 */
	public void setPictureName(final String pictureName) {
		// The primary and secondary name and path fields are independent. Setting one set never
		// clears or copies the other, so the secondary set may stay null while the primary is
		// filled.
		this.pictureName = pictureName;
	}
	/**
	 * @return the filePathMovie
	 */
	public String getFilePathMovie() {
		return filePathMovie;
	}
	/**
	 * @param filePathMovie the filePathMovie to set
	 */
	public void setFilePathMovie(final String filePathMovie) {
		this.filePathMovie = filePathMovie;
	}
	/**
	 * @return the filePathThumb
	 */
	public String getFilePathThumb() {
		return filePathThumb;
	}
	/**
	 * @param filePathThumb the filePathThumb to set
	 */
	public void setFilePathThumb(final String filePathThumb) {
		this.filePathThumb = filePathThumb;
	}
	/**
	 * @return the pictureName2
	 */
	public String getPictureName2() {
		return pictureName2;
	}
	/**
	 * @param pictureName2 the pictureName2 to set
	 */
	public void setPictureName2(final String pictureName2) {
		this.pictureName2 = pictureName2;
	}
	/**
	 * @return the filePathMovie2
	 */
	public String getFilePathMovie2() {
		return filePathMovie2;
	}
	/**
	 * @param filePathMovie2 the filePathMovie2 to set
	 */
	public void setFilePathMovie2(final String filePathMovie2) {
		this.filePathMovie2 = filePathMovie2;
	}
	/**
	 * @return the filePathThumb2
	 */
	public String getFilePathThumb2() {
		return filePathThumb2;
	}
	/**
	 * @param filePathThumb2 the filePathThumb2 to set
	 */
	public void setFilePathThumb2(final String filePathThumb2) {
		this.filePathThumb2 = filePathThumb2;
	}
	/**
	 * @return the eventTimestamp
	 */
	public Long getEventTimestamp() {
		// Nothing here ties eventTimestamp to detectDate. Both are boxed Long and may differ or be
		// null independently.
		return eventTimestamp;
	}
	/**
	 * @param eventTimestamp the eventTimestamp to set
	 */
	public void setEventTimestamp(final Long eventTimestamp) {
		this.eventTimestamp = eventTimestamp;
	}
	/**
	 * @return the frameNo
	 */
	public Integer getFrameNo() {
		return frameNo;
	}
	/**
	 * @param frameNo the frameNo to set
	 */
	public void setFrameNo(final Integer frameNo) {
		this.frameNo = frameNo;
	}
	/**
	 * @return the fileIndex
	 */
	public Integer getFileIndex() {
		return fileIndex;
	}
	/**
	 * @param fileIndex the fileIndex to set
	 */
	public void setFileIndex(final Integer fileIndex) {
		this.fileIndex = fileIndex;
	}
	/**
	 * @return the checkState
	 */
	public Integer getCheckState() {
		return checkState;
	}
	/**
	 * @param checkState the checkState to set
	 */
	public void setCheckState(final Integer checkState) {
		// checkState takes any Integer, including null. No set of allowed values is enforced by
		// this class.
		this.checkState = checkState;
	}
}
