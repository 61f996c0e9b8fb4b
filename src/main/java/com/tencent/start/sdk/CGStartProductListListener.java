package com.tencent.start.sdk;

import androidx.annotation.NonNull;

/**
 * The product list is a JSON string holding its own errorid field next to productDetail.
 */
public interface CGStartProductListListener {
    /**
     * 异常回调
     * @param errorId 错误代码
     */
    void onError(int errorId, int errorCode, int errorType);

    /**
     * 成功回调
     * json格式：
     * StartProductListRsp{
     *     int errorid;
     *     List<Product> productDetail;
     * }
     */
    void onSuccess(@NonNull String productList);

}
