package com.dalritra.yzx_probot;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.dalritra.yzx_probot.event.DeviceChangeEvent;
import com.dalritra.yzx_probot.service.DeviceManager;
import com.dalritra.yzx_probot.utils.ActivityStartUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Launcher screen. Without a stored token it goes to the login screen; with one it loads the
 * device list and opens the main screen once the list is there.
 */
public class StartInitActivity extends AppCompatActivity {
    private static final String TAG = "StartInitActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TextUtils.isEmpty(APPConfig.getToken(this))) {
            // Not logged in: LoginActivity refreshes the devices itself after login.
            ActivityStartUtils.startLoginActivity(this);
            finish();
            return;
        }

        // Only the app name while the list loads.
        TextView nameTv = new TextView(this);
        nameTv.setText(R.string.app_name);
        nameTv.setGravity(Gravity.CENTER);
        setContentView(nameTv);

        // Registered before the refresh so its DeviceChangeEvent cannot be missed. DeviceManager
        // posts the event on failure too, so the main screen opens even offline.
        EventBus.getDefault().register(this);
        DeviceManager.getInstance().refreshDeviceList(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The no-token path finishes without registering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageOnDeviceChange(DeviceChangeEvent event) {
        // A second event before onDestroy must not open the main screen twice.
        if (isFinishing()) {
            return;
        }
        ActivityStartUtils.startMainActivity(this);
        finish();
    }
}
