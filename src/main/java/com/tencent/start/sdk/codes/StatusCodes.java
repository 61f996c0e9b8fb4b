/*
 * Integer status codes held as constants, each equal to the number in its name, for comparing
 * against reported statuses. Most sit in the 50001 to 50024 range, and two fields share the small
 * value 6.
 */
package com.tencent.start.sdk.codes;

public class StatusCodes {
    public static final int STATUS_50001 = 50001;
    public static final int STATUS_50002 = 50002;
    public static final int STATUS_50003 = 50003;
    public static final int STATUS_50005 = 50005;
    public static final int STATUS_50006 = 50006;
    public static final int STATUS_50007 = 50007;
    public static final int STATUS_50008 = 50008;
    public static final int STATUS_50009 = 50009;
    public static final int STATUS_50010 = 50010;
    public static final int STATUS_50011 = 50011;
    public static final int STATUS_50012 = 50012;
    public static final int STATUS_50013 = 50013;
    public static final int STATUS_50014 = 50014;
    public static final int STATUS_50015 = 50015;
    public static final int STATUS_50016 = 50016;
    public static final int STATUS_50017 = 50017;
    public static final int STATUS_50018 = 50018;
    public static final int STATUS_50019 = 50019;
    public static final int STATUS_50020 = 50020;
    public static final int STATUS_50021 = 50021;
    public static final int STATUS_50022 = 50022;
    public static final int STATUS_50023 = 50023;
    public static final int STATUS_50024 = 50024;
    /**
     * STATUS_6 and STATUS_6_B both equal 6, so a check against either matches the same status, and
     * they cannot be separate cases in one switch.
     */
    public static final int STATUS_6 = 6;
    public static final int STATUS_6_B = 6;
}
