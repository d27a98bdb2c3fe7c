/*
 * Drives the profile screen reached from the main screen of a logged-in user with one bound robot,
 * checking what it shows and that both of its leave buttons end the session the same way.
 * openProfile walks through the launcher, the main screen and the profile in that order, and keeps
 * the main screen in main so that leaveThrough can check it is finishing too.
 */
package com.dalritra.yzx_probot;

import android.view.View;

import com.yzxtcp.UCSManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My profile, log out and log off.
 */
public class UserInfoActivityTest extends AppTestBase {
    private MainActivity main;

    /** Logged in with a robot bound, from the launcher to the profile opened on the main screen. */
    private UserInfoActivity openProfile() throws Exception {
        grantPermissions();
        loggedIn(PHONE);
        bind(PHONE, ROBOT, "爸爸", "1");
        StartInitActivity launcher = start(StartInitActivity.class);
        waitFor("main screen", launcher::isFinishing);
        main = startNext(MainActivity.class);
        // The profile opens only once the UCS connection is up, so the leave tests can check
        // afterwards that it has been dropped.
        waitFor("UCS connected", UCSManager::isConnect);
        click(main.getSupportFragmentManager().findFragmentByTag("MainFragment").getView().findViewById(R.id.main_menu_leftuser_iv));
        return startNext(UserInfoActivity.class);
    }

    private void leaveThrough(int button, String question) throws Exception {
        UserInfoActivity profile = openProfile();
        click(profile.findViewById(button));
        // Answers the confirmation dialog showing the given question, using the static helper from
        // BabyCardActivityTest.
        BabyCardActivityTest.confirm(question);

        // Leaving clears the stored token to an empty string, disconnects UCS, closes both screens
        // and asks for the login screen.
        assertEquals("", APPConfig.getToken(app));
        assertTrue(!UCSManager.isConnect());
        assertTrue(profile.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsRolePhoneAndVersion() throws Exception {
        UserInfoActivity profile = openProfile();
        assertEquals("爸爸", text(profile, R.id.user_profile_role_tv));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_profile_admin_tv).getVisibility());
        assertEquals(PHONE, text(profile, R.id.user_profile_phone));
        assertEquals("V1.0.14", text(profile, R.id.user_profile_version));
    }

    @Test
    public void exitLogsOut() throws Exception {
        leaveThrough(R.id.user_profile_exitItv, "确定退出账号?");
    }

    @Test
    public void logOffLogsOut() throws Exception {
        leaveThrough(R.id.tv_log_off, "确定注销账号?");
    }
}
