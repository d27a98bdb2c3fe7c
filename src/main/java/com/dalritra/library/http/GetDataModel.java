/*
 * GET request model: super first lets the delegate fill requestParams, then the delegate builds
 * the URL from them.
 */
package com.dalritra.library.http;

/**
 * GET请求
 *
 * @param <T>
 */
public class GetDataModel<T> extends DataModel<T> {

    public GetDataModel(DataDelegate<T> dataDelegate) {
        super(dataDelegate);
        this.url = dataDelegate.createUrl(requestParams, HttpMethod.GET);
    }
}
