package com.tencent.aisee.proguard;

import com.tencent.aisee.network.model.Category;
import com.tencent.aisee.network.response.HttpResult;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import u782.u58f.u796;

import u789.u790.u58f;
import u789.u790.u783_2;
import u789.u790.u78c;
import u789.u790.u792;

/**
 * All calls take the query map built by ApiClient; the paths are relative to the base URL.
 */
public interface ApiService {

    @u783_2("/levels")
    u796<HttpResult<List<Category>>> getLevels(@u792 Map<String, String> paramsMap);

    @u78c("/upload")
    u796<ResponseBody> upload(@u58f MultipartBody body, @u792 Map<String, String> paramsMap);

    @u78c("/upload-attach")
    u796<ResponseBody> uploadAttachment(@u58f MultipartBody body, @u792 Map<String, String> paramsMap);

    @u78c("/feedbacks")
    u796<ResponseBody> submitFeedback(@u58f RequestBody body, @u792 Map<String, String> paramsMap);

    @u78c("/custom")
    u796<ResponseBody> submitCustom(@u58f RequestBody body, @u792 Map<String, String> paramsMap);
}
