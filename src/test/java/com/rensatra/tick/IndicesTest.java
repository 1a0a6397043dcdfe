/*
 * Checks the Indices tab: its list of four indices from the stub server, that its progress dialog
 * closes after a pause and resume and after a failed request, and what happens when a poll finds
 * the session ended. Also holds texts, the view-flattening helper that ExposureTest imports.
 */
package com.rensatra.tick;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.kse.tick.R;
import com.rensatra.tick.Component.MainTabActivity;
import com.rensatra.tick.Indices.IndicesActivity;
import com.rensatra.tick.Login.LoginActivity;
import com.rensatra.tick.OtherUtils.AppConfig;
import com.rensatra.tick.OtherUtils.Logs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class IndicesTest extends AppTest {
    /**
     * A TextView gives its text; any other view is cast to ViewGroup, so it must be one, and its
     * children are flattened depth-first and joined with single spaces, e.g. an empty child after
     * a non-empty one leaves a trailing space.
     */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            sb.append(sb.length() > 0 ? " " : "").append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void listsIndicesAndLeavesOnceOnLogout() throws Exception {
        // A 60-second ping interval keeps pings from firing while the list is checked.
        AppConfig.pingPongTimer = 60000;
        MainTabActivity main = login("user1", "Pass1234");
        Activity indices = tab(main, "Indices");
        ListView list = indices.findViewById(android.R.id.list);
        // Advancing the looper clock one second lets delayed posts, such as the first request,
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        String[] names = {"KSE100", "KSE30", "KMI30", "ALLSHR"};
        for (int i = 0; i < 4; i++)
            assertEquals(names[i], texts(list.getAdapter().getView(i, null, list)).split(" ")[0]);
        assertEquals("KSE100 45,210.72 215.64 High 45302.11 307.03 Low 44940.50 -54.58 Volume 180.51m Value 8,120.45m",
                texts(list.getAdapter().getView(0, null, list)));

        // Paused and resumed before the first reply, the screen still closes its progress dialog.
        ActivityController<IndicesActivity> other = Robolectric.buildActivity(IndicesActivity.class).setup().pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> other.get().getListAdapter() != null
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Paused again so only the tab's screen remains resumed for the session-end steps.
        other.pause();

        // The session ends: the next poll, due a short interval after a refresh tap, gets "logout".
        Logs.SessionID = "ended";
        indices.findViewById(R.id.refresh).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(indices::isFinishing);
        assertEquals("Your Session has been expired!", lastToast());
        Intent started = shadowOf((Activity) main).getNextStartedActivity();
        // The login screen may be started by the main tabs or by the tab's own activity, so both
        // are checked.
        if (started == null) started = shadowOf(indices).getNextStartedActivity();
        assertEquals("com.rensatra.tick.Login.LoginActivity", started.getComponent().getClassName());
        // The login screen stops the pings: the next one opens no second login screen.
        assertStartsNothing(Robolectric.buildActivity(LoginActivity.class, started).setup().get());

        // With the server gone, the screen closes its progress dialog.
        server.stop();
        // A fresh screen whose request now fails must still close its progress dialog.
        Robolectric.buildActivity(IndicesActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
