/*
 * Lets the user choose a family role by tapping one of six head images, and returns that role and
 * its head id to the caller as the activity result. The add-role button passes the bind URL on to
 * the add-role screen instead. The device id and name are read from that URL's query parameters.
 * Two helpers post the bind outcome to a main-thread handler.
 */
package com.dalritra.yzx_probot;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalritra.yzx_probot.utils.ActivityStartUtils;
import com.dalritra.yzx_probot.utils.DeviceIdUtil;
import com.dalritra.yzx_probot.widget.OvalImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectRoleActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mBackIv;
    private ImageView mAddRoleIv;

    /**
     * Created on the main thread, so runnables posted by the bind helpers run there.
     */
    private Handler mHandler = new Handler();

    private List<OvalImageView> headViews = new ArrayList<>();

    private static final String TAG = "SelectRoleActivity";

    private String bindDeviceUrl;//普通绑定的二维码URL
    private String deviceId;
    private String deviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_role);
        bindDeviceUrl = getIntent().getStringExtra("tag_bind_device_url");

        // Without the extra, bindDeviceUrl, deviceId and deviceName all stay null; the null URL is
        // still forwarded to the add-role screen.
        if (!TextUtils.isEmpty(bindDeviceUrl)) {
            Uri uri = Uri.parse(bindDeviceUrl);
            deviceId = uri.getQueryParameter("duserid");
            deviceName = uri.getQueryParameter("dNickName");
        }
        initViews();

    }

    private void initViews() {
        mBackIv = findViewById(R.id.select_role_back_iv);
        mAddRoleIv = findViewById(R.id.goto_add_role_iv);

        mBackIv.setOnClickListener(this);
        mAddRoleIv.setOnClickListener(this);

        // Six head views; DeviceIdUtil maps the tapped view to its role and head id.
        headViews.add(findViewById(R.id.role_father_iv));
        headViews.add(findViewById(R.id.role_mother_iv));
        headViews.add(findViewById(R.id.role_grandfather_iv));
        headViews.add(findViewById(R.id.role_grandmother_iv));
        headViews.add(findViewById(R.id.role_brother_iv));
        headViews.add(findViewById(R.id.role_sister_iv));

        for (View v : headViews) {
            v.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goto_add_role_iv:
                // Forwards the bind URL unchanged and leaves this screen open with no result set.
                ActivityStartUtils.startAddRoleActivity(this, bindDeviceUrl);
                return;
            case R.id.select_role_back_iv:
                finish();
                return;
            default:
                break;
        }
        // Runs for the head taps; the back and add-role taps return above without a result.
        String headId = DeviceIdUtil.findViewHeadId(v);
        String role = DeviceIdUtil.findViewRole(v);
        Intent intent = new Intent();
        intent.putExtra("role", role);
        intent.putExtra("headId", headId);
        // Returns RESULT_OK carrying "role" and "headId" as extras, then closes.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void handBindDeviceSuccess() {
        // Posting makes both the navigation and finish run on the main thread whatever thread
        // calls this.
        mHandler.post(() -> {
            ActivityStartUtils.startMainActivity(this);
            finish();
        });
    }

    private void handBindDeviceFail(View v) {
        mHandler.post(() -> {
            Toast.makeText(this, "绑定该设备失败", Toast.LENGTH_SHORT).show();
            // Re-enables the view that was passed in, then shows the failure toast and closes the
            // screen.
            v.setEnabled(true);
            finish();
        });
    }
}
