/*
 * Sends HTTP requests through one shared OkHttpClient and reports each result on the main thread
 * together with the caller's requestCode. get puts non-null parameters in the query string. post
 * and put go through send and createBody to build a form or JSON body, and upload builds a
 * multipart body. Each of these starts from newBuilder, which adds the bearer header, and hands
 * the request to enqueue. Errors while building a request are never thrown to the caller; they go
 * through onFailure and arrive later on the main thread, just like network failures. The post
 * overload taking OnHttpFullResponseListener has its own callback that passes the whole response
 * instead of a string.
 */
package com.elranex.library.manager;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.elranex.library.interfaces.OnHttpFullResponseListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.Log;
import com.elranex.library.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Http 请求，基于 OkHttp，全局只用一个 OkHttpClient。
 * GET 的参数放在 query 里；POST/PUT 为表单（isJson 为 false）或 JSON；upload 为 multipart。
 * token 不为空时发送 Authorization: Bearer token。值为 null 的参数不发送。
 * 回调都在 UI 线程：2xx 时传响应体，否则传 null 和异常（含 HTTP 状态码）。
 */
public class HttpManager {
    private static final String TAG = "HttpManager";

    /**
     * Content type given to JSON bodies built by createBody.
     */
    public static final MediaType TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private static HttpManager instance;

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * Created once in the constructor, so the connect, read and write timeouts apply to every
     * call, including calls made through getClient().
     */
    private final OkHttpClient client;

