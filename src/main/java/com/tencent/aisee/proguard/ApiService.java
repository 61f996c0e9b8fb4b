/*
 * Declares the Retrofit endpoints that ApiClient calls. Each method sends its map as URL query
 * parameters, and the leading slash in every path resolves it against the root of the base URL's
 * host.
 */
package com.tencent.aisee.proguard;

import com.tencent.aisee.network.model.Category;
import com.tencent.aisee.network.response.HttpResult;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ApiService {

    @GET("/levels")
    Observable<HttpResult<List<Category>>> getLevels(@QueryMap Map<String, String> paramsMap);

    /**
     * The two upload methods take a multipart body from MultipartFactory, and every POST method
     * returns the raw ResponseBody rather than a converted type.
     */
    @POST("/upload")
    Observable<ResponseBody> upload(@Body MultipartBody body, @QueryMap Map<String, String> paramsMap);

    @POST("/upload-attach")
    Observable<ResponseBody> uploadAttachment(@Body MultipartBody body, @QueryMap Map<String, String> paramsMap);

    @POST("/feedbacks")
    Observable<ResponseBody> submitFeedback(@Body RequestBody body, @QueryMap Map<String, String> paramsMap);

    @POST("/custom")
    Observable<ResponseBody> submitCustom(@Body RequestBody body, @QueryMap Map<String, String> paramsMap);
}
