/*
 * Exercises login and logout end to end from the launcher: empty and wrong credentials, a forced
 * password change, the seven main tabs, the messages list, an ended session and a user logout.
 * Some tests reach the stub server directly through call, with the app's own session id and
 * encrypted GUID, to end the session behind the app or read a ping reply. Several also check that
 * the subscription list kept in Logs survives both a session end and a logout followed by a fresh
 * login.
 */
package com.rensatra.tick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kse.tick.R;
import com.rensatra.tick.Component.MainTabActivity;
import com.rensatra.tick.Login.ForgotPasswordActivity;
import com.rensatra.tick.Login.LoginActivity;
import com.rensatra.tick.Logs.TradeLogActivity;
import com.rensatra.tick.OtherUtils.AppConfig;
import com.rensatra.tick.OtherUtils.Logs;
import com.rensatra.tick.OtherUtils.Utilities;
import com.rensatra.tick.Settings.ChangePassword;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

public class LoginTest extends AppTest {
    @Test
    public void launcherShowsLoginFields() {
        Activity login = launch();
        assertNotNull(login.findViewById(R.id.uname));
        assertNotNull(login.findViewById(R.id.password));
        assertEquals("com.rensatra.tick.Login.LoginActivity", login.getClass().getName());
    }

    @Test
    public void loginOpensMainTabs() {
        MainTabActivity main = login("user1", "Pass1234");
        // Login yields seven tabs and loads the stub's two accounts into Logs.accountList.
        assertEquals(7, MainTabActivity.mTabHost.getTabWidget().getTabCount());
        assertEquals(2, Logs.accountList.size());
        // Home is the first tab, and login has filled Logs.scripListAll.
        assertEquals("HomeActivity", tab(main, "Home").getClass().getSimpleName());
        assertTrue(Logs.scripListAll.size() > 0);
        // The other six tags, in tab order, paired by index with the activity class each tab must
        // show.
        String[] tags = {"Watches", "Exposure", "Logs", "Indices", "Messages", "Logout"};
        String[] types = {"TopMoverActivity", "ExposureTabsFragmentActivity", "LogsActivity", "IndicesActivity",
                "MessageWindowActivity", "LogoutActivity"};
        for (int i = 0; i < tags.length; i++) {
            assertEquals(types[i], tab(main, tags[i]).getClass().getSimpleName());
        }
    }

    @Test
    public void loginRefusesEmptyAndWrongCredentials() {
        Activity login = launch();
        // With both fields empty the user name is reported first; the password check is reached
        // only once a user name is set.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter user name!", lastToast());
        // assertError checks the field's background was swapped to errorborder.
        assertError(login, R.id.uname);
        ((EditText) login.findViewById(R.id.uname)).setText("user1");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter password!", lastToast());
        assertError(login, R.id.password);
        // submitLogin builds a new login screen; a wrong password gets past the local checks and
        // fails on the server with an alert, not a toast.
        submitLogin("user1", "Wrong123");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Invalid user name or password!"
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The forgot-password link is clicked on the first login screen built in this test.
        login.findViewById(R.id.txtForgotPassword).performClick();
        next(login, ForgotPasswordActivity.class);
    }

