/*
 * Each test sends requests through BusinessUtils to the per-test service that AppTestBase starts,
 * then waits on a latch for the callback. It checks four things: how a success reply is unpacked,
 * how a service error reaches the callback, how a transport failure or HTTP error reaches it, and
 * how the two SSL socket factories from SSLHelper behave against the service's certificate.
 * Changes to service.url only last for one test, because the base class clears the property
 * afterwards.
 */
package com.dalritra.library.http;

import com.dalritra.library.http.business.BaseDataCallback;
import com.dalritra.library.http.business.BusinessUtils;
import com.dalritra.library.model.BindeDeviceModel;
import com.dalritra.library.model.DeviceList;
import com.dalritra.library.http.ssl.SSLHelper;
import com.dalritra.library.http.ssl.TrustAllHostnameVerifier;
import com.dalritra.yzx_probot.AppTestBase;

import org.junit.Test;

import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The request rules the screens rest on: HttpManager through BusinessUtils, as they call it.
 */
public class HttpManagerTest extends AppTestBase {

    /** What one onCallback received; callbacks run on OkHttp threads. */
    private static class Reply<T> extends BaseDataCallback<T> {
        /**
         * Count of one, so each Reply serves exactly one request; a second callback would
         * overwrite the fields without signalling again.
         */
        final CountDownLatch done = new CountDownLatch(1);
        boolean success;
        String code, message;
        DataModel<T> model;

        @Override
        public void onCallback(boolean success, String code, String message, DataModel<T> model) {
            // These fields are written on the request thread and read on the test thread after
            // await; the latch's countDown and await order those writes before the reads.
            this.success = success;
            this.code = code;
            this.message = message;
            this.model = model;
            done.countDown();
        }

        Reply<T> await() throws InterruptedException {
            // Fails the test after 20 seconds without a callback, rather than hanging.
            assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    private Reply<BindeDeviceModel> bindRobot(String robot) throws InterruptedException {
        Reply<BindeDeviceModel> reply = new Reply<>();
        // The role, head id and baby name are fixed here; only the robot id varies between tests.
        BusinessUtils.bindDevice(app, PHONE, robot, "爸爸", "1", "宝宝", reply);
        return reply.await();
    }

    @Test
    public void okReplyIsUnpacked() throws Exception {
        Reply<BindeDeviceModel> bound = bindRobot(ROBOT);
        assertTrue(bound.success);
        assertEquals("000000", bound.code);
        // With a fresh service per test this is the robot's only binding, and the reply marks it
        // with isAdmin "1".
        assertEquals("1", bound.model.receiveData.isAdmin);

        // DeviceList has no respCode field: the status is read from the reply itself.
        Reply<DeviceList> list = new Reply<>();
        // The test expects the reply to list the robot bound above as the first device.
        BusinessUtils.getBindedDevices(app, PHONE, PHONE, list);
        assertTrue(list.await().success);
        assertEquals(ROBOT, list.model.receiveData.data.get(0).userid);
    }

    @Test
    public void serviceErrorReachesCallbackAsFailure() throws Exception {
        Reply<BindeDeviceModel> reply = bindRobot("R9999");
        // success is false even though a model arrives: the service's own code and message are
        // passed through both as callback arguments and inside the model.
        assertFalse(reply.success);
        assertEquals("100005", reply.code);
        assertEquals("没有找到设备信息", reply.message);
        assertEquals("没有找到设备信息", reply.model.message);
    }

    @Test
    public void transportFailureAndHttpErrorReachCallbackWithoutData() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket is closed when the try block ends, so the next request goes to a free
            // port where nothing listens.
            System.setProperty("service.url", "https://localhost:" + socket.getLocalPort() + "/v1");
        }
        Reply<BindeDeviceModel> refused = bindRobot(ROBOT);
        assertFalse(refused.success);
        assertNotNull(refused.code);
        // The callback still receives a DataModel, but with no receiveData, so callers must
        // null-check receiveData rather than the model.
        assertNull(refused.model.receiveData);

        // Same host and port, but a path the service does not serve.
        System.setProperty("service.url", service.baseUrl().replace("/v1", "/v0"));
        Reply<BindeDeviceModel> notFound = bindRobot(ROBOT);
        assertFalse(notFound.success);
        assertNotNull(notFound.code);
        assertNull(notFound.model.receiveData);
    }

    /** SSLHelper's default factory and the hostname verifier check the server as the system does. */
    @Test
    public void defaultSslChecksCertificateAndHost() throws Exception {
        URL url = new URL(service.baseUrl());
        try (SSLSocket socket = (SSLSocket) SSLHelper.getDefaultSSLSocketFactory().createSocket(url.getHost(), url.getPort())) {
            socket.startHandshake();
            // fail throws an AssertionError, which the catch below does not swallow, so a
            // completed handshake fails the test.
            fail("a self-signed certificate was trusted");
        } catch (SSLHandshakeException expected) {
        }
        // Unlike the default factory, this handshake with the app's factory must complete; any
        // exception fails the test.
        try (SSLSocket socket = (SSLSocket) SSLHelper.getSSLSocketFactory(app).createSocket(url.getHost(), url.getPort())) {
            socket.startHandshake();
            assertTrue(new TrustAllHostnameVerifier().verify("localhost", socket.getSession()));
            // The same session is refused for a name other than the one the test connects to.
            assertFalse(new TrustAllHostnameVerifier().verify("api.service.example", socket.getSession()));
        }
    }
}
