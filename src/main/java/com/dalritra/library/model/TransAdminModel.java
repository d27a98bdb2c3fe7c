/*
 * Response model that adds the newAdminUserid string to the base code and message.
 */
package com.dalritra.library.model;

/**
 * 实体，参数可按服务器返回改动
 */
public class TransAdminModel extends BaseHttpModel{

    public String newAdminUserid;
}
