/*
 * Single-method callback that receives a list of DeviceModel entries.
 */
package com.dalritra.library.listener;

import com.dalritra.library.model.DeviceModel;

import java.util.List;

public interface OnGetDeviceListener {

    void onGetDevice(List<DeviceModel> adapter);
}
