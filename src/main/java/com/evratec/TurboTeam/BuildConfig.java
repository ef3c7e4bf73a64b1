package com.evratec.TurboTeam;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evratec.TurboTeam";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 4103;
  public static final String VERSION_NAME = "4.17.10.7";
}
