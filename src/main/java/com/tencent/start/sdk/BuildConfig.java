package com.tencent.start.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.start.sdk";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.tencent.start.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.1.0";
  public static final boolean IS_RELEASE_BUILD = true;
  public static final String BUILD_SERIAL = "BUILD_SERIAL_PLACEHOLDER";
  public static final String GIT_COMMIT_HASH = "GIT_COMMIT_HASH_PLACEHOLDER";
  public static final String INSTANCE_UUID = "INSTANCE_UUID_PLACEHOLDER";
  public static final String SDK_VERSION = "0.10.203.3838";
}
