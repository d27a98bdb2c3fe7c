package com.dalritra.yzx_probot.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalritra.library.ContextInject;
import com.dalritra.yzx_probot.APPConfig;

/**
 * String values in the private preferences file APPConfig.APP_CONFIG_NAME of the application set
 * in ContextInject.app.
 */
public class SharePrefUtil {

    private static SharedPreferences getPreferences() {
        return ContextInject.app.getSharedPreferences(APPConfig.APP_CONFIG_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // commit() writes to disk before returning, so the value survives an immediate kill.
        getPreferences().edit().putString(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }
}
