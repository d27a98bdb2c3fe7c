/*
 * Shows a device's id, nickname and role parsed from a bind URL and, depending on the
 * tag_bind_or_unbind flag, lets the user either bind the device to the signed-in account or unbind
 * it. onCreate reads the intent extras into fields before initViews wires the click handlers and
 * initData fills the id and name texts. That order matters because the handlers and texts read
 * deviceId, deviceName and isBinded. role and headId start with defaults, are replaced by the
 * role-picker result in onActivityResult, and are then sent with the bind request. Server
 * callbacks pass their results to the UI thread through mHandler or runOnUiThread before they
 * touch views or start activities.
 */
package com.dalritra.yzx_probot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritra.library.http.DataModel;
import com.dalritra.library.http.business.BaseDataCallback;
import com.dalritra.library.http.business.BusinessUtils;
import com.dalritra.library.model.BaseHttpModel;
import com.dalritra.library.model.BindeDeviceModel;
import com.dalritra.library.model.DeviceModel;
import com.dalritra.yzx_probot.service.ConnectionService;
import com.dalritra.yzx_probot.service.DeviceManager;
import com.dalritra.yzx_probot.utils.ActivityStartUtils;
import com.dalritra.yzx_probot.utils.RoleResUtil;
import com.dalritra.yzx_probot.widget.CommonDialog;
import com.dalritra.yzx_probot.widget.CommonEditDialog;

public class CheckDeviceInfoActivity extends AppCompatActivity {
    private Context context;

    private RelativeLayout rl_device_bind;
    private TextView mSaveDeviceTv;
    private TextView mDeviceIdTv;
    TextView mDeviceNameTv;
    private ImageView mBackIv;
    private String mBindDeviceUrl;
    private RelativeLayout mInfoNameLayout;
    private ImageView mInfoNameIv;

    private DeviceModel currentDeviceModel;
    public static final String TAG_BIND_DEVICE_URL = "tag_bind_device_url";
    public static final String TAG_BIND_OR_UNBIND = "tag_bind_or_unbind";
    private boolean isBinded;
    private String deviceId;
    private String deviceName;

    private RelativeLayout rl_device_role;
    private TextView device_role;

    /**
     * Defaults used for the bind request until onActivityResult replaces them. headId also gates
     * the bind click, which does nothing while headId is empty.
     */
    private String role="爸爸";
    private String headId="1";

