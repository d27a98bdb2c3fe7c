/*
 * Serializable wrapper that holds a list of DeviceModel entries in data.
 */
package com.dalritra.library.model;

import java.io.Serializable;
import java.util.List;

public class DeviceList implements Serializable {

    public List<DeviceModel> data;
}
