/*
 * Shows a two-button dialog saying no device is bound. Confirming opens the capture screen and
 * then closes the dialog; cancelling only closes it.
 */
package com.dalritra.yzx_probot.utils;

import android.app.Activity;

import com.dalritra.yzx_probot.widget.CommonDialog;

public class CommonUtil {
    public static void showDeviceEmptyDialog(final Activity activity) {
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle("提示");
        dialog.setMessage("当前未绑定设备，请先绑定设备").setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                ActivityStartUtils.startCaptureActivity(activity);
                dialog.dismiss();
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
