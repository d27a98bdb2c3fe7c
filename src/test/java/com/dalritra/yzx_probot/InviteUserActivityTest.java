/*
 * Tests InviteUserActivity, which shows a robot's bind number and a QR code of its bind URL, saves
 * that code as a JPEG under DCIM/Camera and shares it to WeChat. storageAsOnDevice lays out
 * storage as on a phone, so FileProvider can build a content URI for the saved file.
 * assertSharedToWechat checks the file, the gallery record in Gallery.added and the share intent.
 * Saving runs at once when storage is granted, or after request code 300 is answered.
 */
package com.dalritra.yzx_probot;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.dalritra.library.http.business.BusinessUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The invite QR code of a robot, saved and shared to WeChat.
 */
public class InviteUserActivityTest extends AppTestBase {
    /**
     * The DCIM/Camera folder where the saved picture must appear.
     */
    private File camera;

    /**
     * As on a device, the public DCIM folder lies under external storage, FileProvider's
     * external-path root (Robolectric puts it elsewhere; FileProvider caches the root statically).
     */
    @Before
    public void storageAsOnDevice() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Makes external storage the parent of DCIM, so DCIM lies under FileProvider's
        // external-path root.
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
        camera = new File(dcim, "Camera");
    }

    private InviteUserActivity open() {
        return start(InviteUserActivity.class, new Intent(app, InviteUserActivity.class).putExtra("tag_device_id", ROBOT));
    }

    /** One JPEG saved and put in the gallery, then shared to WeChat as a readable content URI. */
    private void assertSharedToWechat() {
        File[] saved = camera.listFiles();
        // Exactly one non-empty .jpg, so the picture was saved once.
        assertTrue("saved picture", saved != null && saved.length == 1 && saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        assertEquals(1, Gallery.added.size());
        assertEquals(saved[0].getAbsolutePath(), Gallery.added.get(0).getAsString(MediaStore.Images.ImageColumns.DATA));
        long addedSeconds = Gallery.added.get(0).getAsLong(MediaStore.Images.ImageColumns.DATE_ADDED);
        // DATE_ADDED is in seconds; within 600 s of currentTimeMillis/1000 passes, while a
        // millisecond value would be off by about 1.7e12.
        assertTrue("date added in seconds", Math.abs(addedSeconds - System.currentTimeMillis() / 1000) < 600);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // An explicit component aimed at WeChat's image share screen.
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"), share.getComponent());
        assertEquals("image/*", share.getType());
        // The receiving app can read the content URI only with the read grant flag.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.dalritra.yzx_probot.fileprovider", stream.getAuthority());
        // The URI's last segment is the saved file's name, so it points at that picture.
        assertEquals(saved[0].getName(), stream.getLastPathSegment());
    }

    @Test
    public void showsBindNumberAndQrCode() throws Exception {
        InviteUserActivity activity = open();
        assertEquals("绑定号：" + ROBOT, text(activity, R.id.device_id_tv));
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrcode_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        // The rendered bitmap is decoded with ZXing and must give ROBOT's bind URL, the same
        // string the scanner reads.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        assertEquals(BusinessUtils.generateBindDeviceUrl(ROBOT), decoded);
    }

    @Test
    public void saveStoresPictureAndSharesToWechat() throws Exception {
        grantPermissions();
        InviteUserActivity activity = open();
        // The QR layout must already have a nonzero width before saving.
        assertTrue(activity.findViewById(R.id.qrcode_layout).getWidth() > 0);
        click(activity.findViewById(R.id.qrcode_save_btn));
        assertSharedToWechat();
    }

    @Test
    public void saveAsksForStorageFirstThenShares() throws Exception {
        InviteUserActivity activity = open();
        click(activity.findViewById(R.id.qrcode_save_btn));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // 300 is the request code for this request; the result below is delivered with it.
        assertEquals(300, asked.requestCode);
        assertTrue("nothing saved yet", camera.list() == null || camera.list().length == 0);
        // Clears started activities so far, so assertSharedToWechat sees only what starts after
        // the grant.
        shadowOf(app).clearNextStartedActivities();

        grantPermissions();
        // A new int array is all zeros, which is PERMISSION_GRANTED, so this reports every
        // permission granted.
        activity.onRequestPermissionsResult(300, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertSharedToWechat();
    }
}
