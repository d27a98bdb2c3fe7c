// Stand-in for the video-call SDK's UCSService: not the real SDK; it keeps state and reports to
// listeners, see stubs/ in README.
package com.yzx.api;

import android.content.Context;

import com.yzx.listenerInterface.ConnectionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the connection listeners and the context given to init().
 */
public class UCSService {
    private static final List<ConnectionListener> sConnectionListeners = new CopyOnWriteArrayList<>();

    private static Context sContext;
    private static boolean sDebug;

    private UCSService() {
    }

    /**
     * Adding the same listener twice keeps one entry, so it is told once.
     */
    public static void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !sConnectionListeners.contains(listener)) {
            sConnectionListeners.add(listener);
        }
    }

    public static void init(Context context, boolean debug) {
        sContext = context;
        sDebug = debug;
    }

    /**
     * Stand-in hook, not part of the real SDK: UCSManager (another package) reads the connection
     * listeners through it to report connect results. Returns a copy.
     */
    public static List<ConnectionListener> connectionListeners() {
        return new ArrayList<>(sConnectionListeners);
    }
}
