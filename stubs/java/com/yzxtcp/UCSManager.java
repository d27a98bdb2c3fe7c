// Stand-in for the video-call SDK's UCSManager: not the real SDK; it keeps state and reports to
// listeners, see stubs/ in README.
package com.yzxtcp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yzx.api.UCSCall;
import com.yzx.api.UCSService;
import com.yzx.listenerInterface.ConnectionListener;
import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.ILoginListener;
import com.yzxtcp.listener.ISdkStatusListener;
import com.yzxtcp.listener.OnRecvTransUCSListener;
import com.yzxtcp.listener.OnSendTransRequestListener;
import com.yzxtcp.tools.tcp.packet.common.UCSTransStock;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The connection to the call service. No server is reached: connect() succeeds for any
 * non-empty token. Every report is posted to the main looper, so it arrives after the call
 * returns, and listeners are read when the report is delivered.
 */
public class UCSManager {
    private static final String TAG = "UCSManager";

    private static final int STATUS_CONNECTED = 300108;
    private static final int STATUS_CONNECT_FAIL = 300109;
    private static final int STATUS_CONNECTING = 300110;
    private static final int ERROR_NOT_AUTHED = 300223;
    private static final String MSG_NOT_AUTHED = "鉴权失败(TCP未认证)";

    private static final AtomicLong sMessageSeq = new AtomicLong();

    private static volatile boolean sConnected;
    private static volatile ISdkStatusListener sStatusListener;
    // Kept only; the stand-in never invents messages from other users.
    private static volatile OnRecvTransUCSListener sRecvListener;

    private UCSManager() {
    }

    /**
     * An empty or null token fails with 300109. Otherwise the state is connected at once and
     * 300110, then 300108, are reported, followed by onConnectionSuccessful() and onLogin(300108).
     */
    public static void connect(String token, final ILoginListener listener) {
        if (token == null || token.length() == 0) {
            // A failed login leaves no connection, and so no call either.
            sConnected = false;
            UCSCall.dropCall();
            final UcsReason reason = new UcsReason(STATUS_CONNECT_FAIL, "连接失败");
            reportStatus(reason);
            post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionListener l : UCSService.connectionListeners()) {
                        l.onConnectionFailed(reason);
                    }
                }
            });
            reportLogin(listener, reason);
            return;
        }

        sConnected = true;
        reportStatus(new UcsReason(STATUS_CONNECTING, "正在连接"));
        final UcsReason connected = new UcsReason(STATUS_CONNECTED, "连接成功");
        reportStatus(connected);
        post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener l : UCSService.connectionListeners()) {
                    l.onConnectionSuccessful();
                }
            }
        });
        reportLogin(listener, connected);
    }

    public static boolean isConnect() {
        return sConnected;
    }

    /**
     * Marks not connected. A call that is going ends with no report.
     */
    public static void disconnect() {
        sConnected = false;
        UCSCall.dropCall();
    }

    public static void setISdkStatusListener(ISdkStatusListener listener) {
        sStatusListener = listener;
    }

    public static void setOnRecvTransUCSListener(OnRecvTransUCSListener listener) {
        sRecvListener = listener;
    }

    /**
     * While connected the message is logged (tag "UCSManager", "to <userId>: <data>") and
     * reported as sent with a new message id; otherwise it fails with 300223.
     */
    public static void sendTransData(final String userId, UCSTransStock stock,
                                     final OnSendTransRequestListener listener) {
        if (sConnected) {
            Log.i(TAG, "to " + userId + ": " + stock.onTranslate());
            final String messageId = "msg-" + sMessageSeq.incrementAndGet();
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSuccess(messageId, userId);
                    }
                }
            });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(ERROR_NOT_AUTHED, MSG_NOT_AUTHED);
                    }
                }
            });
        }
    }

    private static void reportStatus(final UcsReason reason) {
        post(new Runnable() {
            @Override
            public void run() {
                // Read on delivery, so a listener set just after connect() still hears it.
                ISdkStatusListener l = sStatusListener;
                if (l != null) {
                    l.onSdkStatus(reason);
                }
            }
        });
    }

    private static void reportLogin(final ILoginListener listener, final UcsReason reason) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLogin(reason);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
