/*
 * Tests LoginActivity: asking for an SMS code and the 60-second countdown on the code button,
 * input checks, a real login that stores the token and user id and loads the devices, a failed
 * login, and the privacy agreement link. The login field holds the activity under test; type and
 * codeButton act on it, so each test sets it first. closedPortUrl gives a service URL where
 * nothing listens, used to make the code request fail.
 */
package com.dalritra.yzx_probot;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritra.yzx_probot.service.DeviceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Getting an SMS code, logging in, reading the privacy agreement.
 */
public class LoginActivityTest extends AppTestBase {

    /**
     * Set at the start of each test; type and codeButton read it.
     */
    private LoginActivity login;

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private TextView codeButton() {
        return login.findViewById(R.id.login_identify_time);
    }

    private static String closedPortUrl() throws Exception {
        // Port 0 asks the system for a free port; the socket closes at the end of the try block,
        // so connections to that port then fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "https://localhost:" + socket.getLocalPort() + "/v1";
        }
    }

    @Test
    public void getCodeSendsSmsAndCountsDown() throws Exception {
        login = start(LoginActivity.class);
        type(R.id.login_edit_phone, PHONE);
        click(codeButton());
        // The button is disabled as soon as it is tapped, before any reply.
        assertFalse(codeButton().isEnabled());
        waitForToast("短信已发送，请查收!");
        assertNotNull(smsCode(PHONE));
        // One second after sending the label reads "60S"; after 60 more seconds the countdown is
        // over and the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("60S", text(login, R.id.login_identify_time));
        assertFalse(codeButton().isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text(login, R.id.login_identify_time));
        assertTrue(codeButton().isEnabled());
    }

    @Test
    public void getCodeChecksPhoneAndReenablesOnFailure() throws Exception {
        login = start(LoginActivity.class);
        // A ten-digit number is rejected locally with a toast, and the button stays enabled.
        type(R.id.login_edit_phone, "1380000000");
        click(codeButton());
        assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
        assertTrue(codeButton().isEnabled());

        // Sets the service.url property to the closed-port URL so the code request fails; the
        // button must come back and no code is stored.
        System.setProperty("service.url", closedPortUrl());
        type(R.id.login_edit_phone, PHONE);
        click(codeButton());
        waitFor("code button enabled again", () -> codeButton().isEnabled());
        assertEquals("获取验证码", text(login, R.id.login_identify_time));
        assertNull(smsCode(PHONE));
    }

    @Test
    public void loginSavesTokenFetchesDevicesAndOpensMain() throws Exception {
        // Bound before logging in, so the login can be seen loading ROBOT as the current device.
        bind(PHONE, ROBOT, "爸爸", "1");
        login = start(LoginActivity.class);
        type(R.id.login_edit_phone, PHONE);
        click(codeButton());
        waitForToast("短信已发送，请查收!");
        // Uses the code the service issued for PHONE.
        type(R.id.login_edit_identify, smsCode(PHONE));
        click(login.findViewById(R.id.iv_privacy_clause_checked));
        click(login.findViewById(R.id.login_btn));
        waitFor("login screen closes", login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The stored token is 32 lowercase hex characters.
        assertTrue(APPConfig.getToken(app).matches("[0-9a-f]{32}"));
        assertEquals(PHONE, APPConfig.getUserId(app));
        assertEquals(ROBOT, DeviceManager.getInstance().getCurrentDeviceMode().userid);
    }

    @Test
    public void loginChecksCodeAndPrivacyTick() throws Exception {
        login = start(LoginActivity.class);
        type(R.id.login_edit_phone, PHONE);
        click(login.findViewById(R.id.login_btn));
        // With no code typed, login is refused first.
        assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());

        type(R.id.login_edit_identify, "123456");
        ImageView tick = login.findViewById(R.id.iv_privacy_clause_checked);
        // The tick toggles: the first tap checks it, the second unchecks it.
        click(tick);
        assertEquals(R.drawable.common_checked_icon, shadowOf(tick.getDrawable()).getCreatedFromResId());
        click(tick);
        assertEquals(R.drawable.common_uncheck_icon, shadowOf(tick.getDrawable()).getCreatedFromResId());
        click(login.findViewById(R.id.login_btn));
        assertEquals("请先同意隐私条款", ShadowToast.getTextOfLatestToast());
        // The button text stays "登录", so no request was started.
        assertEquals("登录", text(login, R.id.login_btn));
    }

    @Test
    public void wrongCodeShowsFailureAndGivesButtonBack() throws Exception {
        login = start(LoginActivity.class);
        type(R.id.login_edit_phone, PHONE);
        type(R.id.login_edit_identify, "123456");
        click(login.findViewById(R.id.iv_privacy_clause_checked));
        click(login.findViewById(R.id.login_btn));
        waitForToast("登录失败");
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        assertEquals("登录", text(login, R.id.login_btn));
        // A failed login leaves the stored token empty.
        assertEquals("", APPConfig.getToken(app));
        assertFalse(login.isFinishing());
    }

    @Test
    public void privacyClauseOpensAgreementAndIKnowClosesIt() throws Exception {
        login = start(LoginActivity.class);
        click(login.findViewById(R.id.tv_privacy_clause_txt));
        AgreementActivity agreement = startNext(AgreementActivity.class);
        click(agreement.findViewById(R.id.btn_i_know));
        assertTrue(agreement.isFinishing());
    }
}
