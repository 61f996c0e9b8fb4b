/*
 * Mutable holder for a single public string value, with no validation.
 */
package com.tencent.start.uicomponent.model;

public class Info {
    public String value;
}
