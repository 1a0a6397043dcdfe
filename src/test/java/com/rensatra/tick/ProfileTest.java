/*
 * Checks that a scrip added from the sector list reaches the Home profile only once, stays there
 * when Home returns to the front, and is restored after logging out and in again. The sector list
 * is opened from Home's add button. The started helper builds each next screen from whichever of
 * the given activities recorded a start, because either the tab host or its child activity may
 * launch it.
 */
package com.rensatra.tick;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.kse.tick.R;
import com.rensatra.tick.Component.MainTabActivity;
import com.rensatra.tick.Login.LoginActivity;
import com.rensatra.tick.Scrip.ScripTabsFragmentActivity;

import org.junit.Test;

import java.util.Arrays;

public class ProfileTest extends AppTest {
    @Test
    public void addScripBySectorKeepsItAcrossLogins() {
        MainTabActivity main = login("user1", "Pass1234");
        Activity home = tab(main, "Home");
        home.findViewById(R.id.btnAddScrip).performClick();
        ScripTabsFragmentActivity scrips = started(ScripTabsFragmentActivity.class, home, main);
        ListView sector = scrips.findViewById(R.id.sectorList);
        // Five sectors must load before filtering. After typing "indg" the wait also requires two
        // laid-out child views, because tapFirst clicks the first child view.
        waitFor(() -> sector.getCount() == 5);
        // First sector, Energy: the search keeps INDG and INDG-MAR.
        ((EditText) scrips.findViewById(R.id.sectorSearch)).setText("indg");
        waitFor(() -> sector.getCount() == 2 && sector.getChildCount() == 2);
        tapFirst(sector);
        assertEquals("INDG added to your Profile!", lastToast());
        // A second tap on the same row is refused with the "already exists" toast, so the profile
        // keeps a single INDG:REG.
        tapFirst(sector);
        assertEquals("INDG already exists in Profile!", lastToast());

        // Back on Home, as when the tab comes to the front again.
        tab(main, "Watches");
        tab(main, "Home");
        assertEquals(Arrays.asList("INDG:REG"), profile(home));
        tapFirst(sector);
        assertEquals("INDG already exists in Profile!", lastToast());

        // Log out (Yes, then OK) and log in again: the profile is restored.
        Activity logout = tab(main, "Logout");
        logout.findViewById(R.id.btnYes).performClick();
        waitFor(() -> logout.findViewById(R.id.btnLogoutOk) != null);
        logout.findViewById(R.id.btnLogoutOk).performClick();
        Activity login = started(LoginActivity.class, logout, main);
        ((EditText) login.findViewById(R.id.uname)).setText("user1");
        ((EditText) login.findViewById(R.id.password)).setText("Pass1234");
        // The static tab host is cleared so the wait below can only succeed once the new main
        // screen has built its tabs.
        MainTabActivity.mTabHost = null;
        login.findViewById(R.id.btnLogin).performClick();
        main = started(MainTabActivity.class, login);
        waitFor(() -> MainTabActivity.mTabHost != null && MainTabActivity.mTabHost.getTabWidget().getTabCount() > 0);
        assertEquals(Arrays.asList("INDG:REG"), profile(tab(main, "Home")));
    }

    private static void tapFirst(ListView list) {
        // The first visible child is passed as the clicked view, so the list must be laid out.
        // Otherwise getChildAt gives null.
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    /**
     * Reads adapter items rather than views, so rows scrolled off screen are included too.
     */
    private static java.util.List<Object> profile(Activity home) {
        ListView list = home.findViewById(R.id.profileList);
        java.util.List<Object> items = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(list.getItemAtPosition(i));
        }
        return items;
    }

    /** Builds the activity started last by whichever of the given activities recorded it. */
    private static <T extends Activity> T started(Class<T> type, Activity... from) {
        // A one-element array lets the lambda hand back the activity it found. The first activity
        // in argument order with a pending start wins.
        Activity[] by = new Activity[1];
        waitFor(() -> (by[0] = Arrays.stream(from).filter(a -> shadowOf(a).peekNextStartedActivity() != null)
                .findFirst().orElse(null)) != null);
        return next(by[0], type);
    }
}
