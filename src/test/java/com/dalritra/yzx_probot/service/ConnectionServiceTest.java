/*
 * Checks the background service that runs in the foreground and turns UCS call and message
 * callbacks into EventBus events. An Events collector is registered before each service is built
 * and records every CallEvent and DeviceChangeEvent in the order they arrive, so the tests assert
 * on positions in that list. Callbacks are driven either through the UCS client with a dial and a
 * hang-up, or by calling the service's methods and the static receive listener directly.
 */
package com.dalritra.yzx_probot.service;

import android.app.Notification;
import android.app.NotificationManager;

import com.dalritra.yzx_probot.AppTestBase;
import com.dalritra.yzx_probot.event.CallAlertingEvent;
import com.dalritra.yzx_probot.event.CallEvent;
import com.dalritra.yzx_probot.event.CallFailEvent;
import com.dalritra.yzx_probot.event.CallHangUpEvent;
import com.dalritra.yzx_probot.event.CallNetWorkStateEvent;
import com.dalritra.yzx_probot.event.DeviceChangeEvent;
import com.yzx.api.CallType;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSCameraType;
import com.yzxtcp.UCSManager;
import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.OnRecvTransUCSListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background connection service.
 */
public class ConnectionServiceTest extends AppTestBase {

    /** Collects the call and device events the app posts. */
    public static class Events {
        /**
         * A copy-on-write list, so the test can read it while a subscriber may be adding to it
         * from another thread.
         */
        public final List<Object> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(CallEvent e) { got.add(e); }

        @Subscribe
        public void on(DeviceChangeEvent e) { got.add(e); }
    }

    private final Events events = new Events();

    private ConnectionService createService() {
        // The collector is registered before create, so events posted while the service starts are
        // also collected.
        EventBus.getDefault().register(events);
        return Robolectric.buildService(ConnectionService.class).create().get();
    }

    @Test
    public void runsInForegroundAndTurnsCallsIntoEvents() throws Exception {
        ConnectionService service = createService();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertFalse(shadowOf(service).isForegroundStopped());
        // The channel named by the foreground notification must exist in the NotificationManager.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));

        UCSManager.connect("token-" + PHONE, null);
        UCSCall.dial(CallType.VIDEO, ROBOT, "");
        waitFor("alerting", () -> events.got.size() == 1);
        assertTrue(events.got.get(0) instanceof CallAlertingEvent);
        UCSCall.hangUp("");
        waitFor("hung up", () -> events.got.size() == 2);
        // The hang-up event carries the same call id as the alerting event.
        assertEquals(((CallAlertingEvent) events.got.get(0)).callId, ((CallHangUpEvent) events.got.get(1)).callId);
    }

    @Test
    public void farEndReportsBecomeEvents() {
        ConnectionService service = createService();
        service.onDialFailed("c1", new UcsReason(300213, "对方不在线"));
        service.onNetWorkState(2, "c1");
        service.onRemoteCameraMode(UCSCameraType.ALL);
        service.onRemoteCameraMode(UCSCameraType.BACKGROUNDCAMERA);
        service.onRemoteCameraMode(UCSCameraType.REMOTECAMERA);

        // The five reports give three events: the dial failure, network state 2, and a single
        // network-state event with state 10 from the three camera-mode reports.
        assertEquals(3, events.got.size());
        assertEquals(300213, ((CallFailEvent) events.got.get(0)).errorCode);
        assertEquals(2, ((CallNetWorkStateEvent) events.got.get(1)).state);
        assertEquals(10, ((CallNetWorkStateEvent) events.got.get(2)).state);
    }

    @Test
    public void removePushRefreshesDevices() throws Exception {
        loggedIn(PHONE);
        bind(PHONE, ROBOT, "爸爸", "1");
        createService();
        // The receive listener the service installed on create, read from UCSManager's static
        // field.
        OnRecvTransUCSListener received = (OnRecvTransUCSListener) getStatic(UCSManager.class, "sRecvListener");

        // Other messages (and a message without text) start no refresh.
        received.onRecvTranslate(ROBOT, "Bindpush=" + PHONE, "", "");
        received.onRecvTranslate(ROBOT, null, "", "");
        // The DeviceManager singleton has still not been made, which shows that neither message
        // started a refresh.
        assertNull(getStatic(DeviceManager.class, "instance"));

        received.onRecvTranslate(ROBOT, "Removepush=13800000002", "", "");
        waitFor("device change", () -> events.got.size() == 1);
        assertTrue(events.got.get(0) instanceof DeviceChangeEvent);
        // A Removepush message starts a refresh that posts one DeviceChangeEvent and selects the
        // bound robot.
        assertEquals(ROBOT, DeviceManager.getInstance().getCurrentDeviceMode().userid);
    }
}
