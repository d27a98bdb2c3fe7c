/*
 * Sets up process-wide state when the app starts. This covers crash reporting, the static instance
 * and ContextInject.app, and the default EventBus with its subscriber index. It also starts the
 * background ConnectionService, but only if the video-call permissions are already granted.
 */
package com.dalritra.yzx_probot;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tencent.bugly.crashreport.CrashReport;
import com.dalritra.library.ContextInject;
import com.dalritra.library.utils.PermissionsUtil;
import com.dalritra.yzx_probot.event.BabyEventBusIndex;
import com.dalritra.yzx_probot.service.ConnectionService;

import org.greenrobot.eventbus.EventBus;

public class BabyApplication extends Application {
    private static BabyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();


        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

        mInstance = this;
        ContextInject.app = this;
        // The generated subscriber index, installed before anything registers.
        EventBus.builder().addIndex(new BabyEventBusIndex()).installDefaultEventBus();
        if (PermissionsUtil.checkVideoCallAllPermissions(this)) {
            // 后台连接服务  没有权限就不开启
            Intent intent = new Intent(this, ConnectionService.class);
            // From Android 8.0, an app in the background may not call startService. The foreground
            // variant is used instead, which requires the service to call startForeground shortly
            // after it starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    public static BabyApplication getApplication(){
        if (mInstance == null){
            mInstance = new BabyApplication();
        }
        return mInstance;
    }


    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return mInstance;
    }
}
