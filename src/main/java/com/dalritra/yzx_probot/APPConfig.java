/*
 * Stores and reads the signed-in user's token and user id as strings through SharePrefUtil, each
 * under its own fixed key. Each accessor uses its Context only as a guard. A null context makes
 * the setters do nothing and the getters return an empty string, and the context itself is never
 * passed on.
 */
package com.dalritra.yzx_probot;

import android.content.Context;

import com.dalritra.library.config.SPConfig;
import com.dalritra.yzx_probot.utils.SharePrefUtil;

public class APPConfig {
    public static final String APP_CONFIG_NAME = "PHONE_APP_CONFIG_NAME";
    private static SPConfig mSpConfig;
    private static final String APP_TOKEN_KEY = "phone_app_token_key";
    private static final String APP_USERID_KEY = "phone_app_userid_key";


    /**
     * Creates one shared SPConfig on first use with double-checked locking. The second null check
     * inside the lock stops two threads that both passed the first check from each building an
     * instance.
     */
    private static SPConfig getSPConfig(Context context) {
        if (mSpConfig == null) {
            synchronized (APPConfig.class) {
                if (mSpConfig == null) {
                    mSpConfig = new SPConfig(context.getApplicationContext(), APP_CONFIG_NAME);
                }
            }
        }
        return mSpConfig;
    }

    public static void saveToken(Context context, String token) {
        if (context == null) {
            return;
        }
        SharePrefUtil.putString(APP_TOKEN_KEY, token);
    }


    public static String getToken(Context context) {
        if (context == null) {
            return "";
        }
        return SharePrefUtil.getString(APP_TOKEN_KEY, "");
    }


    public static void saveUserId(Context context, String userId) {
        if (context == null) {
            return;
        }
        SharePrefUtil.putString(APP_USERID_KEY, userId);
    }


    public static String getUserId(Context context) {
        if (context == null) {
            return "";
        }
        return SharePrefUtil.getString(APP_USERID_KEY, "");
    }
}
