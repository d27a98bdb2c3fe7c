package com.dalritra.library.model;

import java.util.List;

public class DeviceList {

    public List<DeviceModel> data;
}
