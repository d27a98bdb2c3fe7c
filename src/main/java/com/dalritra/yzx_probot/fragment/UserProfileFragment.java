/*
 * Shows the signed-in user's profile (role icon, role text, user ID, admin badge, app version) and
 * offers a log-out confirmation. The EventBus subscription lasts from onCreate to onDestroy. Both
 * onCreateView and the device and user-update events funnel into refreshUserProfileUI, so there is
 * one place that decides which views are shown. Confirming log-out broadcasts ExitLoginEvent,
 * closes the host activity and opens the login screen.
 */
package com.dalritra.yzx_probot.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritra.library.model.DeviceModel;
import com.dalritra.library.utils.AppUtil;
import com.dalritra.library.utils.ProcessUtil;
import com.dalritra.yzx_probot.APPConfig;
import com.dalritra.yzx_probot.R;
import com.dalritra.yzx_probot.event.DeviceChangeEvent;
import com.dalritra.yzx_probot.event.ExitLoginEvent;
import com.dalritra.yzx_probot.event.UserUpdateEvent;
import com.dalritra.yzx_probot.service.DeviceManager;
import com.dalritra.yzx_probot.utils.ActivityStartUtils;
import com.dalritra.yzx_probot.utils.RoleResUtil;
import com.dalritra.yzx_probot.widget.CommonDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserProfileFragment extends Fragment
        implements View.OnClickListener {
    public static final String TAG = "UserProfileFragment";
    private View mRootView;
    private ImageView mUserProfileIv;
    private TextView mUserRoleTv;
    private TextView mUserPhoneTv;
    private TextView mVersionTv;
    private TextView mExitTv;
    private TextView mAdminTv;

    public UserProfileFragment() {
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before refreshUserProfileUI, because the refresh writes straight into
        // the view fields that initViews looks up.
        mRootView = inflater.inflate(R.layout.fragment_user_profile, null);
        initViews();

        // The first render reads the current device from DeviceManager; later renders come from
        // the two subscriber methods below.
        refreshUserProfileUI(DeviceManager.getInstance().getCurrentDeviceMode());
        return mRootView;
    }

    private void initViews() {
        mUserProfileIv = mRootView.findViewById(R.id.user_profile_iv);
        mUserRoleTv = mRootView.findViewById(R.id.user_profile_role_tv);
        mUserPhoneTv = mRootView.findViewById(R.id.user_profile_phone);
        mVersionTv = mRootView.findViewById(R.id.user_profile_version);
        mAdminTv = mRootView.findViewById(R.id.user_profile_admin_tv);
        mExitTv = mRootView.findViewById(R.id.user_profile_exitItv);
        // Only the exit item gets a click listener, which is why onClick handles a single id.
        mExitTv.setOnClickListener(this);
    }

    /**
     * A null model hides the avatar, role, phone and admin views, but the version line is set in
     * both branches.
     */
    private void refreshUserProfileUI(DeviceModel deviceModel) {
        if (deviceModel == null) {
            mUserProfileIv.setVisibility(View.GONE);
            mUserRoleTv.setVisibility(View.GONE);
            mUserPhoneTv.setVisibility(View.GONE);
            mAdminTv.setVisibility(View.GONE);
        } else {
            mUserProfileIv.setVisibility(View.VISIBLE);
            mUserRoleTv.setVisibility(View.VISIBLE);
            mUserPhoneTv.setVisibility(View.VISIBLE);
            // This VISIBLE is immediately overridden by the isAdmin check below, so only the check
            // decides the badge.
            mAdminTv.setVisibility(View.VISIBLE);

            mUserProfileIv.setImageResource(RoleResUtil.getRoleIcon(deviceModel.mheadid));
            mUserRoleTv.setText(deviceModel.role);

            // Only the exact string "1" shows the badge; null, "0" or any other value hides it.
            if ("1".equals(deviceModel.isAdmin)) {
                mAdminTv.setVisibility(View.VISIBLE);
            } else {
                mAdminTv.setVisibility(View.GONE);
            }

            // The phone field shows the user ID stored in APPConfig, not a value from deviceModel.
            mUserPhoneTv.setText(APPConfig.getUserId(getContext()));
        }
        // For a version name of "1.2" the label reads "V1.2".
        mVersionTv.setText("V" + AppUtil.getApkVersionName());
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which the view updates require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageOnDeviceChange(DeviceChangeEvent event) {
        // The event's contents are ignored; the current device is looked up again from
        // DeviceManager.
        refreshUserProfileUI(DeviceManager.getInstance().getCurrentDeviceMode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageOnUserUpdate(UserUpdateEvent event) {
        // Unlike the device-change handler, this one renders the model carried in the event, which
        // may be null and then hides the profile views.
        refreshUserProfileUI(event.currentDeviceModel);
    }

    @Override
    public void onClick(View v) {
        // While ProcessUtil reports processing, every click is dropped.
        if (ProcessUtil.isProcessing()) {
            return;
        }
        switch (v.getId()) {
            case R.id.user_profile_exitItv:
                showExitDialog();
                break;
        }
    }

    private void showExitDialog() {
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setTitle("提示");
        dialog.setMessage("确定退出账号?").setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                // The event is posted before the activity finishes and the login screen starts, so
                // subscribers hear about the log-out first.
                EventBus.getDefault().post(new ExitLoginEvent());
                // The fragment may already be detached, in which case there is no activity to
                // finish.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                ActivityStartUtils.startLoginActivity(getContext());
                dialog.dismiss();
            }

            @Override
            public void onNegtiveClick() {
                // Cancelling only closes the dialog and leaves the session unchanged.
                dialog.dismiss();
            }
        }).show();
    }

}
