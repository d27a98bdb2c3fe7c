package com.dalritra.library.business;

import android.os.SystemClock;

import java.util.Locale;

/**
 * Call duration since the timer was made.
 */
public class CallTimer {
    private final long startTime = SystemClock.elapsedRealtime();

    /**
     * The time since creation as mm:ss, e.g. 75 s gives "01:15".
     */
    public String get() {
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
