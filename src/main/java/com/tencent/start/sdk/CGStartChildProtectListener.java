package com.tencent.start.sdk;

/**
 * Child-protection flow; onProtectInstruction may come with empty fields, and then no dialog
 * should be shown.
 */
public interface CGStartChildProtectListener {
    /**
     * 异常回调
     * @param errorId 错误代码
     */
    void onError(int errorId, int errorCode, int errorType);

    /**
     * 回调中的参数字段为空则表示不需要弹窗
     * @param autoId 弹窗自增id
     * @param title  title
     * @param content content
     * @param btnToast btnToast
     * @param url url
     */
    void onProtectInstruction(int autoId, String title, String content, String btnToast, String url);

    /**
     * 成功回调
     */
    void onOK();

}
