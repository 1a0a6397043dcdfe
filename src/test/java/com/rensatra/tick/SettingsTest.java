/*
 * Walks the forgot-password, password change, PIN change and pass code screens, checking the text
 * each reply leaves on screen. dialogAfter clicks a button and waits for a new showing alert
 * dialog that is not a progress dialog, and keeps it in shown so that ok() can press its positive
 * button. Codes and passwords the server sends are read back from the outbox file. advanceClock
 * moves server time on to reach the 24-hour and pass code expiry replies.
 */
package com.rensatra.tick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kse.tick.R;
import com.rensatra.tick.Component.MainTabActivity;
import com.rensatra.tick.Login.ForgotPasswordActivity;
import com.rensatra.tick.OtherUtils.Logs;
import com.rensatra.tick.OtherUtils.Utilities;
import com.rensatra.tick.Settings.AlreadyHavePassCodeActivity;
import com.rensatra.tick.Settings.ChangePIN;
import com.rensatra.tick.Settings.ChangePassword;
import com.rensatra.tick.Settings.CreatePINActivity;
import com.rensatra.tick.Settings.GetPassCodeActivity;
import com.rensatra.tick.Settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

public class SettingsTest extends AppTest {
    /**
     * Holds the dialog found by the last dialogAfter call, so ok() is only valid after one.
     */
    private AlertDialog shown;

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the view and returns the message of the next dialog (not a progress dialog) shown. */
    private String dialogAfter(View view) {
        // The dialog that was latest before the click is remembered, so an old dialog is never
        // mistaken for the reply. A progress dialog shown first is skipped until the reply dialog
        // replaces it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        view.performClick();
        waitFor(() -> (shown = ShadowAlertDialog.getLatestAlertDialog()) != before
                && !(shown instanceof ProgressDialog) && shown.isShowing());
        return shadowOf(shown).getMessage().toString();
    }

