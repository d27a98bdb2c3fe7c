/*
 * Keeps the app connected to the UCS TCP service and reduces its status callbacks to a few
 * connection states. init stores the Context, runs connectUCS and registers one SDK status
 * listener. connectUCS reuses a live connection, connects with a saved token, or first fetches a
 * token over HTTP with the device MAC address. Both write connectState and post a
 * ConnectStateEvent on the default EventBus, while getConnectState returns the latest value.
 */
package com.dalritra.yzx_probot.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.dalritra.library.http.DataModel;
import com.dalritra.library.http.business.BaseDataCallback;
import com.dalritra.library.http.business.BusinessUtils;
import com.dalritra.library.model.GetTokenModel;
import com.dalritra.library.utils.DeviceUtil;
import com.dalritra.library.utils.Logger;
import com.dalritra.yzx_probot.APPConfig;
import com.dalritra.yzx_probot.event.ConnectStateEvent;
import com.dalritra.yzx_probot.fragment.view.MainView;
import com.yzxtcp.UCSManager;
import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.ILoginListener;

import org.greenrobot.eventbus.EventBus;

public class MainPresenter implements ILoginListener {
    private static final String TAG = "MainPresenter";

    /**
     * States exposed through getConnectState and ConnectStateEvent; the 100-series values mean no
     * network, failure or connecting, and only CONNECT_OK means usable.
     */
    public static final int CONNECT_ERROR_UNNETWORK = 100;
    public static final int CONNECT_ERROR_FAIL = 101;
    public static final int CONNECT_ERROR_CONNECTING = 102;
    public static final int CONNECT_OK = 200;


    /**
     * Starts as CONNECT_ERROR_FAIL, so a caller asking before any status arrives sees a failed
     * connection.
     */
    private int connectState = CONNECT_ERROR_FAIL;

    private Context context;

    public MainPresenter(MainView mainView) {
        this.mainView = mainView;
    }

    private MainView mainView;
    private boolean isInit;

    public int getConnectState() {
        return connectState;
    }

    /**
     * Runs once per presenter, because isInit is set at the end and later calls return at once.
     * The Context must be stored before connectUCS, which reads the token and MAC address through
     * it.
     */
    public void init(Context context) {
        if (isInit) {
            return;
        }

        Logger.i(TAG, "init...");

        this.context = context;

        connectUCS();

        //通过此函数设置状态监听
        UCSManager.setISdkStatusListener(ucsStatusInfo -> {
            // 300108 and 300605 give CONNECT_OK, 300109 fail, 300110 connecting and 300602 no
            // network. 300102, 300103 and any other code only log or do nothing, and leave the
            // state as it was.
            if (ucsStatusInfo.getReason() == 300102) {
                Logger.i(TAG, "收到服务器强制下线通知");
            } else if (ucsStatusInfo.getReason() == 300103) {
                Logger.i(TAG, "token超时,请重新登录");
            } else if (ucsStatusInfo.getReason() == 300108) {
                Logger.i(TAG, "TCPCONNECTOK errorcode = " + ucsStatusInfo.getReason());
                connectState = CONNECT_OK;
            } else if (ucsStatusInfo.getReason() == 300109) {
                Logger.i(TAG, "TCPCONNECTFAIL errorcode = " + ucsStatusInfo.getReason());
                connectState = CONNECT_ERROR_FAIL;
            } else if (ucsStatusInfo.getReason() == 300110) {
                Logger.i(TAG, "TCPCONNECTING errorcode = " + ucsStatusInfo.getReason());
                connectState = CONNECT_ERROR_CONNECTING;
            } else if (ucsStatusInfo.getReason() == 300602) {
                Logger.i(TAG, "NETUNCONNECT errorcode = " + ucsStatusInfo.getReason());
                connectState = CONNECT_ERROR_UNNETWORK;
            } else if (ucsStatusInfo.getReason() == 300605) {
                Logger.i(TAG, "NETCONNECTED errorcode = " + ucsStatusInfo.getReason());
                connectState = CONNECT_OK;
            }
            // Posted after every status callback, even one that changed nothing, so subscribers
            // may get the same state repeatedly.
            EventBus.getDefault().post(new ConnectStateEvent(connectState));
        });

        isInit = true;
    }

    /**
     * Login results arrive in onLogin because this presenter is passed to UCSManager.connect as
     * the listener.
     */
    public void connectUCS() {
        if (UCSManager.isConnect()) {
            Logger.i(TAG, "current is Connected...");
            connectState = CONNECT_OK;
            EventBus.getDefault().post(new ConnectStateEvent(connectState));
        } else {
            String token = APPConfig.getToken(context);
            if (TextUtils.isEmpty(token)) {
                //获取Token
                BusinessUtils.getTokenWithApp(context, new BaseDataCallback<GetTokenModel>() {
                    @Override
                    public void onCallback(boolean isSuccess, String errorCode, String errorMsg, DataModel<GetTokenModel> tokenModelDataModel) {
                        if (isSuccess) {
                            GetTokenModel tokenModel = tokenModelDataModel.receiveData;

                            // A successful reply without data stops here, without connecting or
                            // posting a state; a failed reply is ignored the same way.
                            if (tokenModel == null) {
                                return;
                            }

                            Logger.i(TAG, "getTokenWithDevice :" + tokenModel.data);

                            // Saved before connecting, so the next connectUCS call takes the
                            // direct path instead of requesting another token.
                            APPConfig.saveToken(context, tokenModel.data);

                            UCSManager.connect(tokenModel.data, MainPresenter.this);
                        }
                    }
                }, DeviceUtil.getMacAddress(context));
            } else {
                UCSManager.connect(token, MainPresenter.this);
            }
        }
    }

    public void dissConnect() {
        UCSManager.disconnect();
    }

    @Override
    public void onLogin(UcsReason reason) {
        // Only logs; connectState is driven by the status listener set in init.
        Logger.i(TAG, "onLogin :" + reason.getReason());
    }
}
