/*
 * Tests the incoming video call screen. Before each test the user is bound to two robots and the
 * main screen is up. robotCalls makes ConnectionService report a video call from ROBOT, then
 * checks that VideoCallActivity rings with the speaker on. The tests answer, reject or ignore the
 * call; they read UCSCall's static fields sRinging and sCallId by reflection and move the main
 * looper's clock forward to fire the call timers.
 */
package com.dalritra.yzx_probot;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;

import com.dalritra.yzx_probot.service.ConnectionService;
import com.yzx.api.UCSCall;

import org.junit.Before;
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
 * Answer an incoming call.
 */
public class IncomingCallTest extends AppTestBase {
    /**
     * Built directly, so its onIncomingCall can be called as the call SDK would call it.
     */
    private ConnectionService connection;

    @Before
    public void mainScreenWithTwoRobots() throws Exception {
        grantPermissions();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        connection = Robolectric.buildService(ConnectionService.class).create().get();
        loggedIn(PHONE);
        bind(PHONE, ROBOT, "爸爸", "1");
        bind(PHONE, "R1002", "爸爸", "1");
        mainScreen(2);
    }

    /** The robot calls in; MainActivity opens the incoming-call screen. */
    private VideoCallActivity robotCalls() throws Exception {
        // ROBOT is the caller id and "video" the call type.
        connection.onIncomingCall("call-in", "video", ROBOT, "", "");
        // The incoming-call intent carries TAG_CALL_TYPE true before the activity is created.
        assertTrue(shadowOf(app).peekNextStartedActivity().getBooleanExtra(VideoCallActivity.TAG_CALL_TYPE, false));
        VideoCallActivity call = startNext(VideoCallActivity.class);
        assertEquals("宝宝1号 来电...", text(call, R.id.video_call_state_tv));
        assertTrue("ringing", (Boolean) getStatic(UCSCall.class, "sRinging"));
        // Ringing plays through the speaker.
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        return call;
    }

    @Test
    public void answerOpensInCallScreen() throws Exception {
        VideoCallActivity call = robotCalls();
        click(call.findViewById(R.id.video_incall_answer));
        assertNotNull("call taken", getStatic(UCSCall.class, "sCallId"));
        // Answering swaps the incoming-call fragment for the in-call one.
        assertNotNull(call.getSupportFragmentManager().findFragmentByTag("CallVideoIngFragment"));
        assertNull(call.getSupportFragmentManager().findFragmentByTag("VideoIncallFragment"));
        assertFalse("ringing", (Boolean) getStatic(UCSCall.class, "sRinging"));
        // The answered call is not hung up by the 30 s no-answer timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(call.isFinishing());
    }

    @Test
    public void rejectOrNoAnswerHangsUpAndCloses() throws Exception {
        VideoCallActivity rejected = robotCalls();
        click(rejected.findViewById(R.id.video_incall_hangup));
        assertEquals("已挂断...", text(rejected, R.id.video_call_state_tv));
        assertFalse("ringing", (Boolean) getStatic(UCSCall.class, "sRinging"));
        // After hang-up the screen shows "已挂断..." and closes within 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(rejected.isFinishing());

        VideoCallActivity unanswered = robotCalls();
        // At 29 s the call still rings; the 30th second hangs it up, and the screen closes 500 ms
        // later, as in the rejected case.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(unanswered.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("已挂断...", text(unanswered, R.id.video_call_state_tv));
        assertFalse("ringing", (Boolean) getStatic(UCSCall.class, "sRinging"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(unanswered.isFinishing());
    }
}
