/*
 * Runs login as two chained HTTP calls. The Login reply fills the shared Logs session fields and
 * the account list; then the ScripList reply fills the scrip, market and sector collections and
 * reloads the user's saved profile list from the database, before pinging starts and the next
 * screen opens. A non-cancelable progress dialog stays up across both calls and is dismissed on
 * each error path or when the scrip list arrives. Error strings from HttpCall are turned into
 * readable messages through one shared alert dialog.
 */
package com.rensatra.tick.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatra.tick.Beans.AccountBean;
import com.rensatra.tick.Beans.ScripBean;
import com.rensatra.tick.Component.HttpCall;
import com.rensatra.tick.Component.MainTabActivity;
import com.rensatra.tick.Component.NxGEditText;
import com.rensatra.tick.OtherUtils.AppConfig;
import com.rensatra.tick.OtherUtils.CallReturn;
import com.rensatra.tick.OtherUtils.DatabaseHandler;
import com.rensatra.tick.OtherUtils.Logs;
import com.rensatra.tick.OtherUtils.PingPongCallResultProcess;
import com.rensatra.tick.OtherUtils.Utilities;
import com.rensatra.tick.Settings.ChangePassword;
import com.kse.tick.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Launcher: logs the user in, loads the scrip list and the saved profile list, then opens the
 * main tabs, or the forced password change when the Identifier asks for it.
 */
