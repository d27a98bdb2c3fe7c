/*
 * Turns a finished data model into a single onCallback call, deciding success from its sentStatus
 * and passing the status, message and model through.
 */
package com.dalritra.library.http.business;

import com.dalritra.library.http.DataCallback;
import com.dalritra.library.http.DataModel;
import com.dalritra.library.utils.Logger;

/**
 * 以 sentStatus 是否为 "000000" 判断请求成功
 */
public abstract class BaseDataCallback<T> implements DataCallback<T> {
    private static final String TAG = "BaseDataCallback";

    @Override
    public void onCallbackHandle(DataModel<T> dataModel) {
        Logger.d(TAG, "onCallbackHandle " + dataModel.toString());
        // Only the exact string 000000 counts as success; a null or any other status reports false
        // with the same arguments.
        if ("000000".equals(dataModel.sentStatus)) {
            onCallback(true, dataModel.sentStatus, dataModel.receiveMessage, dataModel);
        } else {
            onCallback(false, dataModel.sentStatus, dataModel.receiveMessage, dataModel);
        }
    }
}
