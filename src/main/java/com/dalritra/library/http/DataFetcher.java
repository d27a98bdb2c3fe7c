/*
 * Transport for GET, POST, upload and download requests: each method returns nothing and reports
 * through the listener, which HttpManager reads as a success flag, a message and the reply body.
 */
package com.dalritra.library.http;

import java.io.File;
import java.util.Map;

/**
 * 网络请求接口
 */
public interface DataFetcher<T> {

    void doGet(String url, Map<String, String> headers, OnHttpResponseListener<T> onHttpResponseListener);

    void doPost(String url, Map<String, String> headers, Map<String, Object> params, OnHttpResponseListener<T> onHttpResponseListener);

    void doUpload(String url, Map<String, String> headers, Map<String, Object> params, File file, OnHttpResponseListener<T> onHttpResponseListener);

    void doDownload(String url, Map<String, String> headers, OnHttpResponseListener<T> onHttpResponseListener);
}
