package com.tencent.aisee.proguard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes JSON bodies readable in the HTTP log.
 */
public class JsonFormatter {
    private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    /**
     * Turns \\uXXXX escapes back into their characters.
     */
    public static String unescapeUnicode(String text) {
        Matcher matcher = UNICODE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement stops a decoded "$" or "\" from being read as a group reference.
            // Each escape becomes one char, so a surrogate pair needs both halves.
            matcher.appendReplacement(out, Matcher.quoteReplacement(
                    String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
        }
        return matcher.appendTail(out).toString();
    }

    /**
     * Indents a JSON object or array; other text is returned as it is.
     */
    public static String formatJson(String json) {
        try {
            // Only text starting exactly with "[" is parsed as an array. Anything else goes to
            // JSONObject and, on failure, comes back unchanged.
            return json.startsWith("[") ? new JSONArray(json).toString(2) : new JSONObject(json).toString(2);
        } catch (JSONException e) {
            return json;
        }
    }
}
