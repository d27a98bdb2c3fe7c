// Stand-in for the Bugly crash-reporting service's CrashReport: not the real library; the
// service cannot be reached here, so it records nothing and sends nothing, see stubs/ in README.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    private CrashReport() {
    }

    /**
     * Only logs one line; no crash handler is installed and nothing is sent.
     */
    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i(TAG, "crash reporting not available (stand-in), appId " + appId);
    }
}