    /**
     * Created in a field initializer, so it is bound to the looper of the main thread, where the
     * activity is constructed. Posting to it moves callback work onto the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_device_info);
        this.context = this;

        this.mBindDeviceUrl = this.getIntent().getStringExtra(TAG_BIND_DEVICE_URL);
        // initViews reads mheadid and role from this model, so callers must put a DeviceModel
        // under the key tag_bind_device_model.
        currentDeviceModel= (DeviceModel) this.getIntent().getSerializableExtra("tag_bind_device_model");
        // With no URL, deviceId and deviceName stay null. initData then shows the default nickname
        // and leaves the id text as the layout set it.
        if (!TextUtils.isEmpty(this.mBindDeviceUrl)) {
            Uri uri = Uri.parse(this.mBindDeviceUrl);
            // For example, a URL ending in ?duserid=42&dNickName=Kiki yields deviceId "42" and
            // deviceName "Kiki". getQueryParameter decodes percent-escapes and returns null for an
            // absent key.
            this.deviceId = uri.getQueryParameter("duserid");
            this.deviceName = uri.getQueryParameter("dNickName");
        }
        // Defaults to false when the extra is absent, which selects the unbind branch in
        // initViews.
        this.isBinded = getIntent().getBooleanExtra(TAG_BIND_OR_UNBIND, false);

        initViews();
        initData();
    }

    private void initData() {
        if (!TextUtils.isEmpty(mBindDeviceUrl)) {
            Uri uri = Uri.parse(mBindDeviceUrl);
            if (uri != null) {
                String userId = uri.getQueryParameter("duserid");
                mDeviceIdTv.setText(userId);
            }
        }

        // An absent or empty dNickName falls back to a fixed default nickname.
        if (TextUtils.isEmpty(this.deviceName)) {
            this.mDeviceNameTv.setText("宝宝");
        } else {
            this.mDeviceNameTv.setText(this.deviceName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1000 with RESULT_OK is handled, so a cancelled pick keeps the previous
        // role and headId. A result without a headId extra sets headId to null, and the bind click
        // then returns without sending anything.
        if (requestCode==1000&&resultCode==RESULT_OK){
            this.role=data.getStringExtra("role");
            this.headId=data.getStringExtra("headId");
            device_role.setText(role);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        rl_device_bind= findViewById(R.id.rl_device_bind);
        mSaveDeviceTv = findViewById(R.id.device_info_save_btn);
        mDeviceIdTv = findViewById(R.id.device_info_userid);
        mDeviceNameTv = findViewById(R.id.device_info_name);

        rl_device_role= findViewById(R.id.rl_device_role);

        // Opens the card screen for deviceId in both modes, which is why it is wired before the
        // isBinded branch.
        findViewById(R.id.rl_device_bind_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityStartUtils.startBabyCardActivity(CheckDeviceInfoActivity.this,deviceId);
            }
        });

        mBackIv = findViewById(R.id.device_info_back_iv);
        device_role=findViewById(R.id.device_role);
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.mInfoNameLayout = findViewById(R.id.device_info_name_layout);
        this.mInfoNameIv = findViewById(R.id.device_info_name_icon);

        ImageView imageView= findViewById(R.id.user_profile_iv);
        // The avatar and role shown here come from the passed DeviceModel. The role and headId
        // sent on bind come from the fields, which change only after a role is picked.
        imageView.setImageResource(RoleResUtil.getRoleIcon(currentDeviceModel.mheadid));
        device_role.setText(currentDeviceModel.role);
        if (isBinded) {
            // Appends the nickname currently shown, URI-encoded so that spaces or '&' in it cannot
            // split the query. The '&' joiner relies on the URL already carrying a query string.
            this.rl_device_role.setOnClickListener(v ->
                    ActivityStartUtils.startSelectRoleActivity(CheckDeviceInfoActivity.this,mBindDeviceUrl + "&dNickName=" + Uri.encode(mDeviceNameTv.getText().toString())));
            this.rl_device_bind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(headId)){
                        return;
                    }
                    // Disabled before the request so that repeated taps cannot send duplicate
                    // binds while one is in flight.
                    v.setEnabled(false);
                    final String userId = APPConfig.getUserId(CheckDeviceInfoActivity.this);
                    // Sends deviceName as parsed from the URL, not the text in mDeviceNameTv, so a
                    // nickname edited in the dialog below is not part of this request.
                    BusinessUtils.bindDevice(context, userId, deviceId,role,headId,deviceName, new BaseDataCallback<BindeDeviceModel>() {
                        @Override
                        public void onCallback(boolean isSuccess, String resultCode,
                                               String message,
                                               DataModel<BindeDeviceModel> dataModel) {
                            // A success flag alone is not enough; the response must also carry
                            // receiveData.
                            if (isSuccess&&dataModel.receiveData != null) {
                                //绑定成功，回到主界面并通知设备
                                handBindDeviceSuccess();
                                // Tells the device, over the app's connection, which user bound
                                // it. The navigation above is only queued, so it does not hold up
                                // this call.
                                ConnectionService.sendTransData("Bindpush=" + userId, deviceId);
                            } else {
                                // The failure path shows a toast and then closes this screen.
                                handBindDeviceFail(v);
                            }
                        }
                    });
                    v.setEnabled(false);
                }
            });
            // Changes only the displayed nickname; an empty entry leaves it as it was.
            mInfoNameLayout.setOnClickListener(v -> {
                CommonEditDialog dialog = new CommonEditDialog(CheckDeviceInfoActivity.this);
                dialog.setTitle("自定义设备昵称");
                dialog.setMessage("请输入新的设备名称")
                        .setSingle(false).setOnClickBottomListener(new CommonEditDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick(String editString) {
                        if (!TextUtils.isEmpty(editString)) {
                            mDeviceNameTv.setText(editString);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();
            });
        } else {
            // In this mode the bottom row is relabelled and the nickname edit icon is hidden, and
            // the name layout gets no click handler.
            this.mSaveDeviceTv.setText("解绑设备");
            this.mInfoNameIv.setVisibility(View.GONE);
            this.rl_device_bind.setOnClickListener(v -> showUnBindDialog(CheckDeviceInfoActivity.this));
        }
    }

    private void handBindDeviceSuccess() {
        // Posted because the bind callback may arrive off the UI thread. finish removes this
        // screen, so going back from the main screen does not return here.
        mHandler.post(() -> {
            ActivityStartUtils.startMainActivity(CheckDeviceInfoActivity.this);
            finish();
        });
    }

    /**
     * Posted to the UI thread so the toast and view change are legal from any callback thread. The
     * screen then closes, so a retry starts from the previous screen.
     */
    private void handBindDeviceFail(View v) {
        mHandler.post(() -> {
            Toast.makeText(CheckDeviceInfoActivity.this, "绑定该设备失败", Toast.LENGTH_SHORT).show();
            v.setEnabled(true);
            finish();
        });
    }

    private void showUnBindDialog(Activity activity) {
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle("警告提示");
        dialog.setMessage("确定解除当前设备绑定？").setSingle(false)
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        final String userId = APPConfig.getUserId(CheckDeviceInfoActivity.this);
                        // The confirm dialog is dismissed right after the request starts, without
                        // waiting for the reply.
                        BusinessUtils.unbindDevice(context, userId, deviceId, new BaseDataCallback<BaseHttpModel>() {

                            @Override
                            public void onCallback(boolean isSuccess,
                                                   String resultCode, String message,
                                                   DataModel<BaseHttpModel> dataModel) {
                                if (isSuccess) {
                                    // On success the device is notified first, then the UI is
                                    // updated, and DeviceManager is asked to reload its device
                                    // list.
                                    ConnectionService.sendTransData("Unbindpush=" + userId, deviceId);
                                    handleUnbindSuccess();
                                    DeviceManager.getInstance().refreshDeviceList(context);
                                } else {
                                    // The server's message is passed along; handeleUnbindFail
                                    // falls back to a generic failure text when it is empty.
                                    handeleUnbindFail(dataModel.message);
                                }
                            }
                        });
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Starts the main screen on the UI thread but does not finish this activity.
     */
    private void handleUnbindSuccess() {
        runOnUiThread(() -> {
            Toast.makeText(CheckDeviceInfoActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
            ActivityStartUtils.startMainActivity(CheckDeviceInfoActivity.this);
        });
    }

    private void handeleUnbindFail(String message) {
        runOnUiThread(() -> {
            mSaveDeviceTv.setEnabled(true);
            if (TextUtils.isEmpty(message)) {
                Toast.makeText(CheckDeviceInfoActivity.this, "解绑失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CheckDeviceInfoActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
