/*
 * Drives the Exposure tab through a logged-in session against the stub server and checks what each
 * of its inner tabs renders: the summary rows for an account, then two paged lists. Each test logs
 * in with AppTest's helpers, switches to the tab and keeps the tab's activity in exposure, which
 * view, row and footer then search. Rows are flattened to one space-joined string with
 * IndicesTest.texts, so a whole row compares at once. Replies come from the stub server off the
 * main thread, so every check goes through waitFor, which idles the main looper until the expected
 * text shows.
 */
package com.rensatra.tick;

import static com.rensatra.tick.IndicesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.kse.tick.R;
import com.rensatra.tick.Component.AutoResizeTextView;
import com.rensatra.tick.Component.MainTabActivity;
import com.rensatra.tick.OtherUtils.Logs;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

public class ExposureTest extends AppTest {
    private Activity exposure;

    /**
     * Searches only under realtabcontent, so ids such as listView, used by more than one inner
     * tab, resolve inside the container that holds the shown page.
     */
    private <T extends View> T view(int id) {
        return exposure.findViewById(R.id.realtabcontent).findViewById(id);
    }

    /**
     * Builds a new row view from the adapter rather than reading the list's children, so rows that
     * are not laid out yet can still be read.
     */
    private String row(int i) {
        ListView list = view(R.id.listView);
        return texts(list.getAdapter().getView(i, null, list));
    }

    /**
     * The adapter's last item is the footer with the record count, e.g. "15 of 16 Records." after
     * the first page, so count minus one is the footer, not a data row.
     */
    private String footer() {
        ListView list = view(R.id.listView);
        return row(list.getAdapter().getCount() - 1);
    }

    /**
     * Returns "" while no alert has been shown, so waitFor conditions can call equals without a
     * null check.
     */
    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /**
     * Each summary row is a group whose second child is the value view; its text colour is what
     * the tests compare.
     */
    private int colour(ViewGroup rows, int row) {
        return ((TextView) ((ViewGroup) rows.getChildAt(row)).getChildAt(1)).getCurrentTextColor();
    }

    @Test
    public void exposureFiguresFollowTheAccount() {
        exposure = tab(login("user1", "Pass1234"), "Exposure");
        ViewGroup rows = view(R.id.linearMain);
        // Waits for the first account's cash balance, which appears only once the fetch reply has
        // been turned into rows.
        waitFor(() -> texts(rows).contains("1,250,000.00"));
        // 9 title/value rows of 1001 in three groups, each closed by a separator row.
        assertEquals(12, rows.getChildCount());
        ViewGroup first = (ViewGroup) rows.getChildAt(0);
        assertTrue(first.getChildAt(0) instanceof AutoResizeTextView);
        // The trailing spaces belong to the flattened row, as texts joins every child with a
        // space, and must stay in the expected string.
        assertEquals("Cash Balance 1,250,000.00   ", texts(first));
        // Row 4 is the separator closing the first group of four value rows, so it has one child
        // where value rows have several.
        assertEquals(1, ((ViewGroup) rows.getChildAt(4)).getChildCount());
        assertEquals("Unrealized Profit/Loss -12,655.40   ", texts(rows.getChildAt(10)));
        // Row 10 holds the negative unrealized figure and shows red; row 9 shows green.
        assertEquals(exposure.getColor(R.color.red), colour(rows, 10));
        assertEquals(exposure.getColor(R.color.green), colour(rows, 9));

        ((Spinner) view(R.id.spinnerAccount)).setSelection(1);
        // Selecting the second account refetches; waiting for its figure shows the rows were
        // rebuilt, and the count staying at 12 shows they replaced the old rows instead of being
        // appended.
        waitFor(() -> texts(rows).contains("310,000.00"));
        assertEquals(12, rows.getChildCount());
        assertEquals("Realized Profit/Loss 0.00   ", texts(rows.getChildAt(9)));
        // A 0.00 figure shows white, neither red nor green.
        assertEquals(exposure.getColor(R.color.white), colour(rows, 9));
    }

    @Test
    public void exposureWithoutAccount() {
        MainTabActivity main = login("user1", "Pass1234");
        // Emptying the shared account list after login but before the tab opens leaves the page
        // with no account to show.
        Logs.accountList.clear();
        exposure = tab(main, "Exposure");
        waitFor(() -> dialogMessage().equals("No account assigned"));
    }

