/*
 * Shows a QR code for a device's bind URL and, from the save button, renders the code's layout to
 * an image, saves it and shares it to WeChat friends. The device id arrives as the tag_device_id
 * extra. onCreate builds the URL with BusinessUtils.generateBindDeviceUrl and encodes it as a
 * square of QRCODE_SIZE dp. Sharing needs storage permission, so a click either shares at once or
 * leaves sharing to onRequestPermissionsResult.
 */
package com.dalritra.yzx_probot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritra.library.http.business.BusinessUtils;
import com.dalritra.library.utils.DeviceUtil;
import com.dalritra.library.utils.PermissionsUtil;
import com.dalritra.yzx_probot.utils.MediaSaverUtils;
import com.dalritra.yzx_probot.utils.ShareUtil;
import com.dalritra.yzx_probot.zxing.encode.CodeCreator;

import java.io.File;

public class InviteUserActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "InviteUserActivity";
    public static final String TAG_DEVICE_ID = "tag_device_id";
    /**
     * Edge length in dp, converted to pixels by DeviceUtil.dip2px for both width and height, so
     * the code is square.
     */
    private static final int QRCODE_SIZE = 170;
    private ImageView mBackIv;
    private Button mSaveBtn;
    private ImageView qrcodeIv;
    private TextView mDeviceIdTv;
    private View qrcodeLayout;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_user);
        this.deviceId = getIntent().getStringExtra(TAG_DEVICE_ID);
        initViews();
        // The encoded text is the bind URL for deviceId, and the launcher icon bitmap is passed to
        // the encoder as well. This runs once, after initViews has found qrcodeIv.
        Bitmap bitmap = CodeCreator.createQRCode(BusinessUtils.generateBindDeviceUrl(deviceId), DeviceUtil.dip2px(QRCODE_SIZE), DeviceUtil.dip2px(QRCODE_SIZE),
                BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        qrcodeIv.setImageBitmap(bitmap);
    }

    private void initViews() {
        mBackIv = findViewById(R.id.invite_user_back_iv);
        mSaveBtn = findViewById(R.id.qrcode_save_btn);
        qrcodeIv = findViewById(R.id.qrcode_iv);
        mDeviceIdTv = findViewById(R.id.device_id_tv);
        qrcodeLayout = findViewById(R.id.qrcode_layout);
        mBackIv.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        // Shows the same id that the QR code encodes, after a fixed label.
        mDeviceIdTv.setText("绑定号：" + deviceId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_user_back_iv:
                finish();
                break;
            case R.id.qrcode_save_btn:
                // true means a permission request was started; sharing then continues in onRequestPermissionsResult
                if (!PermissionsUtil.requestSDCardPermissionsIfNecessary(InviteUserActivity.this)) {
                    shareToWechat();
                }

                break;
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code of requestSDCardPermissionsIfNecessary. Permission is checked again
        // because grantResults is not inspected.
        if (requestCode == PermissionsUtil.EXTERNAL_PERMISSION_REQUEST_CODE && PermissionsUtil.checkSDCardPermissions(this)) {
            shareToWechat();
        }
    }

    private void shareToWechat() {
        // The image comes from qrcodeLayout rather than qrcodeIv, so everything that layout draws
        // goes into the shared picture. An empty or null saved path skips sharing.
        String savedPath = MediaSaverUtils.savePicture(this, convertViewToBitmap(qrcodeLayout));
        if (!TextUtils.isEmpty(savedPath)) {
            ShareUtil.shareWechatFriend(InviteUserActivity.this,
                    new File(savedPath));
        }
    }

    public Bitmap convertViewToBitmap(View v) {
        // Uses the view's current laid-out size. Bitmap.createBitmap throws
        // IllegalArgumentException for a zero width or height, so this must run after layout, as
        // it does when called from a click.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        v.draw(c);
        return bitmap;
    }

}