    @Test
    public void identifier3ForcesPasswordChange() {
        // user2's login leads to ChangePassword instead of the main tabs.
        Activity login = submitLogin("user2", "Pass2345");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ChangePassword.class.getName(), intent.getComponent().getClassName());
        // The default of 0 makes a missing Tag extra fail the check.
        assertEquals(2, intent.getIntExtra("Tag", 0));
    }

    @Test
    public void messagesTabListsNewestFirst() {
        MainTabActivity main = login("user1", "Pass1234");
        Activity messages = tab(main, "Messages");
        // Waits until both stub messages reach Logs.messageMap, then refreshes the list.
        waitFor(() -> Logs.messageMap.size() == 2);
        messages.findViewById(R.id.refresh).performClick();
        ListView list = messages.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 2);
        // Newest first: 13:45:00 sits above 09:15:00.
        assertEquals("13:45:00", text(list.getChildAt(0), R.id.messageTime));
        assertTrue(text(list.getChildAt(0), R.id.messageText).startsWith("Reminder"));
        assertEquals("09:15:00", text(list.getChildAt(1), R.id.messageTime));
    }

    @Test
    public void endedSessionOpensLogin() throws Exception {
        MainTabActivity main = login("user1", "Pass1234");
        // Added before the session ends, to show the list survives the next login.
        Logs.userSubscribeList.add("INDG:REG");
        Activity messages = tab(main, "Messages");
        // Ending the session on the server directly means the app learns of it only from its next
        // ping.
        call("LogOut");
        Intent[] started = new Intent[1];
        // The next ping is due after AppConfig.pingPongTimer on the looper's clock.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Advancing the clock in 100 ms steps lets the next ping fall due within a few polls.
            return (started[0] = started(main, messages)) != null;
        });
        assertEquals("Your Session has been expired.", lastToast());
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        // The login screen is built from the started intent before logging in again.
        org.robolectric.Robolectric.buildActivity(LoginActivity.class, started[0]).setup();
        MainTabActivity again = login("user1", "Pass1234");
        assertEquals("[INDG:REG]", Logs.userSubscribeList.toString());

        // A screen's own reply on an ended session opens login once and keeps the list too.
        Logs.userSubscribeList.add("NBNK:REG");
        Activity logs = tab(again, "Logs");
        logs.findViewById(R.id.txtTradeLog).performClick();
        // The trade log's intent is taken before the session ends, so the screen's own request
        // below meets the ended session.
        Intent trade = started(again, logs);
        call("LogOut");
        Activity login = next(org.robolectric.Robolectric.buildActivity(TradeLogActivity.class, trade).setup().get(),
                LoginActivity.class);
        assertEquals("Your Session has been expired.", lastToast());
        // Only one login screen opens: the pings started afterwards open nothing.
        assertStartsNothing(login);
        login("user1", "Pass1234");
        assertEquals("[INDG:REG, NBNK:REG]", Logs.userSubscribeList.toString());
    }

    @Test
    public void logoutShowsTimesAndKeepsProfile() throws Exception {
        MainTabActivity main = login("user1", "Pass1234");
        Logs.userSubscribeList.add("INDG:REG");
        Activity logout = tab(main, "Logout");
        // btnYes confirms; the same screen then shows the session times and btnLogoutOk.
        logout.findViewById(R.id.btnYes).performClick();
        waitFor(() -> logout.findViewById(R.id.btnLogoutOk) != null);
        assertEquals(Logs.LoginTime, text(logout, R.id.label1Value));
        // label2 is a clock time and label3 a duration under a minute, as the session just began.
        assertTrue(text(logout, R.id.label2Value).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(logout, R.id.label3Value).matches("00:00:\\d\\d"));
        // After logout the server answers a ping on the old session with "logout".
        assertEquals("logout", call("PingPong"));
        logout.findViewById(R.id.btnLogoutOk).performClick();
        Intent intent = started(main, logout);
        // The login intent carries Login = 1; the default 0 makes a missing extra fail.
        assertEquals(1, intent.getIntExtra("Login", 0));
        org.robolectric.Robolectric.buildActivity(LoginActivity.class, intent).setup();
        main = login("user1", "Pass1234");
        assertEquals("[INDG:REG]", Logs.userSubscribeList.toString());
        tab(main, "Logout").findViewById(R.id.btnNo).performClick();
        // btnNo leaves the session and returns to tab 0.
        assertEquals(0, MainTabActivity.mTabHost.getCurrentTab());
    }

    private static void assertError(Activity a, int id) {
        assertEquals(R.drawable.errorborder,
                shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId());
    }

    /**
     * Accepts an activity or a view as the place to search for the text view.
     */
    private static String text(Object parent, int id) {
        return ((TextView) (parent instanceof Activity ? ((Activity) parent).findViewById(id)
                : ((android.view.View) parent).findViewById(id))).getText().toString();
    }

    /** The activity started by the main tabs or by their child tab. */
    private static Intent started(Activity main, Activity tab) {
        // A tab's activity may start through the main tabs, so those are checked first and the tab
        // only when they recorded nothing.
        Intent i = shadowOf(main).getNextStartedActivity();
        return i != null ? i : shadowOf(tab).getNextStartedActivity();
    }

    /** Calls the server on the app's session, as the app does. */
    private static String call(String name) throws Exception {
        // The GUID is encrypted as the app does and URL-encoded to fit in the query string.
        String guid = URLEncoder.encode(new Utilities().Encrypt(Logs.GUID), "UTF-8");
        try (InputStream in = new URL(AppConfig.serverURL + name + "?SESSION_ID=" + Logs.SessionID
                + "&GUID=" + guid).openStream()) {
            // Reads the whole reply as UTF-8 text, e.g. "logout" for a ping on an ended session.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
