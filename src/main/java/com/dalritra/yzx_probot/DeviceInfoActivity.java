/*
 * Shows a device's id and nickname parsed from a bind URL and, by the tag_bind_or_unbind flag,
 * either binds that device to the signed-in user or offers to unbind it. onCreate fills deviceId,
 * deviceName and isBinded from the intent before initViews and initData read them. The role row
 * opens a role picker in either mode. Its result, handled in onActivityResult, sets the role and
 * headId that the bind request sends along with the nickname currently shown. Network callbacks
 * move onto the UI thread through mHandler or runOnUiThread before they change views or navigate.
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
import com.dalritra.yzx_probot.service.ConnectionService;
import com.dalritra.yzx_probot.utils.ActivityStartUtils;
import com.dalritra.yzx_probot.widget.CommonDialog;
import com.dalritra.yzx_probot.widget.CommonEditDialog;

public class DeviceInfoActivity extends AppCompatActivity {
    private Context context;

    private RelativeLayout rl_device_bind;
    private TextView mSaveDeviceTv;
    private TextView mDeviceIdTv;
    TextView mDeviceNameTv;
    private ImageView mBackIv;
    private String mBindDeviceUrl;
    private RelativeLayout mInfoNameLayout;
    private ImageView mInfoNameIv;


    public static final String TAG_BIND_DEVICE_URL = "tag_bind_device_url";
    /**
     * No code in this activity reads an extra under this key.
     */
    public static final String TAG_BIND_DEVICE_MODEL = "tag_bind_device_model";
    public static final String TAG_BIND_OR_UNBIND = "tag_bind_or_unbind";
    private boolean isBinded;
    private String deviceId;
    private String deviceName;

    private RelativeLayout rl_device_role;
    private TextView device_role;

    /**
     * Defaults sent with the bind request until a role is picked. An empty headId makes the bind
     * click return early.
     */
    private String role="爸爸";
    private String headId="1";

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        this.context = this;

        this.mBindDeviceUrl = this.getIntent().getStringExtra(TAG_BIND_DEVICE_URL);
        // With no URL, deviceId and deviceName stay null, and the bind or unbind request then
        // carries a null device id.
        if (!TextUtils.isEmpty(this.mBindDeviceUrl)) {
            Uri uri = Uri.parse(this.mBindDeviceUrl);
            // For example, ?duserid=42&dNickName=Kiki gives deviceId "42" and deviceName "Kiki"; a
            // missing parameter gives null.
            this.deviceId = uri.getQueryParameter("duserid");
            this.deviceName = uri.getQueryParameter("dNickName");
        }
        // Absent extra means false, which selects the unbind branch below.
        this.isBinded = getIntent().getBooleanExtra(TAG_BIND_OR_UNBIND, false);

        initViews();
        initData();
    }

    private void initData() {
        if (!TextUtils.isEmpty( mBindDeviceUrl)) {
            Uri uri = Uri.parse(mBindDeviceUrl);
            if (uri != null) {
                String userId = uri.getQueryParameter("duserid");
                mDeviceIdTv.setText(userId);
            }
        }

        // An absent or empty dNickName shows a fixed default nickname instead.
        if (TextUtils.isEmpty(this.deviceName)) {
            this.mDeviceNameTv.setText("宝宝");
        } else {
            this.mDeviceNameTv.setText(this.deviceName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 1000 with RESULT_OK. A missing headId extra sets headId to
        // null, which then blocks the bind click.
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
        mBackIv = findViewById(R.id.device_info_back_iv);
        device_role=findViewById(R.id.device_role);
        mBackIv.setOnClickListener(v -> finish());
        this.mInfoNameLayout = findViewById(R.id.device_info_name_layout);
        this.mInfoNameIv = findViewById(R.id.device_info_name_icon);

        // Wired in both modes, so the role can be changed even when the screen offers unbinding.
        // The shown nickname is URI-encoded before it is appended, and the '&' joiner assumes the
        // URL already has a query.
        rl_device_role.setOnClickListener(v ->
                ActivityStartUtils.startSelectRoleActivity(DeviceInfoActivity.this,mBindDeviceUrl + "&dNickName=" + Uri.encode(mDeviceNameTv.getText().toString())));

        if (isBinded) {
            this.rl_device_bind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(headId)){
                        return;
                    }
                    // Disabled so that repeated taps cannot start a second bind while the first is
                    // pending.
                    v.setEnabled(false);
                    final String userId = APPConfig.getUserId(DeviceInfoActivity.this);
                    // Read at tap time, so a nickname changed through the edit dialog is what gets
                    // sent.
                    String name = mDeviceNameTv.getText().toString();
                    BusinessUtils.bindDevice(context, userId, deviceId,role,headId,name, new BaseDataCallback<BindeDeviceModel>() {
                        @Override
                        public void onCallback(boolean isSuccess, String resultCode,
                                               String message,
                                               DataModel<BindeDeviceModel> dataModel) {
                            // Success also requires receiveData in the response, not just the
                            // flag.
                            if (isSuccess&&dataModel.receiveData != null) {
                                //绑定成功，回到主界面并通知设备
                                handBindDeviceSuccess();
                                // Notifies the device which user bound it. The navigation above is
                                // only queued, so it runs after this callback rather than inside
                                // it.
                                ConnectionService.sendTransData("Bindpush=" + userId, deviceId);
                            } else {
                                // Result code 100005 gets a fixed not-found text in place of the
                                // server message; any other failure shows message as given.
                                if (resultCode.equals("100005")) {
                                    handBindDeviceFail(v, "没有找到设备信息");
                                } else {
                                  handBindDeviceFail(v, message);
                                }
                            }
                        }
                    });
                    v.setEnabled(false);
                }
            });
            // Updates only the displayed name, which the next bind tap sends. An empty entry keeps
            // the current name.
            mInfoNameLayout.setOnClickListener(v -> {
                final CommonEditDialog dialog = new CommonEditDialog(DeviceInfoActivity.this);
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
            // This mode relabels the bottom row, hides the edit icon and wires that row to the
            // unbind confirmation.
            this.mSaveDeviceTv.setText("解绑设备");
            this.mInfoNameIv.setVisibility(View.GONE);
            this.rl_device_bind.setOnClickListener(v -> showUnBindDialog(DeviceInfoActivity.this));
        }
    }

    private void handBindDeviceSuccess() {
        // Posted so that starting the main screen and finishing happen on the UI thread even when
        // the callback does not.
        mHandler.post(() -> {
                    ActivityStartUtils.startMainActivity(DeviceInfoActivity.this);
                    finish();
        });
    }

    /**
     * Shows the message and re-enables the button, so the bind can be tried again.
     */
    private void handBindDeviceFail(View v, String message) {
        mHandler.post(() -> {
                    Toast.makeText(DeviceInfoActivity.this,
                            message, Toast.LENGTH_SHORT).show();
                    v.setEnabled(true);
        });
    }

    private void showUnBindDialog(Activity activity) {
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle("警告提示");
        dialog.setMessage("确定解除当前设备绑定？").setSingle(false)
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        final String userId = APPConfig.getUserId(DeviceInfoActivity.this);
                        // The dialog closes as soon as the request is sent; the reply arrives
                        // later in this callback.
                        BusinessUtils.unbindDevice(context, userId, deviceId, new BaseDataCallback<BaseHttpModel>() {

                            @Override
                            public void onCallback(boolean isSuccess,
                                                   String resultCode, String message,
                                                   DataModel<BaseHttpModel> dataModel) {
                                if (isSuccess) {
                                    // The device is notified before the UI reacts to the unbind.
                                    ConnectionService.sendTransData("Unbindpush=" + userId, deviceId);
                                    handleUnbindSuccess();
                                } else {
                                    // The server's message is not shown; a fixed failure text is
                                    // used.
                                    handeleUnbindFail();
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

    private void handleUnbindSuccess() {
        // Shows the toast and starts the main screen from the UI thread; this activity is not
        // finished.
        runOnUiThread(() -> {
                    Toast.makeText(DeviceInfoActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                    ActivityStartUtils.startMainActivity(DeviceInfoActivity.this);
        });
    }

    private void handeleUnbindFail() {
        runOnUiThread(() -> {
                    mSaveDeviceTv.setEnabled(true);
                    Toast.makeText(DeviceInfoActivity.this,
                            "解绑失败", Toast.LENGTH_SHORT).show();
        });
    }
}
