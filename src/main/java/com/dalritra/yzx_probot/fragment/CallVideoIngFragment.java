/*
 * In-call screen for an active video call. onCreateView inflates the layout, wires three buttons
 * and starts a once-per-second elapsed-time label driven by mHandler messages. EventBus,
 * registered from onCreate to onDestroy, delivers network-quality changes that swap the signal
 * icon, and hang-up notices that close the activity after 500 ms. Button taps toggle microphone
 * mute, hang up, or switch between camera 0 and camera 1 through the static UCSCall API; they are
 * ignored while ProcessUtil reports a process running. onDestroy removes pending messages, which
 * stops the timer loop.
 */
package com.dalritra.yzx_probot.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritra.library.business.CallTimer;
import com.dalritra.library.utils.Logger;
import com.dalritra.library.utils.ProcessUtil;
import com.dalritra.library.utils.SingleThreadUtil;
import com.dalritra.yzx_probot.R;
import com.dalritra.yzx_probot.event.CallHangUpEvent;
import com.dalritra.yzx_probot.event.CallNetWorkStateEvent;
import com.yzx.api.RotateType;
import com.yzx.api.UCSCall;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallVideoIngFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "CallVideoIngFragment";
    /**
     * Message code for the self-repeating one-second tick that refreshes the elapsed-time label.
     */
    private static final int CALL_TIME_MSG = 100;
    private View mRootView;

    private ImageView mCallSignalIv;
    private TextView mCallTimeTv;

    private ImageView mCloseMuteIv;
    private ImageView mHangUpIv;
    private ImageView mSwitchCameraIv;

    private CallTimer callTimer;
    /**
     * Each CALL_TIME_MSG makes the label visible, writes callTimer's current text and reschedules
     * itself one second later, so the loop runs until onDestroy removes pending messages;
     * callTimer must already exist, which startTimer ensures by creating it before the first send.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CALL_TIME_MSG:
                    mCallTimeTv.setVisibility(View.VISIBLE);
                    mCallTimeTv.setText(callTimer.get());
                    sendEmptyMessageDelayed(CALL_TIME_MSG, 1000);
                    break;
            }
        }
    };


    public static CallVideoIngFragment newInstance() {
        return new CallVideoIngFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_calling_layout, null);
        initViews();
        // The timer starts after initViews, so mCallTimeTv is bound before the first tick one
        // second later.
        startTimer();
        return mRootView;
    }

    private void initViews() {
        mCallSignalIv = mRootView.findViewById(R.id.call_video_signal_iv);
        mCallTimeTv = mRootView.findViewById(R.id.video_call_time_tv);

        mCloseMuteIv = mRootView.findViewById(R.id.video_close_mute_iv);
        mHangUpIv = mRootView.findViewById(R.id.video_hangup_iv);
        mSwitchCameraIv = mRootView.findViewById(R.id.video_switch_camera_iv);

        mCloseMuteIv.setOnClickListener(this);
        mHangUpIv.setOnClickListener(this);
        mSwitchCameraIv.setOnClickListener(this);
    }

    /**
     * 通话网络变化通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callMessageNetWork(CallNetWorkStateEvent callMessageNetWorkState) {
        Logger.i(TAG, "callMessageAnswer...");
        // Events can arrive after onCreate but before onCreateView binds the views; this check
        // drops them.
        if (mCallSignalIv == null) return;
        changeCallNetIcon(callMessageNetWorkState.state);
    }


    /**
     * 对方挂断
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callMessageHangUp(CallHangUpEvent event) {
        postDelayFinish();
    }

    /**
     * 根据网络变换改变网络连接显示
     */
    private void changeCallNetIcon(int netType) {
        // Maps the state code to bars: 0, 1 and 10 give call_signal3, 2 gives call_signal2, 3
        // gives call_signal1 and 4 gives call_signal0; any other value leaves the current icon
        // unchanged.
        switch (netType) {
            case 0:
            case 1:
                mCallSignalIv.setImageResource(R.drawable.call_signal3);
                break;
            case 2:
                mCallSignalIv.setImageResource(R.drawable.call_signal2);
                break;
            case 3:
                mCallSignalIv.setImageResource(R.drawable.call_signal1);
                break;
            case 4:
                mCallSignalIv.setImageResource(R.drawable.call_signal0);
                break;
            case 10:
                mCallSignalIv.setImageResource(R.drawable.call_signal3);
                break;
        }
    }


    //开始计时器
    private void startTimer() {
        // A new CallTimer is made on each view creation; removing pending CALL_TIME_MSG first
        // keeps a second call from running two tick chains side by side.
        callTimer = new CallTimer();
        mHandler.removeMessages(CALL_TIME_MSG);
        mHandler.sendEmptyMessageDelayed(CALL_TIME_MSG, 1000);
    }

    /**
     * After 500 ms on the main thread it stops ringing, unmutes the microphone so the mute state
     * does not outlast the call, and finishes the activity; it is skipped if the fragment is no
     * longer added, is hidden or has no activity.
     */
    protected void postDelayFinish() {
        SingleThreadUtil.postMainTask(() -> {
            if (!isAdded() || isHidden() || getActivity() == null)
                return;
            UCSCall.stopRinging(getContext());
            UCSCall.setMicMute(false);
            getActivity().finish();
        }, 500);
    }


    @Override
    public void onClick(View v) {
        if (ProcessUtil.isProcessing()) return;
        switch (v.getId()) {
            case R.id.video_close_mute_iv:
                // The icon is chosen from the state before the toggle: currently muted means about
                // to unmute, so the normal selector is shown; currently unmuted shows the clicked
                // icon.
                if (UCSCall.isMicMute()) mCloseMuteIv.setImageResource(R.drawable.call_close_mute_selector);
                else mCloseMuteIv.setImageResource(R.drawable.call_close_mute_clicked);
                // isMicMute is read again here and its opposite is set, so the icon chosen above
                // and the microphone state stay paired.
                UCSCall.setMicMute(!UCSCall.isMicMute());
                break;
            case R.id.video_hangup_iv:
                // Ringing is stopped and the call is hung up at once; postDelayFinish then closes
                // the activity 500 ms later.
                UCSCall.stopRinging(getContext());
                UCSCall.hangUp("");
                postDelayFinish();
                break;
            case R.id.video_switch_camera_iv:
                // From camera 0 it moves to camera 1 only when more than one camera exists; from
                // any other index it returns to camera 0. The button icon changes with each switch
                // that happens.
                if (UCSCall.getCurrentCameraIndex() == 0) {
                    if (UCSCall.getCameraNum() > 1) {
                        UCSCall.switchCameraDevice(1, RotateType.DEFAULT);
                        mSwitchCameraIv.setImageResource(R.drawable.call_switch_camera_normal);
                    }
                } else {
                    UCSCall.switchCameraDevice(0, RotateType.DEFAULT);
                    mSwitchCameraIv.setImageResource(R.drawable.call_switch_camera_clicked);
                }
                break;
        }
    }
}
