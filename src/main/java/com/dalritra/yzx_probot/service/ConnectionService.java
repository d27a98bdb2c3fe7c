/*
 * Hosts the UCS call SDK inside an Android Service and relays its callbacks to the app as EventBus
 * events. onCreate creates a Handler and calls init, which registers this service as connection
 * and call-state listener, sets preview and audio options, initialises UCSService and installs the
 * pass-through message receiver. On Android O and later, onCreate then moves the service to the
 * foreground. Call callbacks such as incoming, alerting, answer, hang-up, dial failure and network
 * state each become one event, while the audio, camera and stream hooks do nothing or return 0.
 */
package com.dalritra.yzx_probot.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.dalritra.library.utils.Logger;
import com.dalritra.yzx_probot.BabyApplication;
import com.dalritra.yzx_probot.R;
import com.dalritra.yzx_probot.event.CallAlertingEvent;
import com.dalritra.yzx_probot.event.CallAnswerEvent;
import com.dalritra.yzx_probot.event.CallFailEvent;
import com.dalritra.yzx_probot.event.CallHangUpEvent;
import com.dalritra.yzx_probot.event.CallInComingEvent;
import com.dalritra.yzx_probot.event.CallNetWorkStateEvent;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSCameraType;
import com.yzx.api.UCSService;
import com.yzx.listenerInterface.CallStateListener;
import com.yzx.listenerInterface.ConnectionListener;
import com.yzxtcp.UCSManager;
import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.OnRecvTransUCSListener;
import com.yzxtcp.listener.OnSendTransRequestListener;
import com.yzxtcp.tools.tcp.packet.common.UCSTransStock;

import org.greenrobot.eventbus.EventBus;

public class ConnectionService extends Service implements ConnectionListener, CallStateListener {
    private static final String TAG = "ConnectionService";

    private Handler mHandler;

    public ConnectionService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created in onCreate, which runs on the main thread for a Service, so tasks given to
        // postMainTask run there.
        mHandler = new Handler();

        init(this);

