package com.dalritra.library.http;

import android.content.Context;

import com.dalritra.library.http.business.BaseDataCallback;
import com.dalritra.library.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.ResponseBody;

/**
 * Sends the models over HTTPS with the pinned certificate and hands them back, reply unpacked, to
 * their callbacks. Callbacks run on the request pool's threads.
 */
public class HttpManager {
    private static final String TAG = "HttpManager";
    private static volatile HttpManager instance;

    private final OkHttpDataFetcher dataFetcher = new OkHttpDataFetcher();
    private final Gson gson = new Gson();

    private HttpManager(Context context) {
        dataFetcher.setSSLClient(context.getApplicationContext());
    }

    public static HttpManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager(context);
                }
            }
        }
        return instance;
    }

    public <T> void httpsPost(final PostDataModel<T> dataModel, final BaseDataCallback<T> callback) {
        dataFetcher.doPost(dataModel.url, dataModel.headers, dataModel.requestParams, (responseStatus, message, body) -> {
            if (responseStatus) {
                readReply(dataModel, body);
            } else {
                // No reply: the fetcher's error text stands in for the reply's code.
                dataModel.sentStatus = message;
                dataModel.receiveMessage = message;
                dataModel.message = message;
            }
            callback.onCallbackHandle(dataModel);
        });
    }

    /**
     * Unpacks the JSON reply into the model's class. respCode and message are read from the JSON
     * itself, so classes without those fields (DeviceList) still get a status.
     */
    private <T> void readReply(DataModel<T> dataModel, ResponseBody body) {
        try {
            JsonObject reply = JsonParser.parseString(body.string()).getAsJsonObject();
            dataModel.receiveData = gson.fromJson(reply, dataModel.unPackClass);
            dataModel.sentStatus = text(reply.get("respCode"));
            dataModel.receiveMessage = text(reply.get("message"));
            dataModel.message = dataModel.receiveMessage;
        } catch (Exception e) {
            Logger.e(TAG, "url : " + dataModel.url + ", unreadable reply", e);
            dataModel.receiveData = null;
            dataModel.sentStatus = "SERVER_RESPONSE_STATE_ERROR";
        } finally {
            body.close();
        }
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
