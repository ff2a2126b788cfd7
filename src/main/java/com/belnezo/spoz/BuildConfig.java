package com.belnezo.spoz;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ideabus.spoz.multiplayer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "SpozMultiplayer";
  public static final int VERSION_CODE = 68;
  public static final String VERSION_NAME = "3.92";
}
