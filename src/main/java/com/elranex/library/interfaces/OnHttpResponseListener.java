package com.elranex.library.interfaces;

/**
 * Http 请求结果回调，在 UI 线程调用
 */
public interface OnHttpResponseListener {

    /**
     * @param requestCode 发起请求时传入的 requestCode
     * @param resultJson  2xx 时为响应体，否则为 null
     * @param e           失败时的异常（含 HTTP 状态码），成功时为 null
     */
    void onHttpResponse(int requestCode, String resultJson, Exception e);
}
