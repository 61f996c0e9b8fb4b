/*
 * Integer error codes held as constants, each field's value matching the number in its name, for
 * callers to compare returned codes against.
 */
package com.tencent.start.sdk.codes;

public class ErrorCodes {
    public static final int ERROR_25000 = 25000;
    /**
     * Same value as ERROR_25000, so a comparison against either field matches one code, and the
     * two cannot both be labels in one switch.
     */
    public static final int ERROR_25000_B = 25000;
    public static final int ERROR_25001 = 25001;
    public static final int ERROR_25002 = 25002;
    public static final int ERROR_25003 = 25003;
    public static final int ERROR_25004 = 25004;
    public static final int ERROR_25005 = 25005;
    public static final int ERROR_25006 = 25006;
    public static final int ERROR_25007 = 25007;
    public static final int ERROR_25008 = 25008;
    public static final int ERROR_25009 = 25009;
    public static final int ERROR_26999 = 26999;
    public static final int ERROR_27000 = 27000;
    public static final int ERROR_29999 = 29999;
}
