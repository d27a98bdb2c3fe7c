/*
 * Drives phone-number sign-in with an SMS verification code. Taps on the code label, login button,
 * privacy checkbox and privacy text all go to onClick, and the BusinessUtils callbacks mostly post
 * message codes to mHandler, which changes the views, runs the resend countdown and locks the
 * login button while a request is pending. A successful login stores the token and the phone
 * number as user id, then asks DeviceManager to refresh the device list. The screen is left only
 * when a DeviceChangeEvent arrives over EventBus. The permission result decides whether
 * ConnectionService is started or the activity finishes.
 */
package com.dalritra.yzx_probot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritra.library.http.DataModel;
import com.dalritra.library.http.business.BaseDataCallback;
import com.dalritra.library.http.business.BusinessUtils;
import com.dalritra.library.model.BaseHttpModel;
import com.dalritra.library.model.LoginModel;
import com.dalritra.library.utils.Logger;
import com.dalritra.library.utils.PermissionsUtil;
import com.dalritra.yzx_probot.event.DeviceChangeEvent;
import com.dalritra.yzx_probot.service.ConnectionService;
import com.dalritra.yzx_probot.service.DeviceManager;
import com.dalritra.yzx_probot.utils.ActivityStartUtils;
import com.dalritra.yzx_probot.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    /**
     * Values for Message.what that select a branch in mHandler.handleMessage; the six codes 100 to
     * 105 must stay distinct from each other.
     */
    private static final int MSG_GET_AUTH_CODE_SUCCESS = 100;
    private static final int MSG_GET_AUTH_CODE_FAIL = 101;
    // 获取验证码倒计时
    private static final int MSG_AUTH_CODE_TIMER = 102;
    // 正在登录中...
    private static final int MSG_LOGIN_ING = 103;
    private static final int MSG_LOGIN_SUCCESS = 104;
    private static final int MSG_LOGIN_FAIL = 105;

    private Button mLoginBtn;
    private EditText mInputCodeEv;
    private EditText mInputPhoneEv;
    private TextView mIdentifyCodeTv;

    private ImageView ivPrivacyClauseChecked;
    private TextView tvPrivacyClauseTxt;

    private Context context;
    private LoadingDialog loadingDialog;

    /**
     * Privacy-clause consent. It starts false, each tap on the checkbox image flips it, and login
     * is refused until it is true.
     */
    private boolean isChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; between the two, every DeviceChangeEvent on the
        // default bus reaches messageOnDeviceChange.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_login);
        context = this;

        initViews();
        // Must follow initViews because it writes to ivPrivacyClauseChecked; with isChecked still
        // false it shows the unchecked icon.
        updateCheckedBg();

        loadingDialog = new LoadingDialog(this);

        // The result arrives in onRequestPermissionsResult; only
        // VIDEO_CALL_ALL_PERMISSION_REQUEST_CODE is acted on there.
        PermissionsUtil.requestVideoCallAllIfNecessary(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored. If any required permission is still missing the
        // activity closes; otherwise the connection service is started.
        if (requestCode == PermissionsUtil.VIDEO_CALL_ALL_PERMISSION_REQUEST_CODE) {
            if (!PermissionsUtil.checkVideoCallAllPermissions(this)) {
                finish();//请求权限失败，直接退出应用
            } else {
                // 开启常驻服务
                Intent intent = new Intent(this, ConnectionService.class);
                // From Android O on, starting a service from the background is restricted, so the
                // foreground variant is used; the platform then requires the service to call
                // startForeground soon after starting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops pending countdown ticks and queued result messages so the handler does not update
        // views of a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The event's content is not read: any DeviceChangeEvent while this screen exists opens the
     * main screen and closes this one. It is the only exit after a successful login, because
     * MSG_LOGIN_SUCCESS only calls refreshDeviceList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageOnDeviceChange(DeviceChangeEvent event) {
        ActivityStartUtils.startMainActivity(this);
        finish();
    }

    private void initViews() {
        mIdentifyCodeTv = findViewById(R.id.login_identify_time);
        mInputPhoneEv = findViewById(R.id.login_edit_phone);
        mInputCodeEv = findViewById(R.id.login_edit_identify);
        mLoginBtn = findViewById(R.id.login_btn);

        ivPrivacyClauseChecked = findViewById(R.id.iv_privacy_clause_checked);
        tvPrivacyClauseTxt = findViewById(R.id.tv_privacy_clause_txt);
        // setFlags replaces every paint flag with the underline flag alone, which is why
        // anti-aliasing is switched back on in the next step.
        tvPrivacyClauseTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvPrivacyClauseTxt.getPaint().setAntiAlias(true);//抗锯齿

        // All four views share this listener; onClick tells them apart by view id.
        mIdentifyCodeTv.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        ivPrivacyClauseChecked.setOnClickListener(this);
        tvPrivacyClauseTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_identify_time:
                // isValidMobile has already shown the toast; the code button stays enabled.
                if (!isValidMobile()) {
                    return;
                }
                String phone = mInputPhoneEv.getText().toString();
                // Locked before the request so repeated taps cannot ask for a second SMS; only a
                // failure message or the end of the countdown unlocks it.
                disableIdentifyEv();
                loadingDialog.show();
                // Apart from dismissing the dialog, the callback only posts a code to mHandler,
                // which makes the remaining view changes.
                BusinessUtils.getAuthCode(context, phone, new BaseDataCallback<BaseHttpModel>() {
                    @Override
                    public void onCallback(boolean success, String errorCode, String errorMsg, DataModel<BaseHttpModel> receiveData) {
                        loadingDialog.dismiss();
                        if (success && receiveData != null && receiveData.receiveData != null) {
                            BaseHttpModel baseHttpModel = receiveData.receiveData;
                            // Only a respCode of "000000" counts as sent. A failed call, a missing
                            // body or any other respCode falls through to MSG_GET_AUTH_CODE_FAIL.
                            if ("000000".equals(baseHttpModel.respCode)) {
                                mHandler.sendEmptyMessage(MSG_GET_AUTH_CODE_SUCCESS);
                                Logger.i(TAG, "getAuthCode :" + baseHttpModel.respCode);
                                return;
                            }
                        }
                        Logger.i(TAG, "getAuthCode errorCode :" + errorCode + ", errorMsg :" + errorMsg + ", success :" + success);
                        mHandler.sendEmptyMessage(MSG_GET_AUTH_CODE_FAIL);
                    }
                });
                break;
            case R.id.login_btn:
                // Checks run in order: phone length, non-empty code, then consent. The first that
                // fails shows its toast and returns, so no request is sent.
                if (!isValidMobile()) {
                    return;
                }
                String identifyCode = mInputCodeEv.getText().toString();
                if (TextUtils.isEmpty(identifyCode)) {
                    Toast.makeText(this, "请输入验证码!", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isChecked) {
                    Toast.makeText(this, "请先同意隐私条款", Toast.LENGTH_SHORT).show();
                    return;
                }

                String phoneNum = mInputPhoneEv.getText().toString();
                BusinessUtils.loginWithApp(context, phoneNum, identifyCode, new BaseDataCallback<LoginModel>() {
                    @Override
                    public void onCallback(boolean success, String errorCode, String errorMsg, DataModel<LoginModel> receiveData) {
                        if (success && receiveData.receiveData != null) {
                            LoginModel loginModel = receiveData.receiveData;
                            Logger.i(TAG, "loginWithApp token received");
                            // The token comes from loginModel.data, and the phone number typed in
                            // is stored as the user id.
                            APPConfig.saveToken(LoginActivity.this, loginModel.data);
                            APPConfig.saveUserId(LoginActivity.this, phoneNum);
                            mHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
                        } else {
                            Logger.i(TAG, "loginWithApp errorCode :" + errorCode + ", errorMsg :" + errorMsg + ", success :" + success);
                            mHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
                        }
                    }
                });
                // Disables and relabels the login button. MSG_LOGIN_FAIL undoes this, while
                // success leaves it disabled until the screen closes.
                mHandler.sendEmptyMessage(MSG_LOGIN_ING);
                break;
            case R.id.iv_privacy_clause_checked:
                isChecked = !isChecked;
                updateCheckedBg();
                break;
            case R.id.tv_privacy_clause_txt:
                Intent intent = new Intent(this, AgreementActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    private void updateCheckedBg() {
        if (isChecked) {
            ivPrivacyClauseChecked.setImageResource(R.drawable.common_checked_icon);
        } else {
            ivPrivacyClauseChecked.setImageResource(R.drawable.common_uncheck_icon);
        }
    }

    /**
     * Only the length is checked: "13800001111" passes, while "1380000" and empty input fail with
     * the same toast. Digits and prefix are not inspected.
     */
    private boolean isValidMobile() {
        String phone = mInputPhoneEv.getText().toString();
        if (TextUtils.isEmpty(phone)
                || (!TextUtils.isEmpty(phone) && phone.length() != 11)) {
            Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Replaces any pending tick with one that carries the given seconds and is delivered after
     * 1000 ms; removing first keeps a single countdown chain running.
     */
    private void startAuthCodeTimer(int time) {
        mHandler.removeMessages(MSG_AUTH_CODE_TIMER);
        Message message = mHandler.obtainMessage(MSG_AUTH_CODE_TIMER);
        message.obj = time;
        mHandler.sendMessageDelayed(message, 1000);
    }

    private void disableIdentifyEv() {
        mIdentifyCodeTv.setClickable(false);
        mIdentifyCodeTv.setEnabled(false);
    }

    private void enableIdentifyEv() {
        mIdentifyCodeTv.setClickable(true);
        mIdentifyCodeTv.setEnabled(true);
        // Restores the orange colour and the request text that the countdown had replaced with
        // grey and "NS".
        mIdentifyCodeTv.setTextColor(getResources().getColor(R.color.color_ff9e00));
        mIdentifyCodeTv.setText("获取验证码");
    }

    /**
     * The no-argument Handler binds to the looper of the thread building the activity, the main
     * thread, so every branch here runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_AUTH_CODE_SUCCESS:
                    Toast.makeText(LoginActivity.this, "短信已发送，请查收!", Toast.LENGTH_SHORT).show();
                    mIdentifyCodeTv.setTextColor(getResources().getColor(R.color.color_999999));
                    // The first tick arrives after one second and shows "60S", each later tick
                    // counts down by one, and the tick carrying 1 resets the label, so the lock
                    // lasts about sixty seconds.
                    startAuthCodeTimer(60);
                    break;
                case MSG_GET_AUTH_CODE_FAIL:
                    enableIdentifyEv();
                    // removeCallbacksAndMessages(null) clears every pending message on this
                    // handler, not only timer ticks.
                    removeCallbacksAndMessages(null);
                    break;
                case MSG_AUTH_CODE_TIMER:
                    int time = (int) msg.obj;
                    mIdentifyCodeTv.setText(time + "S");
                    if (time > 1) {
                        startAuthCodeTimer(time - 1);
                    } else {
                        enableIdentifyEv();
                        removeCallbacksAndMessages(null);
                    }
                    break;
                case MSG_LOGIN_ING:
                    mLoginBtn.setEnabled(false);
                    mLoginBtn.setClickable(false);
                    mLoginBtn.setText("正在登录...");
                    break;
                case MSG_LOGIN_SUCCESS:
                    // Leaving the screen is handled by messageOnDeviceChange, not here.
                    DeviceManager.getInstance().refreshDeviceList(context);
                    break;
                case MSG_LOGIN_FAIL:
                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    mLoginBtn.setEnabled(true);
                    mLoginBtn.setClickable(true);
                    mLoginBtn.setText("登录");
                    break;
            }
        }
    };
}
