/*
 * Hosts a video call through the UCSCall API. onCreate wakes the screen, binds the remote and
 * local containers to the camera, picks a camera, and shows the incoming or outgoing fragment once
 * permissions are granted, chosen by the TAG_CALL_TYPE extra. When a CallVideoIngEvent arrives,
 * ringing stops, the speaker turns on, the local rotation is set and CallVideoIngFragment is added
 * to its own container. An orientation listener, enabled in onResume and disabled in onPause,
 * keeps the local video rotation matched to the device angle. onPause closes the camera, a later
 * onResume reopens it, and onDestroy stops ringing and hangs up.
 */
package com.dalritra.yzx_probot;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.OrientationEventListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalritra.library.utils.Logger;
import com.dalritra.library.utils.PermissionsUtil;
import com.dalritra.yzx_probot.event.CallVideoIngEvent;
import com.dalritra.yzx_probot.fragment.CallVideoIngFragment;
import com.dalritra.yzx_probot.fragment.VideoIncallFragment;
import com.dalritra.yzx_probot.fragment.VideoOutcallFragment;
import com.dalritra.yzx_probot.utils.RotationUtil;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSCameraType;
import com.yzx.api.UCSFrameType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoCallActivity extends AppCompatActivity {

	private static final String TAG = "VideoCallActivity";

	public static final String TAG_CALL_TYPE = "tag_call_type";
	public static final String TAG_CALL_ID = "tag_call_id";

	/**
	 * Passed as the first argument to every videoUpdateLocalRotation call, and it selects the
	 * rotation branches.
	 */
	private int landscape = 0;//0竖屏1横屏
	private boolean isIncall;
	private String callUserId;
	private OrientationEventListener mOrientationListener = null;

	private LinearLayout mVideoLocal;
	private LinearLayout mVideoRemote;

	/**
	 * Skips the camera refresh on the first onResume, because onCreate has already set up the
	 * camera.
	 */
	private boolean isFirstCall = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_call);
		EventBus.getDefault().register(this);
		// A missing extra gives false, which selects the outgoing-call fragment.
		isIncall = getIntent().getBooleanExtra(TAG_CALL_TYPE, false);
		callUserId = getIntent().getStringExtra(TAG_CALL_ID);
		mVideoRemote = findViewById(R.id.video_remote);
		mVideoLocal = findViewById(R.id.video_local);
		/** 初始化界面控件大小 */
		UCSCall.initCameraConfig(this, mVideoRemote, mVideoLocal);
		/** 切换前后摄像头 */
		if (UCSCall.getCameraNum() > 1) {// 手机拥有多个摄像头
			// With more than one camera, index 1 is used; otherwise index 0 is the only choice.
			UCSCall.switchCameraDevice(1, RotationUtil.getRotateType(this, 1));
		} else {
			UCSCall.switchCameraDevice(0, RotationUtil.getRotateType(this, 0));
		}
		// When this returns false, the fragment is created now; otherwise creation waits for
		// onRequestPermissionsResult.
		if (!PermissionsUtil.requestVideoCallPermissionsIfNecessary(this)) {
			initCallFragment();
		}
		// The listener is only created here; it starts reporting once onResume enables it.
		startOrientationEventListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		mOrientationListener.disable();
		UCSCall.stopRinging(this);
		// This runs on every destroy, including after a permission denial finishes the activity.
		UCSCall.hangUp("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mOrientationListener.enable();
		if (!isFirstCall) {
			UCSCall.refreshCamera(UCSCameraType.BACKGROUNDCAMERA, UCSFrameType.ORIGINAL);
		}
		isFirstCall = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mOrientationListener.disable();
		UCSCall.closeCamera(UCSCameraType.BACKGROUNDCAMERA);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Other request codes are ignored. A denial shows a toast and finishes, which leads to the
		// hang-up in onDestroy.
		if (requestCode == PermissionsUtil.VIDEOCALL_PERMISSION_REQUEST_CODE) {
			if (PermissionsUtil.checkVideoCallPermissions(this)){
				initCallFragment();
			} else{
				Toast.makeText(this,"请检查权限",Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	private void initCallFragment() {
		if (isIncall) {
			newIncallFragment();
		} else {
			newOutcallFragment();
		}
	}

	private void newIncallFragment() {
		// A fragment already added under this tag is shown again instead of replaced;
		// commitAllowingStateLoss lets the transaction run even after the state is saved, at the
		// cost of it possibly being lost on restore.
		Fragment incallFragment = getSupportFragmentManager().findFragmentByTag("VideoIncallFragment");
		if (incallFragment != null) {
			getSupportFragmentManager().beginTransaction().show(incallFragment).commitAllowingStateLoss();
		} else {
			getSupportFragmentManager().beginTransaction().replace(R.id.video_incall_layout, VideoIncallFragment.newInstance(callUserId, true), "VideoIncallFragment").commitAllowingStateLoss();
		}
	}

	private void newOutcallFragment() {
		Fragment outcallFragment = getSupportFragmentManager().findFragmentByTag("VideoOutcallFragment");
		if (outcallFragment != null) {
			getSupportFragmentManager().beginTransaction().show(outcallFragment).commitAllowingStateLoss();
		} else {
			// The outgoing fragment shares the incoming container, so only one of the two is ever
			// present.
			getSupportFragmentManager().beginTransaction().replace(R.id.video_incall_layout, VideoOutcallFragment.newInstance(callUserId, false), "VideoOutcallFragment").commitAllowingStateLoss();
		}
	}

	private void initCallingFragment() {
		Fragment videoingFragment = getSupportFragmentManager().findFragmentByTag("CallVideoIngFragment");
		if (videoingFragment != null) {
			getSupportFragmentManager().beginTransaction().show(videoingFragment).commitAllowingStateLoss();
		} else {
			// This goes into videoing_layout, a different container, so the incoming or outgoing
			// fragment is not replaced.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.videoing_layout, CallVideoIngFragment.newInstance(),
							"CallVideoIngFragment")
					.commitAllowingStateLoss();
		}
	}

	/**
	 * MAIN thread mode is required because this handler runs fragment transactions and audio
	 * setup.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void callMessageVideoing(CallVideoIngEvent callVideoIng) {
		Logger.i(TAG, "callMessageVideoing...");
		/** 停止呼叫提示音 */
		UCSCall.stopRinging(this);
		UCSCall.stopCallRinging(this);
		/** 切换扬声器 */
		UCSCall.setSpeakerphone(this, true);
		/** 设置本地视频图像朝向 */
		if (landscape == 0) {// 竖屏
			UCSCall.videoUpdateLocalRotation(landscape, 90);
			UCSCall.videoUpdateLocalRotation(landscape, 270);
		} else if (landscape ==1) {
			UCSCall.videoUpdateLocalRotation(landscape, 0);
		}
		/** 设置监听声音，进行音量控制 */
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		initCallingFragment();
	}

	/**
	 * 初始化屏幕旋转监听器，该监听器中设置了本地视频的方向
	 */
	private void startOrientationEventListener() {
		mOrientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int rotation) {
				// ORIENTATION_UNKNOWN is reported when the device lies flat; the rotation then
				// falls back to 270 in portrait or 0 in landscape.
				if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN){
					if (landscape == 0) {
						UCSCall.videoUpdateLocalRotation(landscape, 270);
					} else if (landscape == 1) {
						UCSCall.videoUpdateLocalRotation(landscape, 0);
					}
				} else if ((rotation > 45) && (rotation <= 135)) {
					// For example, an angle of 90 maps to 180, 180 maps to 90 and 270 maps to 0.
					UCSCall.videoUpdateLocalRotation(landscape, 180);
				} else if ((rotation > 135) && (rotation <= 225)) {
					UCSCall.videoUpdateLocalRotation(landscape, 90);
				} else if ((rotation > 225) && (rotation <= 315)) {
					UCSCall.videoUpdateLocalRotation(landscape, 0);
				} else {
					// This branch covers angles 0 to 45 and 316 to 359.
					UCSCall.videoUpdateLocalRotation(landscape, 270);
				}
			}
		};
	}
}
