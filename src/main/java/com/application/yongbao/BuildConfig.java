package com.application.yongbao;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.application.yongbao.jtb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "jtb";
  public static final int VERSION_CODE = 37;
  public static final String VERSION_NAME = "1.37";
  public static final String WEBSITE_TYPE = "50";
  public static final String API_SERVER_1 = "https://api.service.example";
  public static final String API_SERVER_2 = "https://api.service.example";
}
