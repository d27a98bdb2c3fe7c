/*
 * Sends GET, POST, upload and download requests through one OkHttpClient and reports each result
 * to an OnHttpResponseListener. Each public do* method builds a Request with buildRequest and
 * enqueues it through callRequest. An exception from either step goes to handleCallbackFailure, so
 * the listener hears of it just as it would of a network error. OkHttp then calls back on a
 * dispatcher thread, where the result becomes a status flag, a fixed message code and the body.
 * setSSLClient replaces the client field, so calls made afterwards use the new client.
 */
package com.dalritra.library.http;

import android.content.Context;

import com.google.gson.JsonObject;
import com.dalritra.library.http.ssl.SSLHelper;

import com.dalritra.library.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 基于 OkHttp 的网络请求实现，异步请求使用自定义线程池的 Dispatcher 分发。
 */
public class OkHttpDataFetcher implements DataFetcher<ResponseBody> {
    /**
     * 请求方式
     */
    enum HttpMethodType {
        GET,
        POST,
        UPLOAD
    }

    private static final String TAG = "OkHttpDataFetcher";

    /**
     * Set by a constructor and replaced wholesale by setSSLClient; each request uses whichever
     * client is current when it is enqueued.
     */
    private OkHttpClient okHttpClient = null;

    private Context mContext;

    public static final class Builder {

        /**
         * Timeouts in seconds; the constructor hands them to OkHttp with TimeUnit.SECONDS.
         */
        int connectTimeout = 10;
        int writeTimeout = 30;
        int readTimeout = 30;

        public Builder() {
        }

        Builder contectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }


