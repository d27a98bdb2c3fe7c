/*
 * Shows the users bound to one device, whose id comes from the TAG_DEVICE_ID extra, and lets the
 * current user remove a user or hand the admin role to another. requestUserArrayWithDeviceId loads
 * the list into userInfos, the same list given to UserWithDeviceAdapter, and mAdminUserId tracks
 * who is admin. The adapter reports actions back through OnUserInfoRequestListener. onDeleteUser
 * opens a confirm dialog and unbinds, while onTransAdmin reveals the confirm button, whose click
 * sends the transfer. Results from the network callbacks are applied to the views through
 * runOnUiThread.
 */
package com.dalritra.yzx_probot;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritra.library.http.DataModel;
import com.dalritra.library.http.business.BaseDataCallback;
import com.dalritra.library.http.business.BusinessUtils;
import com.dalritra.library.model.BaseHttpModel;
import com.dalritra.library.model.TransAdminModel;
import com.dalritra.library.model.UserArray;
import com.dalritra.library.model.UserInfo;
import com.dalritra.library.utils.Logger;
import com.dalritra.yzx_probot.adapter.UserWithDeviceAdapter;
import com.dalritra.yzx_probot.service.ConnectionService;
import com.dalritra.yzx_probot.service.DeviceManager;
import com.dalritra.yzx_probot.widget.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class BabyCardActivity extends AppCompatActivity implements View.OnClickListener, UserWithDeviceAdapter.OnUserInfoRequestListener {
    private static final String TAG = "BabyCardActivity";
    private ImageView mBackIv;
    private ListView mUserList;
    private TextView mTransAdminOkTv;

    private UserWithDeviceAdapter mAdapter;

    public static final String TAG_DEVICE_ID = "tag_device_id";
    private String mDeviceId;
    private String mUserId;

    private List<UserInfo> userInfos = new ArrayList<>();
    private String mAdminUserId;//当前绑定的设备的管理员用户id
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_card);
        context = BabyCardActivity.this;
        mDeviceId = getIntent().getStringExtra(TAG_DEVICE_ID);
        mUserId = APPConfig.getUserId(BabyCardActivity.this);
        initViews();

        requestUserArrayWithDeviceId();
    }

    /**
     * Fetches the device's users for the signed-in user. It runs once from onCreate and again
     * after every delete attempt.
     */
    private void requestUserArrayWithDeviceId() {
        BusinessUtils.getUserArrayWithDevice(context, new BaseDataCallback<UserArray>() {
            @Override
            public void onCallback(boolean success, String code, String msg, DataModel<UserArray> data) {
                // A success with no payload or no user list goes to the failure branch.
                if (success && data.receiveData != null && data.receiveData.data != null) {
                    handleRequestUserList(data.receiveData.data);
                } else {
                    handleRequestUserListFail();
                }
            }
        }, mDeviceId, mUserId);
    }

    /**
     * Takes the first entry whose isAdmin is the string "1" as the admin. If no entry matches,
     * mAdminUserId keeps its previous value and the adapter's admin id is not touched.
     */
    private void handleRequestUserList(List<UserInfo> data) {
        for (UserInfo userInfo : data) {
            if ("1".equals(userInfo.isAdmin)) {
                mAdminUserId = userInfo.userid;
                mAdapter.setAdminUserId(mAdminUserId);
				break;
            }
        }

        // The network callback may be off the main thread, so the list and adapter updates run on
        // the UI thread.
        runOnUiThread(() -> {
            // Refills the list instance handed to the adapter, rather than replacing it, and
            // leaves edit mode before notifying the adapter.
            userInfos.clear();
            userInfos.addAll(data);
            mAdapter.exitEditMode();
            mAdapter.notifyDataSetChanged();
        });
    }

    private void handleRequestUserListFail() {
        runOnUiThread(() -> {
            Toast.makeText(BabyCardActivity.this, "获取用户列表失败", Toast.LENGTH_SHORT).show();
        });
    }

    private void initViews() {
        mBackIv = findViewById(R.id.baby_card_back_iv);
        mUserList = findViewById(R.id.baby_card_user_list);
        mTransAdminOkTv = findViewById(R.id.baby_card_transadmin_ok);


        // The adapter receives the userInfos instance, which handleRequestUserList later refills
        // in place. This activity also acts as its listener for delete and transfer requests.
        mAdapter = new UserWithDeviceAdapter(
                BabyCardActivity.this,
                userInfos,
                this);

        mUserList.setAdapter(mAdapter);

        mBackIv.setOnClickListener(this);
        mTransAdminOkTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.baby_card_back_iv: {
                finish();
            }
            break;

            case R.id.baby_card_transadmin_ok: {

                // getCurrentUserInfo can return null. In that case no request is sent, and the
                // screen only leaves edit mode while the confirm button stays visible.
                UserInfo currentInfo = mAdapter.getCurrentUserInfo();
                if (currentInfo != null) {
                    BusinessUtils.transAdminToUser(context, mAdminUserId, currentInfo.userid, mDeviceId, new BaseDataCallback<TransAdminModel>() {
                        @Override
                        public void onCallback(boolean success, String code, String msg, DataModel<TransAdminModel> data) {
                            // On failure or an empty payload, mAdminUserId keeps the old admin,
                            // yet below the button is still hidden and edit mode still closed.
                            if (success && data.receiveData != null) {
                                mAdminUserId = data.receiveData.newAdminUserid;
                            }
                            Logger.i(TAG, "transAdminToUser :"+mAdminUserId);
                            runOnUiThread(() -> {
                                mTransAdminOkTv.setVisibility(View.GONE);
                                mAdapter.exitEditMode();
                                mAdapter.setAdminUserId(mAdminUserId);
                                mAdapter.notifyDataSetChanged();
                            });

                            // Runs on the callback's thread after every transfer attempt, whether
                            // or not it succeeded, and asks DeviceManager to reload its device
                            // list.
                            DeviceManager.getInstance().refreshDeviceList(BabyCardActivity.this.context);
                        }
                    });
                } else {
                    mAdapter.exitEditMode();
                    mAdapter.notifyDataSetChanged();
                }

            }
            break;
        }
    }

    @Override
    public void onDeleteUser(UserInfo userInfo) {
        // The dialog is titled with the user's role and offers confirm and cancel, and only
        // confirm sends the unbind request.
        CommonDialog dialog = new CommonDialog(BabyCardActivity.this);
        dialog.setTitle(userInfo.role);
        dialog.setMessage("确定删除该用户吗").setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();

                BusinessUtils.unbindDevice(context, userInfo.userid, mDeviceId, new BaseDataCallback<BaseHttpModel>() {
                    @Override
                    public void onCallback(boolean success, String code, String msg, DataModel<BaseHttpModel> data) {
                        // Both notices carry the removed user's id as "Removepush=" plus that id,
                        // and the first one is sent to the device.
                        if (success) {
                            ConnectionService.sendTransData("Removepush=" + userInfo.userid, mDeviceId);
                            //同时通知被删除的用户
                            ConnectionService.sendTransData("Removepush=" + userInfo.userid, userInfo.userid);

                            runOnUiThread(() -> {
                                Toast.makeText(BabyCardActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            });
                        }

                        // The list is reloaded whether or not the unbind succeeded, and a failure
                        // shows no message of its own.
                        requestUserArrayWithDeviceId();
                    }
                });

            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Only reveals the confirm button, and the transfer request waits for that button's click.
     */
    @Override
    public void onTransAdmin() {
        //显示完成按钮
        mTransAdminOkTv.setVisibility(View.VISIBLE);
    }


}