    private void ok() {
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private String newestPassCode() throws Exception {
        String code = null;
        for (String line : Files.readAllLines(outbox)) {
            // Outbox lines read instant;kind;user;value, so field 3 is the code. Each later line
            // overwrites the result, which leaves the newest code, or null when none was sent.
            if (line.contains(";PASSCODE;user1;")) code = line.split(";")[3];
        }
        return code;
    }

    private SettingsActivity openSettings() {
        MainTabActivity main = login("user1", "Pass1234");
        tab(main, "Home").findViewById(R.id.btnSettings).performClick();
        return next(main, SettingsActivity.class);
    }

    private String changePassword(ChangePassword cp, String current, String pass, String confirm) {
        type(cp, R.id.currentpwd, current);
        type(cp, R.id.newpwd, pass);
        type(cp, R.id.cnewped, confirm);
        return dialogAfter(cp.findViewById(R.id.btnOk));
    }

    @Test
    public void forgotPasswordFromLoginLink() throws Exception {
        Activity login = launch();
        login.findViewById(R.id.txtForgotPassword).performClick();
        ForgotPasswordActivity f = next(login, ForgotPasswordActivity.class);
        ArrayList<View> found = new ArrayList<>();
        // The send control is found by its visible text "Send" rather than by id, and the first
        // match is used.
        f.getWindow().getDecorView().findViewsWithText(found, "Send", View.FIND_VIEWS_WITH_TEXT);
        View send = found.get(0);
        send.performClick();
        // Each click checks the next missing or malformed field: user name, then email, then email
        // form.
        assertEquals("Please enter user user name!", lastToast());
        type(f, R.id.uname, "user1");
        send.performClick();
        assertEquals("Please enter email!", lastToast());
        type(f, R.id.email, "user1@example");
        send.performClick();
        assertEquals("Please enter valid email!", lastToast());
        // An address that does not match user1's must be refused, and nothing may be written to
        // the outbox.
        type(f, R.id.email, "user2@example.com");
        assertEquals("Unable to send new password on your registered email address. Sorry for the inconvenience!",
                dialogAfter(send));
        assertTrue(Files.readString(outbox).isEmpty());
        type(f, R.id.email, "user1@example.com");
        assertEquals("Your new password has been sent to your registered email address!", dialogAfter(send));
        // A successful request must leave a PASSWORD line for user1 in the outbox.
        assertTrue(Files.readString(outbox).contains(";PASSWORD;user1;"));
    }

    @Test
    public void forcedChangeWalksRulesThenOpensMainTabs() {
        ChangePassword cp = next(submitLogin("user2", "Pass2345"), ChangePassword.class);
        String newPwd = "Please enter correct new password!";
        // Each row gives current, new and confirm passwords, then the text expected in the display
        // view. The rows cover the same password, a wrong current one, a new one lacking an upper
        // case letter, a lower case letter or a digit, seven or thirteen characters, and a confirm
        // that differs.
        String[][] refused = {
                {"Pass2345", "Pass2345", "Pass2345", "Please enter different new password!"},
                {"Pass234", "Abcd1234", "Abcd1234", "Please enter correct current password!"},
                {"Pass2345", "abcd1234", "abcd1234", newPwd},
                {"Pass2345", "ABCD1234", "ABCD1234", newPwd},
                {"Pass2345", "Abcdefgh", "Abcdefgh", newPwd},
                {"Pass2345", "Abc1234", "Abc1234", newPwd},
                {"Pass2345", "Abcd123456789", "Abcd123456789", newPwd},
                {"Pass2345", "Abcd1234", "Abcd1235", "Please enter correct confirm password!"},
        };
        for (String[] c : refused) {
            type(cp, R.id.currentpwd, c[0]);
            type(cp, R.id.newpwd, c[1]);
            type(cp, R.id.cnewped, c[2]);
            cp.findViewById(R.id.btnOk).performClick();
            // The new password is the assertion message, so a failing row identifies itself.
            assertEquals(c[1], c[3], ((TextView) cp.findViewById(R.id.display)).getText().toString());
        }
        // Abcd1234 satisfies every rule above, so the change succeeds and OK opens the main tabs.
        assertEquals("Password Changed Successfully!", changePassword(cp, "Pass2345", "Abcd1234", "Abcd1234"));
        ok();
        next(cp, MainTabActivity.class);
    }

    @Test
    public void forcedChangeThenChangePinOpensMainTabs() {
        // user3 must renew both password and PIN, so after the password dialog's OK the app goes
        // to ChangePIN, not the main tabs.
        ChangePassword cp = next(submitLogin("user3", "Pass3456"), ChangePassword.class);
        assertEquals("Password Changed Successfully!", changePassword(cp, "Pass3456", "Abcd3456", "Abcd3456"));
        ok();
        ChangePIN pin = next(cp, ChangePIN.class);
        View button = pin.findViewById(R.id.btnChangePin);
        // Each row gives current PIN, new PIN typed twice and the expected reply: a wrong current
        // PIN, a PIN with a letter, then a valid change from 0000.
        String[][] replies = {
                {"1111", "4321", "Invalid current PIN!"},
                {"0000", "43a1", "PIN must be 4 digits!"},
                {"0000", "4321", "PIN changed successfully!"},
        };
        for (String[] c : replies) {
            type(pin, R.id.currentPin, c[0]);
            type(pin, R.id.newPin, c[1]);
            type(pin, R.id.confirmPin, c[1]);
            assertEquals(c[2], dialogAfter(button));
        }
        ok();
        next(pin, MainTabActivity.class);
    }

    @Test
    public void changePasswordFromSettingsShowsServerReplies() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.btnChangePassword).performClick();
        ChangePassword cp = next(settings, ChangePassword.class);
        // A wrong old password is refused, then the real one succeeds. A second change at once
        // hits the 24-hour limit. After moving the clock 25 hours, Pass1234 is still refused
        // because it is an earlier password.
        assertEquals("Invalid Old Password!", changePassword(cp, "Wrong1234", "Abcd1234", "Abcd1234"));
        assertEquals("Password Changed Successfully!", changePassword(cp, "Pass1234", "Abcd1234", "Abcd1234"));
        ok();
        assertEquals("You cannot change password more than once in 24 hours!",
                changePassword(cp, "Abcd1234", "Pass1234", "Pass1234"));
        server.advanceClock(Duration.ofHours(25));
        assertEquals("New password must not match previous six passwords!",
                changePassword(cp, "Abcd1234", "Pass1234", "Pass1234"));
        // Another user name than the session's is the only way to the "User not exist" reply.
        Logs.UserNameEncrypt = URLEncoder.encode(new Utilities().Encrypt("nobody"), "UTF-8");
        assertEquals("User not Exist!", changePassword(cp, "Abcd1234", "Efgh5678", "Efgh5678"));
    }

    private AlreadyHavePassCodeActivity fetchPassCode(GetPassCodeActivity gp, String mobile) {
        type(gp, R.id.passCodePassword, "Pass1234");
        type(gp, R.id.passCodeEmail, "user1@example.com");
        type(gp, R.id.passCodeMobile, mobile);
        String reply = dialogAfter(gp.findViewById(R.id.btnGetPassCode));
        ok();
        // Returns null for any reply other than the success text, so callers can assert a refusal.
        // OK is pressed either way before the next screen is built.
        return reply.startsWith("Pass Code has been sent") ? next(gp, AlreadyHavePassCodeActivity.class) : null;
    }

    private String createPin(AlreadyHavePassCodeActivity ah, String passCode) {
        type(ah, R.id.havePassCode, passCode);
        type(ah, R.id.havePassCodeNewPIN, "4321");
        type(ah, R.id.havePassCodeConPIN, "4321");
        return dialogAfter(ah.findViewById(R.id.btnSubmit));
    }

    @Test
    public void createPinWithPassCodeFromSettings() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.btnCreatePin).performClick();
        CreatePINActivity create = next(settings, CreatePINActivity.class);
        create.findViewById(R.id.getPassCode).performClick();
        GetPassCodeActivity gp = next(create, GetPassCodeActivity.class);
        // A mobile number that does not match is refused, and shown still holds that dialog for
        // the message check below.
        assertEquals(null, fetchPassCode(gp, "03009999999"));
        assertEquals("Invalid password, email or mobile number!", shadowOf(shown).getMessage().toString());
        AlreadyHavePassCodeActivity ah = fetchPassCode(gp, "03001234567");
        // A wrong code fails first. The right code then fails once 31 minutes have passed. Going
        // back and fetching a fresh code lets the newest code from the outbox create the PIN.
        assertEquals("Please enter correct Pass Code!", createPin(ah, "000000000000"));
        server.advanceClock(Duration.ofMinutes(31));
        assertEquals("Your Pass Code has expired! Please fetch it again.", createPin(ah, newestPassCode()));
        ah.findViewById(R.id.havePassCodeBack).performClick();
        ah = fetchPassCode(next(ah, GetPassCodeActivity.class), "03001234567");
        assertEquals("Your PIN has been created!", createPin(ah, newestPassCode()));
    }
}
