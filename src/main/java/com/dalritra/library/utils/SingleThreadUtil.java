/*
 * Routes Runnables either to one background thread or to the main looper, depending on the
 * caller's thread. Background tasks run in submission order on a single executor; main-thread
 * tasks go through a lazily created Handler. onDestroy releases both, and the next use creates
 * them again.
 */
package com.dalritra.library.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleThreadUtil {

    private static volatile Handler mainHandler;
    private static volatile ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();


    /*方便开发者在主线程调用发送网络请求等非主线程方法,免去开线程的麻烦*/
    public static void addThreadTask(Runnable task){
        // Only main-thread calls reach the executor; from any other thread the task runs inline on
        // the caller.
        if(task != null) {
            if(Looper.myLooper() == Looper.getMainLooper()) {
                if(singleThreadExecutor == null) {
                    singleThreadExecutor = Executors.newSingleThreadExecutor();
                }
                singleThreadExecutor.execute(task);
            } else {
                task.run();
            }
        }
    }

    /*方便开发者在主线程调用一些类似于更新ui等耗时较小的方法,免去写handler消息处理的麻烦*/
    public static void addMainTask(Runnable task){
        if(task != null) {
            if(Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                if(mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                mainHandler.post(task);
            }
        }
    }

    /**
     * Unlike addMainTask, this always posts, even from the main thread, so the task runs only
     * after the delay.
     */
    public static void postMainTask(Runnable task, long delayMillis){
        if(task != null) {
            if(mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.postDelayed(task,delayMillis);
        }
    }

    public static void onDestroy(){
        if(singleThreadExecutor != null) {
            // shutdown lets submitted tasks finish but refuses new ones; clearing the field makes
            // the next addThreadTask build a fresh executor.
            singleThreadExecutor.shutdown();
        }
        singleThreadExecutor = null;
        mainHandler = null;
    }
}
