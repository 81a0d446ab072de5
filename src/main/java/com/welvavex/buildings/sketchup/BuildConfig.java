package com.welvavex.buildings.sketchup;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welvavex.buildings.sketchup";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "playstore";
  public static final int VERSION_CODE = 1594;
  public static final String VERSION_NAME = "5.5.2";
}
