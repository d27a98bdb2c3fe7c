/*
 * Callback that delivers a fetched list of devices.
 */
package com.dalritra.yzx_probot.listener;

import com.dalritra.library.model.DeviceModel;

import java.util.List;

public interface OnGetDeviceListener {
    void onGetDevice(List<DeviceModel> deviceModelList);
}
