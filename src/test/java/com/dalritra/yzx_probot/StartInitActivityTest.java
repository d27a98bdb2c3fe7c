/*
 * Starts the launcher screen and checks where it leads: straight to login when no token is stored,
 * or, logged in with a robot bound, to the main screen with that robot already selected.
 */
package com.dalritra.yzx_probot;

import com.dalritra.yzx_probot.service.DeviceManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher.
 */
public class StartInitActivityTest extends AppTestBase {

    @Test
    public void withoutTokenOpensLogin() {
        StartInitActivity activity = start(StartInitActivity.class);
        // Without a token the launcher has already asked for login and is finishing by the time
        // start returns, so no waiting is needed.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTokenRefreshesDevicesThenOpensMain() throws Exception {
        loggedIn(PHONE);
        bind(PHONE, ROBOT, "爸爸", "1");
        StartInitActivity activity = start(StartInitActivity.class);
        waitFor("main screen", activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ROBOT, DeviceManager.getInstance().getCurrentDeviceMode().userid);
    }
}
