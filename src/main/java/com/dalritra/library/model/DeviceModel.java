/*
 * Serializable device record with user, role, mheadid, admin, bind-time and nickname strings, plus
 * an isAddIcon flag marking a placeholder entry.
 */
package com.dalritra.library.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 设备实体，需要保存的持久数据
 */
public class DeviceModel implements Serializable {
    public String userid;
    public String role;
    public String mheadid;
    public String isAdmin;
    public String bindTime;
    /**
     * 宝贝昵称
     */
    public String dNickName;

    /**
     * 是否是占位图标
     */
    public boolean isAddIcon;

    public String getNickName() {
        // Falls back to the fixed default nickname when dNickName is null or empty, so this getter
        // never returns null or an empty string.
        return TextUtils.isEmpty(dNickName) ? "宝宝" : dNickName;
    }

    @Override
    public String toString() {
        return "DeviceModel{" +
                "userid='" + userid + '\'' +
                ", role='" + role + '\'' +
                ", mheadid='" + mheadid + '\'' +
                ", isAdmin='" + isAdmin + '\'' +
                ", bindTime='" + bindTime + '\'' +
                ", dNickName='" + dNickName + '\'' +
                '}';
    }
}
