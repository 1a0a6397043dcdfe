package com.rensatra.tick;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.kse.tick.R;
import com.rensatra.tick.Component.MainTabActivity;
import com.rensatra.tick.OtherUtils.AppConfig;
import com.rensatra.tick.OtherUtils.Logs;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * Base of the app's tests: a fresh stub server per test, the app pointed at it, and helpers that
 * drive the app as a user does, from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    // Robolectric's own tab shadows never start a tab's activity; these let the real code run.
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false, minSdk = 34)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
            return false;
        }
    }

    protected StubServer server;
    protected Path outbox;

    @Before
    public void startServer() throws Exception {
        // As on a device: spinners report only a changed selection, and a user touching the
        // screen keeps lists in touch mode, with no selection following the rows.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        outbox = Files.createTempFile("outbox", ".txt");
        server = StubServer.start(0, Paths.get("stubs/data"), outbox);
        AppConfig.serverURL = "http://localhost:" + server.port() + "/";
        AppConfig.pingPongTimer = 500;
        MainTabActivity.mTabHost = null;
    }

    @After
    public void stopServer() {
        Logs.isPingPongToCall = false;
        System.clearProperty("robolectric.useRealSpinnerSelection");
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the looper's clock past two pings, lets their replies arrive, and checks that the screen opened nothing. */
    protected static void assertStartsNothing(Activity a) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.pingPongTimer / 20));
            Thread.sleep(10);
        }
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Starts the activity that the given one started last, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] holder = new Intent[1];
        waitFor(() -> (holder[0] = shadowOf(from).peekNextStartedActivity()) != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, launcher).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the credentials into the launcher's login screen and presses Login. */
    protected static Activity submitLogin(String user, String password) {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.uname)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs in from the launcher and returns the main tabs with their first tab shown. */
    protected static MainTabActivity login(String user, String password) {
        MainTabActivity main = next(submitLogin(user, password), MainTabActivity.class);
        waitFor(() -> MainTabActivity.mTabHost != null && MainTabActivity.mTabHost.getTabWidget().getTabCount() > 0);
        return main;
    }

    /** Switches the main tabs to the named tab and returns the activity it shows. */
    protected static Activity tab(MainTabActivity main, String tag) {
        MainTabActivity.mTabHost.setCurrentTabByTag(tag);
        waitFor(() -> main.getLocalActivityManager().getActivity(tag) != null);
        return main.getLocalActivityManager().getActivity(tag);
    }

    protected static String lastToast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        View view = ShadowToast.getLatestToast().getView();
        if (view != null && view.findViewById(R.id.toastText) != null) {
            return ((android.widget.TextView) view.findViewById(R.id.toastText)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
