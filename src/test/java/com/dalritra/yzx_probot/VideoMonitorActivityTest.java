/*
 * Opens the monitor screen from the main screen, plays the robot answering, and checks that the
 * screen unlocks its controls, starts its timer, sends steering commands, toggles the microphone,
 * shows the signal level and saves screenshots, as well as how a failed dial closes it. phoneReady
 * runs before each test and registers one camera and a ConnectionService whose callbacks are
 * called directly to act as the far end.
 */
package com.dalritra.yzx_probot;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.dalritra.yzx_probot.service.ConnectionService;
import com.yzx.api.UCSCall;
import com.yzxtcp.UCSManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Watch and steer a robot.
 */
public class VideoMonitorActivityTest extends AppTestBase {
    /**
     * The six controls that must be disabled while the call rings and enabled once it is answered.
     */
    private static final int[] CONTROLS = {R.id.video_signal_up_iv, R.id.video_signal_down_iv,
            R.id.video_signal_left_iv, R.id.video_signal_right_iv, R.id.video_monitor_voice_iv, R.id.video_capture_screen_iv};
    private ConnectionService connection;

    @Before
    public void phoneReady() {
        grantPermissions();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        connection = Robolectric.buildService(ConnectionService.class).create().get();
    }

    private VideoMonitorActivity answeredMonitor() throws Exception {
        loggedIn(PHONE);
        bind(PHONE, ROBOT, "爸爸", "1");
        UCSManager.connect("t", null);
        MainActivity main = mainScreen(1);
        click(main.findViewById(R.id.main_fuction_video_monitor_iv));
        VideoMonitorActivity monitor = startNext(VideoMonitorActivity.class);
        // Idling lets the screen place its call; a non-null sCallId shows that the dial went out.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("dialled", getStatic(UCSCall.class, "sCallId"));
        for (int id : CONTROLS) {
            assertFalse(monitor.findViewById(id).isEnabled());
        }
        // Answers the dialled call, passing its id back.
        connection.onAnswer((String) getStatic(UCSCall.class, "sCallId"), "");
        return monitor;
    }

    private int icon(VideoMonitorActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void answeredCallEnablesControlsAndStartsTimer() throws Exception {
        VideoMonitorActivity monitor = answeredMonitor();
        // Once answered, the robot is heard on the speaker while the phone's microphone starts out
        // muted.
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        assertTrue(UCSCall.isMicMute());
        for (int id : CONTROLS) {
            assertTrue(monitor.findViewById(id).isEnabled());
        }
        assertEquals(View.GONE, monitor.findViewById(R.id.video_monitor_state_tv).getVisibility());
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.video_monitor_fuction_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(monitor.findViewById(R.id.video_monitor_time_tv).isShown());
        assertEquals("00:01", text(monitor, R.id.video_monitor_time_tv));
    }

    @Test
    public void arrowsMuteAndSignal() throws Exception {
        VideoMonitorActivity monitor = answeredMonitor();
        int[] arrows = {R.id.video_signal_up_iv, R.id.video_signal_down_iv, R.id.video_signal_left_iv, R.id.video_signal_right_iv};
        for (int i = 0; i < 4; i++) {
            click(monitor.findViewById(arrows[i]));
            // The arrows map in order to commands 1 to 4 (up 1, down 2, left 3, right 4), and each
            // is sent to the robot as the videocmd message checked here.
            assertTrue(sentMessages().contains("to " + ROBOT + ": videocmd=" + (i + 1)));
        }

        // The microphone starts muted, so the first click unmutes it and shows the enabled icon,
        // and the second click mutes it again.
        click(monitor.findViewById(R.id.video_monitor_voice_iv));
        assertFalse(UCSCall.isMicMute());
        assertEquals(R.drawable.video_voice_enable_icon, icon(monitor, R.id.video_monitor_voice_iv));
        click(monitor.findViewById(R.id.video_monitor_voice_iv));
        assertTrue(UCSCall.isMicMute());
        assertEquals(R.drawable.video_voice_disable_icon, icon(monitor, R.id.video_monitor_voice_iv));

        // Network state 2 shows call_signal2 while state 4 shows call_signal0, so the icon does
        // not simply follow the state number.
        connection.onNetWorkState(2, "");
        assertEquals(R.drawable.call_signal2, icon(monitor, R.id.video_monitor_signal_iv));
        connection.onNetWorkState(4, "");
        assertEquals(R.drawable.call_signal0, icon(monitor, R.id.video_monitor_signal_iv));
    }

    @Test
    public void screenshotIsSavedToGallery() throws Exception {
        VideoMonitorActivity monitor = answeredMonitor();
        click(monitor.findViewById(R.id.video_capture_screen_iv));
        waitForToast("截图成功，已保存到相册");
        // The screenshot must be the only .jpg under DCIM/Camera in public external storage.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
                .listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // The file must be longer than two bytes and begin with 0xFF 0xD8, the JPEG start-of-image
        // marker.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        // Its path must also be the DATA value of the first record in Gallery.added.
        assertEquals(saved[0].getPath(), Gallery.added.get(0).getAsString(MediaStore.Images.ImageColumns.DATA));
    }

    @Test
    public void failedDialShowsReasonThenCloses() throws Exception {
        VideoMonitorActivity monitor = start(VideoMonitorActivity.class,
                new Intent(app, VideoMonitorActivity.class).putExtra(VideoMonitorActivity.TAG_CALL_ID, ROBOT));
        // Started without a UCS connection, the dial fails and the reason text shows in the
        // monitor's state view.
        waitFor("failure text", () -> "鉴权失败(TCP未认证)".equals(text(monitor, R.id.video_monitor_state_tv)));
        assertFalse(monitor.isFinishing());
        // This screen is checked after 850 ms of looper time, not the 500 ms used for the call
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(850));
        assertTrue(monitor.isFinishing());
    }
}
