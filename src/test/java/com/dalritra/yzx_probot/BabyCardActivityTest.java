/*
 * Opens BabyCardActivity for ROBOT after binding two users, PHONE first and then OTHER, and checks
 * what each user may do with the list. The admin can swipe a row to reveal its trash button and
 * delete that user after a confirm dialog, and can pick another row and confirm to hand the admin
 * role over. A non-admin sees the admin mark but gets neither control. Rows are read by index, so
 * the tests rely on PHONE appearing before OTHER in the list.
 */
package com.dalritra.yzx_probot;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.yzxtcp.UCSManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The family list of a robot, deleting a user and handing the admin role over.
 */
public class BabyCardActivityTest extends AppTestBase {
    /**
     * The second family member, bound after PHONE.
     */
    private static final String OTHER = "13800000002";

    private BabyCardActivity activity;
    private ListView list;

    /**
     * Binding PHONE first makes PHONE the admin row at index 0, which every test here expects.
     */
    private void openList(String me) throws Exception {
        loggedIn(me);
        bind(PHONE, ROBOT, "爸爸", "1");
        bind(OTHER, ROBOT, "妈妈", "2");
        // The robot id is passed under the extra key tag_device_id.
        activity = start(BabyCardActivity.class, new Intent(app, BabyCardActivity.class).putExtra("tag_device_id", ROBOT));
        list = activity.findViewById(R.id.baby_card_user_list);
        waitFor("two rows", () -> list.getChildCount() == 2);
    }

    private View row(int i, int id) {
        // Indexes the list's visible child views; both rows fit on screen here, so the index
        // equals the list position.
        return list.getChildAt(i).findViewById(id);
    }

    private String rowText(int i, int id) {
        return ((TextView) row(i, id)).getText().toString();
    }

    /** A finger drags the row 300 px toward the start; it opens only where swiping is allowed. */
    private void swipe(View row) {
        // Six events, 10 ms apart: down at width minus 10, four moves of 60 px each, then up at
        // width minus 310, a 300 px drag toward the start.
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, row.getWidth() - 10 - i * 60, y, 0));
        }
        // Advances the clock by half a second so that any open or settle animation can finish
        // before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The dialog shows the message; its "确定" button is tapped. */
    static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text that contains the string, ignoring case, and appends
        // to found.
        dialog.getWindow().getDecorView().findViewsWithText(found, message, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(message, !found.isEmpty());
        dialog.getWindow().getDecorView().findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
        // found also holds the message views by now, so only a view whose text is exactly the
        // button label is clicked; get() throws if none exists.
        assertTrue(found.stream().filter(v -> "确定".contentEquals(((TextView) v).getText())).findFirst().get().performClick());
    }

    @Test
    public void adminSeesFamilyAndDeletesUser() throws Exception {
        UCSManager.connect("token-" + PHONE, null);
        openList(PHONE);
        assertEquals(PHONE, rowText(0, R.id.user_info_userid_tv));
        assertEquals(View.VISIBLE, row(0, R.id.user_info_admin_tv).getVisibility());
        assertEquals("管理员", rowText(0, R.id.user_info_admin_tv));
        assertEquals("妈妈", rowText(1, R.id.user_info_role_tv));
        // Only the admin's row shows the admin mark.
        assertEquals(View.GONE, row(1, R.id.user_info_admin_tv).getVisibility());

        swipe(list.getChildAt(1));
        // As admin, the swipe on OTHER's row leaves the trash button visible.
        assertEquals(View.VISIBLE, row(1, R.id.user_info_trash).getVisibility());
        click(row(1, R.id.user_info_trash));
        confirm("确定删除该用户吗");

        waitForToast("删除成功");
        // The test expects the removal to be sent both to the robot and to the removed user.
        assertTrue(sentMessages().contains("to " + ROBOT + ": Removepush=" + OTHER));
        assertTrue(sentMessages().contains("to " + OTHER + ": Removepush=" + OTHER));
        // The list drops to one row once the delete succeeds, and the remaining row is the
        // admin's.
        waitFor("one row", () -> list.getChildCount() == 1);
        assertEquals(PHONE, rowText(0, R.id.user_info_userid_tv));
    }

    @Test
    public void adminHandsAdminOver() throws Exception {
        openList(PHONE);
        View ok = activity.findViewById(R.id.baby_card_transadmin_ok);
        // Tapping the handover control in the admin's row enters edit mode; the confirm button
        // shows at once, and the checkboxes show on a later pass.
        click(row(0, R.id.user_info_trans_admin_tv));
        assertEquals(View.VISIBLE, ok.getVisibility());
        waitFor("edit mode", () -> row(1, R.id.user_info_trans_admin_cb).getVisibility() == View.VISIBLE);

        // In edit mode, tapping a row ticks its checkbox instead of opening anything.
        click(list.getChildAt(1));
        waitFor("picked", () -> ((CheckBox) row(1, R.id.user_info_trans_admin_cb)).isChecked());
        click(ok);

        waitFor("edit mode left", () -> ok.getVisibility() == View.GONE);
        waitFor("admin mark moved", () -> row(1, R.id.user_info_admin_tv).getVisibility() == View.VISIBLE
                && row(0, R.id.user_info_admin_tv).getVisibility() == View.GONE);
        // After the handover, the old admin's row no longer offers the handover control and the
        // checkboxes are hidden again.
        assertEquals(View.GONE, row(0, R.id.user_info_trans_admin_tv).getVisibility());
        assertEquals(View.GONE, row(1, R.id.user_info_trans_admin_cb).getVisibility());
        // The service agrees: a fresh list shows the other user as admin.
        BabyCardActivity again = start(BabyCardActivity.class, new Intent(app, BabyCardActivity.class).putExtra("tag_device_id", ROBOT));
        ListView fresh = again.findViewById(R.id.baby_card_user_list);
        waitFor("fresh list", () -> fresh.getChildCount() == 2
                && fresh.getChildAt(1).findViewById(R.id.user_info_admin_tv).getVisibility() == View.VISIBLE);
        // The first row, PHONE's, has lost the admin mark in the fresh list as well.
        assertEquals(View.GONE, fresh.getChildAt(0).findViewById(R.id.user_info_admin_tv).getVisibility());
    }

    @Test
    public void nonAdminHasNoControls() throws Exception {
        // Logged in as OTHER, while PHONE is still the admin.
        openList(OTHER);
        // Row 0 is PHONE's, so the admin mark shows even though the viewer is not admin.
        assertEquals(View.VISIBLE, row(0, R.id.user_info_admin_tv).getVisibility());
        assertEquals(View.GONE, row(0, R.id.user_info_trans_admin_tv).getVisibility());
        swipe(list.getChildAt(0));
        // The swipe leaves the trash button INVISIBLE rather than GONE, so the row keeps its
        // layout while offering no delete.
        assertEquals(View.INVISIBLE, row(0, R.id.user_info_trash).getVisibility());
    }
}
