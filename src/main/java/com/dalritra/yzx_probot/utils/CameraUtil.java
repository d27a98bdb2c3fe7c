package com.dalritra.yzx_probot.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;

/**
 * Works with the legacy android.hardware.Camera API.
 */
public class CameraUtil {

    /**
     * 根据屏幕旋转计算相机画面的显示角度
     */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        // A rotation outside the four cases leaves degrees at 0.
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        // A front camera adds the screen rotation and then undoes its mirror; a back camera
        // subtracts it. Adding 360 keeps the back result non-negative. For example, orientation 90
        // with rotation 270 gives (90 - 270 + 360) % 360 = 180.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

}
