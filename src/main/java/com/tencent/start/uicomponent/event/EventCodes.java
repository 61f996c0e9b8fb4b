/*
 * Integer event codes and two stick sizing constants, held as shared public static values with no
 * behaviour or state.
 */
package com.tencent.start.uicomponent.event;

public class EventCodes {
    public static final int EVENT_CODE_NOTCH = 75000;
    public static final int EVENT_CODE_LAYOUT = 75001;
    public static final int EVENT_CODE_LAYOUT_ALT = 75001;
    public static final int EVENT_CODE_CLICK = 70001;
    public static final int EVENT_CODE_PRESS = 70001;
    public static final int EVENT_CODE_RELEASE = 70002;
    public static final int STICK_PADDING = 8;
    public static final int STICK_MARGIN = 8;
}
