/*
 * Sends analytics events by two routes. reportCommon and reportBeacon turn a string map into JSON
 * and pass it with an event name to nativeBeaconReport. reportUserAction passes the map directly
 * to the UserAction tunnel call.
 */
package com.tencent.start.sdk.logging;

import com.tencent.beacon.event.UserAction;
import com.tencent.start.sdk.jni.StartNativeManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventReporter {

    public static final String sysinfoEvent = "EVENT_SYSINFO";
    public static final String commonEvent = "EVENT_COMMON";
    public static final String errorCodeEvent = "EVENT_ERROR_CODE";

    public static void reportCommon(int event_id, int event_code, String data, String ext) {
        // The numeric id and code are sent as decimal strings. Data and ext are stored exactly as
        // given.
        Map<String,String> map = new HashMap<String, String>();
        map.put("start_event_id", String.valueOf(event_id));
        map.put("start_event_code", String.valueOf(event_code));
        map.put("start_event_data", data);
        map.put("start_event_ext", ext);

        EventReporter.reportBeacon(EventReporter.commonEvent, map);
    }

    public static void reportBeacon(String event, Map<String, String> params) {
        String json = "";
        // A null or empty map sends an empty string rather than "{}".
        if (params != null && params.size() != 0) {
            JSONObject object = new JSONObject(params);
            json = object.toString();
        }
        StartNativeManager.nativeBeaconReport(event, json);
    }

    public static void reportUserAction(String eventName, Map<String, String> params) {
        String appkey = "YOUR_BEACON_APP_KEY";
        String eventCode = eventName;
        boolean isRealTime = true;
        long normalCount = -1L;
        long realCount = -1L;
        Map<String,String> eventParam = params;
        boolean isSucc = false;
        boolean isShifo = false;
        // Every report goes out with the same fixed arguments: real-time true, both counts -1, and
        // both trailing flags false. Only the event name and the map change per call.
        UserAction.onUserActionToTunnel(appkey, eventCode, isRealTime, normalCount, realCount,
                eventParam, isSucc, isShifo);
    }
}
