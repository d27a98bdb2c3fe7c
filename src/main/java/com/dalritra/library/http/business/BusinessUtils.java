/*
 * Wraps each backend call as a static method. It names a router path, sets the class the reply is
 * unpacked into and adds the call's params. It then turns the DataPipeline builder into a POST
 * model with asPost and hands that model and the caller's callback to HttpManager.httpsPost.
 * Results come back later through the callback, whose success flag rests on BaseDataCallback's
 * status check. Only generateBindDeviceUrl differs: it returns a URL string and sends nothing.
 */
package com.dalritra.library.http.business;

import android.content.Context;

import com.dalritra.library.http.HttpManager;
import com.dalritra.library.model.BaseHttpModel;
import com.dalritra.library.model.BindeDeviceModel;
import com.dalritra.library.model.DeviceList;
import com.dalritra.library.model.GetTokenModel;
import com.dalritra.library.model.LoginModel;
import com.dalritra.library.model.TransAdminModel;
import com.dalritra.library.model.UserArray;

public class BusinessUtils {
    /**
     * The id is appended without URL encoding, so id 42 gives the service base followed by
     * /bindDevice?duserid=42, and a null id gives duserid=null.
     */
    public static String generateBindDeviceUrl(String duserId) {
        StringBuffer sb = new StringBuffer();
        sb.append(DataPipeline.serviceUrl())
                .append("/bindDevice")
                .append("?duserid=" + duserId);
        return sb.toString();
    }

    public static void getTokenWithApp(Context context, BaseDataCallback<GetTokenModel> callback, String userId) {
        // Params go into the builder's TreeMap, so they are held in key order (isDevice before
        // userid) whatever order they are put in; isDevice is the literal string 0.
        DataPipeline.Builder<GetTokenModel> builder = new DataPipeline.Builder<GetTokenModel>("/getToken")
                .unPack(GetTokenModel.class)
                .putParam("isDevice", "0")
                .putParam("userid", userId);

        HttpManager.getInstance(context).httpsPost(builder.asPost(), callback);
    }

    public static void getAuthCode(Context context, String mphone, BaseDataCallback<BaseHttpModel> callback) {
        DataPipeline.Builder<BaseHttpModel> builder = new DataPipeline.Builder<BaseHttpModel>("/getAuthCode")
                .unPack(BaseHttpModel.class)
                .putParam("mobile", mphone);
        HttpManager.getInstance(context).httpsPost(builder.asPost(), callback);
    }


    public static void loginWithApp(Context context, String mobile, String authCode, BaseDataCallback<LoginModel> callback) {
        DataPipeline.Builder<LoginModel> builder = new DataPipeline.Builder<LoginModel>("/login")
                .unPack(LoginModel.class)
                .putParam("mobile", mobile)
                .putParam("authCode", authCode);
        HttpManager.getInstance(context).httpsPost(builder.asPost(), callback);
    }


    /**
     * Here the callback is the last argument, while getTokenWithApp and getUserArrayWithDevice
     * take it second, so argument order must be checked per method.
     */
    public static void getBindedDevices(Context context, String muserId, String fromUserId, BaseDataCallback<DeviceList> callback) {
        DataPipeline.Builder<DeviceList> builder = new DataPipeline.Builder<DeviceList>("/getDeviceList")
                .unPack(DeviceList.class)
                .putParam("muserid", muserId)
                .putParam("fromUserid", fromUserId);
        HttpManager.getInstance(context).httpsPost(builder.asPost(), callback);
    }


    /**
     * 该设备的用户列表
     */
    public static void getUserArrayWithDevice(Context context, BaseDataCallback<UserArray> callback, String duserId, String fromUserId) {

        DataPipeline.Builder<UserArray> builder = new DataPipeline.Builder<UserArray>("/getUserList")
                .unPack(UserArray.class)
                .putParam("duserid", duserId)
                .putParam("fromUserid", fromUserId);
        HttpManager.getInstance(context).httpsPost(builder.asPost(), callback);
    }


    /**
     * Values are put in unchecked, so a null role, nickname or head id stays in the param map
     * rather than being dropped.
     */
    public static void bindDevice(Context context, String muserId, String duserId, String role, String mheadId, String dNickName, BaseDataCallback<BindeDeviceModel> callback) {
        DataPipeline.Builder<BindeDeviceModel> builder = new DataPipeline.Builder<BindeDeviceModel>("/bindDevice")
                .unPack(BindeDeviceModel.class)
                .putParam("duserid", duserId)
                .putParam("muserid", muserId)
                .putParam("role", role)
                .putParam("dNickName", dNickName)
                .putParam("mheadid", mheadId);
        HttpManager.getInstance(context).httpsPost(builder.asPost(), callback);
    }

    /**
     * Replies unpack into the plain BaseHttpModel, the same class getAuthCode uses.
     */
    public static void unbindDevice(Context context, String muserId, String duserId, BaseDataCallback<BaseHttpModel> callback) {
        DataPipeline.Builder<BaseHttpModel> builder = new DataPipeline.Builder<BaseHttpModel>("/unbindDevice")
                .unPack(BaseHttpModel.class)
                .putParam("duserid", duserId)
                .putParam("muserid", muserId);

        HttpManager.getInstance(context).httpsPost(builder.asPost(), callback);
    }


    /**
     * All three ids go into one request; nothing here checks that the old and new admin ids
     * differ.
     */
    public static void transAdminToUser(Context context, String oldAdminUserid, String newAdminUserid, String duserId, BaseDataCallback<TransAdminModel> callback) {
        DataPipeline.Builder<TransAdminModel> builder = new DataPipeline.Builder<TransAdminModel>("/transferAdmin")
                .unPack(TransAdminModel.class)
                .putParam("duserid", duserId)
                .putParam("oldAdminUserid", oldAdminUserid)
                .putParam("newAdminUserid", newAdminUserid);
        HttpManager.getInstance(context).httpsPost(builder.asPost(), callback);
    }

}
