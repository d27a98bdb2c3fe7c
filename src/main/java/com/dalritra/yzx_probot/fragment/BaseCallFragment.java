/*
 * Shared base for the two call-setup screens. newInstance picks the incoming or outgoing subclass
 * and stores the peer user id in the arguments, and onCreate reads that id back and subscribes to
 * EventBus. onCreateView inflates a common layout and calls initViews, which subclasses can
 * extend. A hang-up event updates the state label and, unless ProcessUtil reports work in
 * progress, closes the activity half a second later. startVideoing removes this fragment and posts
 * a CallVideoIngEvent carrying the same user id.
 */
package com.dalritra.yzx_probot.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalritra.library.utils.DeviceUtil;
import com.dalritra.library.utils.Logger;
import com.dalritra.library.utils.ProcessUtil;
import com.dalritra.library.utils.SingleThreadUtil;
import com.dalritra.yzx_probot.R;
import com.dalritra.yzx_probot.event.CallHangUpEvent;
import com.dalritra.yzx_probot.event.CallVideoIngEvent;
import com.dalritra.yzx_probot.widget.OvalImageView;
import com.yzx.api.UCSCall;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 呼叫界面基fragment
 */

public abstract class BaseCallFragment extends Fragment {
    private static final String TAG = "BaseCallFragment";
    /**
     * Argument key under which newInstance stores the peer user id and onCreate reads it back.
     */
    private static final String TAG_CALL_USERID = "tag_call_userid";
    protected View mRootView;
    protected TextView mCallStateTv;
    protected OvalImageView mCallHeadIv;
    protected String mCallUserId;

    /**
     * Bound to the looper of the thread that constructs the fragment; onDestroy clears all its
     * pending callbacks and messages.
     */
    protected Handler mHandler = new Handler();

    /**
     * isIncall true yields a VideoIncallFragment and false a VideoOutcallFragment; both get the
     * same argument bundle, so mCallUserId is filled the same way for either subclass.
     */
    public static BaseCallFragment newInstance(String userId, boolean isIncall) {
        BaseCallFragment baseCallFragment;
        if (isIncall) {
            baseCallFragment = new VideoIncallFragment();
        } else {
            baseCallFragment = new VideoOutcallFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString(TAG_CALL_USERID, userId);
        baseCallFragment.setArguments(bundle);
        return baseCallFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built without newInstance; mCallUserId then
        // stays null and is logged and later posted as null.
        if (getArguments() != null) {
            mCallUserId = getArguments().getString(TAG_CALL_USERID);
        }
        // Paired with the unregister in onDestroy, so hang-up events are delivered for the whole
        // fragment lifetime.
        EventBus.getDefault().register(this);
        Logger.i(TAG, "out call :" + mCallUserId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_call_layout, null);
        initViews();
        return mRootView;
    }


    /**
     * Runs from onCreateView after inflation, so mRootView is already set; the head image gets a 6
     * dp stroke converted to pixels by DeviceUtil.
     */
    protected void initViews() {
        mCallHeadIv = mRootView.findViewById(R.id.vido_outcall_head_iv);
        mCallStateTv = mRootView.findViewById(R.id.video_call_state_tv);
        mCallHeadIv.setStrokeWidth(DeviceUtil.dip2px(6));
        mCallHeadIv.setStrokeColot(Color.parseColor("#4c4c4c"));
    }

    /**
     * 对方挂断
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callMessageHangUp(CallHangUpEvent event) {
        mCallStateTv.setText("已挂断...");
        // While ProcessUtil reports a process running, only the label changes and the activity
        // stays open.
        if (ProcessUtil.isProcessing()) return;
        postDelayFinish();
    }

    /**
     * The task runs on the main thread after 500 ms; if by then the fragment is detached, hidden
     * or has no activity, nothing happens, not even stopRinging.
     */
    protected void postDelayFinish() {
        SingleThreadUtil.postMainTask(() -> {
            if (!isAdded() || isHidden() || getActivity() == null) return;
            UCSCall.stopRinging(getContext());
            getActivity().finish();
        }, 500);
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the activity has saved its
     * state; the guard skips it when there is no manager or the fragment is not added.
     */
    protected void removeThisFragment() {
        if (getFragmentManager() != null && isAdded())
            getFragmentManager().beginTransaction().remove(this)
                    .commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    protected void startVideoing() {
        Logger.i(TAG, "startVideoing...");
        // The fragment is removed before the event is posted; mCallUserId is a plain field and
        // stays readable after removal.
        removeThisFragment();
        EventBus.getDefault().post(new CallVideoIngEvent(mCallUserId));
    }
}
