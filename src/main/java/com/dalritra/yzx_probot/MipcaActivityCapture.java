package com.dalritra.yzx_probot;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalritra.library.utils.Logger;
import com.dalritra.library.utils.PermissionsUtil;
import com.dalritra.yzx_probot.utils.CameraUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * QR code scanner. Shows the back camera's preview full screen and decodes every preview frame;
 * the first code found is broadcast as "codedContent" with the action
 * com.dalritra.robot.capture.result (see MainActivity.CaptureResultReceiver), then the screen
 * closes.
 */
public class MipcaActivityCapture extends AppCompatActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {
    private static final String TAG = "MipcaActivityCapture";
    private static final String ACTION_CAPTURE_RESULT = "com.dalritra.robot.capture.result";
    private static final String EXTRA_CODED_CONTENT = "codedContent";

    private SurfaceView surfaceView;
    private Camera camera;
    // Read once when the preview starts; getParameters() is too costly for every frame.
    private Camera.Size previewSize;
    private boolean hasSurface;
    private boolean permissionGranted;
    // Set once a code is decoded; later frames are ignored.
    private boolean resultFound;

    private final QRCodeReader reader = new QRCodeReader();
    private final Map<DecodeHintType, Object> hints = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);

        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

        // true means a permission dialog was shown; the camera then waits for
        // onRequestPermissionsResult.
        permissionGranted = !PermissionsUtil.requestCapturePermissionsIfNecessary(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The surface can outlive a pause (e.g. a dialog on top), so surfaceCreated is not called
        // again.
        if (hasSurface && permissionGranted) {
            startCamera(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionsUtil.CAPTURE_PERMISSION_REQUEST_CODE) {
            if (PermissionsUtil.checkRequestPermissionsResult(permissions, grantResults)) {
                permissionGranted = true;
                // The surface may already exist, so surfaceCreated will not start the camera.
                if (hasSurface) {
                    startCamera(surfaceView.getHolder());
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (permissionGranted) {
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        releaseCamera();
    }

    /**
     * Opens the first back camera and starts its preview on holder. Does nothing if the camera is
     * already open; closes the screen if there is no usable camera.
     */
    private void startCamera(SurfaceHolder holder) {
        if (camera != null || resultFound || isFinishing()) {
            return;
        }
        try {
            // Null when the device has no back camera; throws when it is in use or not permitted.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Logger.e(TAG, "open camera failed", e);
            camera = null;
        }
        if (camera == null) {
            finish();
            return;
        }

        try {
            int cameraId = findBackCameraId();
            if (cameraId >= 0) {
                // Turns the preview upright for the current screen rotation.
                camera.setDisplayOrientation(CameraUtil.getCameraDisplayOrientation(this, cameraId));
            }
            camera.setPreviewDisplay(holder);
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "start preview failed", e);
            releaseCamera();
            finish();
        }
    }

    /**
     * The id of the camera Camera.open() opens, the first back-facing one; -1 if there is none.
     */
    private int findBackCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is removed first so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Runs on the main thread, the thread that opened the camera, once per preview frame.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (resultFound || data == null || camera == null) {
            return;
        }

        int width = previewSize.width;
        int height = previewSize.height;
        // The default preview format NV21 starts with a width * height luminance plane, which is
        // all the decoder needs.
        if (data.length < width * height) {
            return;
        }

        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result result;
        try {
            result = reader.decode(bitmap, hints);
        } catch (ReaderException e) {
            // No code (or an unreadable one) in this frame: wait for the next.
            return;
        } finally {
            reader.reset();
        }

        resultFound = true;
        releaseCamera();
        String text = result.getText();
        Logger.i(TAG, "capture result :" + text);
        sendBroadcast(new Intent(ACTION_CAPTURE_RESULT).putExtra(EXTRA_CODED_CONTENT, text));
        finish();
    }
}
