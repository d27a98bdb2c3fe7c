/*
 * Holds the process-wide list of devices bound to the logged-in user and which of them is current.
 * refreshDeviceList first applies the list cached on disk, then requests it over HTTP. Each source
 * goes through refresh, which replaces the list and reselects the current device, and a successful
 * network result is written back to the cache. A DeviceChangeEvent is posted when the request
 * returns, whether or not it succeeded.
 */
package com.dalritra.yzx_probot.service;

import android.content.Context;

import com.dalritra.library.ContextInject;
import com.dalritra.library.http.DataModel;
import com.dalritra.library.http.business.BaseDataCallback;
import com.dalritra.library.http.business.BusinessUtils;
import com.dalritra.library.model.DeviceList;
import com.dalritra.library.model.DeviceModel;
import com.dalritra.library.utils.AndroidFileUtil;
import com.dalritra.library.utils.FileUtil;
import com.dalritra.library.utils.Logger;
import com.dalritra.yzx_probot.APPConfig;
import com.dalritra.yzx_probot.event.DeviceChangeEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceManager {
    private static final String TAG = "DeviceManager";

    private List<DeviceModel> deviceList = new ArrayList<>();

    private DeviceModel currentDeviceMode;

    private String bindDevicesPath;

    /**
     * volatile lets the double-checked getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile DeviceManager instance;

    private DeviceManager() {
        // Cache file shared by readDeviceList and writeDeviceList.
        bindDevicesPath = AndroidFileUtil.getAndroidCacheDir("files") + "bindDevices";
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the field itself, so later refreshes change the list callers already hold.
     */
    public synchronized List<DeviceModel> getDeviceList() {
        return deviceList;
    }

    /**
     * A null list is ignored and the old contents kept; an empty list clears them and sets the
     * current device to null.
     */
    private synchronized void refresh(List<DeviceModel> list) {
        if (list != null) {
            deviceList.clear();
            deviceList.addAll(list);
            selectCurrentDevice();
        }
    }

    public DeviceModel getCurrentDeviceMode() {
        return currentDeviceMode;
    }

    public boolean hasDevice() {
        return !getDeviceList().isEmpty();
    }

    /**
     * Matches by userid and keeps the list's own object; null, or a device not in the list, leaves
     * the selection unchanged.
     */
    public synchronized void setCurrentDeviceMode(DeviceModel currentDeviceMode) {
        if (currentDeviceMode == null) {
            return;
        }

        for (DeviceModel deviceMode : deviceList) {
            if (deviceMode.userid.equals(currentDeviceMode.userid)) {
                this.currentDeviceMode = deviceMode;
                break;
            }
        }
    }

    /**
     * Called only from refresh, under its lock. Keeps the current device if its userid is still
     * listed, swapping in the new object; otherwise the last entry wins, so with current B and new
     * list [A, C], C becomes current.
     */
    private void selectCurrentDevice() {
        if (deviceList.isEmpty()) {
            currentDeviceMode = null;
        } else {
            if (currentDeviceMode != null) {
                boolean isSelect = false;
                for (DeviceModel deviceMode : getDeviceList()) {
                    if (deviceMode.userid.equals(currentDeviceMode.userid)) {
                        currentDeviceMode = deviceMode;
                        isSelect = true;
                        break;
                    }
                }

                if (!isSelect) {
                    currentDeviceMode = getDeviceList().get(getDeviceList().size() - 1);
                }
            } else {
                currentDeviceMode = getDeviceList().get(getDeviceList().size() - 1);
            }
        }
    }

    public void refreshDeviceList(Context context) {
        // The cached list is applied before the request starts, so callers see devices before the
        // network reply arrives.
        readDeviceList();

        String userId = APPConfig.getUserId(ContextInject.app);

        BusinessUtils.getBindedDevices(context, userId, userId, new BaseDataCallback<DeviceList>() {
            @Override
            public void onCallback(boolean isSuccess, String errorCode, String errorMsg, DataModel<DeviceList> rbtModelDataModel) {
                if (isSuccess && rbtModelDataModel.receiveData != null) {
                    Logger.i(TAG, "refreshDeviceList :" + rbtModelDataModel.receiveData.data);
                    refresh(rbtModelDataModel.receiveData.data);
                    writeDeviceList(rbtModelDataModel.receiveData);
                }
                // Also posted on failure, when the list still holds the cached contents, so
                // listeners are told the request has finished.
                EventBus.getDefault().post(new DeviceChangeEvent());
            }
        });
    }

    private void readDeviceList() {
        Object obj = FileUtil.readObject(bindDevicesPath);
        if (obj != null && obj instanceof DeviceList) {
            refresh(((DeviceList) obj).data);
        }
    }

    private boolean writeDeviceList(DeviceList rbtList) {
        if (rbtList != null) {
            return FileUtil.writeObject(bindDevicesPath, rbtList);
        }

        return false;
    }

    /**
     * 获取设备总数
     */
    public int getDeviceSize() {
        return deviceList.size();
    }

    /**
     * 返回设备在列表中的位置（从1开始），列表中不存在该设备时返回设备总数加1
     */
    public int getDeviceIndex(String userId) {
        int i;
        for (i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).userid.equals(userId)) {
                return i + 1;
            }
        }

        // With [A, B], "B" gives 2 and "C" gives 3.
        return deviceList.size() + 1;
    }
}
