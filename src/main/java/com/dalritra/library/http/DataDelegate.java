package com.dalritra.library.http;

import java.util.Map;

/**
 * Supplies what one request needs: the class the reply is unpacked into, headers and parameters,
 * and the URL.
 */
public interface DataDelegate<T> {

    Class<T> unPackClass();

    void createRequest(Map<String, String> headers, Map<String, Object> requestParams);

    String createUrl(Map<String, Object> requestParams, DataModel.HttpMethod httpMethod);
}
