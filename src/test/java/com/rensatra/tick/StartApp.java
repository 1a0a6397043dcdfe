/*
 * Starts the app the way a launcher would, under Robolectric with native graphics. The launcher
 * class comes from the package manager's launch intent, so it follows the manifest. After setup,
 * 100 ms of main looper time is run so posted work settles before the screen is read. The decor
 * view's shown texts are then printed depth-first, and the same view is drawn into an ARGB bitmap
 * saved as PNG.
 */
package com.rensatra.tick;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (not a test): opens the launcher activity against the server that AppConfig points
 * at, prints its visible texts and writes target/start/login.png. Run by .ci/start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A missing launch intent fails on getComponent, and a launcher class that is not an
        // Activity fails in asSubclass with ClassCastException.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = activity.getWindow().getDecorView();
        System.out.println("Server: " + com.rensatra.tick.OtherUtils.AppConfig.serverURL);
        System.out.println("Screen: " + type.getSimpleName());
        print(root);
        // The decor view has a size only because setup laid it out. A zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/login.png");
        // The mkdirs result is ignored. If the folder cannot be made, the FileOutputStream below
        // throws instead.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // Every shown TextView subclass is printed, buttons and edit texts included. An empty one
        // prints its hint marked "(hint)", or "(hint) null" when it has none.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  [" + text.getClass().getSimpleName() + "] "
                    + (text.getText().length() > 0 ? text.getText() : "(hint) " + text.getHint()));
        }
        // Recurses into each ViewGroup child in index order, so texts print in layout tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
