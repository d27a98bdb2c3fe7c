/*
 * Tests CheckDeviceInfoActivity as reached from MainActivity's head icon. openFromMain binds the
 * user to ROBOT as mother with head id "2" and keeps the main screen in main, so that after
 * unbinding the test can check MainActivity shows no device. confirmUnbind taps the unbind row and
 * accepts the confirmation dialog. The test calls it twice, the second time for a robot already
 * unbound.
 */
package com.dalritra.yzx_probot;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.dalritra.yzx_probot.service.DeviceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Seeing and unbinding the current robot (CheckDeviceInfoActivity). */
public class CheckDeviceInfoTest extends AppTestBase {
    /**
     * Set by openFromMain; read after the unbind to check the main screen's device label.
     */
    private MainActivity main;

    @Test
    public void showsDeviceAndUnbinds() throws Exception {
        CheckDeviceInfoActivity activity = openFromMain();
        assertEquals(ROBOT, text(activity, R.id.device_info_userid));
        assertEquals("宝宝", text(activity, R.id.device_info_name));
        assertEquals("妈妈", text(activity, R.id.device_role));
        // Head id "2" shows the mother icon.
        assertEquals(R.drawable.role_mother_icon,
                shadowOf(((ImageView) activity.findViewById(R.id.user_profile_iv)).getDrawable()).getCreatedFromResId());
        assertEquals("解绑设备", text(activity, R.id.device_info_save_btn));

        confirmUnbind(activity);
        waitFor("unbind push", () -> sentMessages().contains("to " + ROBOT + ": Unbindpush=" + PHONE));
        // After the unbind, DeviceManager's list is refreshed until it holds no device.
        waitFor("list refreshed", () -> !DeviceManager.getInstance().hasDevice());
        waitForToast("解绑成功");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The main screen updates its label to "暂无设备" after the refresh, so the test waits for it.
        waitFor("main screen without device", () -> "暂无设备".equals(text(main, R.id.main_menu_device_role)));

        // Unbinding again: the service's refusal is shown.
        confirmUnbind(activity);
        // The activity is still present, so a second unbind reaches the service, whose refusal
        // "未绑定该设备" is shown.
        waitForToast("未绑定该设备");
    }

    @Test
    public void bindListOpensFamilyList() throws Exception {
        CheckDeviceInfoActivity activity = openFromMain();
        click(activity.findViewById(R.id.rl_device_bind_list));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BabyCardActivity.class.getName(), next.getComponent().getClassName());
        // The family list is opened for this robot through the "tag_device_id" extra.
        assertEquals(ROBOT, next.getStringExtra("tag_device_id"));
    }

    /** The user bound to ROBOT as 妈妈, the main screen running, its head icon tapped. */
    private CheckDeviceInfoActivity openFromMain() throws Exception {
        grantPermissions();
        loggedIn(PHONE);
        bind(PHONE, ROBOT, "妈妈", "2");
        // The argument matches the number of robots bound just above.
        main = mainScreen(1);
        click(main.findViewById(R.id.device_head_icon));
        return startNext(CheckDeviceInfoActivity.class);
    }

    private void confirmUnbind(CheckDeviceInfoActivity activity) throws InterruptedException {
        click(activity.findViewById(R.id.rl_device_bind));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks that this is the unbind confirmation before accepting it.
        assertNotNull(MainActivityTest.find(dialog, "确定解除当前设备绑定？"));
        click(MainActivityTest.find(dialog, "确定"));
    }
}
