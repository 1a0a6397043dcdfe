/*
 * Tests the trade, outstanding and activity log screens reached from the Logs tab: paging up to
 * the total, filters and an account switch holding as more pages load, cancelling an order, and a
 * refresh that fails. The Logs tab starts each screen by intent; open checks the icon's intent,
 * then builds the screen from the text's intent, as Robolectric records started activities without
 * running them. Counts are read from the footer's txtRecordCount as "loaded of total Records.",
 * and selecting the last row asks for the next page.
 */
package com.rensatra.tick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import com.kse.tick.R;
import com.rensatra.tick.Beans.LogsBean;
import com.rensatra.tick.Logs.ActivityLogActivity;
import com.rensatra.tick.Logs.OutstandingLogActivity;
import com.rensatra.tick.Logs.TradeLogActivity;
import com.rensatra.tick.Order.CancelActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

public class LogsTest extends AppTest {
    /**
     * Logs in afresh on each call, so each test calls it once.
     */
    private static Activity logsTab() {
        return tab(login("user1", "Pass1234"), "Logs");
    }

    /** Clicks a log's icon, then its text, and builds the screen the text started. */
    private static <T extends Activity> ActivityController<T> open(Activity logs, int img, int txt, Class<T> type) {
        // Icon and text must start the same screen; only the text's intent is built.
        assertEquals(type.getName(), started(logs, img).getComponent().getClassName());
        return Robolectric.buildActivity(type, started(logs, txt)).setup();
    }

