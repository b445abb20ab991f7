package com.velvivia.senseye;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.energymonitor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "smartEnergyProd";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.2.0";
}
