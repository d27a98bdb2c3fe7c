/*
 * Drives the outgoing video call screen. The call is dialled in onCreate, before any view exists.
 * EventBus call events then move the screen through the ringing, answered and failed states. A
 * failure that arrives before the views are built is stored in two fields and shown by initViews,
 * so the error is displayed whichever of the two comes first.
 */
package com.dalritra.yzx_probot.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalritra.library.utils.Logger;
import com.dalritra.library.utils.ProcessUtil;
import com.dalritra.library.utils.VoipSdkTools;
import com.dalritra.yzx_probot.R;
import com.dalritra.yzx_probot.event.CallAlertingEvent;
import com.dalritra.yzx_probot.event.CallAnswerEvent;
import com.dalritra.yzx_probot.event.CallFailEvent;
import com.yzx.api.CallType;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSCameraType;
import com.yzx.api.UCSFrameType;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoOutcallFragment extends BaseCallFragment {
    private static final String TAG = "VideoOutcallFragment";

    private View mOutCallLayout;
    protected ImageView mCallCancelIv;

    //是否电话拨号失败
    private boolean isCallFail;
    private int mCallErrorCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UCSCall.setSpeakerphone(getContext(), true);
        // Dialling here means call events can arrive before initViews has created the status
        // label.
        UCSCall.dial(CallType.VIDEO, mCallUserId, "");
    }

    @Override
    protected void initViews() {
        super.initViews();

        mCallCancelIv = mRootView.findViewById(R.id.video_outcall_cancel);
        mOutCallLayout = mRootView.findViewById(R.id.video_outcall_layout);
        mOutCallLayout.setVisibility(View.VISIBLE);
        // Cancelling ends the call and calls postDelayFinish; the ProcessUtil guard drops taps
        // while processing is in progress.
        mCallCancelIv.setOnClickListener(view -> {
            if (ProcessUtil.isProcessing()) {
                return;
            }
            UCSCall.hangUp("");
            postDelayFinish();
        });

        // This replays a failure that happened before the views existed, so the error text still
        // appears and the screen still ends.
        if (isCallFail) {
            mCallStateTv.setText(VoipSdkTools.getErrorMsg(mCallErrorCode));
            postDelayFinish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callMessageAlerting(CallAlertingEvent event) {
        Logger.i(TAG, "callMessageAlerting...");
        mCallStateTv.setText("对方正在响铃...");
        // The camera is switched to the original frame as soon as the callee's side starts
        // ringing.
        UCSCall.refreshCamera(UCSCameraType.ALL, UCSFrameType.ORIGINAL);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callMessageAnswer(CallAnswerEvent event) {
        Logger.i(TAG, "callMessageAnswer...");

        //切换为主视频角度为原始角度
        UCSCall.switchVideoMode(UCSCameraType.ALL);
        startVideoing();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callMessageCallFail(CallFailEvent event) {
        Logger.i(TAG, "callMessageAnswer...");

        // A non-null mCallStateTv means initViews has already run, so the error is shown now;
        // otherwise it is deferred to initViews.
        if (mCallStateTv != null) {
            mCallStateTv.setText(VoipSdkTools.getErrorMsg(event.errorCode));
            postDelayFinish();
        } else {
            isCallFail = true;
            mCallErrorCode = event.errorCode;
        }
    }
}
