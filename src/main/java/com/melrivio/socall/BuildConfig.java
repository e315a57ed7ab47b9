package com.melrivio.socall;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.velrania.vietnamcall";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vietnamcall";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "2.0.7";
}
