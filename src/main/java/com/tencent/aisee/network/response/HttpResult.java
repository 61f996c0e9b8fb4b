/*
 * Generic over the data type, so a JSON parser can fill data with each endpoint's own model.
 */
package com.tencent.aisee.network.response;

/**
 * Envelope of the API's JSON answers: {"code":0,"msg":"..","data":..}.
 */
public class HttpResult<T> {
    public int code;
    public String msg;
    public T data;

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "HttpResult{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
