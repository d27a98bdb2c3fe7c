package com.dalritra.library.http;

/**
 * 网络请求的回调
 */
public interface OnHttpResponseListener<T> {

    /**
     * 请求回调
     *
     * @param responseStatus 状态
     * @param message        错误内容
     * @param data           数据
     */
    void onResponse(boolean responseStatus, String message, T data);
}
