package com.dalritra.library.http;

/**
 * Receives a finished request. onCallbackHandle sorts it into success or failure and calls
 * onCallback.
 */
public interface DataCallback<T> {

    void onCallbackHandle(DataModel<T> dataModel);

    void onCallback(boolean success, String code, String message, DataModel<T> dataModel);
}
