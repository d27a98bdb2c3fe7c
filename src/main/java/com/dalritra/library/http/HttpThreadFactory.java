package com.dalritra.library.http;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the request pool's threads; they don't keep the process alive.
 */
public class HttpThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "http-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
