/*
 * Response model that adds one isAdmin string to the base fields; toString prints only isAdmin,
 * not the inherited respCode or message.
 */
package com.dalritra.library.model;

/**
 * admin管理员是否可以转让
 */
public class BindeDeviceModel extends BaseHttpModel{

    public String isAdmin;

    @Override
    public String toString() {
        return "BindeDeviceModel{" +
                "isAdmin='" + isAdmin + '\'' +
                '}';
    }
}
