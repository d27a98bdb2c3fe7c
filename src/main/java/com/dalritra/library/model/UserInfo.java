/*
 * Serializable record of userid, role, mheadid, isAdmin and bindTime strings, the fields
 * DeviceModel has apart from nickname.
 */
package com.dalritra.library.model;

import java.io.Serializable;

/**
 *  实体，参数可按服务器返回改动
 */
public class UserInfo implements Serializable {

    public String userid;
    public String role;
    public String mheadid;
    public String isAdmin;
    public String bindTime;
}
