/*
 * Exercises DeviceManager's device list. Fetched lists are written to a cache file and read first
 * when the service cannot be reached, and the selected device follows binds and unbinds across
 * refreshes. The test class itself subscribes to DeviceChangeEvent and counts those events, and
 * refresh waits until the count passes the value it had before the call, so each refresh waits for
 * its own event.
 */
package com.dalritra.yzx_probot.service;

import com.dalritra.library.http.DataModel;
import com.dalritra.library.http.business.BaseDataCallback;
import com.dalritra.library.http.business.BusinessUtils;
import com.dalritra.library.model.BaseHttpModel;
import com.dalritra.library.utils.AndroidFileUtil;
import com.dalritra.yzx_probot.AppTestBase;
import com.dalritra.yzx_probot.event.DeviceChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The device list cache, and DeviceManager's selection rules.
 */
public class DeviceManagerTest extends AppTestBase {
    private final AtomicInteger changes = new AtomicInteger();

    @Subscribe
    public void onDeviceChange(DeviceChangeEvent event) {
        changes.incrementAndGet();
    }

    @Before
    public void listen() {
        loggedIn(PHONE);
        EventBus.getDefault().register(this);
    }

    private DeviceManager refresh() throws Exception {
        int before = changes.get();
        DeviceManager.getInstance().refreshDeviceList(app);
        waitFor("DeviceChangeEvent", () -> changes.get() > before);
        return DeviceManager.getInstance();
    }

    private void unbind(String robot) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        BusinessUtils.unbindDevice(app, PHONE, robot, new BaseDataCallback<BaseHttpModel>() {
            @Override
            public void onCallback(boolean success, String code, String message, DataModel<BaseHttpModel> model) {
                assertTrue("unbind " + code, success);
                done.countDown();
            }
        });
        // Waits up to ten seconds for the unbind reply.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void fetchedListIsCachedAndReadFirstWhenServiceIsUnreachable() throws Exception {
        bind(PHONE, ROBOT, "爸爸", "1");
        File cache = new File(AndroidFileUtil.getAndroidCacheDir("files") + "bindDevices");
        refresh();
        assertTrue("cache written", cache.length() > 0);

        // Drops the singleton, so the next getInstance builds a manager with no list in memory.
        setStatic(DeviceManager.class, "instance", null);
        // Takes a free local port and closes it when the try ends, so the URL points at a port
        // with nothing listening and the fetch is expected to fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("service.url", "https://localhost:" + socket.getLocalPort() + "/v1");
        }
        int before = changes.get();
        DeviceManager fresh = DeviceManager.getInstance();
        fresh.refreshDeviceList(app);
        // The robot is already selected right after refreshDeviceList returns, before any event,
        // so the cached list is read first.
        assertEquals(ROBOT, fresh.getCurrentDeviceMode().userid);
        waitFor("DeviceChangeEvent after failure", () -> changes.get() > before);
        // A failed fetch still posts a change event and keeps the single cached device.
        assertEquals(1, fresh.getDeviceSize());
        assertEquals(ROBOT, fresh.getCurrentDeviceMode().userid);
    }

    @Test
    public void selectionFollowsRefreshes() throws Exception {
        bind(PHONE, "R1001", "爸爸", "1");
        bind(PHONE, "R1002", "爸爸", "1");
        bind(PHONE, "R1003", "爸爸", "1");
        DeviceManager devices = refresh();
        assertEquals("R1003", devices.getCurrentDeviceMode().userid);
        assertEquals(1, devices.getDeviceIndex("R1001"));
        assertEquals(3, devices.getDeviceIndex("R1003"));
        // getDeviceIndex counts from 1, and an unknown id gets the list size plus one, here 4.
        assertEquals(4, devices.getDeviceIndex("R9999"));

        devices.setCurrentDeviceMode(devices.getDeviceList().get(0));
        bind(PHONE, "R1001", "妈妈", "2");
        refresh();
        // Rebinding R1001 with a new role keeps it selected: after the refresh the current device
        // is the same object as list entry 0 and carries the new role.
        assertSame(devices.getDeviceList().get(0), devices.getCurrentDeviceMode());
        assertEquals("妈妈", devices.getCurrentDeviceMode().role);

        unbind("R1001");
        refresh();
        // Unbinding the selected R1001 moves the selection to R1003, not to R1002, the first entry
        // left.
        assertEquals("R1003", devices.getCurrentDeviceMode().userid);

        unbind("R1002");
        unbind("R1003");
        refresh();
        assertFalse(devices.hasDevice());
        assertNull(devices.getCurrentDeviceMode());
    }
}
