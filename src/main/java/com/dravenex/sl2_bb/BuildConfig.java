package com.dravenex.sl2_bb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dravenex.sl2_bb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "unitTest";
  public static final int VERSION_CODE = 84;
  public static final String VERSION_NAME = "2.2.46BB";
}
