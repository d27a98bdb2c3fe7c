/*
 * Drives the incoming video call screen. On creation it switches on the speaker, starts ringing
 * and schedules an automatic hang-up 30 seconds later. The answer and hang-up buttons each act on
 * the call and then cancel that scheduled hang-up. The timeout and the hang-up button share
 * hangUpCall, so both end the call the same way. The handler, root view, status label and caller
 * ID come from BaseCallFragment.
 */
package com.dalritra.yzx_probot.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalritra.library.utils.Logger;
import com.dalritra.library.utils.ProcessUtil;
import com.dalritra.yzx_probot.R;
import com.dalritra.yzx_probot.service.DeviceManager;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSCameraType;
import com.yzx.api.UCSFrameType;

public class VideoIncallFragment extends BaseCallFragment implements View.OnClickListener {
    private static final String TAG = "VideoIncallFragment";
    /**
     * 30 * 1000 = 30000 ms, the time an unanswered incoming call rings before it is hung up
     * automatically.
     */
    private static final int HANGUP_TIMEOUT_MILLIS = 30 * 1000;

    private ImageView mInCallHangupIv;
    private ImageView mInCallAnswerIv;
    private View mInCallLayout;

    private HangUpCallRunnable mHangUpCallRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHangUpCallRunnable = new HangUpCallRunnable();
        // The runnable is kept in a field so that removeHangUpCallRunnable can cancel this exact
        // posting once the user acts.
        mHandler.postDelayed(mHangUpCallRunnable, HANGUP_TIMEOUT_MILLIS);

        UCSCall.setSpeakerphone(getContext(), true);

        UCSCall.startRinging(getContext(), true);
    }

    @Override
    protected void initViews() {
        super.initViews();

        mInCallLayout = mRootView.findViewById(R.id.video_incall_layout);
        mInCallLayout.setVisibility(View.VISIBLE);
        mInCallHangupIv = mRootView.findViewById(R.id.video_incall_hangup);
        mInCallAnswerIv = mRootView.findViewById(R.id.video_incall_answer);

        mInCallHangupIv.setOnClickListener(this);
        mInCallAnswerIv.setOnClickListener(this);

        int deviceIndex = DeviceManager.getInstance().getDeviceIndex(mCallUserId);
        // Only an index above zero counts as a known device; for index 2 the label reads "宝宝2号
        // 来电...", and zero or below shows the unknown-caller text.
        if (deviceIndex > 0) {
            mCallStateTv.setText("宝宝" + deviceIndex + "号 来电...");
        } else {
            mCallStateTv.setText("未知 来电...");
        }
    }

    @Override
    public void onClick(View v) {
        if (ProcessUtil.isProcessing()) {
            return;
        }
        // Clicks are ignored once the fragment is no longer attached.
        if (!isAdded()) {
            return;
        }
        switch (v.getId()) {
            case R.id.video_incall_answer:
                answerCall();
                // The pending timeout is cancelled after answering so it cannot hang up a call
                // already in progress.
                removeHangUpCallRunnable();
                break;

            case R.id.video_incall_hangup:
                hangUpCall();
                removeHangUpCallRunnable();
                break;
        }
    }

    private void removeHangUpCallRunnable() {
        mHandler.removeCallbacks(mHangUpCallRunnable);
    }

    /**
     * This is the shared path for the hang-up button and the timeout: it updates the label, stops
     * the ringtone, ends the call, then calls postDelayFinish.
     */
    private void hangUpCall() {
        mCallStateTv.setText("已挂断...");
        UCSCall.stopRinging(getContext());
        UCSCall.hangUp("");

        postDelayFinish();
    }

    private void answerCall() {
        UCSCall.answer("");

        //切换为主视频角度为原始角度
        UCSCall.switchVideoMode(UCSCameraType.ALL);
        // After answering, the video mode and the camera frame are both set to ALL and ORIGINAL
        // before startVideoing.
        UCSCall.refreshCamera(UCSCameraType.ALL, UCSFrameType.ORIGINAL);

        startVideoing();
    }


    /**
     * This runnable fires on mHandler only if neither button removes it within
     * HANGUP_TIMEOUT_MILLIS.
     */
    private class HangUpCallRunnable implements Runnable {
        @Override
        public void run() {
            Logger.i(TAG, "timeout hangup call...");
            hangUpCall();
        }
    }
}
