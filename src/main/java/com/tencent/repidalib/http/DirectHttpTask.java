/*
 * Performs one GET or POST. The connection goes through the given Network when one is passed, and
 * through the default route otherwise. execute follows redirects in its own loop, opening a new
 * connection for each hop and closing it in finally, then reads the final body up to
 * MAX_BODY_LENGTH into an HttpResponseData. Failures never throw: early checks and caught
 * exceptions both end as a PlatformCode in errorCode.
 */
package com.tencent.repidalib.http;

import android.net.Network;

import com.tencent.repidalib.PlatformCode;
import com.tencent.repidalib.RepidaLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * One HTTP(S) request over a given network (the default route when it is null). Redirects are
 * followed here, so that they stay on the same network; failures become PlatformCode values.
 */
public class DirectHttpTask {
    public static final String TAG = "DirectHttpTask";
    public static final int MAX_REDIRECTS = 5;
    /**
     * 1024 * 1024 = 1,048,576 bytes; a body that would grow past this ends with
     * E_HttpRspBodyTooLong.
     */
    public static final int MAX_BODY_LENGTH = 1024 * 1024;

    public String url;
    public boolean isGet;
    public HashMap<String, String> headers;
    public byte[] body;
    /**
     * In milliseconds; used as both the connect timeout and the read timeout of every hop.
     */
    public int timeout;

    public DirectHttpTask(String url, boolean isGet, HashMap<String, String> headers, byte[] body, int timeout) {
        this.url = url;
        this.isGet = isGet;
        this.headers = headers;
        this.body = body;
        this.timeout = timeout;
    }

    public HttpResponseData execute(Network network) {
        HttpResponseData response = new HttpResponseData();
        // A POST is sent with a fixed length, so it needs a body; a null or empty one fails here
        // before any connection opens.
        if (!isGet && (body == null || body.length == 0)) {
            response.errorCode = PlatformCode.E_PostWithoutBody;
            return response;
        }
        String target = url;
        boolean connected = false;
        try {
            for (int redirects = 0; ; redirects++) {
                URL u = new URL(target);
                HttpURLConnection conn = (HttpURLConnection) (network != null ? network.openConnection(u) : u.openConnection());
                try {
                    // Off, so that redirects come back to this loop as 3xx answers and the next
                    // hop is opened on the same network.
                    conn.setInstanceFollowRedirects(false);
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            conn.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    // Reset on each hop. It stays false while connecting or writing the POST body,
                    // so a timeout there counts as a connect timeout.
                    connected = false;
                    if (isGet) {
                        conn.connect();
                    } else {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setFixedLengthStreamingMode(body.length);
                        OutputStream out = conn.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    connected = true;
                    int status = conn.getResponseCode();
                    // Any 3xx except 304 Not Modified is treated as a redirect; a 304 falls
                    // through and is returned as a normal status.
                    if (status >= 300 && status < 400 && status != HttpURLConnection.HTTP_NOT_MODIFIED) {
                        String location = conn.getHeaderField("Location");
                        if (location == null) {
                            response.errorCode = PlatformCode.E_RedirectNoLocation;
                            return response;
                        }
                        // With MAX_REDIRECTS 5, hops with redirects 0 to 4 follow their Location,
                        // so at most six requests go out; if the sixth answer is still a redirect,
                        // the request fails here.
                        if (redirects >= MAX_REDIRECTS) {
                            response.errorCode = PlatformCode.E_TooManyRedirects;
                            return response;
                        }
                        target = new URL(u, location).toString();
                        // continue still runs the finally block, which closes this hop's
                        // connection before the next one opens.
                        continue;
                    }
                    response.httpStatus = status;
                    // Statuses of 400 and up are read from the error stream, which can be null; in
                    // that case the body stays empty but the status is kept.
                    InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            // The check runs before the write, so a body of exactly 1,048,576
                            // bytes passes. With 1,046,529 bytes stored, a 4096-byte read makes
                            // 1,050,625 and fails.
                            if (data.size() + n > MAX_BODY_LENGTH) {
                                in.close();
                                response.errorCode = PlatformCode.E_HttpRspBodyTooLong;
                                return response;
                            }
                            data.write(buffer, 0, n);
                        }
                        in.close();
                    }
                    response.body = data.toByteArray();
                    response.errorCode = PlatformCode.E_OK;
                    return response;
                } finally {
                    conn.disconnect();
                }
            }
        } catch (MalformedURLException e) {
            response.errorCode = PlatformCode.E_MalformedURL;
        } catch (SocketTimeoutException e) {
            // connected tells which phase timed out; for a POST it becomes true only after the
            // body has been written.
            response.errorCode = connected ? PlatformCode.E_SocketReadTimeout : PlatformCode.E_SocketConnectTimeout;
        } catch (UnknownHostException e) {
            response.errorCode = PlatformCode.E_UnknownHostException;
        } catch (ConnectException e) {
            response.errorCode = PlatformCode.E_ConnectException;
        } catch (SocketException e) {
            response.errorCode = PlatformCode.E_SocketException;
        } catch (SSLHandshakeException e) {
            response.errorCode = PlatformCode.E_SSLHandShakeException;
        } catch (SSLPeerUnverifiedException e) {
            response.errorCode = PlatformCode.E_HostNameVerifyException;
        } catch (SSLException e) {
            response.errorCode = PlatformCode.E_OtherSSLException;
        } catch (IOException e) {
            response.errorCode = PlatformCode.E_IOException;
        } catch (OutOfMemoryError e) {
            response.errorCode = PlatformCode.E_ReadHttpRspOOM;
        } catch (Exception e) {
            response.errorCode = PlatformCode.E_Exception;
        }
        // Reached only through a caught exception; the early returns above log nothing. target is
        // the last URL tried.
        RepidaLog.d(TAG, "request " + target + " failed: " + response.errorCode);
        return response;
    }
}
