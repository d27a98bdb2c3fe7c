/*
 * Places an outgoing video call to the bound robot and follows the call screen through ringing,
 * answer, the in-call controls and hang-up, and checks that a dial which fails shows its reason
 * before closing. The far end is played by calling the ConnectionService built in phoneReady
 * directly, with the current call id read from UCSCall's static sCallId. Time is moved on with the
 * main looper's idleFor, so delayed timer ticks and closes can be checked exactly.
 */
package com.dalritra.yzx_probot;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritra.yzx_probot.service.ConnectionService;
import com.dalritra.yzx_probot.utils.RotationUtil;
import com.yzx.api.RotateType;
import com.yzx.api.UCSCall;
import com.yzxtcp.UCSManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video call a robot (outgoing).
 */
public class VideoCallActivityTest extends AppTestBase {
    private ConnectionService connection;

    private void phoneReady() {
        grantPermissions();
        // Registers two cameras: id 0 facing 0 (back) with orientation 90, and id 1 facing 1
        // (front) with orientation 270, since facing takes the loop index and CameraInfo's back
        // and front constants are 0 and 1.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        connection = Robolectric.buildService(ConnectionService.class).create().get();
    }

    private int icon(VideoCallActivity activity, int id) {
        // Returns the drawable resource the button's image was built from, which shows which icon
        // a toggle is displaying.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void callFromMainScreenRingsAnswersAndHangsUp() throws Exception {
        phoneReady();
        loggedIn(PHONE);
        bind(PHONE, ROBOT, "爸爸", "1");
        // Connects UCS first so the dial can reach ringing; the failing-dial test below does not
        // connect and gets the failure text instead.
        UCSManager.connect("t", null);
        MainActivity main = mainScreen(1);
        click(main.findViewById(R.id.main_fuction_video_call_iv));

        // Peeking leaves the intent queued, so startNext can still take it.
        Intent next = shadowOf(app).peekNextStartedActivity();
        // The call type extra must be present and false; the default given here is true, so a
        // missing extra fails the check.
        assertFalse(next.getBooleanExtra(VideoCallActivity.TAG_CALL_TYPE, true));
        assertEquals(ROBOT, next.getStringExtra(VideoCallActivity.TAG_CALL_ID));
        VideoCallActivity call = startNext(VideoCallActivity.class);
        waitFor("ringing", () -> "对方正在响铃...".equals(text(call, R.id.video_call_state_tv)));

        // Plays the robot answering the current call; idling the main looper then lets the screen
        // swap the outgoing fragment for the in-call one.
        connection.onAnswer((String) getStatic(UCSCall.class, "sCallId"), "");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(call.getSupportFragmentManager().findFragmentByTag("CallVideoIngFragment"));
        assertNull(call.getSupportFragmentManager().findFragmentByTag("VideoOutcallFragment"));
        // One second of looper time makes the call timer read 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView time = call.findViewById(R.id.video_call_time_tv);
        assertTrue(time.isShown());
        assertEquals("00:01", time.getText().toString());

        click(call.findViewById(R.id.video_close_mute_iv));
        assertTrue(UCSCall.isMicMute());
        assertEquals(R.drawable.call_close_mute_clicked, icon(call, R.id.video_close_mute_iv));
        click(call.findViewById(R.id.video_close_mute_iv));
        assertFalse(UCSCall.isMicMute());
        assertEquals(R.drawable.call_close_mute_selector, icon(call, R.id.video_close_mute_iv));

        // Two cameras: the call starts on camera 1.
        assertEquals(1, UCSCall.getCurrentCameraIndex());
        // Each switch flips between the two cameras, from 1 to 0 and back, and the icon shows its
        // clicked form while camera 0 is in use.
        click(call.findViewById(R.id.video_switch_camera_iv));
        assertEquals(0, UCSCall.getCurrentCameraIndex());
        assertEquals(R.drawable.call_switch_camera_clicked, icon(call, R.id.video_switch_camera_iv));
        click(call.findViewById(R.id.video_switch_camera_iv));
        assertEquals(1, UCSCall.getCurrentCameraIndex());
        assertEquals(R.drawable.call_switch_camera_normal, icon(call, R.id.video_switch_camera_iv));
        // Portrait: the front camera's picture turns by 90 once its mirror is undone, as the back one's.
        assertEquals(RotateType.RETATE_90, RotationUtil.getRotateType(call, 1));
        assertEquals(RotateType.RETATE_90, RotationUtil.getRotateType(call, 0));

        click(call.findViewById(R.id.video_hangup_iv));
        assertNull("call ended", getStatic(UCSCall.class, "sCallId"));
        // Hanging up clears the call id at once, but the screen is not yet finishing; it finishes
        // after 500 ms of looper time.
        assertFalse(call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(call.isFinishing());
    }

    @Test
    public void failedDialShowsReasonThenCloses() throws Exception {
        phoneReady();
        Intent intent = new Intent(app, VideoCallActivity.class)
                .putExtra(VideoCallActivity.TAG_CALL_TYPE, false)
                .putExtra(VideoCallActivity.TAG_CALL_ID, ROBOT);
        VideoCallActivity call = start(VideoCallActivity.class, intent);
        // Without a UCS connection the dial fails and the reason text appears; the screen stays
        // open until 500 ms of looper time have passed.
        waitFor("failure text", () -> "鉴权失败(TCP未认证)".equals(text(call, R.id.video_call_state_tv)));
        assertFalse(call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(call.isFinishing());
    }
}
