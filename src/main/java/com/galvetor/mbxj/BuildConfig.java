package com.galvetor.mbxj;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galvetor.mbxj";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "base";
  public static final int VERSION_CODE = 20230829;
  public static final String VERSION_NAME = "1.0.1.0";
  public static final boolean LOG_ENABLE =  true;
  public static final String app_host = "http://app.host.example/";
  public static final boolean user_host_test_api =  false;
  public static final boolean video_test_api =  true;
  public static final boolean show_ad = true;
}
