/*
 * Drives the robot-binding flow under Robolectric. openBind logs the user in, brings UCS up and
 * starts DeviceInfoActivity with a bind URL for the given robot. Each test then walks
 * DeviceInfoActivity, SelectRoleActivity and AddRoleActivity by clicks, and hands each picker
 * result back by hand through receiveResult. A successful bind is checked three ways: the push
 * message sent to the robot, MainActivity started next, and the device as listedDevice reads it
 * back from DeviceManager. A refused bind must leave the screens open and their buttons enabled
 * for another try.
 */
package com.dalritra.yzx_probot;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalritra.library.http.business.BusinessUtils;
import com.dalritra.library.model.DeviceModel;
import com.dalritra.yzx_probot.service.DeviceManager;
import com.yzxtcp.UCSManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a robot (DeviceInfoActivity, SelectRoleActivity, AddRoleActivity). */
public class BindDeviceTest extends AppTestBase {

    @Test
    public void pickedRoleBindsAndTellsRobot() throws Exception {
        DeviceInfoActivity activity = openBind(ROBOT);
        assertEquals(ROBOT, text(activity, R.id.device_info_userid));
        // "宝宝" is the name shown before any edit; the rename below must replace it.
        assertEquals("宝宝", text(activity, R.id.device_info_name));

        click(activity.findViewById(R.id.device_info_name_layout));
        // The nickname dialog opens with focus on its text field, so getCurrentFocus is the
        // EditText to type into.
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((EditText) nickname.getCurrentFocus()).setText("小宝");
        click(MainActivityTest.find(nickname, "确定"));
        assertEquals("小宝", text(activity, R.id.device_info_name));

        click(activity.findViewById(R.id.rl_device_role));
        SelectRoleActivity select = startNext(SelectRoleActivity.class);
        click(select.findViewById(R.id.role_mother_iv));
        // Picking a role icon ends the picker at once.
        assertTrue(select.isFinishing());
        // Robolectric does not return activity results by itself, so the picker's result code and
        // intent are handed to DeviceInfoActivity as the framework would on return.
        shadowOf(activity).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("妈妈", text(activity, R.id.device_role));
        // Leaving the picker by its back arrow keeps the role.
        click(activity.findViewById(R.id.rl_device_role));
        SelectRoleActivity again = startNext(SelectRoleActivity.class);
        click(again.findViewById(R.id.select_role_back_iv));
        // Whatever result the back arrow sets must not overwrite the role chosen before.
        shadowOf(activity).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertEquals("妈妈", text(activity, R.id.device_role));

        click(activity.findViewById(R.id.rl_device_bind));
        // The robot learns of the bind through a UCS message "Bindpush=" followed by the user's
        // phone.
        waitFor("bind push", () -> sentMessages().contains("to " + ROBOT + ": Bindpush=" + PHONE));
        waitFor("main screen", activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        DeviceModel bound = listedDevice();
        assertEquals("妈妈", bound.role);
        // The mother role carries head id "2", the same pair the other tests pass to bind.
        assertEquals("2", bound.mheadid);
        assertEquals("小宝", bound.dNickName);
    }

    /** A refused bind is reported and both bind screens stay open for another try. */
    @Test
    public void unknownRobotIsReported() throws Exception {
        // "R9999" is a robot the service answers with "没有找到设备信息".
        DeviceInfoActivity activity = openBind("R9999");
        click(activity.findViewById(R.id.rl_device_bind));
        waitForToast("没有找到设备信息");
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.rl_device_bind).isEnabled());
        // Nothing was started, so the user stays on the bind screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        click(activity.findViewById(R.id.rl_device_role));
        SelectRoleActivity select = startNext(SelectRoleActivity.class);
        click(select.findViewById(R.id.goto_add_role_iv));
        AddRoleActivity add = startNext(AddRoleActivity.class);
        ((EditText) add.findViewById(R.id.add_role_input_nickname_et)).setText("小姨");
        click(add.findViewById(R.id.add_role_finish_tv));
        // AddRoleActivity reports the same refusal with its own prefix and stays usable.
        waitForToast("绑定该设备失败 :");
        assertFalse(add.isFinishing());
        assertTrue(add.findViewById(R.id.add_role_finish_tv).isEnabled());
    }

    @Test
    public void typedRoleBindsFromAddRole() throws Exception {
        DeviceInfoActivity activity = openBind(ROBOT);
        click(activity.findViewById(R.id.rl_device_role));
        SelectRoleActivity select = startNext(SelectRoleActivity.class);
        click(select.findViewById(R.id.goto_add_role_iv));
        AddRoleActivity add = startNext(AddRoleActivity.class);
        assertFalse("picker stays under the add-role screen", select.isFinishing());

        click(add.findViewById(R.id.add_role_finish_tv));
        // An empty role name is refused locally, and the finish button is given back.
        waitForToast("请输入身份名称...");
        assertFalse(add.isFinishing());
        assertTrue(add.findViewById(R.id.add_role_finish_tv).isEnabled());

        ((EditText) add.findViewById(R.id.add_role_input_nickname_et)).setText("小姨");
        // The typed text becomes the role while the sister icon picks the head, giving role "小姨"
        // with head id "6".
        click(add.findViewById(R.id.role_sister_iv));
        click(add.findViewById(R.id.add_role_finish_tv));
        waitFor("bind push", () -> sentMessages().contains("to " + ROBOT + ": Bindpush=" + PHONE));
        waitFor("main screen", add::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        DeviceModel bound = listedDevice();
        assertEquals("小姨", bound.role);
        assertEquals("6", bound.mheadid);
        // The nickname was not edited here, so the default name stays.
        assertEquals("宝宝", bound.dNickName);
    }

    /** The bind screen as MainActivity opens it for a scanned code, the user logged in and UCS up. */
    private DeviceInfoActivity openBind(String robot) {
        loggedIn(PHONE);
        // UCS must be connected for the bind push to be sent; idling the main looper lets the
        // connection callbacks run before the activity starts.
        UCSManager.connect("t", null);
        shadowOf(Looper.getMainLooper()).idle();
        // The same extras CaptureTest expects MainActivity to send after a scan: the bind URL, and
        // TAG_BIND_OR_UNBIND true for binding.
        Intent intent = new Intent(app, DeviceInfoActivity.class)
                .putExtra(DeviceInfoActivity.TAG_BIND_DEVICE_URL, BusinessUtils.generateBindDeviceUrl(robot))
                .putExtra(DeviceInfoActivity.TAG_BIND_OR_UNBIND, true);
        return start(DeviceInfoActivity.class, intent);
    }

    /** The user's only device as the service lists it. */
    private DeviceModel listedDevice() throws InterruptedException {
        // Asks DeviceManager to fetch the list again and waits for exactly one entry, so get(0) is
        // the robot just bound.
        DeviceManager.getInstance().refreshDeviceList(app);
        waitFor("device list", () -> DeviceManager.getInstance().getDeviceSize() == 1);
        return DeviceManager.getInstance().getDeviceList().get(0);
    }
}
