/*
 * Holds one SharedPreferences file, opened in private mode by the given name when the object is
 * built.
 */
package com.dalritra.library.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preferences store.
 */
public class SPConfig {
    private SharedPreferences preferences;

    public SPConfig(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
