/*
 * Carries a DeviceModel reference, stored as given, to user-update subscribers.
 */
package com.dalritra.yzx_probot.event;

import com.dalritra.library.model.DeviceModel;

public class UserUpdateEvent {
    public DeviceModel currentDeviceModel;

    public UserUpdateEvent(DeviceModel currentDeviceModel) {
        this.currentDeviceModel = currentDeviceModel;
    }
}
