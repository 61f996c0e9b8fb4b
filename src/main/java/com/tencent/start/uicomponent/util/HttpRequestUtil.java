package com.tencent.start.uicomponent.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class HttpRequestUtil {

    /**
     * Sends a GET with all cookies in one Cookie header, for example "a=1;b=2;". Returns the body
     * with each line ending in '\n', or "" on any failure. The system property portal.url, when
     * set, takes the place of the URL's scheme and host, e.g. a server on this machine.
     */
    public static String requestWithCookies(String urlStr, Map<String, String> cookies) {
        try {
            LogUtil.info("HttpUtil", "start request " + urlStr);
            String portal = System.getProperty("portal.url");
            URL url = new URL(portal == null ? urlStr : urlStr.replaceFirst("^https://[^/]+", portal));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            StringBuilder cookieSb = new StringBuilder();
            for (String cookieName : cookies.keySet()) {
                cookieSb.append(cookieName);
                cookieSb.append("=");
                cookieSb.append(cookies.get(cookieName));
                cookieSb.append(";");
            }
            conn.setRequestProperty("Cookie", cookieSb.toString());
            conn.setRequestMethod("GET");
            conn.connect();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                sb.append(inputLine);
                sb.append("\n");
            }
            in.close();
            String result = sb.toString();
            LogUtil.info("HttpUtil", "request result " + result);
            return result;
        } catch (Exception e) {
            // only the cookie names are logged, never their values
            LogUtil.errorWithThrowable("HttpUtil", "Error when request " + urlStr + " cookies " + (cookies != null ? cookies.keySet() : null), e);
        }
        return "";
    }
}
