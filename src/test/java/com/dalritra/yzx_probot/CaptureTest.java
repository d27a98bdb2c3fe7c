/*
 * Tests the QR scanner MipcaActivityCapture. The first test opens it from MainActivity, creates
 * the preview surface by hand and feeds camera frames built by frame. It checks that a frame
 * holding a bind URL is broadcast, closes the scanner, releases the camera and leads to
 * DeviceInfoActivity. The second test denies the camera permission and expects the scanner to
 * close.
 */
package com.dalritra.yzx_probot;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.dalritra.library.http.business.BusinessUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning a robot's QR code. */
public class CaptureTest extends AppTestBase {
    /**
     * Broadcast action the scanner sends, with the decoded text in the "codedContent" extra.
     */
    private static final String ACTION = "com.dalritra.robot.capture.result";

    @Test
    public void scannedCodeOpensBindScreen() throws Exception {
        grantPermissions();
        // Registers one camera so the scanner finds a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        loggedIn(PHONE);
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.img_add_device));
        MipcaActivityCapture capture = startNext(MipcaActivityCapture.class);
        SurfaceView surface = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Robolectric does not create the surface itself; calling surfaceCreated on every
        // registered callback is what starts the camera preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The scanner keeps its camera in a private field "camera", read by reflection so the test
        // can drive its preview callback.
        Field field = MipcaActivityCapture.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        assertTrue(shadowOf(camera).isPreviewing());

        // A frame without a code is skipped.
        String url = BusinessUtils.generateBindDeviceUrl(ROBOT);
        // A blank frame decodes to nothing, so nothing is broadcast and the scanner stays open.
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        assertFalse(capture.isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        shadowOf(camera).invokePreviewCallback(frame(camera, url));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(ACTION, sent.get(0).getAction());
        assertEquals(url, sent.get(0).getStringExtra("codedContent"));
        assertTrue(capture.isFinishing());
        assertTrue(shadowOf(camera).isReleased());

        // The bind screen starts after the broadcast is handled, so the test waits for it before
        // taking the started intent.
        waitFor("bind screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("tag_bind_device_url"));
        assertTrue(next.getBooleanExtra("tag_bind_or_unbind", false));
    }

    @Test
    public void deniedCameraClosesScanner() {
        MipcaActivityCapture capture = start(MipcaActivityCapture.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(capture).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        // A new int array is all zeros, which is PERMISSION_GRANTED, so each entry is filled with
        // PERMISSION_DENIED.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        capture.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertTrue(capture.isFinishing());
    }

    /** An NV21 preview frame of the camera's preview size showing text as a QR code (null: blank). */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luminance plane followed by a half-size chroma plane, hence
        // width*height*3/2; for 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 in the chroma bytes means no colour; only the luminance plane is rewritten below.
        Arrays.fill(frame, (byte) 128);
        BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Set modules become luminance 0 and all other pixels 255, so with a null code the
                // whole frame is white.
                frame[y * size.width + x] = code != null && code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }
}
