package com.pelvero.jz3d;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.indie.jz3d.google.ft";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "csgatgoogle";
  public static final int VERSION_CODE = 233;
  public static final String VERSION_NAME = "2.3.3";
}
