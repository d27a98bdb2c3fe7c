/*
 * Response model whose data field holds a list of UserInfo entries.
 */
package com.dalritra.library.model;

import java.util.List;

/**
 * 服务器返回的实体  ，按服务器返回修改参数和名称
 */
public class UserArray extends BaseHttpModel {

    public List<UserInfo> data;


}
