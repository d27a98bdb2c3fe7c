/*
 * Collects a request's router, reply class, headers and params in a Builder, then wraps them as a
 * DataDelegate inside a GET, POST, upload or download data model. The model can ask createRequest
 * to copy the headers and params into its own maps, and createUrl to build the address, as
 * PostDataModel does in its constructor. unPackClass names the class the reply is unpacked into.
 */
package com.dalritra.library.http.business;

import com.dalritra.library.http.DataDelegate;
import com.dalritra.library.http.DataModel;
import com.dalritra.library.http.DownloadDataModel;
import com.dalritra.library.http.GetDataModel;
import com.dalritra.library.http.PostDataModel;
import com.dalritra.library.http.UploadDataModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求数据分发
 *
 * @param <T>
 */
public class DataPipeline<T> implements DataDelegate<T> {
    /**
     * Held by reference, not copied: params added to the builder after asPost are still seen by
     * later createRequest calls, and models built from one builder share it.
     */
    private Builder<T> builder;

    private DataPipeline(Builder<T> builder) {
        if (builder == null) {
            throw new IllegalArgumentException("builder must't is null.");
        }

        this.builder = builder;
    }

    @Override
    public Class<T> unPackClass() {
        return builder.mClazz;
    }

    @Override
    public void createRequest(Map<String, String> headers, Map<String, Object> requestParams) {
        // putAll overwrites entries already in the caller's maps under the same key. The builder's
        // maps are created with it, so these checks always pass.
        if (builder.headers != null) {
            headers.putAll(builder.headers);
        }

        if (builder.params != null) {
            requestParams.putAll(builder.params);
        }
    }


    @Override
    public String createUrl(Map<String, Object> requestParams, DataModel.HttpMethod httpMethod) {

        StringBuffer urlSbBuffer = new StringBuffer();

        // requestParams and httpMethod are ignored: the url is always base plus router, so router
        // /login gives the base followed by /login, and GET params never reach a query string
        // here.
        urlSbBuffer.append(serviceUrl()).append(builder.router);

        return urlSbBuffer.toString();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * The service's base address. The system property "service.url" points a run at another
     * server, such as the replacement in stubs/.
     */
    static String serviceUrl() {
        // Read on every call, so setting the property changes the address of requests built
        // afterwards.
        return System.getProperty("service.url", "https://api.service.example/v1");
    }

    /**
     * 介绍：Model 构建类
     */
    public static final class Builder<V> {

        public Builder(String router) {
            this.router = router;
        }

        private String router;
        private Class<V> mClazz;
        private Map<String, String> headers = new HashMap<>();
        /**
         * The TreeMap keeps params sorted by key and throws on a null key; headers use an
         * unordered HashMap.
         */
        private Map<String, Object> params = new TreeMap<>();


        /**
         * If this is never called, unPackClass returns null.
         */
        public Builder<V> unPack(Class<V> mClazz) {
            this.mClazz = mClazz;
            return this;
        }


        public Builder<V> putParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder<V> addHead(String key, String value) {
            headers.put(key, value);
            return this;
        }

        /**
         * Private, so a pipeline is reachable only through the as* methods, each of which wraps a
         * new pipeline around this same builder.
         */
        private DataPipeline<V> build() {
            return new DataPipeline<>(this);
        }

        public GetDataModel<V> asGet() {
            return new GetDataModel<>(build());
        }

        public PostDataModel<V> asPost() {
            return new PostDataModel<>(build());
        }

        public UploadDataModel<V> asUpload(File uploadFile) {
            return new UploadDataModel<>(build(), uploadFile);
        }

        public DownloadDataModel asDownload(String loadUrl, String savePath) {
            return new DownloadDataModel(build(), loadUrl, savePath);
        }
    }
}
