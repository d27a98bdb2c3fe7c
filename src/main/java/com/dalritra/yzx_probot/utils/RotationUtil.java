/*
 * Turns the camera display angle from CameraUtil into the SDK's RotateType, mapping 0, 90, 180 and
 * 270 to their constants and any other value to DEFAULT.
 */
package com.dalritra.yzx_probot.utils;

import android.app.Activity;

import com.yzx.api.RotateType;

public class RotationUtil {

    /**
     * 镜头旋转角度
     */
    public static RotateType getRotateType(Activity activity, int cameraId){
        // For example, a front camera with orientation 270 at rotation 0 gives (270 + 0) % 360 =
        // 270, then (360 − 270) % 360 = 90, so RETATE_90.
        int result = CameraUtil.getCameraDisplayOrientation(activity, cameraId);
        RotateType rotatetype = RotateType.DEFAULT;
        switch (result) {
            case 0:
                rotatetype = RotateType.RETATE_0;
                break;
            case 90:
                rotatetype = RotateType.RETATE_90;
                break;
            case 180:
                rotatetype = RotateType.RETATE_180;
                break;
            case 270:
                rotatetype = RotateType.RETATE_270;
                break;
            default:
                break;
        }
        return rotatetype;
    }

}
