/*
 * Hosts the signed-in home screen, with MainFragment in the main container and a left menu
 * container beside it. Each resume reconnects UCSManager when a token is saved and no connection
 * exists. EventBus events for device changes, incoming calls and logout drive a bind-device
 * prompt, the video call screen and closing this activity. A scan-result broadcast opens the
 * device-info screen, and the permission result decides between starting ConnectionService and
 * finishing.
 */
package com.dalritra.yzx_probot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalritra.library.utils.DeviceUtil;
import com.dalritra.library.utils.Logger;
import com.dalritra.library.utils.PermissionsUtil;
import com.dalritra.yzx_probot.event.CallInComingEvent;
import com.dalritra.yzx_probot.event.DeviceChangeEvent;
import com.dalritra.yzx_probot.event.ExitLoginEvent;
import com.dalritra.yzx_probot.fragment.MainFragment;
import com.dalritra.yzx_probot.fragment.UserProfileFragment;
import com.dalritra.yzx_probot.service.ConnectionService;
import com.dalritra.yzx_probot.service.DeviceManager;
import com.dalritra.yzx_probot.utils.ActivityStartUtils;
import com.dalritra.yzx_probot.widget.CommonDialog;
import com.yzxtcp.UCSManager;
import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.ILoginListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements ILoginListener {
    private static final String TAG = "MainActivity";
    private DrawerLayout mDrawerLayout;
    private FrameLayout mainLayout;
    private FrameLayout leftMenuLayout;

    private MainFragment mainFragment;
    private UserProfileFragment userProfileFragment;
    /**
     * Menu width in pixels, from 300 dp at the device density; adjustMainLayout multiplies it by
     * the slide offset.
     */
    private int leftMenuWidth;

    private CaptureResultReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);

        leftMenuWidth = DeviceUtil.dip2px(300);
        initViews();
        initMainFragment();
        //注册扫码结果广播
        registerCaptureReceiver();
        //检查视频通话权限
        if (!PermissionsUtil.checkVideoCallAllPermissions(this)) {
            // The result comes back in onRequestPermissionsResult, which is where
            // ConnectionService gets started; if all permissions are already granted, onCreate
            // starts no service.
            PermissionsUtil.requestVideoCallAllIfNecessary(this);
        }
    }

    /**
     * Created once and reused. showDeviceEmptyDialog checks isShowing, so repeated empty-list
     * events reconfigure one dialog instead of stacking several.
     */
    private CommonDialog dialog;

    @Override
    protected void onResume() {
        super.onResume();

        String accessToken = APPConfig.getToken(this);
        // Runs on every resume, so coming back to this screen reconnects a dropped link. It is
        // skipped when no token is saved or a connection already exists.
        if (!TextUtils.isEmpty(accessToken) && !UCSManager.isConnect()) {
            UCSManager.connect(accessToken, MainActivity.this);
        }
    }

    private void registerCaptureReceiver() {
        mReceiver = new CaptureResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The action string must match what the sender broadcasts; onReceive checks it again
        // before acting.
        intentFilter.addAction("com.dalritra.robot.capture.result");
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The null check and the reset guard against a second unregister, which the platform
        // rejects with IllegalArgumentException.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press sends the user to the home screen instead of finishing, so this
        // activity stays alive. Auto-repeated presses fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initMainFragment() {
        mainFragment = new MainFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // commitAllowingStateLoss lets this run even after state is saved, at the cost that the
        // transaction may be missing after a state restore.
        transaction.replace(R.id.main_layout, mainFragment, "MainFragment").commitAllowingStateLoss();
    }

    private void initUserFragment() {
        userProfileFragment = new UserProfileFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.main_menu_left_layout, userProfileFragment, "UserProfileFragment").commitAllowingStateLoss();
    }

    private void initViews() {
        mainLayout = findViewById(R.id.main_layout);
        leftMenuLayout = findViewById(R.id.main_menu_left_layout);
    }

    private void adjustMainLayout(float slidOffset) {
        // Moves the main content right in step with the menu: for example, if leftMenuWidth is 900
        // px, a half-open menu (offset 0.5) sets x to 450.
        float leftMargin = leftMenuWidth * slidOffset;
        mainLayout.setX(leftMargin);
    }

    public void switchMenu(View v) {
        if (mDrawerLayout.isDrawerOpen(leftMenuLayout)) {
            mDrawerLayout.closeDrawer(leftMenuLayout);
        } else {
            mDrawerLayout.openDrawer(leftMenuLayout);
        }
    }

    @Override
    public void onLogin(UcsReason ucsReason) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //设备变化了
        DeviceManager.getInstance().refreshDeviceList(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageOnDeviceChange(DeviceChangeEvent event) {
        // Runs on the main thread for any device change, so the empty-device prompt can reappear
        // after each refresh.
        checkDevicesIsEmpty();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callMessageComing(CallInComingEvent event) {
        ActivityStartUtils.startVideCallActivity(this, true, event.userId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageOnExitLogin(ExitLoginEvent event) {
        finish();
    }

    private void checkDevicesIsEmpty() {
        //检查设备是否为空，如果为空，应该引导用户去绑定设备
        if (!DeviceManager.getInstance().hasDevice()) {
            showDeviceEmptyDialog(this);
        }
    }

    /**
     * Each call reconfigures the shared dialog, and the button listener captures the activity
     * passed in this call.
     */
    public void showDeviceEmptyDialog(Activity activity) {
        if (dialog == null) {
            dialog = new CommonDialog(activity);
        }
        dialog.setTitle("提示");
        dialog.setMessage("当前未绑定设备，请先绑定设备").setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                // The positive button opens the capture screen and closes the dialog; the negative
                // button only closes it.
                ActivityStartUtils.startCaptureActivity(activity);
                dialog.dismiss();
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void initService() {
        // 开启常驻服务
        Intent intent = new Intent(this, ConnectionService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionsUtil.VIDEO_CALL_ALL_PERMISSION_REQUEST_CODE) {
            if (PermissionsUtil.checkVideoCallAllPermissions(this)) {
                initService();
            } else {
                finish();//请求权限失败，直接退出应用
            }
        }
    }

    private class CaptureResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is null-checked before comparing. The text under "codedContent" is passed
            // on as the device id, along with true, to startDeviceInfoActivity.
            if (intent.getAction() != null && intent.getAction().equals("com.dalritra.robot.capture.result")) {
                String deviceId = intent.getStringExtra("codedContent");
                Logger.i(TAG, "receive CaptureResult :" + deviceId);
                ActivityStartUtils.startDeviceInfoActivity(MainActivity.this, deviceId, true);
            }
        }
    }
}
