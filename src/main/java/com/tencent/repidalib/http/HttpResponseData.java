package com.tencent.repidalib.http;

/**
 * Result of a DirectHttpTask: errorCode is a PlatformCode value (0 on success), httpStatus the
 * final HTTP status and body the response body.
 */
public class HttpResponseData {
    public int errorCode;
    /**
     * Set before the body is read, so it can be nonzero while errorCode reports an oversized body.
     */
    public int httpStatus;
    public byte[] body;
}
