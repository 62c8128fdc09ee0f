package jp.co.belnonex.ten.common.sqlite.entities;

import jp.co.belnonex.ten.common.sqlite.ISQLiteEntity;

/**
 * T_APP_SETTING table access model.
 */
public final class AppSettingEntity implements ISQLiteEntity {

	/** default app id. */
	public static final int APP_ID = 101;

	/** default app id. */
	private Integer appId = APP_ID;

	/** password. */
	private String password = null;

	/** time zone. */
	private String timezone = null;

	/** velocity unit. */
	private Integer speedUnit = null;

	/** acquisition date of list information. */
	private Long requestListDatetime = null;

	/** Flag for hiding HowToDialog. */
	private Boolean undispHowTo = null;

	/** Flag for hiding LicenseDialog. */
	private Boolean undispLicense = null;

	/** Flag for time zone automatic. */
	private Boolean timezoneAuto = null;


	/**
	 * Constructor for class initialize.
	 */
	public AppSettingEntity() {
		// NOP: do nothing.
	}


	/**
	 * @return the appId
	 */
	public Integer getAppId() {
		// A new entity already carries APP_ID (101) as its id. Every other field stays null until
		// it is set, so null means "not set yet".
		return appId;
	}

	/**
	 * @param appId the appId to set
	 */
	public void setAppId(Integer appId) {
		// No check is made here. Passing null replaces the default 101, and getAppId then returns
		// null.
		this.appId = appId;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the timezone
	 */
	public String getTimezone() {
		return timezone;
	}

	/**
	 * @param timezone the timezone to set
	 */
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	/**
	 * @return the speedUnit
	 */
	public Integer getSpeedUnit() {
		return speedUnit;
	}

	/**
	 * @param speedUnit the speedUnit to set
	 */
	public void setSpeedUnit(Integer speedUnit) {
		this.speedUnit = speedUnit;
	}

	/**
	 * @return the requestListDatetime
	 */
	public Long getRequestListDatetime() {
		return requestListDatetime;
	}

	/**
	 * @param requestListDatetime the requestListDatetime to set
	 */
	public void setRequestListDatetime(Long requestListDatetime) {
		this.requestListDatetime = requestListDatetime;
	}

	/**
	 * @return the undispHowTo
	 */
	public Boolean getUndispHowTo() {
		// The flags are boxed Boolean. A caller that unboxes one that was never set gets a
		// NullPointerException, so null must be handled as a third state.
		return undispHowTo;
	}

	/**
	 * @param undispHowTo the undispHowTo to set
	 */
	public void setUndispHowTo(Boolean undispHowTo) {
		this.undispHowTo = undispHowTo;
	}

	/**
	 * @return the undispLicense
	 */
	public Boolean getUndispLicense() {
		return undispLicense;
	}

	/**
	 * @param undispLicense the undispLicense to set
	 */
	public void setUndispLicense(Boolean undispLicense) {
		this.undispLicense = undispLicense;
	}

	/**
	 * @return the timezoneAuto
	 */
	public Boolean getTimezoneAuto() {
		return timezoneAuto;
	}

	/**
	 * @param timezoneAuto the timezoneAuto to set
	 */
	public void setTimezoneAuto(Boolean timezoneAuto) {
		this.timezoneAuto = timezoneAuto;
	}
}
