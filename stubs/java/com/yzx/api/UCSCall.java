// Stand-in for the video-call SDK's UCSCall: not the real SDK; it keeps state and reports to
// listeners, see stubs/ in README. No robot answers, no camera or audio runs: a dial only ever
// rings (onAlerting) or fails, and pictures are plain placeholders.
package com.yzx.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yzx.listenerInterface.CallStateListener;
import com.yzxtcp.UCSManager;
import com.yzxtcp.data.UcsReason;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Call control. Reports are posted to the main looper, so they arrive after the call returns.
 */
public class UCSCall {
    private static final String TAG = "UCSCall";

    private static final int ERROR_NOT_AUTHED = 300223;
    private static final String MSG_NOT_AUTHED = "鉴权失败(TCP未认证)";
    private static final int HANGUP_BY_SELF = 300225;
    private static final String MSG_HANGUP_BY_SELF = "自己挂断电话";

    // Colour of the placeholder pictures.
    private static final int PLACEHOLDER_COLOR = 0xFF202020;
    private static final int CAPTURE_WIDTH = 320;
    private static final int CAPTURE_HEIGHT = 240;

    private static final List<CallStateListener> sListeners = new CopyOnWriteArrayList<>();
    private static final AtomicLong sCallSeq = new AtomicLong();

    // Id of the call that is going, or null when there is none.
    private static volatile String sCallId;

    private static boolean sMicMute;
    private static boolean sRinging;
    private static int sCameraIndex;

    private UCSCall() {
    }

    /**
     * Adding the same listener twice keeps one entry, so it is told once.
     */
    public static void addCallStateListener(CallStateListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    /**
     * While connected a call starts with a new id and onAlerting(id) is reported; nobody ever
     * answers. While not connected onDialFailed(id, 300223) is reported and no call starts.
     */
    public static void dial(CallType callType, String calledId, String userData) {
        final String callId = "call-" + sCallSeq.incrementAndGet();
        if (UCSManager.isConnect()) {
            sCallId = callId;
            post(new Runnable() {
                @Override
                public void run() {
                    for (CallStateListener l : sListeners) {
                        l.onAlerting(callId);
                    }
                }
            });
        } else {
            final UcsReason reason = new UcsReason(ERROR_NOT_AUTHED, MSG_NOT_AUTHED);
            post(new Runnable() {
                @Override
                public void run() {
                    for (CallStateListener l : sListeners) {
                        l.onDialFailed(callId, reason);
                    }
                }
            });
        }
    }

    /**
     * Ends the current call and reports onHangUp with 300225. The report carries the id of the
     * call that ended (the app passes ""). With no call nothing happens.
     */
    public static void hangUp(String callId) {
        final String ended = sCallId;
        if (ended == null) {
            return;
        }
        sCallId = null;
        final UcsReason reason = new UcsReason(HANGUP_BY_SELF, MSG_HANGUP_BY_SELF);
        post(new Runnable() {
            @Override
            public void run() {
                for (CallStateListener l : sListeners) {
                    l.onHangUp(ended, reason);
                }
            }
        });
    }

    /**
     * Takes the incoming call: the current call becomes callId. Nothing is reported.
     */
    public static void answer(String callId) {
        sCallId = callId == null ? "" : callId;
    }

    /**
     * Stand-in hook, not part of the real SDK: UCSManager calls it when the connection goes, and
     * the current call ends with no report.
     */
    public static void dropCall() {
        sCallId = null;
    }

    public static boolean isMicMute() {
        return sMicMute;
    }

    public static void setMicMute(boolean mute) {
        sMicMute = mute;
    }

    /**
     * Switches the phone's speaker through the AudioManager.
     */
    @SuppressWarnings("deprecation")
    public static void setSpeakerphone(Context context, boolean on) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
    }

    /**
     * Only a flag: no sound is played.
     */
    public static void startRinging(Context context, boolean flag) {
        sRinging = true;
    }

    public static void stopRinging(Context context) {
        sRinging = false;
    }

    public static void stopCallRinging(Context context) {
        sRinging = false;
    }

    @SuppressWarnings("deprecation")
    public static int getCameraNum() {
        return Camera.getNumberOfCameras();
    }

    public static int getCurrentCameraIndex() {
        return sCameraIndex;
    }

    public static void switchCameraDevice(int index, RotateType rotateType) {
        sCameraIndex = index;
    }

    // No picture is made, so rotation, refresh, video mode, camera and preview settings change
    // nothing here.
    public static void videoUpdateLocalRotation(int landscape, int rotation) {
    }

    public static void refreshCamera(UCSCameraType cameraType, UCSFrameType frameType) {
    }

    public static void switchVideoMode(UCSCameraType cameraType) {
    }

    public static void closeCamera(UCSCameraType cameraType) {
    }

    public static void setCameraPreViewStatu(Context context, boolean on) {
    }

    public static void setExtAudioTransEnable(Context context, boolean enable) {
    }

    /**
     * Puts one dark placeholder view, filling the layout, into each layout where the remote and
     * local pictures would be.
     */
    public static void initCameraConfig(Context context, LinearLayout remote, LinearLayout local) {
        addPlaceholder(context, remote);
        addPlaceholder(context, local);
    }

    /**
     * Writes a plain 320x240 placeholder frame as a JPEG to path + fileName (path ends with a
     * separator). No folder is created.
     */
    public static void videoCapture(UCSCameraType cameraType, String fileName, String path) {
        if (fileName == null || path == null) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(CAPTURE_WIDTH, CAPTURE_HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(PLACEHOLDER_COLOR);
        // Encoded in memory first, then written out as plain bytes.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        try (FileOutputStream out = new FileOutputStream(new File(path + fileName))) {
            jpeg.writeTo(out);
        } catch (IOException e) {
            Log.w(TAG, "videoCapture failed: " + e);
        } finally {
            frame.recycle();
        }
    }

    private static void addPlaceholder(Context context, LinearLayout layout) {
        View placeholder = new View(context);
        placeholder.setBackgroundColor(PLACEHOLDER_COLOR);
        layout.addView(placeholder, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
