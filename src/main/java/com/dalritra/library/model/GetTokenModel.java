/*
 * Response model whose payload is a single string in data, beside the inherited code and message.
 */
package com.dalritra.library.model;

/**
 * 实体，参数可按服务器返回改动
 */
public class GetTokenModel extends BaseHttpModel{

    public String data;
}
