/*
 * Gives each Robolectric test a running ReplacementService, a media-store provider that records
 * inserts, and a teardown that destroys started activities and resets the static state listed in
 * stopService. Subclasses drive the app with helpers that act as the user would: logging in,
 * binding through the app's own request, starting activities, tapping, and reading toasts, SMS
 * codes and sent SDK messages. Replies arrive on request threads, so tests use waitFor, which
 * keeps draining the main looper, instead of asserting at once.
 */
package com.dalritra.yzx_probot;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dalritra.library.http.DataModel;
import com.dalritra.library.http.HttpManager;
import com.dalritra.library.http.business.BaseDataCallback;
import com.dalritra.library.http.business.BusinessUtils;
import com.dalritra.library.model.BindeDeviceModel;
import com.dalritra.library.utils.ProcessUtil;
import com.dalritra.yzx_probot.service.DeviceManager;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSService;
import com.yzxtcp.UCSManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import service.ReplacementService;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the service replacement from stubs/ for each test and points the app at it. Robolectric
 * keeps static fields between tests, so the app's and the SDK stand-in's singletons are made anew
 * after each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PHONE = "13800000001";
    protected static final String ROBOT = "R1001";

    protected Application app;
    protected ReplacementService service;
    /**
     * Receives everything the service prints; smsCode searches it for verification codes.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * Every activity opened through start() is collected here so stopService can tear it down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reads the robot list from stubs/robots.txt relative to the working directory; the print
        // stream flushes on each write, so console is current when smsCode reads it.
        service = new ReplacementService(new PrintStream(console, true, "UTF-8"), Paths.get("stubs/robots.txt"));
        service.start(0);
        // Read from the started service rather than built from a port number; tests may overwrite
        // the property, and stopService clears it.
        System.setProperty("service.url", service.baseUrl());
        // added is static, and Robolectric keeps statics between tests, so it would otherwise
        // carry rows from earlier tests.
        Gallery.added.clear();
        // Registered under the MediaStore authority so that the app's inserts into the gallery
        // land in Gallery.added.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    @After
    public void stopService() throws Exception {
        for (ActivityController<?> controller : controllers) {
            // Activities a test already finished or destroyed are skipped, so the lifecycle is not
            // driven past destroy a second time.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // The service is stopped before the statics are reset.
        service.stop();
        System.clearProperty("service.url");
        // Each name must match a declared field exactly, or getDeclaredField throws and the
        // teardown fails.
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(DeviceManager.class, "instance", null);
        setStatic(HttpManager.class, "instance", null);
        setStatic(ProcessUtil.class, "processing", false);
        setStatic(UCSManager.class, "sConnected", false);
        setStatic(UCSManager.class, "sStatusListener", null);
        setStatic(UCSManager.class, "sRecvListener", null);
        setStatic(UCSCall.class, "sCallId", null);
        setStatic(UCSCall.class, "sMicMute", false);
        ((Collection<?>) getStatic(UCSCall.class, "sListeners")).clear();
        ((Collection<?>) getStatic(UCSService.class, "sConnectionListeners")).clear();
    }

    /**
     * The permissions a user grants when the app asks.
     */
    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The user as logged in: token and user id stored, as LoginActivity stores them.
     */
    protected void loggedIn(String userId) {
        APPConfig.saveToken(app, "token-" + userId);
        APPConfig.saveUserId(app, userId);
    }

    /**
     * Binds a user to a robot through the app's own request, waiting for the reply.
     */
    protected void bind(String userId, String robot, String role, String headId) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        BusinessUtils.bindDevice(app, userId, robot, role, headId, "宝宝", new BaseDataCallback<BindeDeviceModel>() {
            @Override
            public void onCallback(boolean success, String code, String message, DataModel<BindeDeviceModel> dataModel) {
                // This runs on the request thread: a failed assertion there never counts the latch
                // down, so the await below times out and reports it.
                assertTrue("bind " + code, success);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * The main screen, opened once the user's device list has come from the service.
     */
    protected MainActivity mainScreen(int devices) throws InterruptedException {
        // Asks for a fresh list and then waits for the exact count the test expects; a different
        // count times out instead of opening the screen with stale data.
        DeviceManager.getInstance().refreshDeviceList(app);
        waitFor("device list", () -> DeviceManager.getInstance().getDeviceSize() == devices);
        return start(MainActivity.class);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through creation up to resumed and visible, as a launch would.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /**
     * Starts the activity that the app asked to start last, as Android would.
     */
    protected <T extends Activity> T startNext(Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // taken only once.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue("next activity " + next, next != null && type.getName().equals(next.getComponent().getClassName()));
        return start(type, next);
    }

    /**
     * Runs the main looper until the condition holds; replies come on the request threads.
     */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline; the condition is checked once more after each idle, so a reply that
        // lands just before the deadline still counts.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs posted main-thread work, such as the callbacks' UI updates, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            // A short sleep leaves time for the request threads to deliver their replies.
            Thread.sleep(10);
        }
    }

    protected void waitForToast(String text) throws InterruptedException {
        // Only the most recent toast is compared, so an earlier toast with the text does not
        // satisfy the wait.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Taps a view, after ProcessUtil's half-second click guard has passed.
     */
    protected void click(View view) throws InterruptedException {
        // 600 ms exceeds the half-second guard, so back-to-back clicks in a test are not dropped
        // as repeats.
        Thread.sleep(600);
        // performClick returns false when the view has no click listener, which fails here.
        assertTrue("click " + view, view.performClick());
        // Lets the work the click posted run before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The code the service sent by "SMS" to the number, read from its console.
     */
    protected String smsCode(String mobile) {
        Matcher m = Pattern.compile("SMS to " + mobile + ": (\\d{6})").matcher(new String(console.toByteArray(), StandardCharsets.UTF_8));
        String code = null;
        // Keeps the last match, so after several requests the newest code is returned; null if
        // none was printed.
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /**
     * What the SDK stand-in sent to the robots, as "to <id>: <data>".
     */
    protected List<String> sentMessages() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UCSManager")) {
            sent.add(item.msg);
        }
        return sent;
    }

    /**
     * The phone's media store, which records the pictures the app adds to the gallery (Robolectric's
     * own keeps its rows in native SQLite, which its Arm build lacks).
     */
    public static class Gallery extends ContentProvider {
        public static final List<ContentValues> added = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            added.add(values);
            // The id is the row count after the insert, so the first picture gets id 1.
            return ContentUris.withAppendedId(uri, added.size());
        }

        @Override
        public boolean onCreate() {
            // Returning true lets Robolectric finish setting up the provider.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // Lifts the access check so that private static fields can be read.
        field.setAccessible(true);
        return field.get(null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // A null target means the static field is set; a value of the wrong type makes set throw.
        field.setAccessible(true);
        field.set(null, value);
    }
}
