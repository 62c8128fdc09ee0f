package jp.co.belnonex.ten;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "jp.co.belnonex.ten";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "forTMCA";
  public static final long VERSION_CODE_FOR_EULA = 0;

  public static final double APP_CAMERA_LATITUDE = -30.601434;

  public static final double APP_CAMERA_LONGITUDE = 145.667639;

  public static final float APP_CAMERA_ZOOM_LEVEL = 2.5f;

}