        // The channel and foreground notification are only set up on Android O and later; on
        // earlier versions the service runs without a foreground notification.
        NotificationManager mNM = (NotificationManager) BabyApplication.getApplication().getSystemService(NOTIFICATION_SERVICE);
        int notifyId = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_STRING,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            mNM.createNotificationChannel(notificationChannel);
            // A notification built with only the channel id is enough for startForeground to keep
            // the service in the foreground.
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
            startForeground(notifyId, notification);
        }
    }

    /**
     * Same id used by NotificationChannel and Notification.Builder in onCreate; both must match
     * for the notification to post on that channel.
     */
    public static final String CHANNEL_ID_STRING = "service_01";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Only usable after onCreate has created mHandler.
     */
    public void postMainTask(Runnable task) {
        mHandler.post(task);
    }

    /**
     * Listeners and the preview and audio options are set before UCSService.init. The pass-through
     * receiver is installed last and asks DeviceManager to reload the bound device list when a
     * message contains "Removepush=".
     */
    public void init(Context context) {
        //add Connection Listener
        UCSService.addConnectionListener(this);
        //add Call State Listener
        UCSCall.addCallStateListener(this);
        //setCameraPreViewStatu:open preview or not   enableRemoteVideo:you will transfer video or not
        UCSCall.setCameraPreViewStatu(context, false);
        UCSCall.setExtAudioTransEnable(context, false);
        //first step:deploy Relation of Context and Callback,if isDebug true,the Log will open
        UCSService.init(context, true);

        //接收透传信息
        UCSManager.setOnRecvTransUCSListener(new OnRecvTransUCSListener() {
            @Override
            public void onRecvTranslate(String fromUserId,
                                        String data, String callid, String imageUrl) {
                Logger.i(TAG, "onRecvTranslate fromUserId :" + fromUserId + ", data :" + data + ", callid :" + callid + ", previewImgUrl :" + imageUrl);
                // Any exception from the refresh, including a null data string, is caught and
                // logged, so nothing is thrown back into the SDK callback.
                try {
                    if (data.contains("Removepush=")) {
                        DeviceManager.getInstance().refreshDeviceList(context);
                    }
                } catch (Throwable throwable) {
                    Logger.e(TAG, throwable);
                }
            }
        });
    }

    //发送透传数据
    public static void sendTransData(final String data, String userId) {
        //第二个参数接收一个已实现 UCSTransStock 接口的实例
        UCSManager.sendTransData(userId, new UCSTransStock() {
            @Override
            public String onTranslate() {
                // The payload is handed back unchanged when the SDK asks for it; both result
                // callbacks only log, so callers get no success or failure signal.
                return data;
            }
        }, new OnSendTransRequestListener() {
            @Override
            public void onSuccess(String callid, String s1) {
                Logger.i(TAG, "sendTransData :" + data + " onSuccess :" + callid + ", s1 :" + s1);
            }

            @Override
            public void onError(int i, String s) {
                Logger.i(TAG, "sendTransData :" + data + " onError :" + i + ", s :" + s);
            }
        });
    }

    @Override
    public void onConnectionSuccessful() {
        Logger.i(TAG, "onConnectionSuccessful");
    }

    @Override
    public void onConnectionFailed(UcsReason reason) {
        Logger.i(TAG, "onConnectionFailed");
    }


    @Override
    public void onIncomingCall(String callId, String callType, String userId, String nickName, String userData) {
        Logger.i(TAG, "callId :" + callId + ", callType :" + callType + ", userId :" + userId + ", nickName :" + nickName + ", userdata :" + userData);

        // nickName and userData are only logged; the event carries callId, userId and callType.
        EventBus.getDefault().post(new CallInComingEvent(callId, userId, callType));
    }

    /**
     * Returns 1 unless extras contains "videotype=" and the text after the first "=" parses as an
     * int. "videotype=2" gives 2, while "videotype=" alone splits into one element, the index
     * throws, is caught and 1 is kept.
     */
    private int prapareVideoCall(String extras) {
        int videoType = 1;
        if (!TextUtils.isEmpty(extras) && extras.contains("videotype=")) {
            try {
                String type = extras.split("=")[1];
                videoType = Integer.parseInt(type);
            } catch (Throwable throwable) {
                Logger.e(TAG, throwable);
            }
        }
        return videoType;
    }

    @Override
    public void onAlerting(String callId) {
        EventBus.getDefault().post(new CallAlertingEvent(callId));
    }

    @Override
    public void onHangUp(String callid, UcsReason reason) {
        // reason is dereferenced without a null check; its message becomes the hang-up text in the
        // event.
        EventBus.getDefault().post(new CallHangUpEvent(callid, reason.getMsg()));
        Logger.i(TAG, "onHangUp :" + reason.getMsg());
    }


    @Override
    public void onAnswer(String callid, String s) {
        EventBus.getDefault().post(new CallAnswerEvent(callid));
    }

    @Override
    public void onDTMF(int dtnfCode) {

    }

    /**
     * Returns 0 here and in readRecordingData, so this service neither consumes playout bytes nor
     * supplies recorded audio.
     */
    @Override
    public int writePlayoutData(byte[] datas, int size) {
        return 0;
    }

    @Override
    public void initPlayout(int channels, int sampleRate, int bytesPerSample) {

    }

    @Override
    public void initRecording(int channels, int sampleRate, int bytesPerSample) {

    }

    @Override
    public int readRecordingData(byte[] byteData, int size) {
        return 0;
    }

    @Override
    public void onTransPreviewImg(String s, byte[] bytes, int i) {
    }

    @Override
    public void onCameraCapture(String s) {

    }

    @Override
    public void onNetWorkState(int state, String s) {
        // State and message are forwarded untouched; onRemoteCameraMode reuses this event type
        // with a fixed state of 10.
        EventBus.getDefault().post(new CallNetWorkStateEvent(state, s));
    }

    @Override
    public void onConnecting(String s) {

    }

    @Override
    public void singlePass(int i) {

    }

    @Override
    public void onDialFailed(String callId, UcsReason reason) {
        // Carries the numeric reason code rather than the message, unlike the hang-up event.
        EventBus.getDefault().post(new CallFailEvent(callId, reason.getReason()));
    }

    @Override
    public void onRemoteCameraMode(UCSCameraType cameraType) {
        // Only REMOTECAMERA produces an event; other camera types are ignored.
        if (cameraType == UCSCameraType.REMOTECAMERA) {
            EventBus.getDefault().post(new CallNetWorkStateEvent(10, ""));
        }
    }

    @Override
    public void onEncryptStream(byte[] inputData, byte[] ouputData, int length, int[] param_TwoParam) {
    }

    @Override
    public void onDecryptStream(byte[] inputData, byte[] ouputData, int length, int[] param_TwoParam) {

    }
}
