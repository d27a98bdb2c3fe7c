/*
 * Response model carrying one string payload in data, beside the inherited code and message.
 */
package com.dalritra.library.model;

public class LoginModel extends BaseHttpModel{

    public String data;
}
