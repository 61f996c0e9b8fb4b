/*
 * Reads each response body in full and hands on a rebuilt body, replacing JSON empty values with
 * null so Gson sees null instead of empty strings, objects or arrays. string() consumes the
 * original body, which is why both branches attach a new ResponseBody with the same media type.
 */
package com.tencent.aisee.proguard;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import sdk.support.common.log.core.Logger;

/**
 *  空占位符拦截器
 */
public class NullPlaceholderInterceptor implements Interceptor {
    public String emptyStringToken = ":\"\"";
    public String emptyObjectToken = ":{}";
    public String emptyArrayToken = ":[]";
    public String nullToken = ":null";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        try {
            MediaType mediaType;
            String responseContent;
            ResponseBody responseBody = response.body();
            // A response without a body is returned unchanged.
            if (responseBody != null) {
                responseContent = responseBody.string();
                Logger.log(responseContent);
                mediaType = responseBody.contentType();
                // Replacement works on raw text, so "name":"" becomes "name":null, but the tokens
                // carry no spaces, so "name": "" is left as it is.
                if (!responseContent.contains(emptyStringToken)) {
                    ResponseBody newResponseBody = ResponseBody.create(mediaType, responseContent);
                    return response.newBuilder().body(newResponseBody).build();
                }
                String newResponseContent = responseContent.replace(emptyStringToken, nullToken).replace(emptyObjectToken, nullToken).replace(emptyArrayToken, nullToken);
                ResponseBody newResponseBody = ResponseBody.create(mediaType, newResponseContent);
                return response.newBuilder().body(newResponseBody).build();
            }
        } catch (SocketTimeoutException s) {
            s.printStackTrace();
            // Closing the response before rethrowing releases its connection, and the exception
            // then reaches the caller.
            response.close();
            throw s;
        } catch (Exception e) {
            e.printStackTrace();
            response.close();
            throw e;
        }
        // A failure above fails the call: the request, such as a feedback, is not sent again.
        return response;
    }
}
