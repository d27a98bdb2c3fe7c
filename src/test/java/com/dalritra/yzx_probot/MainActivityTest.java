/*
 * Tests MainActivity: the current device's name and head icon and switching devices through the
 * popup list, the connection label driven by UCS SDK status codes, and the bind prompt shown when
 * no device is bound. find is shared with the other test classes to locate dialog views by exact
 * text. assertLabel and headIcon read the label and the icon after the main looper has run.
 */
package com.dalritra.yzx_probot;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalritra.yzx_probot.service.DeviceManager;
import com.yzxtcp.UCSManager;
import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.ISdkStatusListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void showsCurrentDeviceAndSwitchesThroughList() throws Exception {
        grantPermissions();
        loggedIn(PHONE);
        bind(PHONE, "R1001", "爸爸", "1");
        bind(PHONE, "R1002", "妈妈", "2");
        // With two robots bound, the current one starts as R1002, the mother with head "2".
        MainActivity activity = mainScreen(2);
        assertEquals("宝宝", text(activity, R.id.main_menu_device_role));
        assertEquals(R.drawable.role_mother_icon, headIcon(activity));

        click(activity.findViewById(R.id.main_menu_device_role));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("宝宝", ((TextView) first.findViewById(R.id.tv_device_name)).getText().toString());
        // Clicking row 0 selects R1001, the father, and closes the popup.
        list.performItemClick(first, 0, 0);
        assertFalse(popup.isShowing());
        assertEquals(R.drawable.role_father_icon, headIcon(activity));
        assertEquals("R1001", DeviceManager.getInstance().getCurrentDeviceMode().userid);
    }

    @Test
    public void connectionLabelFollowsSdkStatus() throws Exception {
        grantPermissions();
        loggedIn(PHONE);
        MainActivity activity = start(MainActivity.class);
        TextView label = activity.findViewById(R.id.main_menu_connect_state_tv);
        // Once connected, the label is hidden.
        waitFor("connected", () -> label.getVisibility() == View.GONE);
        assertTrue(UCSManager.isConnect());

        // The SDK's status listener is a static field of UCSManager, read by reflection so the
        // test can send status codes directly.
        ISdkStatusListener sdk = (ISdkStatusListener) getStatic(UCSManager.class, "sStatusListener");
        // Each status code shows its own label; only the failure after a real disconnect makes the
        // label tappable.
        sdk.onSdkStatus(new UcsReason(300110, "正在连接"));
        assertLabel(label, "正在连接，请稍侯...", false);
        sdk.onSdkStatus(new UcsReason(300602, "网络未连接"));
        assertLabel(label, "网络未连接，请连接", false);
        UCSManager.disconnect();
        sdk.onSdkStatus(new UcsReason(300109, "连接失败"));
        assertLabel(label, "服务不可用，请点击连接", true);

        // Tapping the failure label reconnects, which hides it again.
        click(label);
        waitFor("reconnected", () -> label.getVisibility() == View.GONE);
        assertTrue(UCSManager.isConnect());
    }

    @Test
    public void withoutDeviceAsksToBindAndOpensScanner() throws Exception {
        grantPermissions();
        loggedIn(PHONE);
        MainActivity activity = start(MainActivity.class);
        assertEquals("暂无设备", text(activity, R.id.main_menu_device_role));

        // A device button without a device asks to bind one; cancel starts nothing.
        click(activity.findViewById(R.id.main_fuction_video_call_iv));
        Dialog asked = ShadowDialog.getLatestDialog();
        assertNotNull(find(asked, "当前未绑定设备，请先绑定设备"));
        click(find(asked, "取消"));
        assertFalse(asked.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Opened again (singleTask): the list is fetched, still empty, so MainActivity asks itself.
        activity.onNewIntent(new Intent(app, MainActivity.class));
        // The cancelled dialog is a different object, so the identity check waits for the new
        // prompt.
        waitFor("bind dialog", () -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog, "当前未绑定设备，请先绑定设备"));
        click(find(dialog, "确定"));
        assertFalse(dialog.isShowing());
        // Confirming the prompt opens the scanner.
        assertEquals(MipcaActivityCapture.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private void assertLabel(TextView label, String text, boolean tappable) {
        // Runs pending main-looper work so the status update is applied before the label is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(text, label.getText().toString());
        // A click handler is set only when a tap should reconnect.
        assertEquals(tappable, label.hasOnClickListeners());
    }

    private static int headIcon(MainActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.device_head_icon)).getDrawable()).getCreatedFromResId();
    }

    /** The view showing exactly this text in the dialog (its buttons have no ids). */
    static TextView find(Dialog dialog, String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches substrings without regard to case, so the loop keeps only an
        // exact match; null means none was found.
        dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (text.equals(((TextView) view).getText().toString())) {
                return (TextView) view;
            }
        }
        return null;
    }
}
