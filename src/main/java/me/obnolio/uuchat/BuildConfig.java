package me.obnolio.uuchat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "me.obnolio.uuchat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "x360";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "2.0.0";
}
