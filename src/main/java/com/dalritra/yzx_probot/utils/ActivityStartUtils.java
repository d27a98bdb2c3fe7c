/*
 * Builds explicit intents for the app's screens and starts them from the caller, attaching extras
 * under string keys. Several screens share keys: "tag_bind_device_url" goes to the device info,
 * check device info, select role and add role screens. "tag_device_id" goes to the baby card and
 * invite user screens, and "tag_call_id" to the call and monitor screens. Only the select-role
 * screen is started for a result, so only that caller gets an onActivityResult callback, with
 * request code 1000.
 */
package com.dalritra.yzx_probot.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalritra.library.model.DeviceModel;
import com.dalritra.yzx_probot.AddRoleActivity;
import com.dalritra.yzx_probot.BabyCardActivity;
import com.dalritra.yzx_probot.CheckDeviceInfoActivity;
import com.dalritra.yzx_probot.DeviceInfoActivity;
import com.dalritra.yzx_probot.InviteUserActivity;
import com.dalritra.yzx_probot.LoginActivity;
import com.dalritra.yzx_probot.MainActivity;
import com.dalritra.yzx_probot.MipcaActivityCapture;
import com.dalritra.yzx_probot.SelectRoleActivity;
import com.dalritra.yzx_probot.UserInfoActivity;
import com.dalritra.yzx_probot.VideoCallActivity;
import com.dalritra.yzx_probot.VideoMonitorActivity;

public class ActivityStartUtils {

    public static void startMainActivity(Context context){
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    public static void startLoginActivity(Context context){
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void startCaptureActivity(Activity context){
        Intent intent = new Intent(context, MipcaActivityCapture.class);
        context.startActivity(intent);
    }

    /**
     * bindOrUnbind travels as a boolean extra under "tag_bind_or_unbind", so the receiving screen
     * must read it with a boolean getter.
     */
    public static void startDeviceInfoActivity(Activity context, String deviceUrl, boolean bindOrUnbind){
        Intent intent = new Intent(context, DeviceInfoActivity.class);
        intent.putExtra("tag_bind_device_url", deviceUrl);
        intent.putExtra("tag_bind_or_unbind", bindOrUnbind);
        context.startActivity(intent);
    }

    /**
     * Passing the DeviceModel through putExtra compiles only if it is Serializable or Parcelable;
     * it travels beside the same url and boolean keys used by startDeviceInfoActivity.
     */
    public static void startCheckDeviceInfoActivity(Activity context, DeviceModel deviceModel, String deviceUrl, boolean bindOrUnbind){
        Intent intent = new Intent(context, CheckDeviceInfoActivity.class);
        intent.putExtra("tag_bind_device_url", deviceUrl);
        intent.putExtra("tag_bind_or_unbind", bindOrUnbind);
        intent.putExtra("tag_bind_device_model", deviceModel);
        context.startActivity(intent);
    }

    public static void startUserInfo(Activity context){
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Needs an Activity rather than a Context because startActivityForResult is defined on
     * Activity.
     */
    public static void startSelectRoleActivity(Activity context, String deviceUrl){
        Intent intent = new Intent(context, SelectRoleActivity.class);
        intent.putExtra("tag_bind_device_url", deviceUrl);
        // The result is delivered to this Activity's onActivityResult with requestCode 1000, which
        // the caller must match.
        context.startActivityForResult(intent, 1000);
    }

    public static void startAddRoleActivity(Activity context, String deviceUrl){
        Intent intent = new Intent(context, AddRoleActivity.class);
        intent.putExtra("tag_bind_device_url", deviceUrl);
        context.startActivity(intent);
    }

    public static void startBabyCardActivity(Activity context, String deviceId){
        Intent intent = new Intent(context, BabyCardActivity.class);
        intent.putExtra("tag_device_id", deviceId);
        context.startActivity(intent);
    }

    public static void startInviteUserActivity(Activity context, String deviceId){
        Intent intent = new Intent(context, InviteUserActivity.class);
        intent.putExtra("tag_device_id", deviceId);
        context.startActivity(intent);
    }

    /**
     * callType is sent as a boolean under "tag_call_type", and callId as a string under
     * "tag_call_id".
     */
    public static void startVideCallActivity(Activity context, boolean callType, String callId){
        Intent intent = new Intent(context, VideoCallActivity.class);
        intent.putExtra("tag_call_type", callType);
        intent.putExtra("tag_call_id", callId);
        // setFlags replaces any flags already on the intent, so NEW_TASK is the only one set, and
        // the call screen starts in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startVideMonitorActivity(Activity context, String deviceId){
        Intent intent = new Intent(context, VideoMonitorActivity.class);
        // The device id is stored under "tag_call_id", the same key startVideCallActivity uses for
        // its call id.
        intent.putExtra("tag_call_id", deviceId);
        context.startActivity(intent);
    }

}