    @Test
    public void collateralAndOpenPositionPages() {
        exposure = tab(login("user1", "Pass1234"), "Exposure");
        // The inner tabs are a TabHost inside the exposure activity; clicking tab view 1 opens the
        // first paged list.
        TabHost tabs = exposure.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        // The first page holds 15 of the 16 records; the footer counts loaded rows against the
        // total.
        waitFor(() -> footer().equals("15 of 16 Records."));
        assertEquals("INDG Quantity 1,000 Sold 0 Pending Sell 0 Avg Buy 114.12 Avg Sell 0.00 Percent 20.00"
                + " Marginized Value 88,376.00 MTM Price 110.47 MTM Amount 110,470.00 Settled P/L 0.00"
                + " Unsettled P/L -3,650.00", row(0));
        // Scrolling to the footer loads the next page.
        ((ListView) view(R.id.listView)).setSelection(15);
        // Index 15 is the footer row; advancing the looper clock 100 ms lets the posted scroll
        // handling run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> footer().equals("16 of 16 Records."));
        // After the second page the footer reads 16 of 16 and the new row sits at index 15, just
        // before the footer.
        assertTrue(row(15).startsWith("GTXL Quantity 500"));
        ((Spinner) view(R.id.spinnerAccount)).setSelection(1);
        // Switching account resets the list to that account's own total of 3.
        waitFor(() -> footer().equals("3 of 3 Records."));
        assertTrue(row(0).startsWith("INDG Quantity 500 Sold 500"));

        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        waitFor(() -> footer().equals("6 of 6 Records."));
        assertEquals("CELC Net 500 Amount 2,700.00 Buy 500 Avg Buy 5.40 Buy Pending 0 Sell 0 Avg Sell 0.00"
                + " Sell Pending 0 MTM Price 5.42 MTM Amount 2,710.00 Settled P/L 0.00 Unsettled P/L 10.00", row(0));
        // With the server gone, each tab shows the error and closes its progress dialog.
        server.stop();
        // Each action starts a fetch that now fails; the helper checks all three pages handle the
        // failure.
        assertErrorClosesProgress(() -> ((Spinner) view(R.id.spinnerAccount)).setSelection(1));
        assertErrorClosesProgress(() -> tabs.getTabWidget().getChildTabViewAt(1).performClick());
        assertErrorClosesProgress(() -> tabs.getTabWidget().getChildTabViewAt(0).performClick());
    }

    private static void assertErrorClosesProgress(Runnable action) {
        // Keeps the alert shown before the action, so only a newer dialog can satisfy the wait and
        // a stale failure message from the previous action does not count.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && dialogMessage().equals("Server is not responding. Please refresh or try again later !"));
        // A failing fetch must also dismiss its ProgressDialog, checked by waiting until no shown
        // ProgressDialog is still showing.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void overlappingLoadsShowOnlyTheLatest() {
        MainTabActivity main = login("user1", "Pass1234");
        PausedExecutorService tasks = new PausedExecutorService();
        // With a paused executor each AsyncTask waits until runAll runs it, so fetches can be
        // queued and finished in a controlled order.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // Opening the tab fetches twice, on creation and on resume; both replies are parsed together.
        exposure = tab(main, "Exposure");
        ViewGroup rows = view(R.id.linearMain);
        // runAll returns a count that is never negative, so the comparison only makes each poll
        // run the queued tasks before checking the text.
        waitFor(() -> tasks.runAll() >= 0 && texts(rows).contains("1,250,000.00"));
        assertEquals(12, rows.getChildCount());

        // The account changes while page 1 of the first account is still loading.
        TabHost tabs = exposure.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        // "0 Record." shows while the first account's page 1 is still queued, so the account
        // change below happens mid-load.
        waitFor(() -> footer().equals("0 Record."));
        ((Spinner) view(R.id.spinnerAccount)).setSelection(1);
        // Once all queued tasks run, the list must show the second account's 3 records, not the
        // first account's page.
        waitFor(() -> tasks.runAll() >= 0 && footer().equals("3 of 3 Records."));
        assertTrue(row(0).startsWith("INDG Quantity 500 Sold 500"));
    }
}
