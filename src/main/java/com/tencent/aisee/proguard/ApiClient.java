/*
 * Builds one OkHttp client and Retrofit ApiService and offers upload, category and feedback calls
 * on top of them. Each call method builds query parameters, including a time-stamped data string
 * passed through RsaUtil, then starts the Retrofit observable on the io scheduler and delivers
 * results to the caller's observer on the Android main thread. A LogCollector gathers OkHttp log
 * lines and writes them out as one block.
 */
package com.tencent.aisee.proguard;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.aisee.global.GlobalConfig;
import com.tencent.aisee.network.model.Category;
import com.tencent.aisee.network.request.FeedbackRequestBody;
import com.tencent.aisee.network.request.ProgressRequestBody;
import com.tencent.aisee.network.response.HttpResult;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import sdk.support.common.log.core.Logger;

/**
 * Api 接口服务类
 */
public class ApiClient {

    /**
     * Set by getInstance, while the public constructor can still create separate clients.
     */
    public static ApiClient instance;
    public ApiService apiService;

    public ApiClient(String baseUrl) {
        HttpLoggingInterceptor loggingAdapter = new HttpLoggingInterceptor(new LogCollector());
        loggingAdapter.setLevel(HttpLoggingInterceptor.Level.BASIC);
        HeaderInterceptor headAdapter = new HeaderInterceptor();
        NullPlaceholderInterceptor nullPlaceholderAdapter = new NullPlaceholderInterceptor();
        // Application interceptors wrap network ones, so logging works on the raw network exchange
        // while NullPlaceholderInterceptor rewrites the body before Retrofit's Gson converter
        // reads it. Connect, read and write each time out after 15 seconds.
        OkHttpClient spyClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addNetworkInterceptor(loggingAdapter)
                .addInterceptor(headAdapter)
                .addInterceptor(nullPlaceholderAdapter)
                .build();
        Retrofit.Builder builder = new Retrofit.Builder();
        // The RxJava2 adapter makes each endpoint return an Observable that sends nothing until
        // subscribed, and Gson converts typed results such as getLevels.
        apiService = builder.client(spyClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl).build().create(ApiService.class);
    }

    /**
     * Lazily created once under the class lock; later calls reuse the same client and base URL.
     * The system property aisee.api.url, when set, replaces the default host.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient(System.getProperty("aisee.api.url", "https://api.aisee.qq.com"));
        }
        return instance;
    }

    /**
     * Gathers log lines into a buffer and prints them together, so the lines of one exchange stay
     * adjacent in the log.
     */
    public static class LogCollector implements HttpLoggingInterceptor.Logger {
        public StringBuilder buffer = new StringBuilder();

        private LogCollector() {}

        @Override
        public void log(String logStr) {
            // Only a line starting with the POST marker clears the buffer, so lines from other
            // methods stay in it until the next POST.
            if (logStr.startsWith("--> POST")) {
                buffer.setLength(0);
            }
            // Lines shaped like a JSON object or array are unescaped and reformatted through
            // JsonFormatter before being appended.
            if ((logStr.startsWith("{") && logStr.endsWith("}")) || (logStr.startsWith("[") && logStr.endsWith("]"))) {
                String valueString = JsonFormatter.unescapeUnicode(logStr);
                logStr = JsonFormatter.formatJson(valueString);
            }
            buffer.append(logStr.concat("\n"));
            // The end marker triggers output but does not clear the buffer; clearing waits for the
            // next POST.
            if (logStr.startsWith("<-- END HTTP")) {
                Logger.log(buffer.toString());
            }
        }
    }

    /**
     * With partId p1 and time t, the plaintext is t=<t>&fid=p1, and with an empty partId it is
     * just t=<t>. It is passed to RsaUtil.encryptParam together with the channel name from
     * GlobalConfig.
     */
    private Map<String, String> buildParams(String partId) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("appId", GlobalConfig.getInstance().getUploadUrl());
        paramsMap.put("pid", String.valueOf(GlobalConfig.getInstance().getVersionCode()));
        final StringBuilder dataBuilder = new StringBuilder();
        String encryptedData;
        if (!TextUtils.isEmpty(partId)) {
            encryptedData = RsaUtil.encryptParam(dataBuilder.append(String.format("t=%s&fid=%s",
                    System.currentTimeMillis(), partId)).toString(), GlobalConfig.getInstance().getChannelName());
        } else {
            encryptedData = RsaUtil.encryptParam(dataBuilder.append(String.format("t=%s",
                    System.currentTimeMillis())).toString(), GlobalConfig.getInstance().getChannelName());
        }
        // When encryption returns null, the data key is left out and the request goes with appId
        // and pid alone.
        if (encryptedData != null) {
            paramsMap.put("data", encryptedData);
        }
        return paramsMap;
    }

    /**
     * Same shape as buildParams, but the plaintext is t=<time>&<device params>, with the device
     * part built by DeviceInfoUtil from the context.
     */
    private Map<String, String> buildContextParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", GlobalConfig.getInstance().getUploadUrl());
        params.put("pid", String.valueOf(GlobalConfig.getInstance().getVersionCode()));
        String dataBelow = String.format("t=%s", System.currentTimeMillis());
        String dataAbove = DeviceInfoUtil.buildRequestParams(context);
        String data = RsaUtil.encryptParam(dataBelow + "&" + dataAbove, GlobalConfig.getInstance().getChannelName());
        if (data != null) {
            params.put("data", data);
        }
        return params;
    }

    public void uploadPicture(File file, ProgressObserver<ResponseBody> callback) {
        // The callback is both the upload progress listener, through the request body, and the
        // subscriber for the final response.
        ProgressRequestBody requestBody = new ProgressRequestBody(file, callback);
        apiService.upload(MultipartFactory.buildPicturePart(file, requestBody), buildParams(""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public void uploadAttachment(File file, ProgressObserver<ResponseBody> callback, String partId) {
        ProgressRequestBody requestBody = new ProgressRequestBody(file, callback);
        apiService.uploadAttachment(MultipartFactory.buildAttachmentPart(file, requestBody), buildParams(partId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Sends the buildParams map without a partId, and the observer receives the parsed HttpResult
     * on the main thread.
     */
    public void fetchLevels(String levelId, BaseObserver<HttpResult<List<Category>>> callback) {
        apiService.getLevels(buildParams(""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public void submitFeedback(Context context, FeedbackRequestBody body, BaseObserver<ResponseBody> callback) {
        // Gson serializes the body by field name and omits null fields, and the JSON is logged
        // before sending.
        String json = new Gson().toJson(body);
        Logger.debug("AISEE.ApiService", json);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        apiService.submitFeedback(requestBody, buildContextParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public void submitCustom(String partId, Map<String, String> custom, BaseObserver<ResponseBody> callback) {
        // The map becomes a JSON string that is stored as a string value, so {k=v} is sent as
        // {"custom":"{\"k\":\"v\"}"}, not as a nested object.
        String d = new Gson().toJson(custom);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("custom", d);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());
        apiService.submitCustom(requestBody, buildParams(partId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }
}
