package com.renretia.apps.argentina.free;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renretia.apps.argentina.free";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 298;
  public static final String VERSION_NAME = "2.198.0";
}
