package com.melnerio.dashcamviewer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "au.com.toyota.dashcamviewer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "forTMCA";
  public static final int VERSION_CODE = 1502;
  public static final String VERSION_NAME = "1.5.0";
}
