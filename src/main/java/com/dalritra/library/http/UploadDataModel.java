/*
 * A POST model that requires a non-null file and stores its name under content, the param key that
 * OkHttpDataFetcher's upload branch pairs with the file.
 */
package com.dalritra.library.http;

import java.io.File;

/**
 * Post 上传文件;
 *
 * @param <T>
 */
public class UploadDataModel<T> extends PostDataModel<T> {
    public File file;
    public static final String CONTENT = "content";

    public UploadDataModel(DataDelegate<T> dataDelegate, File file) {
        super(dataDelegate);
        if (file == null) {
            throw new IllegalArgumentException("upload file must't is null.");
        }

        this.file = file;

        requestParams.put(CONTENT, this.file.getName());
    }
}