    private static Intent started(Activity logs, int view) {
        logs.findViewById(view).performClick();
        Intent i = shadowOf(logs).getNextStartedActivity();
        // A tab's activity may start through its parent, the main tabs, so the parent is checked
        // when the tab recorded nothing.
        return i != null ? i : shadowOf(logs.getParent()).getNextStartedActivity();
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listView);
    }

    private static void waitCount(Activity a, String text) {
        ListAdapter ad = list(a).getAdapter();
        // The footer view is taken once, before the wait, and the wait polls that same view's
        // txtRecordCount.
        View footer = ad.getView(ad.getCount() - 1, null, list(a));
        waitFor(() -> ((TextView) footer.findViewById(R.id.txtRecordCount)).getText().toString().equals(text));
    }

    private static void scrollToEnd(Activity a) {
        // The last index is the footer; selecting it asks for the next page.
        list(a).setSelection(list(a).getCount() - 1);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Button button(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Finds a button by its visible text anywhere in the window, failing with that text when
        // none is a Button.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v instanceof Button) return (Button) v;
        throw new AssertionError(text);
    }

    @Test
    public void tradeLogPagesToTotal() {
        TradeLogActivity trade = open(logsTab(), R.id.imgTradeLog, R.id.txtTradeLog, TradeLogActivity.class).get();
        // Pages hold 15 rows, so 17 records load as 15, then 17.
        waitCount(trade, "15 of 17 Records.");
        View row = list(trade).getChildAt(0);
        assertEquals("RCEM Order 17 Value 7,836.00 Fill 100",
                text(row, R.id.txtScrip) + " " + text(row, R.id.txtOrderNo) + " " + text(row, R.id.txtValue) + " " + text(row, R.id.txtFill));
        scrollToEnd(trade);
        waitCount(trade, "17 of 17 Records.");
    }

    @Test
    public void cancelMovesOrderFromOutstandingToActivityLog() {
        Activity logs = logsTab();
        ActivityController<OutstandingLogActivity> ctl = open(logs, R.id.imgOutstandingLog, R.id.txtOutstandingLog, OutstandingLogActivity.class);
        OutstandingLogActivity out = ctl.get();
        waitCount(out, "15 of 18 Records.");
        View row = list(out).getChildAt(0);
        assertEquals("LCEM-MAR Order 35 Price 653.38", text(row, R.id.txtScrip) + " " + text(row, R.id.txtOrderNo) + " " + text(row, R.id.txtPrice));
        row.findViewById(R.id.btnCancel).performClick();
        // Pausing the outstanding screen matches leaving it for the cancel form; it is resumed
        // after the cancel.
        ctl.pause();
        CancelActivity cancel = next(out, CancelActivity.class);
        waitFor(() -> text(cancel.getWindow().getDecorView(), R.id.txtScrip).equals("LCEM-MAR"));
        View form = cancel.getWindow().getDecorView();
        // The form shows order 35 of account 1001, as a sell of 500 at 653.38.
        assertEquals("35 1001 Sell 500 653.38", text(form, R.id.txtOrderNo) + " " + text(form, R.id.txtAccount) + " "
                + text(form, R.id.txtBuySell) + " " + text(form, R.id.txtVolume) + " " + text(form, R.id.txtPrice));
        button(cancel, "Cancel Order").performClick();
        waitFor(cancel::isFinishing);
        assertEquals("Order 35 cancelled successfully.", lastToast());

        ctl.resume();
        // Resuming reloads the list: 18 records become 17.
        waitCount(out, "15 of 17 Records.");
        scrollToEnd(out);
        waitCount(out, "17 of 17 Records.");
        // No loaded record still carries order 35.
        for (int i = 0; i < 17; i++) assertNotEquals("35", ((LogsBean) list(out).getAdapter().getItem(i)).orderNo);

        ActivityLogActivity act = open(logs, R.id.imgActivityLog, R.id.txtActivityLog, ActivityLogActivity.class).get();
        // The cancel appears first; 36 records load in three pages, 15, 30 and 36, one more than
        // the 35 a session without the cancel shows.
        waitCount(act, "15 of 36 Records.");
        row = list(act).getChildAt(0);
        assertEquals("Order 35 Cancelled Remaining 0", text(row, R.id.txtOrderNo) + " " + text(row, R.id.txtAction) + " " + text(row, R.id.txtRemaining));
        scrollToEnd(act);
        waitCount(act, "30 of 36 Records.");
        scrollToEnd(act);
        waitCount(act, "36 of 36 Records.");
    }

    @Test
    public void filtersHoldWhilePagesLoadAndOnAccountSwitch() {
        Activity logs = logsTab();
        TradeLogActivity trade = open(logs, R.id.imgTradeLog, R.id.txtTradeLog, TradeLogActivity.class).get();
        waitCount(trade, "15 of 17 Records.");
        // A filter set on the first page still holds once the next page has loaded.
        ((Spinner) trade.findViewById(R.id.spinnerType)).setSelection(1);
        scrollToEnd(trade);
        // The type filter set on page 1 also hides rows of page 2: 11 of 17 shown.
        waitCount(trade, "11 of 17 Records.");
        ((Spinner) trade.findViewById(R.id.spinnerType)).setSelection(2);
        waitCount(trade, "6 of 17 Records.");
        AutoCompleteTextView scrip = trade.findViewById(R.id.autoCompleteScrip);
        // The scrip suggestions offer 13 entries.
        assertEquals(13, scrip.getAdapter().getCount());
        // The on-screen keyboard commits text without key events.
        scrip.requestFocus();
        // Committing through the input connection delivers text as a soft keyboard does, without
        // key events.
        scrip.onCreateInputConnection(new EditorInfo()).commitText("NBNK", 1);
        waitCount(trade, "2 of 17 Records.");

        ((Spinner) trade.findViewById(R.id.spinnerAccount)).setSelection(1);
        // After the account switch the filters still apply: 1 of that account's 4 records.
        waitCount(trade, "1 of 4 Records.");

        OutstandingLogActivity out = open(logs, R.id.imgOutstandingLog, R.id.txtOutstandingLog, OutstandingLogActivity.class).get();
        waitCount(out, "15 of 18 Records.");
        ((Spinner) out.findViewById(R.id.spinnerType)).setSelection(2);
        scrollToEnd(out);
        // The outstanding screen's type filter applies across both pages: 8 of 18.
        waitCount(out, "8 of 18 Records.");
        ActivityLogActivity act = open(logs, R.id.imgActivityLog, R.id.txtActivityLog, ActivityLogActivity.class).get();
        waitCount(act, "15 of 35 Records.");
        ((Spinner) act.findViewById(R.id.spinnerType)).setSelection(2);
        scrollToEnd(act);
        waitCount(act, "14 of 35 Records.");

        server.stop();
        button(trade, "Refresh").performClick();
        // With the server gone a refresh shows the not-responding alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Server is not responding. Please refresh or try again later !".equals(
                        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }
}
