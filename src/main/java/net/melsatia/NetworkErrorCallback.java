/*
 * Declares one error callback overload for each failure kind a network request can report, from
 * JSON bodies to timeouts.
 */
package net.melsatia;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public interface NetworkErrorCallback
{

    void onError(JSONObject jSONObject);

    void onError(JSONException e);

    /**
     * Overloads resolve by static type, so an IOException held in an Exception variable lands
     * here.
     */
    void onError(Exception e);

    void onError(IOException e);

    void onError(MalformedURLException e);

    void onError(SocketTimeoutException e);

    void onError(ConnectTimeoutException e);

    void onError(app.data.remote.api.model.ApiResult apiResult);

    void onError(app.data.remote.api.model.ApiError apiError);

}
