/*
 * Builds a data model whose url comes from the delegate's createUrl for the POST method.
 */
package com.dalritra.library.http;

/**
 * POST请求
 *
 * @param <T>
 */
public class PostDataModel<T> extends DataModel<T> {

    public PostDataModel(DataDelegate<T> dataDelegate) {
        super(dataDelegate);
        this.url = dataDelegate.createUrl(requestParams, HttpMethod.POST);
    }
}