    private HttpManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    //GET <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    public void get(Map<String, Object> params, String url, int requestCode, OnHttpResponseListener listener) {
        get(null, params, url, requestCode, listener);
    }

    public void get(String token, Map<String, Object> params, String url, int requestCode, OnHttpResponseListener listener) {
        // HttpUrl.parse returns null for a malformed url or a scheme other than http or https.
        // That case is reported as an IllegalArgumentException through onFailure.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            onFailure(requestCode, new IllegalArgumentException("bad url: " + url), listener);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Entries with a null key or value are left out. Other values use String.valueOf,
                // so an Integer 3 is sent as "3".
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        enqueue(newBuilder(token).url(builder.build()).get().build(), requestCode, listener);
    }

    //POST / PUT <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    /**
     * 表单 POST，无 token
     */
    public void post(Map<String, Object> params, String url, int requestCode, OnHttpResponseListener listener) {
        post(null, params, url, false, requestCode, listener);
    }

    public void post(String token, Map<String, Object> params, String url, boolean isJson,
                     int requestCode, OnHttpResponseListener listener) {
        send("POST", token, params, url, isJson, requestCode, listener);
    }

    /**
     * POST，无 token，回调完整的 Response
     */
    public void post(Map<String, Object> params, String url, boolean isJson,
                     final int requestCode, final OnHttpFullResponseListener listener) {
        final Request request;
        try {
            // Unlike send, this path sends no token. A bad url is caught and reported on the main
            // thread with a null response.
            request = newBuilder(null).url(url).post(createBody(params, isJson)).build();
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onHttpResponse(requestCode, null, e);
                    }
                }
            });
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e(TAG, "onFailure " + request.url() + " : " + e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onHttpResponse(requestCode, null, e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                Response buffered;
                Exception error = null;
                try {// 在子线程读完响应体，回调里可在 UI 线程读取
                    ResponseBody body = response.body();
                    // A missing body becomes zero bytes, and the copy keeps the original content
                    // type.
                    byte[] bytes = body == null ? new byte[0] : body.bytes();
                    MediaType type = body == null ? null : body.contentType();
                    buffered = response.newBuilder().body(ResponseBody.create(type, bytes)).build();
                    // A non-2xx response is still passed along with the error, so the listener
                    // gets both the status and the body.
                    if (response.isSuccessful() == false) {
                        error = new IOException("HTTP " + response.code() + " " + response.message());
                    }
                } catch (IOException e) {
                    // If reading the body fails, the listener gets a null response and the
                    // IOException.
                    buffered = null;
                    error = e;
                } finally {
                    // Closing the original releases the connection; the buffered copy no longer
                    // depends on it.
                    response.close();
                }
                final Response result = buffered;
                final Exception e = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onHttpResponse(requestCode, result, e);
                        }
                    }
                });
            }
        });
    }

    public void put(String token, Map<String, Object> params, String url, boolean isJson,
                    int requestCode, OnHttpResponseListener listener) {
        send("PUT", token, params, url, isJson, requestCode, listener);
    }

    private void send(String method, String token, Map<String, Object> params, String url, boolean isJson,
                      int requestCode, OnHttpResponseListener listener) {
        Request request;
        try {
            // Request.Builder.url throws on a null or malformed url; the exception is routed to
            // onFailure instead of reaching the caller.
            request = newBuilder(token).url(url).method(method, createBody(params, isJson)).build();
        } catch (Exception e) {
            onFailure(requestCode, e, listener);
            return;
        }
        enqueue(request, requestCode, listener);
    }

    //upload <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    /**
     * multipart POST：params 为普通字段，每个文件为一个 "files" 字段；null 或不存在的文件不发送
     */
    public void upload(String token, Map<String, Object> params, String url, List<File> files,
                       int requestCode, OnHttpResponseListener listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        if (files != null) {
            for (File file : files) {
                // isFile() skips directories and paths that don't exist.
                if (file != null && file.isFile()) {
                    // The content type is guessed from the file name's extension and falls back to
                    // application/octet-stream when unknown.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    builder.addFormDataPart("files", file.getName(), RequestBody.create(
                            MediaType.parse(type == null ? "application/octet-stream" : type), file));
                }
            }
        }
        Request request;
        try {
            request = newBuilder(token).url(url).post(builder.build()).build();
        } catch (Exception e) {// 无字段和文件，或 url 不对
            onFailure(requestCode, e, listener);
            return;
        }
        enqueue(request, requestCode, listener);
    }

    //common <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    private Request.Builder newBuilder(String token) {
        Request.Builder builder = new Request.Builder();
        // The header is set only when StringUtil.isNotEmpty(token, true) holds, and its value uses
        // the trimmed token, so " abc " is sent as "Bearer abc".
        if (StringUtil.isNotEmpty(token, true)) {
            builder.header("Authorization", "Bearer " + token.trim());
        }
        return builder;
    }

    private RequestBody createBody(Map<String, Object> params, boolean isJson) {
        if (isJson) {
            // A null map sends the empty JSON object "{}" rather than no body.
            return RequestBody.create(TYPE_JSON, params == null ? "{}" : JSON.toJSONString(params));
        }
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Null keys and values are skipped, so a map holding only nulls still gives an
                // empty form body.
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return builder.build();
    }

    private void enqueue(final Request request, final int requestCode, final OnHttpResponseListener listener) {
        Log.d(TAG, request.method() + " " + request.url());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure " + request.url() + " : " + e);
                // Network errors, timeouts and cancellations arrive here on an OkHttp thread and
                // are forwarded to the main thread.
                HttpManager.this.onFailure(requestCode, e, listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                Exception error = null;
                try {
                    // string() reads the whole body on the OkHttp thread; a missing body counts as
                    // empty.
                    body = response.body() == null ? "" : response.body().string();
                    // For a non-2xx response, the status code, message and any body text go into
                    // the exception, and the listener gets a null body. For example, a 404 with
                    // body "not found" gives "HTTP 404 <message>: not found".
                    if (response.isSuccessful() == false) {
                        error = new IOException("HTTP " + response.code() + " " + response.message()
                                + (body.isEmpty() ? "" : ": " + body));
                        body = null;
                    }
                } catch (IOException e) {
                    body = null;
                    error = e;
                } finally {
                    // close() runs even when reading throws, so the connection is released in
                    // every case.
                    response.close();
                }
                final String result = body;
                final Exception e = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onHttpResponse(requestCode, result, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Delivers a failure without a result. It is used both for errors while building a request and
     * for network errors.
     */
    private void onFailure(final int requestCode, final Exception e, final OnHttpResponseListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onHttpResponse(requestCode, null, e);
                }
            }
        });
    }

    private void runOnUiThread(Runnable runnable) {
        // Always posts to the main Looper, even when already on the main thread, so a listener is
        // never called from inside get, post, put or upload.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
