/*
 * Each start command enters the foreground with an empty notification, leaves the foreground with
 * the notification removed, and then stops the service.
 */
package com.dalritra.yzx_probot.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 启动前台服务，然后移除通知，实现灰色保活
 */
public class GrayInnerService extends Service {

    private final static int GRAY_SERVICE_ID = 1001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //利用一个空的通知去设置前台服务
        startForeground(GRAY_SERVICE_ID, new Notification());
        //将service移除Foreground模式
        stopForeground(true);
        //关闭自己
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
