/*
 * Offers two separate helpers: a time-window guard that lets the first caller through and answers
 * true to later callers until a timer clears a shared flag, and checks that compare the current
 * process name, found by pid through ActivityManager, with the package name or a named
 * sub-process.
 */
package com.dalritra.library.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProcessUtil {
    private static Timer timer = new Timer("ClickProcessThread");
    private static volatile boolean processing = false;

    public synchronized static boolean isProcessing(){
        return isProcessing(500);
    }

    /**
     * A call at 0 ms sets the flag and returns false, a call at 200 ms returns true, and after the
     * timer clears the flag at 500 ms the next call returns false again; synchronized stops two
     * callers from both seeing false.
     */
    public synchronized static boolean isProcessing(long time){
        if(!processing){
            processing = true;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    processing = false;
                }
            },time);
            return false;
        }
        return true;
    }

    public static boolean isMainProcess(Context context) {
        return isProcess(context, context.getPackageName());
    }

    public static boolean isAsyncLanchProcess(Context context) {
        return isProcess(context, context.getPackageName() + ":async_lanch");
    }

    public static boolean isProcess(Context context, String process) {
        if (TextUtils.isEmpty(process))
            return false;

        int pid = android.os.Process.myPid();
        String processName = "";

        // 获取当前进程名
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A missing ActivityManager or a thrown exception yields true, so an unknown process
            // counts as a match.
            if (manager == null)
                return true;

            List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        } catch (Exception exception) {
            return true;
        }
        Logger.d("", "xxxx processName = " + processName);
        return process.equals(processName);
    }

}
