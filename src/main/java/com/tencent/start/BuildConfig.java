package com.tencent.start;

/**
 * Build settings. ENV_TYPE 0 is the test environment, any other value production.
 */
public final class BuildConfig {
    public static final int ENV_TYPE = 1;
    public static final boolean ENABLE_MULTI_CHANNEL = false;
    public static final boolean ENABLE_UPDATE = true;
}
