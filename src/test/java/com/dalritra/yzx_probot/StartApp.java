package com.dalritra.yzx_probot;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import service.ReplacementService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test (surefire runs it only when named): starts the service
 * replacement, points the app at it and starts the app from its manifest's launcher in its host,
 * Robolectric, following the screens it opens. Prints the screen reached and its texts and saves
 * a picture of it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementService service = new ReplacementService(System.out, Paths.get("stubs/robots.txt"));
        service.start(0);
        System.setProperty("service.url", service.baseUrl());

        Application app = RuntimeEnvironment.getApplication();
        // The permissions a user grants when the app asks.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // Follows the screens the app opens until it stays on one for two seconds.
        for (long quietSince = System.currentTimeMillis(); System.currentTimeMillis() - quietSince < 2000; ) {
            if (intent != null) {
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }

        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
        service.stop();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String hint = view instanceof EditText && textView.getHint() != null ? " (" + textView.getHint() + ")" : "";
            if (textView.getText().length() > 0 || !hint.isEmpty()) {
                System.out.println("  " + textView.getText() + hint);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
