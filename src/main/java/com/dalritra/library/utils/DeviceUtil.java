package com.dalritra.library.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiManager;

/**
 * Screen sizes from the system display metrics, so no Context is needed, and the device's MAC
 * address.
 */
public class DeviceUtil {

    /**
     * dp to whole pixels, rounded; ints widen to float here.
     */
    public static int dip2px(float dpValue) {
        return (int) (dip2fpx(dpValue) + 0.5f);
    }

    public static float dip2fpx(float dpValue) {
        return dpValue * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }
}
