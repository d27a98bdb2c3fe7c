/*
 * Home screen for the signed-in user. It shows the current device's nickname and role icon, a
 * connection status label, and buttons that open activities for that device. Device data comes
 * from the DeviceManager singleton: onDeviceListChange copies its list and current device into
 * fields, and runs again whenever a DeviceChangeEvent arrives. MainPresenter supplies the
 * connection state and connection calls, and is initialised in onResume or once the permission
 * request returns granted. Picking a device in the popup writes the choice back to DeviceManager
 * and posts a UserUpdateEvent.
 */
package com.dalritra.yzx_probot.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.dalritra.library.http.business.BusinessUtils;
import com.dalritra.library.model.DeviceModel;
import com.dalritra.library.utils.Logger;
import com.dalritra.library.utils.PermissionsUtil;
import com.dalritra.library.utils.ProcessUtil;
import com.dalritra.yzx_probot.APPConfig;
import com.dalritra.yzx_probot.R;
import com.dalritra.yzx_probot.adapter.DeviceAdapter;
import com.dalritra.yzx_probot.event.ConnectStateEvent;
import com.dalritra.yzx_probot.event.DeviceChangeEvent;
import com.dalritra.yzx_probot.event.ExitLoginEvent;
import com.dalritra.yzx_probot.event.UserUpdateEvent;
import com.dalritra.yzx_probot.fragment.view.MainView;
import com.dalritra.yzx_probot.presenter.MainPresenter;
import com.dalritra.yzx_probot.service.DeviceManager;
import com.dalritra.yzx_probot.utils.ActivityStartUtils;
import com.dalritra.yzx_probot.utils.CommonUtil;
import com.dalritra.yzx_probot.utils.RoleResUtil;
import com.dalritra.yzx_probot.widget.IStartMore;
import com.dalritra.yzx_probot.widget.StartMorePopWindow;
import com.dalritra.yzx_probot.widget.XGallery;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends Fragment implements View.OnClickListener, MainView, XGallery.OnGalleryPageSelectListener, DeviceAdapter.OnAddDeviceListener {

    public static final String TAG = "MainFragment";
    /**
     * Tapping it opens the device-info screen for the selected device.
     */
    CircularImageView device_head_icon;
    private View mRootView;

    private ImageView mainMenuLeft;
    private ImageView mainMenuSetting;

    private ImageView mMainFunctionSenndInvateIv;//邀请家人
    private TextView mMainFunctionVideoCallIv;//可视对讲
    private TextView mMainFunctionVideoMonitorIv;//视频监控
    private TextView main_function_message;
    private ImageView mMainFunctionBabyCardIv;//宝宝信息

    private XGallery mDeviceXGallery;
    /**
     * Connection status label; it is clickable only in the failed-connection state.
     */
    private TextView mMainMenuConnectStateTv;
    private TextView mCurrentDeviceNameTv;


    private MainPresenter mainPresenter;
    /**
     * Snapshot of DeviceManager's list taken in onDeviceListChange; the popup callback indexes
     * into it by position.
     */
    private List<DeviceModel> deviceModels;
    /**
     * Selected device, or null when none is selected; the buttons that act on a device check it
     * first and show the empty-device dialog or a toast when it is null.
     */
    private DeviceModel currentDeviceMode;

    /**
     * Kept after showStartMore so a DeviceChangeEvent can refresh its list; null until the popup
     * is first shown.
     */
    private StartMorePopWindow startMorePopWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        // The presenter is created here, before onCreateView, because initViews reads its
        // connection state.
        mainPresenter = new MainPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // init runs only when requestUCSPermissionsIfNecessary returns false; otherwise
        // onRequestPermissionsResult runs it once the permissions are granted.
        if (!PermissionsUtil.requestUCSPermissionsIfNecessary(this))
            mainPresenter.init(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_main, null);
        initViews();
        // Fills the name and icon right after the views are bound, since onDeviceListChange writes
        // to device_head_icon and mCurrentDeviceNameTv.
        onDeviceListChange();
        return mRootView;
    }

    private void initViews() {

        mainMenuLeft = mRootView.findViewById(R.id.main_menu_leftuser_iv);
        mainMenuSetting = mRootView.findViewById(R.id.main_menu_setting_iv);

        mDeviceXGallery = mRootView.findViewById(R.id.main_menu_xgallery);
        mCurrentDeviceNameTv  = mRootView.findViewById(R.id.main_menu_device_role);
        device_head_icon  = mRootView.findViewById(R.id.device_head_icon);
        device_head_icon.setOnClickListener(this);
        mCurrentDeviceNameTv.setOnClickListener(this);

        mMainFunctionVideoCallIv = mRootView.findViewById(R.id.main_fuction_video_call_iv);
        mMainFunctionVideoMonitorIv = mRootView.findViewById(R.id.main_fuction_video_monitor_iv);
        main_function_message =   mRootView.findViewById(R.id.main_function_message);
        mMainFunctionBabyCardIv = mRootView.findViewById(R.id.main_fuction_baby_card_iv);
        mMainFunctionSenndInvateIv = mRootView.findViewById(R.id.main_fuction_send_invate);
        mMainMenuConnectStateTv = mRootView.findViewById(R.id.main_menu_connect_state_tv);

        ImageView addDeviceView = mRootView.findViewById(R.id.img_add_device);
        addDeviceView.setOnClickListener(this);
        ImageView addShareView = mRootView.findViewById(R.id.main_menu_share);
        addShareView.setOnClickListener(this);

        // The label starts from the presenter's current state; later changes arrive through
        // ConnectStateEvent.
        updateConnectStateView(mainPresenter.getConnectState());


        // On first creation currentDeviceMode is still null here, because onDeviceListChange runs
        // after initViews; this branch only acts when the view is recreated with the field already
        // set.
        if(this.currentDeviceMode != null){
            if(!TextUtils.isEmpty(this.currentDeviceMode.mheadid))
            device_head_icon.setImageResource(RoleResUtil.getRoleIcon(this.currentDeviceMode.mheadid));
        }

        createAdapter();

        mainMenuLeft.setOnClickListener(this);
        mainMenuSetting.setOnClickListener(this);
        mMainFunctionVideoCallIv.setOnClickListener(this);
        mMainFunctionVideoMonitorIv.setOnClickListener(this);
        main_function_message .setOnClickListener(this);
        mMainFunctionBabyCardIv.setOnClickListener(this);
        mMainFunctionSenndInvateIv.setOnClickListener(this);
    }

    private  void createAdapter(){
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //权限请求返回后，已获得权限则初始化
        if(requestCode == PermissionsUtil.UCS_PERMISSION_REQUEST_CODE){
            // Initialises only if the permissions are granted now; on a denial the presenter stays
            // uninitialised until a later onResume.
            if(mainPresenter != null && PermissionsUtil.checkUCSPermissions(getContext())){
                mainPresenter.init(getContext());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All taps are dropped while ProcessUtil reports a process running.
        if (ProcessUtil.isProcessing()) return;

        switch (v.getId()) {
            case R.id.main_menu_leftuser_iv://跳转到个人信息界面
                if (getActivity() != null) ActivityStartUtils.startUserInfo(getActivity());
                break;
            case R.id.img_add_device:
                onAddDevice();
                break;
            case R.id.main_menu_share://邀请家人
                // Device-dependent actions share this guard. With no device at all the
                // empty-device dialog appears, with devices but none selected a toast says so, and
                // in both cases the click ends here.
                if (currentDeviceMode == null) {
                    if(!DeviceManager.getInstance().hasDevice()){
                        CommonUtil.showDeviceEmptyDialog(getActivity());
                    }else {
                        Toast.makeText(getContext(), "当前未选定设备", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                ActivityStartUtils.startInviteUserActivity(getActivity(), currentDeviceMode.userid);
                break;
            case R.id.main_fuction_baby_card_iv://宝宝信息
                if (currentDeviceMode == null) {
                    if(!DeviceManager.getInstance().hasDevice()){
                        CommonUtil.showDeviceEmptyDialog(getActivity());
                    }else {
                        Toast.makeText(getContext(), "当前未选定设备", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                ActivityStartUtils.startBabyCardActivity(getActivity(),currentDeviceMode.userid);
                break;
            case R.id.main_menu_setting_iv://打开设置
                if (currentDeviceMode == null) {
                    if(!DeviceManager.getInstance().hasDevice()){
                        CommonUtil.showDeviceEmptyDialog(getActivity());
                    }else {
                        Toast.makeText(getContext(), "当前未选定设备", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                break;
            case R.id.main_fuction_video_call_iv:
                if (currentDeviceMode == null) {
                    if(!DeviceManager.getInstance().hasDevice()){
                        CommonUtil.showDeviceEmptyDialog(getActivity());
                    }else {
                        Toast.makeText(getContext(), "当前未选定设备", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                ActivityStartUtils.startVideCallActivity(getActivity(), false, currentDeviceMode.userid);
                break;
            case R.id.main_function_message://消息

                if (currentDeviceMode == null) {
                    if(!DeviceManager.getInstance().hasDevice()){
                        CommonUtil.showDeviceEmptyDialog(getActivity());
                    }else {
                        Toast.makeText(getContext(), "当前未选定设备", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                break;
            case R.id.main_fuction_video_monitor_iv://视频监控
                if (currentDeviceMode == null) {
                    if(!DeviceManager.getInstance().hasDevice()){
                        CommonUtil.showDeviceEmptyDialog(getActivity());
                    }else {
                        Toast.makeText(getContext(), "当前未选定设备", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // 需判断是否有权限
                if(!PermissionsUtil.requestVideoCallPermissionsIfNecessary((AppCompatActivity) getActivity()))
                ActivityStartUtils.startVideMonitorActivity(getActivity(), currentDeviceMode.userid);
                break;
            case R.id.main_menu_connect_state_tv://再次连接UCS
                // Reached only when updateConnectStateView set this fragment as the label's
                // listener, which happens only for CONNECT_ERROR_FAIL.
                mainPresenter.connectUCS();
                break;

            case R.id.main_menu_device_role:
                showStartMore(v);
                break;

            case R.id.device_head_icon:
                if (currentDeviceMode == null) {
                    if(!DeviceManager.getInstance().hasDevice()){
                        CommonUtil.showDeviceEmptyDialog(getActivity());
                    }else {
                        Toast.makeText(getContext(), "当前未选定设备", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // The URL is the bind-device URL for the device's userid with the nickname
                // URI-encoded and appended as dNickName; for example, a space in the nickname
                // becomes %20.
                ActivityStartUtils.startCheckDeviceInfoActivity(getActivity(), currentDeviceMode, BusinessUtils.generateBindDeviceUrl(currentDeviceMode.userid)+"&dNickName="+Uri.encode(currentDeviceMode.getNickName()), false);

                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageOnDeviceChange(DeviceChangeEvent deviceChangeEvent) {
        // Re-reads the list and selection, then pushes the fresh list to the popup if one has been
        // shown, so its entries line up with deviceModels again.
        onDeviceListChange();
        createAdapter();
        //刷新切换设备列表
        if(startMorePopWindow != null)
            startMorePopWindow.notifyListChange(DeviceManager.getInstance().getDeviceList());
    }

    @Subscribe
    public void messageExitLogin(ExitLoginEvent exitLoginEvent) {
        // No threadMode is given, so this runs on the posting thread; it has the presenter
        // disconnect and overwrites the stored token through APPConfig.
        Logger.i(TAG, "messageExitLogin...");
        mainPresenter.dissConnect();
        APPConfig.saveToken(getContext(), "");
    }

    /**
     * 连接状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageConnectState(ConnectStateEvent connectStateEvent) {
        Logger.i(TAG, "messageConnectState :" + connectStateEvent.connectState);
        updateConnectStateView(connectStateEvent.connectState);
    }


    /**
     * Shared by onCreateView and the device-change handler; the views must already be bound,
     * because it writes to device_head_icon and mCurrentDeviceNameTv.
     */
    public void onDeviceListChange() {
        this.deviceModels = DeviceManager.getInstance().getDeviceList();
        this.currentDeviceMode = DeviceManager.getInstance().getCurrentDeviceMode();
        setCurrentDeviceName();

        // With no selected device the default head drawable is shown; with one whose mheadid is
        // empty, the icon already set by setCurrentDeviceName stays.
        if(this.currentDeviceMode != null){
            if(!TextUtils.isEmpty(this.currentDeviceMode.mheadid))
                device_head_icon.setImageResource(RoleResUtil.getRoleIcon(this.currentDeviceMode.mheadid));
        }else {
            device_head_icon.setImageResource(R.drawable.device_head_icon);
        }
    }

    /**
     * Sets the nickname and role icon, or the no-device placeholder text when nothing is selected;
     * in that case the icon is left as it is.
     */
    private void setCurrentDeviceName() {

        if (currentDeviceMode != null) {
            mCurrentDeviceNameTv.setText(currentDeviceMode.getNickName());
            device_head_icon.setImageResource(RoleResUtil.getRoleIcon(this.currentDeviceMode.mheadid));
        }
        else
            mCurrentDeviceNameTv.setText("暂无设备");
    }

    @Override
    public void onGalleryPageSelected(int position) {
        Logger.i(TAG, "onGalleryPageSelected :"+position);
    }

    @Override
    public void onAddDevice() {
        ActivityStartUtils.startCaptureActivity(getActivity());
    }

    /**
     * Called from initViews and from the ConnectStateEvent handler, both on the main thread.
     */
    @Override
    public void updateConnectStateView(int conectState) {
        Logger.i(TAG, "updateConnectStateView :" + conectState);
        mMainMenuConnectStateTv.setVisibility(View.VISIBLE);

        // No network and connecting show a message with the click handler removed. Only a failed
        // connection makes the label tappable, which reconnects through connectUCS in onClick.
        // CONNECT_OK hides the label; any other value leaves it visible with its previous text.
        if (conectState == MainPresenter.CONNECT_ERROR_UNNETWORK) {
            mMainMenuConnectStateTv.setText("网络未连接，请连接");
            mMainMenuConnectStateTv.setOnClickListener(null);

        } else if (conectState == MainPresenter.CONNECT_ERROR_FAIL) {
            mMainMenuConnectStateTv.setText("服务不可用，请点击连接");
            mMainMenuConnectStateTv.setOnClickListener(this);
        } else if (conectState == MainPresenter.CONNECT_ERROR_CONNECTING) {

            mMainMenuConnectStateTv.setText("正在连接，请稍侯...");
            mMainMenuConnectStateTv.setOnClickListener(null);
        } else if (conectState == MainPresenter.CONNECT_OK) {
            mMainMenuConnectStateTv.setVisibility(View.GONE);
        }
    }

    /**
     * A new popup is built on each tap from the manager's current list; the reference is kept so
     * messageOnDeviceChange can refresh it.
     */
    private void showStartMore(View view) {
        startMorePopWindow = new StartMorePopWindow(getActivity(), DeviceManager.getInstance().getDeviceList());
        startMorePopWindow.showPopupWindow(view);

        startMorePopWindow.setiStartMore(new IStartMore() {
            @Override
            public void checkedIndex(int position) {
                // position indexes deviceModels from the last onDeviceListChange, while the popup
                // was given a fresh list. Both must therefore match in order and length. The
                // choice is handed to DeviceManager, so refreshes keep it, and broadcast as a
                // UserUpdateEvent.
                currentDeviceMode = deviceModels.get(position);
                DeviceManager.getInstance().setCurrentDeviceMode(currentDeviceMode);
                EventBus.getDefault().post(new UserUpdateEvent(currentDeviceMode));
                // Updates the label and icon from the new selection before the popup closes.
                setCurrentDeviceName();
                startMorePopWindow.dismiss();
            }
        });
    }
}
