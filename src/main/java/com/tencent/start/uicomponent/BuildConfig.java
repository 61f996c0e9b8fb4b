package com.tencent.start.uicomponent;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.start.uicomponent";
  @Deprecated
  public static final String APPLICATION_ID = "com.tencent.start.uicomponent";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.1.0";
  public static final String GIT_HASH = "7b6c3fd110";
  public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkmX6q5Au3+slsa2WBLOO1JzTTL7eMGPLWxuKttNXlR/gYc7mCJ6fuJGgnGUSbMaeiqrd8+37vxEW4U8DO33s8BvetrrQQjEGXepXiZ0yFi9cwLKpPR7UouCV9n2rIW8gvKtER6bKxr14SJ7l4BDOQSsm5ZJEJBSZLiLyul0dknsOcwZPVoE3HxnS3EZqotb9rJ5ZLFpijRIuW5P1IjJrLvSMnqamnciZccBVkpUOhy0Sh19xAy/aXLrC4yfvXk1mdwKn4lC5+GTdLcs2y0w6qHEvG5QsCB5xSzxiLUr69pRU7lIClHGibyfuw/w+/+W2z7QiAso8Xc6t7OczvqLqvQIDAQAB";
  public static final String NULL_TEXT = "null";
}
