/*
 * Drives the order window through Robolectric. Each test reaches OrderWindowActivity by putting
 * INDG:REG into the profile list and tapping it, then works the window's dialogs and buttons. The
 * first test checks that the scrip and price-step dialogs change the window only through their
 * positive button, and that both come back after re-creation. The second checks that an order with
 * no volume is refused, and that a placed order is then found in the outstanding log read straight
 * from the server over HTTP. The third takes a user without a PIN through the forced password
 * change and expects to be sent to the pass code screen.
 */
package com.rensatra.tick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kse.tick.R;
import com.rensatra.tick.Component.MainTabActivity;
import com.rensatra.tick.Order.OrderPriceSettingsDialog;
import com.rensatra.tick.Order.OrderScripSettingsDialog;
import com.rensatra.tick.Order.OrderWindowActivity;
import com.rensatra.tick.OtherUtils.Logs;
import com.rensatra.tick.OtherUtils.Utilities;
import com.rensatra.tick.Settings.ChangePassword;
import com.rensatra.tick.Settings.GetPassCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class OrderWindowTest extends AppTest {
    /** Puts INDG:REG in the profile and taps it on the Home tab. */
    private static OrderWindowActivity openWindow(MainTabActivity main) {
        // The entry is added before the Home tab is shown, so the profile list has it to tap. The
        // click on position 0 below relies on it being the first row.
        Logs.userSubscribeList.add("INDG:REG");
        Activity home = tab(main, "Home");
        ((ListView) home.findViewById(R.id.profileList)).performItemClick(null, 0, 0);
        // The item click may be handled by the Home activity or by the tab host. Whichever of them
        // recorded a started activity is the one the window is built from.
        Activity from = shadowOf(home).peekNextStartedActivity() != null ? home : main;
        return next(from, OrderWindowActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Clicks the button and waits until the fragment manager holds a fragment under the tag. It
     * then returns that fragment cast to the caller's dialog type. Because the cast is unchecked,
     * a wrong tag or type only surfaces as a ClassCastException where the caller assigns the
     * result.
     */
    private static <T extends DialogFragment> T dialog(Activity a, int button, String tag) {
        a.findViewById(button).performClick();
        waitFor(() -> a.getFragmentManager().findFragmentByTag(tag) != null);
        @SuppressWarnings("unchecked") T d = (T) a.getFragmentManager().findFragmentByTag(tag);
        return d;
    }

    private static void press(DialogFragment d, int which) {
        ((AlertDialog) d.getDialog()).getButton(which).performClick();
        waitFor(() -> true);
    }

    @Test
    public void dialogsSetScripAndPriceStep() {
        OrderWindowActivity w = openWindow(login("user1", "Pass1234"));
        assertEquals("INDG", text(w, R.id.txtScrip));

        OrderScripSettingsDialog s = dialog(w, R.id.btnScrip, "OrderScrip");
        // The market spinner must offer one entry for each key of Logs.marketScrip.
        assertEquals(Logs.marketScrip.size(), s.spinnerMarket.getCount());
        s.spinnerMarket.setSelection(1);
        s.txtScrip.setText("NBNK-MAR");
        // The negative button comes first: the market and scrip chosen in this dialog must not
        // reach the window, so the scrip stays INDG.
        press(s, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("INDG", text(w, R.id.txtScrip));
        OrderScripSettingsDialog f = dialog(w, R.id.btnScrip, "OrderScrip");
        f.spinnerMarket.setSelection(1);
        // Index 1 must be the FUT market, as the txtMarket check below shows. Waiting until the
        // autocomplete adapter holds FUT's scrip count makes sure the list has switched before the
        // name is typed.
        waitFor(() -> f.txtScrip.getAdapter().getCount() == Logs.marketScrip.get("FUT").size());
        f.txtScrip.setText("NBNK-MAR");
        press(f, AlertDialog.BUTTON_POSITIVE);
        assertEquals("NBNK-MAR", text(w, R.id.txtScrip));
        assertEquals("FUT", text(w, R.id.txtMarket));

        OrderPriceSettingsDialog p = dialog(w, R.id.btnPriceStep, "OrderPrice");
        assertEquals("0.01", p.txtPriceInput.getText().toString());
        // Four plus clicks raise the step from the default 0.01 to 0.05, as the price buttons
        // below prove. From 10, one step up gives 10.05, and two steps down give 9.95.
        for (int i = 0; i < 4; i++) p.getDialog().findViewById(R.id.btnPricePlus).performClick();
        press(p, AlertDialog.BUTTON_POSITIVE);
        type(w, R.id.txtPrice, "10");
        w.findViewById(R.id.btnPriceUp).performClick();
        assertEquals("10.05", text(w, R.id.txtPrice));
        w.findViewById(R.id.btnPriceDown).performClick();
        w.findViewById(R.id.btnPriceDown).performClick();
        assertEquals("9.95", text(w, R.id.txtPrice));

        // An emptied step keeps the saved one.
        OrderPriceSettingsDialog empty = dialog(w, R.id.btnPriceStep, "OrderPrice");
        // Confirming an empty field keeps the saved 0.05 step. One step up from 9.95 therefore
        // reads 10.0, shown here with a single decimal.
        empty.txtPriceInput.setText("");
        press(empty, AlertDialog.BUTTON_POSITIVE);
        w.findViewById(R.id.btnPriceUp).performClick();
        assertEquals("10.0", text(w, R.id.txtPrice));

        // Both dialogs come back after the window is re-created, as on rotation, and still apply.
        ActivityController<OrderWindowActivity> c = Robolectric.buildActivity(OrderWindowActivity.class, w.getIntent()).setup();
        dialog(c.get(), R.id.btnScrip, "OrderScrip");
        dialog(c.get(), R.id.btnPriceStep, "OrderPrice");
        c.recreate();
        OrderWindowActivity again = c.get();
        OrderPriceSettingsDialog price = (OrderPriceSettingsDialog) again.getFragmentManager().findFragmentByTag("OrderPrice");
        // The restored price dialog shows the 0.05 step set above, not the 0.01 default.
        assertEquals("0.05", price.txtPriceInput.getText().toString());
        press(price, AlertDialog.BUTTON_POSITIVE);
        OrderScripSettingsDialog scrip = (OrderScripSettingsDialog) again.getFragmentManager().findFragmentByTag("OrderScrip");
        // The restored scrip dialog shows INDG rather than the NBNK-MAR picked in w. Confirming a
        // new name must still update the re-created window.
        assertEquals("INDG", scrip.txtScrip.getText().toString());
        scrip.txtScrip.setText("FFRT");
        press(scrip, AlertDialog.BUTTON_POSITIVE);
        assertEquals("FFRT", text(again, R.id.txtScrip));
    }

    @Test
    public void buyPlacesOrderAfterRefusingEmptyInput() throws Exception {
        OrderWindowActivity w = openWindow(login("user1", "Pass1234"));
        // Logs.MaxOrder is the number the next order takes. The success toast must name it, and a
        // refused order must leave it unchanged.
        int no = Logs.MaxOrder;
        type(w, R.id.txtPin, "1234");
        type(w, R.id.txtPrice, "50");
        w.findViewById(R.id.btnBuy).performClick();
        // PIN and price are filled but volume is empty, so only the empty-volume check can refuse
        // this click.
        assertEquals("Please enter volume and price!",
                message());
        assertEquals(no, Logs.MaxOrder);

        type(w, R.id.txtVolume, "100");
        w.findViewById(R.id.btnBuy).performClick();
        // The window finishing is taken as the sign that the place-order reply has arrived and
        // been handled.
        waitFor(w::isFinishing);
        assertEquals("Order " + no + " placed successfully.", lastToast());
        // The log is fetched with the app's own session id and its encrypted, URL-encoded GUID.
        // The check therefore covers what the server stored, not what the app displays.
        String log = get("LogsServletAndroidPlain?acc=1001&logname=outstanding&SESSION_ID=" + Logs.SessionID
                + "&GUID=" + URLEncoder.encode(new Utilities().Encrypt(Logs.GUID), "UTF-8"));
        // The expected fragment is scrip, market and order number at the start of a '|'-separated
        // row. The whole reply is the assertion message, so a failure prints it.
        assertTrue(log, log.contains("|INDG;REG;" + no + ";"));
    }

    @Test
    public void userWithoutPinIsSentForPassCode() {
        // user2 must change the password at first login, so the main tabs are reached only through
        // ChangePassword.
        ChangePassword change = next(submitLogin("user2", "Pass2345"), ChangePassword.class);
        type(change, R.id.currentpwd, "Pass2345");
        type(change, R.id.newpwd, "Newpass123");
        type(change, R.id.cnewped, "Newpass123");
        change.findViewById(R.id.btnOk).performClick();
        waitFor(() -> "Password Changed Successfully!".equals(message()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainTabActivity main = next(change, MainTabActivity.class);
        // openWindow looks the Home tab up, so it waits until the tab host exists and has tabs.
        waitFor(() -> MainTabActivity.mTabHost != null && MainTabActivity.mTabHost.getTabWidget().getTabCount() > 0);

        OrderWindowActivity w = openWindow(main);
        type(w, R.id.txtVolume, "100");
        type(w, R.id.txtPrice, "50");
        // The PIN value does not matter here: user2 has none, and the sell must send the app to
        // GetPassCodeActivity with the scrip and market to return to.
        type(w, R.id.txtPin, "1111");
        w.findViewById(R.id.btnSell).performClick();
        waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
        Intent i = shadowOf(w).getNextStartedActivity();
        assertEquals("com.rensatra.tick.Settings.GetPassCodeActivity", i.getComponent().getClassName());
        assertEquals("OrderWindow", i.getStringExtra("id"));
        assertEquals("INDG", i.getStringExtra("Scrip"));
        assertEquals("REG", i.getStringExtra("Market"));
        assertEquals("PIN not created", lastToast());
        // The pass code screen's back leads to the window again, with the same scrip.
        GetPassCodeActivity passCode = Robolectric.buildActivity(GetPassCodeActivity.class, i).setup().get();
        passCode.findViewById(R.id.getPassCodeBack).performClick();
        OrderWindowActivity back = next(passCode, OrderWindowActivity.class);
        assertEquals("INDG", ((TextView) back.findViewById(R.id.txtScrip)).getText().toString());
    }

    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog has been shown yet. String.valueOf turns a null
        // message into the text "null" instead of throwing.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private String get(String call) throws Exception {
        // Reads the whole body of one GET to the test server as UTF-8. The try-with-resources
        // closes the stream even when reading fails.
        try (InputStream in = new URL("http://localhost:" + server.port() + "/" + call).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
