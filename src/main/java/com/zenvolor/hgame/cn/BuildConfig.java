package com.zenvolor.hgame.cn;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zenvolor.hgame.cn";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.11.7";
  public static final int VERSION_CODE = 121136;
}