public class LoginActivity extends Activity {
    private static Utilities utilities = new Utilities();
    private NxGEditText txtUserName;
    private NxGEditText txtPassword;
    private AlertDialog dialog;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Lets this thread do any operation, such as disk or network access, without StrictMode
        // penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        txtUserName = (NxGEditText) findViewById(R.id.uname);
        txtPassword = (NxGEditText) findViewById(R.id.password);
        TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
        txtVersion.setText("3.1");
        // The alert is built once and reused; showDialog only swaps its message.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setMessage("").setTitle("Message").setIcon(R.drawable.message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        // Coming back from the Logout tab or an ended session: keep the profile list of the user
        // who left, and stop the pings, so the ended session sends the user here once.
        if (Logs.isPingPongToCall || getIntent().getIntExtra("Login", 0) == 1) {
            // The list is saved in its toString form, the same bracketed text that
            // ScripListResultProcess parses back; an empty list is saved as "".
            new DatabaseHandler(getApplicationContext()).scripHandler(Logs.UserNameNormal,
                    Logs.userSubscribeList.size() > 0 ? Logs.userSubscribeList.toString() : "");
        }
        Logs.isPingPongToCall = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the shared static context of PingPongCallResultProcess at this screen while it is
        // in front.
        PingPongCallResultProcess.context = this;
    }

    public void btnLoginOnClick(View v) {
        // Both fields are reset before the checks so an earlier error mark goes away.
        txtUserName.setDefault();
        txtPassword.setDefault();
        if (txtUserName.length() <= 0) {
            txtUserName.setError();
            txtUserName.requestFocus();
            Toast.makeText(getApplicationContext(), "Please enter user name!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (txtPassword.length() <= 0) {
            txtPassword.setError();
            txtPassword.requestFocus();
            Toast.makeText(getApplicationContext(), "Please enter password!", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The user name is trimmed but the password is not, so spaces in a password are kept;
            // each value is encrypted, then URL-encoded so its characters can travel in the query
            // string.
            String userName = URLEncoder.encode(utilities.Encrypt(txtUserName.getText().toString().trim()), "UTF-8");
            String password = URLEncoder.encode(utilities.Encrypt(txtPassword.getText().toString()), "UTF-8");
            String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");
            pDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
            pDialog.setMessage("Please wait ...");
            pDialog.setCancelable(false);
            // The dialog cannot be cancelled, so the user waits until one of the result handlers
            // dismisses it.
            pDialog.show();
            new HttpCall(this, new LoginResultProcess()).execute(AppConfig.serverURL + "Login?userid=" + userName
                    + "&password=" + password + "&GUID=" + guidEnc);
        } catch (Exception e) {
            Utilities.handleException(e);
        }
    }

    public void forgotPasswordOnClick(View v) {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    /**
     * A null result counts as an error and is shown as the generic exception message; any string
     * other than the four markers is a server reply to parse.
     */
    private boolean isError(String result) {
        if (result == null || result.equalsIgnoreCase("NoInterNet") || result.equalsIgnoreCase("IOException")
                || result.equalsIgnoreCase("Exception") || result.equalsIgnoreCase("ENDUP")) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            showDialog(result == null ? "Exception" : result);
            return true;
        }
        return false;
    }

    private class LoginResultProcess implements CallReturn {
        @Override
        public String onCallCompleted(String result) {
            if (isError(result)) {
                return null;
            }
            // Success|Identifier|SessionID|UserCode|BrokerCode|MaxOrder|acc1,acc2 or Fail|message
            String[] all = result.split("\\|", -1);
            // On "Fail|Wrong user" the dialog shows "Wrong user"; a reply with no bar is shown
            // whole.
            if (!all[0].equals("Success") || all.length < 7) {
                pDialog.dismiss();
                showDialog(all.length > 1 ? all[1] : result);
                return null;
            }
            try {
                Logs.UserNameNormal = txtUserName.getText().toString().trim();
                Logs.Password = txtPassword.getText().toString();
                // Integer.parseInt throws on a non-number, and the catch below turns that into the
                // exception message.
                Logs.Identifier = Integer.parseInt(all[1]);
                Logs.SessionID = all[2];
                Logs.UserNameEncrypt = URLEncoder.encode(utilities.Encrypt(Logs.UserNameNormal), "UTF-8");
                Logs.UserCodeEncrypt = URLEncoder.encode(utilities.Encrypt(all[3]), "UTF-8");
                Logs.BrokerCode = all[4];
                Logs.MaxOrder = Integer.parseInt(all[5]);
                Logs.LoginDateTime = new Date();
                Logs.LoginTime = new SimpleDateFormat("HH:mm:ss", Locale.US).format(Logs.LoginDateTime);
                Logs.accountList.clear();
                // Example: "A1,,A2" gives the accounts A1 and A2; the empty piece between the
                // commas is skipped.
                for (String account : all[6].split(",")) {
                    if (account.length() > 0) {
                        Logs.accountList.add(new AccountBean(account));
                    }
                }
                String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");
                // The progress dialog stays up: the scrip list request follows at once, and its
                // handler dismisses the dialog.
                new HttpCall(LoginActivity.this, new ScripListResultProcess()).execute(AppConfig.serverURL
                        + "ScripList?SESSION_ID=" + Logs.SessionID + "&GUID=" + guidEnc);
            } catch (Exception e) {
                pDialog.dismiss();
                Utilities.handleException(e);
                showDialog("Exception");
            }
            return null;
        }
    }

    private class ScripListResultProcess implements CallReturn {
        @Override
        public String onCallCompleted(String result) {
            if (isError(result)) {
                return null;
            }
            pDialog.dismiss();
            // scrip;market;name;sector|...
            Logs.scripListAll.clear();
            // The three collections are cleared before refilling, so a second login does not
            // duplicate scrips.
            Logs.marketScrip.clear();
            Logs.sectorScrip.clear();
            for (String row : result.split("\\|")) {
                String[] fields = row.split(";", -1);
                // Rows with fewer than four fields, such as a blank piece, are skipped; the -1
                // limit keeps an empty sector as "", so such a row still counts four fields.
                if (fields.length < 4) {
                    continue;
                }
                ScripBean bean = new ScripBean(fields[0], fields[1]);
                bean.setScripName(fields[2]);
                bean.setSectorName(fields[3]);
                Logs.scripListAll.add(bean);
                // The same bean object goes into the full list and into both groupings, keyed by
                // market and by sector.
                addTo(Logs.marketScrip, bean.getMarket(), bean);
                addTo(Logs.sectorScrip, bean.getSectorName(), bean);
            }
            Logs.userSubscribeList.clear();
            Logs.tempUserList.clear();
            Logs.messageMap.clear();
            // The list was saved as ArrayList.toString(): "[ABC:REG, XYZ:FUT]".
            String saved = new DatabaseHandler(getApplicationContext()).getScrips(Logs.UserNameNormal);
            if (saved != null) {
                // Example: "[ABC:REG, XYZ:FUT]" loses its brackets, is split on commas and trimmed
                // to "ABC:REG" and "XYZ:FUT"; a saved "[]" or "" yields nothing.
                for (String scrip : saved.replace("[", "").replace("]", "").split(",")) {
                    if (scrip.trim().length() > 0) {
                        Logs.userSubscribeList.add(scrip.trim());
                    }
                }
            }
            // Pings start only after the session fields and lists above are filled.
            PingPongCallResultProcess.startPingPong();
            int id = Logs.Identifier;
            Intent i;
            // These five Identifier values open the forced password change first, with Tag 2; any
            // other value goes to the main tabs.
            if (id == 3 || id == 4 || id == 10 || id == 11 || id == 12) {
                i = new Intent(LoginActivity.this, ChangePassword.class);
                i.putExtra("Tag", 2);
            } else {
                i = new Intent(LoginActivity.this, MainTabActivity.class);
            }
            startActivity(i);
            // finish removes the login screen, so Back from the next screen does not return here.
            finish();
            return null;
        }
    }

    /**
     * Creates the key's list the first time the key appears, then appends the bean.
     */
    private static void addTo(java.util.Map<String, ArrayList<ScripBean>> map, String key, ScripBean bean) {
        if (!map.containsKey(key)) {
            map.put(key, new ArrayList<ScripBean>());
        }
        map.get(key).add(bean);
    }

    /**
     * IOException is checked before the general contains("Exception") test, so it keeps its own
     * message; other strings containing Exception get the generic message, and any other text is
     * shown as it came.
     */
    private void showDialog(String result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (result.equalsIgnoreCase("NoInterNet"))
            dialog.setMessage("You are not connected to Internet !");
        else if (result.equalsIgnoreCase("IOException"))
            dialog.setMessage("Server is not responding. Please refresh or try again later !");
        else if (result.contains("Exception"))
            dialog.setMessage("Some exception occurred. Please refresh or try again later !");
        else if (result.equalsIgnoreCase("ENDUP"))
            dialog.setMessage("You are disconnected from server. Please re-login the App !");
        else
            dialog.setMessage(result);
        dialog.show();
    }
}
