/*
 * Shows the current device's role icon, role text, user id and app version, and lets the user
 * leave the account. onCreate registers with EventBus before the first refresh, so
 * DeviceChangeEvent and UserUpdateEvent re-render the screen on the main thread until onDestroy
 * unregisters. Both buttons open a confirmation CommonDialog whose positive button posts
 * ExitLoginEvent, finishes this activity and opens the login screen. Clicks are ignored while
 * ProcessUtil reports work in progress.
 */
package com.dalritra.yzx_probot;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritra.library.model.DeviceModel;
import com.dalritra.library.utils.AppUtil;
import com.dalritra.library.utils.ProcessUtil;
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

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {
	public static final String TAG = "UserInfoActivity";

	private ImageView mUserProfileIv;
	private TextView mUserRoleTv;
	private TextView mUserPhoneTv;
	private TextView mVersionTv;
	private TextView mAdminTv;
	private Button mExitTv;
	private TextView tvLogOff;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.fragment_user_profile);
		initViews();
		// The first render reads the model from DeviceManager; a null model hides the user fields.
		refreshUserProfileUI(DeviceManager.getInstance().getCurrentDeviceMode());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// EventBus keeps a reference to each registered subscriber, so without this the destroyed
		// activity would keep receiving events.
		EventBus.getDefault().unregister(this);
	}

	private void initViews() {
		mUserProfileIv = findViewById(R.id.user_profile_iv);
		mUserRoleTv = findViewById(R.id.user_profile_role_tv);
		mUserPhoneTv = findViewById(R.id.user_profile_phone);
		mVersionTv = findViewById(R.id.user_profile_version);
		mAdminTv = findViewById(R.id.user_profile_admin_tv);
		mExitTv = findViewById(R.id.user_profile_exitItv);
		tvLogOff = findViewById(R.id.tv_log_off);
		mExitTv.setOnClickListener(this);
		tvLogOff.setOnClickListener(this);
		tvLogOff.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		tvLogOff.getPaint().setAntiAlias(true);//抗锯齿
	}

	private void refreshUserProfileUI(DeviceModel currentDeviceModel) {
		// Only the four user views are hidden; the version label below is set in both branches.
		if (currentDeviceModel == null) {
			mUserProfileIv.setVisibility(View.GONE);
			mUserRoleTv.setVisibility(View.GONE);
			mUserPhoneTv.setVisibility(View.GONE);
			mAdminTv.setVisibility(View.GONE);
		} else {
			mUserProfileIv.setVisibility(View.VISIBLE);
			mUserRoleTv.setVisibility(View.VISIBLE);
			mUserPhoneTv.setVisibility(View.VISIBLE);
			// This makes the admin label visible, but the isAdmin check below decides its final
			// state: only the string "1" keeps it shown.
			mAdminTv.setVisibility(View.VISIBLE);
			mUserProfileIv.setImageResource(RoleResUtil.getRoleIcon(currentDeviceModel.mheadid));
			mUserRoleTv.setText(currentDeviceModel.role);
			if ("1".equals(currentDeviceModel.isAdmin)) {
				mAdminTv.setVisibility(View.VISIBLE);
			} else {
				mAdminTv.setVisibility(View.GONE);
			}
			// The phone label shows the id stored by APPConfig, not a field of the device model.
			mUserPhoneTv.setText(APPConfig.getUserId(this));
		}
		// For example, a version name of 1.2.0 is shown as V1.2.0.
		mVersionTv.setText("V" + AppUtil.getApkVersionName());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void messageOnDeviceChange(DeviceChangeEvent deviceChange) {
		refreshUserProfileUI(DeviceManager.getInstance().getCurrentDeviceMode());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void messageOnUserUpdate(UserUpdateEvent event) {
		// Unlike the device-change handler, this uses the model carried in the event rather than
		// asking DeviceManager again.
		refreshUserProfileUI(event.currentDeviceModel);
	}

	@Override
	public void onClick(View view) {
		// While processing, a tap does nothing at all, so no dialog can open.
		if (ProcessUtil.isProcessing()) {
			return;
		}
		switch (view.getId()) {
			case R.id.user_profile_exitItv:
				showExitDialog();
				break;
			case R.id.tv_log_off:
				showLogOffDialog();
				break;
			default:
				break;
		}
	}

	private void showExitDialog() {
		CommonDialog dialog = new CommonDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("确定退出账号?").setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
			@Override
			public void onPositiveClick() {
				// The event is posted before this activity finishes and the login screen starts;
				// the dialog is dismissed last.
				EventBus.getDefault().post(new ExitLoginEvent());
				UserInfoActivity.this.finish();
				ActivityStartUtils.startLoginActivity(UserInfoActivity.this);
				dialog.dismiss();
			}

			@Override
			public void onNegtiveClick() {
				dialog.dismiss();
			}
		}).show();
	}

	private void showLogOffDialog() {
		CommonDialog dialog = new CommonDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("确定注销账号?").setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
			@Override
			public void onPositiveClick() {
				// These are the same steps as in the exit dialog; only the message text differs.
				EventBus.getDefault().post(new ExitLoginEvent());
				UserInfoActivity.this.finish();
				ActivityStartUtils.startLoginActivity(UserInfoActivity.this);
				dialog.dismiss();
			}

			@Override
			public void onNegtiveClick() {
				dialog.dismiss();
			}
		}).show();
	}
}
