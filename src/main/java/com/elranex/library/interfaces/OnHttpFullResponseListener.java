package com.elranex.library.interfaces;

import okhttp3.Response;

/**
 * Http 请求结果回调，在 UI 线程调用，传回完整的 okhttp3.Response（响应体已读入内存，可在 UI 线程读取）
 */
public interface OnHttpFullResponseListener {

    /**
     * @param requestCode 发起请求时传入的 requestCode
     * @param response    收到的响应（任何状态码），网络失败时为 null
     * @param e           网络失败或非 2xx 时的异常，否则为 null
     */
    void onHttpResponse(int requestCode, Response response, Exception e);
}
