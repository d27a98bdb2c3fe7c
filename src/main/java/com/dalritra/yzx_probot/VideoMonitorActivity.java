/*
 * Runs an outgoing video call to the user id passed in the intent. It shows the remote and local
 * video and lets the user send direction commands, toggle the mic and save a screenshot of the
 * remote stream. onCreate sets up the cameras, dials and disables the buttons; EventBus call
 * events, delivered on the main thread, then drive the screen. An answer enables the controls and
 * starts a self-rescheduling timer message, and a failure shows the error and finishes. An
 * orientation listener is created in onCreate, enabled in onResume and disabled in onPause and
 * onDestroy, and it maps device tilt to a local preview rotation. onDestroy unregisters from
 * EventBus, clears pending handler work, stops ringing and hangs up.
 */
package com.dalritra.yzx_probot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritra.library.business.CallTimer;
import com.dalritra.library.utils.AndroidFileUtil;
import com.dalritra.library.utils.DeviceUtil;
import com.dalritra.library.utils.Logger;
import com.dalritra.library.utils.ProcessUtil;
import com.dalritra.library.utils.VoipSdkTools;
import com.dalritra.yzx_probot.event.CallAlertingEvent;
import com.dalritra.yzx_probot.event.CallAnswerEvent;
import com.dalritra.yzx_probot.event.CallFailEvent;
import com.dalritra.yzx_probot.event.CallNetWorkStateEvent;
import com.dalritra.yzx_probot.service.ConnectionService;
import com.dalritra.yzx_probot.utils.MediaSaverUtils;
import com.dalritra.yzx_probot.utils.RotationUtil;
import com.dalritra.yzx_probot.widget.WaveView;
import com.yzx.api.CallType;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSCameraType;
import com.yzx.api.UCSFrameType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoMonitorActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "VideoMonitorActivity";
    /**
     * Intent extra key for the callee id read in onCreate; if the extra is absent, getStringExtra
     * returns null and that null is what dial and sendTransData receive.
     */
    public static final String TAG_CALL_ID = "tag_call_id";

    private static final int CALL_TIME_MSG = 100;
    private ImageView mBackIv, mCallSignalIv, mVoiceStateIv, mCaptureCameraIv, mSignalUpIv, mSignalDownIv, mSignalLeftIv, mSignalRightIv;
    private LinearLayout mVideoRemote, mVideoLocal, mFunctionLayout;
    private RelativeLayout mSendSignalLayout;
    private TextView mVideoStateTv, mCallTimeTv;
    private WaveView mSignalUpWv;

    private String mCallUserId;

    /**
     * Passed as the first argument of every videoUpdateLocalRotation call; nothing in this class
     * reassigns it, so the orientation-unknown branch below takes its 270 path.
     */
    private int landscape = 0;

    /**
     * Created only in startTimer; the handler reads it, so a CALL_TIME_MSG must never be queued
     * before startTimer runs.
     */
    private CallTimer callTimer;

    /**
     * Built during construction on the main thread, so it posts to the main looper and may touch
     * views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CALL_TIME_MSG) {
                mCallTimeTv.setVisibility(View.VISIBLE);
                mCallTimeTv.setText(callTimer.get());
                // Each tick queues the next one a second later, so the clock keeps updating until
                // onDestroy clears the queue.
                this.sendEmptyMessageDelayed(CALL_TIME_MSG, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_monitor);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registered before dial so that call events fired after dialing reach the subscriber
        // methods below.
        EventBus.getDefault().register(this);

        mCallUserId = getIntent().getStringExtra(TAG_CALL_ID);

        initViews();

        // Binds the two layouts as the remote and local video containers before a camera is chosen
        // and the call is placed.
        UCSCall.initCameraConfig(this, mVideoRemote, mVideoLocal);
        if (UCSCall.getCameraNum() > 1) {
            //初始化设备两个以上时，后置为第一个,前置为第二个
            UCSCall.switchCameraDevice(1, RotationUtil.getRotateType(this, 1));
        } else {
            UCSCall.switchCameraDevice(0, RotationUtil.getRotateType(this, 0));
        }

        // The outcome of dialing is not returned here; it arrives later as CallAlertingEvent,
        // CallAnswerEvent, CallFailEvent or CallNetWorkStateEvent.
        UCSCall.dial(CallType.VIDEO, mCallUserId, "videotype=2");//呼叫

        // The controls stay disabled until callMessageAnswer calls enableAll, so no command or
        // capture can be triggered before the callee answers.
        disableAll();

        // Only creates the listener; it starts receiving readings when onResume, which runs after
        // onCreate, enables it.
        startOrientationEventListener();
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        mBackIv = findViewById(R.id.video_monitor_back_iv);
        mVideoRemote = findViewById(R.id.video_remote);
        mVideoLocal = findViewById(R.id.video_local);
        mCallSignalIv = findViewById(R.id.video_monitor_signal_iv);
        mVideoStateTv = findViewById(R.id.video_monitor_state_tv);
        mFunctionLayout = findViewById(R.id.video_monitor_fuction_layout);
        mVoiceStateIv = findViewById(R.id.video_monitor_voice_iv);
        mCaptureCameraIv = findViewById(R.id.video_capture_screen_iv);
        mSignalUpIv = findViewById(R.id.video_signal_up_iv);
        mSignalUpWv = findViewById(R.id.video_signal_up_wv);
        // The only wave view; all four direction buttons start it, each with its own code.
        initWaveView(mSignalUpWv);
        mSignalDownIv = findViewById(R.id.video_signal_down_iv);
        mSignalLeftIv = findViewById(R.id.video_signal_left_iv);
        mSignalRightIv = findViewById(R.id.video_signal_right_iv);
        mCallTimeTv = findViewById(R.id.video_monitor_time_tv);
        mSendSignalLayout = findViewById(R.id.video_send_function_layout);
        // Has to run after mSendSignalLayout is looked up, because it rewrites that view's layout
        // params.
        adjustSendSignalLayout();

        mBackIv.setOnClickListener(this);
        mVoiceStateIv.setOnClickListener(this);
        mCaptureCameraIv.setOnClickListener(this);
        mSignalUpIv.setOnClickListener(this);
        mSignalDownIv.setOnClickListener(this);
        mSignalLeftIv.setOnClickListener(this);
        mSignalRightIv.setOnClickListener(this);
    }

    /**
     * @desc 调整发送指令布局的尺寸
     * 总高度的46.15%占比是发送指令布局的，degree = screenHeight * 0.46153846f
     * 减去通话状态的高度，然后再乘以78%是发送指令布局所需的高度（宽度相同，形状为圆形）
     */
    private void adjustSendSignalLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSendSignalLayout.getLayoutParams();
        int callStateHeight = DeviceUtil.dip2px(72);
        // Example: on a 1920 px screen at density 3, callStateHeight is 216 and 1920 * 0.46153846
        // - 216 ≈ 670.15. The inner cast makes that 670, and 670 * 0.78 = 522.6 becomes 522 px.
        int height = (int) ((int) (DeviceUtil.getScreenHeight() * 0.46153846f - callStateHeight) * 0.78f);
        // Width and height are set to the same value, which gives the square box the circular
        // layout needs.
        layoutParams.height = layoutParams.width = height;
        mSendSignalLayout.setLayoutParams(layoutParams);
    }

    private void initWaveView(WaveView waveView) {
        waveView.setStyle(Paint.Style.FILL);
        waveView.setColor(getResources().getColor(R.color.color_ff9e00));
        waveView.setInterpolator(new LinearOutSlowInInterpolator());
    }

    private void startTimer() {
        callTimer = new CallTimer();
        // Clears any earlier tick, so a repeated answer event restarts the clock from a fresh
        // CallTimer instead of running two loops.
        mHandler.removeMessages(CALL_TIME_MSG);
        mHandler.sendEmptyMessageDelayed(CALL_TIME_MSG, 1000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A null token removes everything queued on this handler: the timer loop and the delayed
        // rotation and finish runnables.
        mHandler.removeCallbacksAndMessages(null);
        UCSCall.stopRinging(this);
        UCSCall.stopCallRinging(this);// 关闭铃音
        UCSCall.hangUp("");// 挂断
        // Safe to call here because onCreate always creates the listener.
        mOrientationListener.disable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mOrientationListener.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOrientationListener.disable();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while ProcessUtil reports that processing is in progress.
        if(ProcessUtil.isProcessing()){
            return;
        }
        switch (v.getId()) {
            case R.id.video_monitor_back_iv:
                UCSCall.hangUp("");// 挂断通话
                finish();
                break;
            case R.id.video_monitor_voice_iv:
                // The icon is chosen from the state before the toggle: muted now means the next
                // line unmutes, so the enabled icon is shown.
                if (UCSCall.isMicMute()) {
                    mVoiceStateIv.setImageResource(R.drawable.video_voice_enable_icon);
                } else {
                    mVoiceStateIv.setImageResource(R.drawable.video_voice_disable_icon);
                }
                UCSCall.setMicMute(!UCSCall.isMicMute());
                break;
            case R.id.video_capture_screen_iv:
                String captureName = captureCamera();
                // The capture always uses the fixed name remote_temp.jpg, so each capture
                // overwrites the last. decodeFile returns null if that file cannot be read.
                Bitmap bmp = BitmapFactory.decodeFile(AndroidFileUtil.getAndroidCacheDir("screenshots") + captureName);
                String name = MediaSaverUtils.savePicture(this, bmp);
                // An empty or null name from savePicture is treated as a failed save.
                if (!TextUtils.isEmpty(name)) {
                    Toast.makeText(VideoMonitorActivity.this, "截图成功，已保存到相册", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(VideoMonitorActivity.this, "截屏失败" + name, Toast.LENGTH_SHORT).show();
                }
                break;
            // Each direction sends the same code twice: once to the wave animation and once as
            // videocmd=N to the callee (up 1, down 2, left 3, right 4).
            case R.id.video_signal_up_iv://向上
                mSignalUpWv.start(1);
                ConnectionService.sendTransData("videocmd=1", mCallUserId);
                break;
            case R.id.video_signal_down_iv://向下
                mSignalUpWv.start(2);
                ConnectionService.sendTransData("videocmd=2", mCallUserId);
                break;
            case R.id.video_signal_left_iv://向左
                mSignalUpWv.start(3);
                ConnectionService.sendTransData("videocmd=3", mCallUserId);
                break;
            case R.id.video_signal_right_iv://向右
                mSignalUpWv.start(4);
                ConnectionService.sendTransData("videocmd=4", mCallUserId);
                break;
        }
    }


    /**
     * Writes the current remote frame into the cache screenshots directory and returns only the
     * file name; the caller rebuilds the full path from the same directory.
     */
    private String captureCamera() {//截屏功能
        String path = AndroidFileUtil.getAndroidCacheDir("screenshots");
        String fileName = "remote_temp.jpg";
        UCSCall.videoCapture(UCSCameraType.REMOTECAMERA, fileName, path);
        return fileName;
    }

    /**
     * 禁用所有功能按钮
     */
    private void disableAll() {
        mSignalUpIv.setEnabled(false);
        mSignalDownIv.setEnabled(false);
        mSignalLeftIv.setEnabled(false);
        mSignalRightIv.setEnabled(false);

        mVoiceStateIv.setEnabled(false);
        mCaptureCameraIv.setEnabled(false);
    }

    /**
     * 启用所有功能按钮
     */
    private void enableAll() {
        mSignalUpIv.setEnabled(true);
        mSignalDownIv.setEnabled(true);
        mSignalLeftIv.setEnabled(true);
        mSignalRightIv.setEnabled(true);

        mVoiceStateIv.setEnabled(true);
        mCaptureCameraIv.setEnabled(true);
        mVideoStateTv.setVisibility(View.GONE);
        mFunctionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 呼叫中
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callMessageAlerting(CallAlertingEvent event) {//呼叫中
        Logger.i(TAG, "callMessageAlerting...");
        //摄像头请求关键帧
        UCSCall.refreshCamera(UCSCameraType.REMOTECAMERA, UCSFrameType.FULLSCREEN);
    }

    /**
     * 接听时
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callMessageAnswer(CallAnswerEvent event) {//接听时
        Logger.i(TAG, "callMessageAnswer...");
        // 设置 免提效果
        UCSCall.setSpeakerphone(this, true);
        // 模式切换
        UCSCall.switchVideoMode(UCSCameraType.REMOTECAMERA);
        // 打开静音
        UCSCall.setMicMute(true);

        // Takes a first capture of the remote stream into the cache file; the returned name is not
        // needed here.
        captureCamera();
        enableAll();
        startTimer();

        // Half a second after answering, two rotations are applied in order, leaving the preview
        // at 270, the same value the listener uses for the upright range.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UCSCall.videoUpdateLocalRotation(landscape, 180);
                UCSCall.videoUpdateLocalRotation(landscape, 270);
            }
        }, 500);
    }

    /**
     * 呼叫失败
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callMessageCallFail(CallFailEvent event) {//呼叫失败
        Logger.i(TAG, "callMessageCallFail...");
        if (mVideoStateTv != null) {
            mVideoStateTv.setText(VoipSdkTools.getErrorMsg(event.errorCode));
        }
        // The 850 ms delay keeps the error text on screen before closing. The isFinishing check
        // skips finish when the back button has already closed the screen.
        mHandler.postDelayed(() -> {
            if (!isFinishing())
                finish();
        }, 850);
    }

    /**
     * 通话中的网络状态 回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callMessageNetWork(CallNetWorkStateEvent event) {
        Logger.i(TAG, "callMessageNetWork...");
        if (mCallSignalIv != null) {
            changeCallNetIcon(event.state);
        }
    }

    /**
     * States 0, 1 and 10 show the strongest icon, 2 the next, 3 the one below and 4 the weakest;
     * any other value leaves the icon as it was.
     */
    private void changeCallNetIcon(int state) {
        switch (state) {
            case 0:
                mCallSignalIv.setImageResource(R.drawable.call_signal3);
                break;
            case 1://Excellent
                mCallSignalIv.setImageResource(R.drawable.call_signal3);
                break;
            case 2://Good
                mCallSignalIv.setImageResource(R.drawable.call_signal2);
                break;
            case 3:// Improve
                mCallSignalIv.setImageResource(R.drawable.call_signal1);
                break;
            case 4://Poor
                mCallSignalIv.setImageResource(R.drawable.call_signal0);
                break;
            case 10:
                mCallSignalIv.setImageResource(R.drawable.call_signal3);
                break;
        }
    }

    // //////////////////////////////////  Handle Orientation Event ///////////////////////////////////////

    private OrientationEventListener mOrientationListener = null;

    private void startOrientationEventListener() {
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                Log.v("orientation", orientation + "");
                // ORIENTATION_UNKNOWN is reported when the tilt cannot be determined, for example
                // when the device lies flat; the preview then gets a fixed rotation based on
                // landscape.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    if (landscape == 0) {
                        UCSCall.videoUpdateLocalRotation(landscape, 270); //预览旋转270
                    } else if (landscape == 1) {
                        UCSCall.videoUpdateLocalRotation(landscape, 0);
                    }
                    return;
                }

                // Mapping: 46–135 gives 180, 136–225 gives 90, 226–315 gives 0, and 0–45 or
                // 316–359 gives 270. For example, a reading of 100 applies 180.
                if (orientation > 45 && orientation <= 315) {
                    if (orientation > 45 && orientation <= 135) {
                        UCSCall.videoUpdateLocalRotation(landscape, 180);
                    } else if (orientation > 135 && orientation <= 225) {
                        UCSCall.videoUpdateLocalRotation(landscape, 90);
                    } else if (orientation > 225 && orientation <= 315) {
                        UCSCall.videoUpdateLocalRotation(landscape, 0);
                    }
                } else {
                    UCSCall.videoUpdateLocalRotation(landscape, 270); //预览旋转270
                }
            }
        };
    }

}
