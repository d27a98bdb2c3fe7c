package com.dalritra.library.http;

import java.util.HashMap;
import java.util.Map;

/**
 * One request and what came back for it. The delegate fills the headers and parameters; the
 * subclasses set the url.
 */
public class DataModel<T> {

    public enum HttpMethod {
        GET,
        POST
    }

    public String url;
    public Map<String, String> headers = new HashMap<>();
    public Map<String, Object> requestParams = new HashMap<>();
    public Class<T> unPackClass;

    /**
     * The reply unpacked into unPackClass; null when the request failed.
     */
    public T receiveData;
    /**
     * The reply's respCode, or the fetcher's error text when no reply came.
     */
    public String sentStatus;
    public String receiveMessage;
    public String message;

    public DataModel(DataDelegate<T> dataDelegate) {
        this.unPackClass = dataDelegate.unPackClass();
        dataDelegate.createRequest(headers, requestParams);
    }

    @Override
    public String toString() {
        return "DataModel{url='" + url + "', sentStatus='" + sentStatus + "', message='" + message + "'}";
    }
}
