/*
 * Lets the user pick a role avatar and type a role name, then binds that user to a device through
 * BusinessUtils.bindDevice. The device id and nickname come from the query of a URL passed in the
 * intent. The chosen avatar is kept in currentHead, which selectRoleImage sets. The finish button
 * is disabled while the request runs. The callback then posts through mHandler, either to open the
 * main screen and close or to show a toast and re-enable the button.
 */
package com.dalritra.yzx_probot;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritra.library.http.DataModel;
import com.dalritra.library.http.business.BaseDataCallback;
import com.dalritra.library.http.business.BusinessUtils;
import com.dalritra.library.model.BindeDeviceModel;
import com.dalritra.library.utils.DeviceUtil;
import com.dalritra.library.utils.Logger;
import com.dalritra.yzx_probot.service.ConnectionService;
import com.dalritra.yzx_probot.utils.ActivityStartUtils;
import com.dalritra.yzx_probot.utils.DeviceIdUtil;
import com.dalritra.yzx_probot.widget.OvalImageView;

import java.util.ArrayList;
import java.util.List;

public class AddRoleActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "AddRoleActivity";

    private ImageView mBackIv;
    private TextView mFinishTv;
    private EditText mInputRoleEt;

    private List<OvalImageView> headViews = new ArrayList<>();

    private String currentHead;

    private Context context;
    private String bindDeviceUrl;
    private String deviceId;//要绑定的设备id
    private String deviceName;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_role);
        context = AddRoleActivity.this;

        // If the extra is missing or empty, deviceId and deviceName stay null and go to bindDevice
        // that way. For example, a URL ending in ?duserid=42&dNickName=bot gives deviceId "42" and
        // deviceName "bot".
        bindDeviceUrl = getIntent().getStringExtra("tag_bind_device_url");
        if (!TextUtils.isEmpty(bindDeviceUrl)) {
            Uri mUri = Uri.parse(bindDeviceUrl);
            deviceId = mUri.getQueryParameter("duserid");
            deviceName = mUri.getQueryParameter("dNickName");
        }

        initViews();
    }

    private void initViews() {
        mBackIv = findViewById(R.id.add_role_back_iv);
        mFinishTv = findViewById(R.id.add_role_finish_tv);
        mInputRoleEt = findViewById(R.id.add_role_input_nickname_et);

        // The order of adds fixes the default avatar, because index 0 is selected below.
        headViews.add(findViewById(R.id.role_father_iv));
        headViews.add(findViewById(R.id.role_mother_iv));
        headViews.add(findViewById(R.id.role_grandfather_iv));
        headViews.add(findViewById(R.id.role_grandmother_iv));
        headViews.add(findViewById(R.id.role_brother_iv));
        headViews.add(findViewById(R.id.role_sister_iv));

        for (View imageView : headViews) {
            imageView.setOnClickListener(this);
        }

        mBackIv.setOnClickListener(this);
        mFinishTv.setOnClickListener(this);

        // Preselecting the first avatar sets currentHead, so the bind request carries a head id
        // even if the user never taps one.
        selectRoleImage(headViews.get(0));


    }

    /**
     * Gives the matching avatar a 2dp color_ff9e00 stroke at full opacity and dims every other
     * avatar to 0.3 alpha with no stroke. Only the match updates currentHead.
     */
    private void selectRoleImage(View view) {

        for (OvalImageView imageView : headViews) {
            if (view == imageView) {
                imageView.setStrokeColot(getResources().getColor(R.color.color_ff9e00));
                imageView.setStrokeWidth(DeviceUtil.dip2px(2.0F));
                imageView.setAlpha(1f);
                currentHead = DeviceIdUtil.findViewHeadId(imageView);
            } else {
                imageView.setStrokeWidth(0);
                imageView.setAlpha(0.3f);
            }

            // Queues a redraw so the new stroke and alpha become visible.
            imageView.postInvalidate();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_role_back_iv: {
                finish();
            }
            break;


            case R.id.add_role_finish_tv: {
                String name = mInputRoleEt.getText().toString();
                // If the name is empty, a toast is shown and the method returns before any request
                // is sent.
                String userId = APPConfig.getUserId(AddRoleActivity.this);
                if (TextUtils.isEmpty(name)){
                    Toast.makeText(this, "请输入身份名称...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Blocks a second bind while this one is pending. Only the failure path re-enables
                // the button, because success closes the screen.
                view.setEnabled(false);
                BusinessUtils.bindDevice(context, userId, deviceId, name, currentHead, deviceName, new BaseDataCallback<BindeDeviceModel>() {
                    @Override
                    public void onCallback(boolean success, String code, String msg, DataModel<BindeDeviceModel> data) {
                        // A success with a null payload is handled as a failure.
                        if (success && data.receiveData != null) {
                            Logger.i(TAG, "bindDevice :" + data.receiveData.toString());
                            handBindDeviceSuccess();
                            // Tells the device over the connection service which user just bound,
                            // as "Bindpush=" followed by the user id.
                            ConnectionService.sendTransData("Bindpush=" + userId, deviceId);
                        }else{
                            handBindDeviceFail();
                        }
                    }
                });

            }
            break;
        }

        // Every click reaches this check after the switch, back and finish included. The selection
        // changes only when the clicked view yields a non-empty head id.
        String headId = DeviceIdUtil.findViewHeadId(view);

        if (!TextUtils.isEmpty(headId)) {
            //头像
            selectRoleImage(view);
        }

    }

    /**
     * Both result handlers post to mHandler, which was created on the thread that built the
     * activity, so the UI work runs there and not on the callback's thread.
     */
    private void handBindDeviceSuccess() {
        mHandler.post(() -> {
            ActivityStartUtils.startMainActivity(AddRoleActivity.this);
            finish();
        });
    }

    private void handBindDeviceFail(){
        mHandler.post(() -> {
            Toast.makeText(this, "绑定该设备失败 :", Toast.LENGTH_SHORT).show();
            mFinishTv.setEnabled(true);
        });
    }

}