        Builder writeTimeout(int writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }


        Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }
    }

    OkHttpDataFetcher() {
        this(new Builder());
    }

    OkHttpDataFetcher(Builder builder) {
        // Each client gets its own dispatcher pool: 4 core threads, up to 8 in total, with extra
        // threads ending after 10 idle seconds. A SynchronousQueue holds no tasks, so while all 8
        // threads are busy the executor rejects further work instead of queueing it.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(builder.writeTimeout, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.SECONDS)
                .dispatcher(new Dispatcher(new ThreadPoolExecutor(4, 8, 10, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new HttpThreadFactory()))).build();
    }


    /**
     * Rebuilds the client with the default Builder timeouts (10, 30, 30 seconds) plus SSLHelper's
     * socket factory and trust manager, so timeouts given to the constructor are not carried over.
     */
    public void setSSLClient(Context context) {
        this.mContext = context;
        Builder builder = new Builder();
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(builder.writeTimeout, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.SECONDS)
                .dispatcher(new Dispatcher(new ThreadPoolExecutor(4, 8, 10, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new HttpThreadFactory())))
                .sslSocketFactory(SSLHelper.getSSLSocketFactory(mContext), SSLHelper.getX509TrustManager(mContext))
                .retryOnConnectionFailure(true)
                .build();
    }


    private void callRequest(final String url, Request request,
                             final OnHttpResponseListener<ResponseBody> onHttpResponseListener) {
        // enqueue returns at once; onFailure or onResponse runs later on a dispatcher thread, not
        // the Android main thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleCallbackFailure(url, e, onHttpResponseListener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleCallbackResponse(url, response, onHttpResponseListener);
            }
        });
    }

    /**
     * 构建请求
     */
    private Request buildRequest(String url, Map<String, Object> params,
                                 Map<String, String> headers, File file, HttpMethodType httpMethodType) {

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // Caller headers are added after this with addHeader, which appends rather than replaces,
        // so a caller's Accept becomes a second value.
        builder.addHeader("Accept", " application/json");

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // GET sends no body and never reads params, so doGet and doDownload can pass null for
        // them. A null method type matches no branch, and OkHttp's default method, GET, is kept.
        if (httpMethodType == HttpMethodType.GET) {//Get
            builder.get();
        } else if (httpMethodType == HttpMethodType.POST) {//Post

            JsonObject mJSONObject = new JsonObject();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Every value is stringified with "" + value, so the JSON holds only strings:
                // age=3 is sent as {"age":"3"}, and a null value as "null". A null params map
                // throws here, which doPost reports as a failure.
                mJSONObject.addProperty(entry.getKey(), "" + entry.getValue());
            }

            RequestBody formBody = FormBody.create(MediaType.parse("application/json; charset=utf-8"), mJSONObject.toString());

            try {
                // The length is read from the finished JSON body; if that throws, the trace is
                // printed and the request goes out without this header.
                builder.addHeader("Content-Length", formBody.contentLength() + "");
            } catch (IOException e) {
                e.printStackTrace();
            }

            builder.post(formBody);
        } else if (httpMethodType == HttpMethodType.UPLOAD) { //上传文件
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM);

            // Each param becomes a text part. For the content key, a second part of the same name
            // is added, with the param value as filename and the file as octet-stream data.
            // Without a content param the file is not sent.
            for (Map.Entry<String, Object> entry : params.entrySet()) {//表单参数
                multipartBodyBuilder.addFormDataPart(entry.getKey(), "" + entry.getValue());
                if ("content".equals(entry.getKey())) {
                    multipartBodyBuilder.addFormDataPart(entry.getKey(), "" + entry.getValue(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                }
            }

            builder.post(multipartBodyBuilder.build());
        }

        return builder.build();
    }

    /**
     * Http内部处理Call回调时出现错误
     */
    private void handleCallbackFailure(String url, Exception e, OnHttpResponseListener<ResponseBody> onHttpResponseListener) {
        // Build-time exceptions from the do* methods and OkHttp network failures both end here,
        // giving the listener false, SENT_REQUEST_STATUS_ERROR and no data.
        Logger.e(TAG, "url : " + url + ", onFailure is :" + e.getMessage(), e);
        if (onHttpResponseListener != null) {
            onHttpResponseListener.onResponse(false, "SENT_REQUEST_STATUS_ERROR", null);
        }
    }

    private void handleCallbackResponse(String url, Response response, OnHttpResponseListener<ResponseBody> onHttpResponseListener) {

        // isSuccessful means a code from 200 to 299. On success the body is passed on unread and
        // not closed here, leaving reading and closing it to the listener. Other codes are logged
        // and reported as SERVER_RESPONSE_STATE_ERROR.
        if (response.isSuccessful()) {
            if (onHttpResponseListener != null) {
                onHttpResponseListener.onResponse(true, "", response.body());
            }
        } else {
            Logger.e(TAG, "url : " + url + ", response onFailure code :" + response.code() + ", message :" + response.message());
            if (onHttpResponseListener != null) {
                onHttpResponseListener.onResponse(false, "SERVER_RESPONSE_STATE_ERROR", null);
            }
        }

    }

    @Override
    public void doGet(String url, Map<String, String> headers, OnHttpResponseListener<ResponseBody> onHttpResponseListener) {
        try {
            // Request.Builder rejects a malformed url with an exception, which this try turns into
            // a listener callback instead of a throw to the caller.
            Request request = buildRequest(url, null, headers, null,
                    HttpMethodType.GET);

            callRequest(url, request, onHttpResponseListener);
        } catch (Exception e) {
            handleCallbackFailure(url, e, onHttpResponseListener);
        }
    }

    @Override
    public void doPost(String url, Map<String, String> headers, Map<String, Object> params, OnHttpResponseListener<ResponseBody> onHttpResponseListener) {
        try {
            Request request = buildRequest(url, params, headers, null,
                    HttpMethodType.POST);

            callRequest(url, request, onHttpResponseListener);
        } catch (Exception e) {
            handleCallbackFailure(url, e, onHttpResponseListener);
        }
    }

    @Override
    public void doUpload(String url, Map<String, String> headers, Map<String, Object> params, File file, OnHttpResponseListener<ResponseBody> onHttpResponseListener) {
        try {
            Request request = buildRequest(url, params, headers, file,
                    HttpMethodType.UPLOAD);

            callRequest(url, request, onHttpResponseListener);
        } catch (Exception e) {
            handleCallbackFailure(url, e, onHttpResponseListener);
        }
    }

    @Override
    public void doDownload(String url, Map<String, String> headers, OnHttpResponseListener<ResponseBody> onHttpResponseListener) {
        try {
            Request request = buildRequest(url, null, headers, null,
                    HttpMethodType.GET);

            callRequest(url, request, onHttpResponseListener);
        } catch (Exception e) {
            handleCallbackFailure(url, e, onHttpResponseListener);
        }
    }

}
