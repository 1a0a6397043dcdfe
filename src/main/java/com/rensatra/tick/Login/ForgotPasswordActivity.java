/*
 * Collects a user name and an email, checks them, and sends a ForgotPassword request with both
 * values encrypted and URL-encoded, plus the session ID and the encrypted GUID. The reply reaches
 * ForgotPasswordResultProcess. The five failure markers go to showDialog, which reuses the one
 * dialog built in onCreate. Any other text goes to responseHandler, which builds a new dialog and
 * picks its message by matching two server phrases. The back key is ignored, so btnBackOnClick is
 * the way to close the screen.
 */
package com.rensatra.tick.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatra.tick.Component.HttpCall;
import com.rensatra.tick.Component.NxGEditText;
import com.rensatra.tick.OtherUtils.AppConfig;
import com.rensatra.tick.OtherUtils.CallReturn;
import com.rensatra.tick.OtherUtils.Logs;
import com.rensatra.tick.OtherUtils.PingPongCallResultProcess;
import com.rensatra.tick.OtherUtils.Utilities;
import com.kse.tick.R;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotPasswordActivity extends Activity {
    private static Utilities utilities = new Utilities();
    private NxGEditText txtUserName;
    private NxGEditText txtEmail;
    /**
     * Built once in onCreate with an Ok button and reused for every failure message; its text is
     * replaced before each show.
     */
    private AlertDialog dialog;
    private AlertDialog responseDialog;
    private AlertDialog.Builder responseBuilder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // permitAll turns off every thread-policy check, so disk or network access on the main
        // thread raises no StrictMode violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        txtUserName = (NxGEditText) findViewById(R.id.uname);
        txtEmail = ( NxGEditText) findViewById(R.id.email);
        TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
        txtVersion.setText("3.1");
        AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setMessage("");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the shared PingPongCallResultProcess.context at this screen while it is in front.
        PingPongCallResultProcess.context = this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the empty onBackPressed, so it does not close this screen; btnBackOnClick
        // does.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onBackPressed() {
        return;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.forgot_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates in order (user name present, email present, email well formed) and stops at the
     * first failure, marking and focusing the field and showing a toast. Only the email is
     * trimmed; the user name is encrypted exactly as typed, spaces included.
     */
    public void btnSendOnClick(View v)
    {
        // Clears error marks left by an earlier attempt before checking again.
        txtUserName.setDefault();
        txtEmail.setDefault();

        if (txtUserName.length() <= 0) {
            txtUserName.setError();
            txtUserName.requestFocus();

            Toast.makeText(getApplicationContext(), "Please enter user user name!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (txtEmail.length() <= 0) {
            txtEmail.setError();
            txtEmail.requestFocus();

            Toast.makeText(getApplicationContext(), "Please enter email!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isEmailValid(txtEmail.getText().toString().trim()))
        {
            txtEmail.setError();
            txtEmail.requestFocus();
            Toast.makeText(getApplicationContext(), "Please enter valid email!", Toast.LENGTH_SHORT).show();
            return;
        }else {
            try {
                // Encryption and URL-encoding happen before any request is made; an exception from
                // them, or from starting the call, shows the generic message instead.
                String userName = URLEncoder.encode(utilities.Encrypt(txtUserName.getText().toString()), "UTF-8");
                String emailValue = URLEncoder.encode(utilities.Encrypt(txtEmail.getText().toString().trim()), "UTF-8");
                String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");
                HttpCall call = new HttpCall(this, new ForgotPasswordResultProcess());
                call.execute(AppConfig.serverURL + "ForgotPassword?UserID=" + userName+"&Email="+emailValue +"&SESSION_ID=" + Logs.SessionID + "&GUID=" + guidEnc);
            }catch (Exception e){
                dialog.setMessage("Currently, Our system isn't responding. Please try again later. Sorry for the inconvenience!");
                dialog.show();
            }
        }
    }

    public void btnBackOnClick(View v)
    {
        finish();
    }

    public boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    private class ForgotPasswordResultProcess implements CallReturn
    {
        @Override
        public String onCallCompleted(String result)
        {
            if (result.equalsIgnoreCase("NoInterNet") || result.equalsIgnoreCase("ClientProtocolException")|| result.equalsIgnoreCase("IOException")
                    || result.equalsIgnoreCase("Exception") || result.equalsIgnoreCase("ENDUP")) {
                showDialog(result);
            } else {
                // Any text that is not a marker, empty text included, lands here; a null result
                // throws at the first comparison.
                responseHandler(result);
            }
            return null;
        }
    }

    /**
     * Matches with contains, so the server phrase may sit inside longer text. A reply holding
     * neither phrase, empty text included, gets the time-out message. A fresh dialog is built on
     * each call and kept in responseDialog.
     */
    public void responseHandler(String resp)
    {
        responseBuilder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        responseBuilder.setMessage("").setTitle("Message").setIcon(R.drawable.message);
        responseBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        responseDialog = responseBuilder.create();
        if(resp.contains("Success|Your new password has been sent to your registered email address!")){
            responseDialog.setMessage("Your new password has been sent to your registered email address!");
            responseDialog.show();
        }
        else if(resp.contains("Fail|Unable to send new password on your registered email address!")){
            responseDialog.setMessage("Unable to send new password on your registered email address. Sorry for the inconvenience!");
            responseDialog.show();
        }
        else{
            responseDialog.setMessage("Request time out. Please check your internet connection and try again later!");
            responseDialog.show();
        }
    }

    private void logout() {
    }

    /**
     * Dismisses the shared dialog first so a visible one is reset, then picks a message by marker.
     * ClientProtocolException and IOException are tested before the case-sensitive
     * contains("Exception"), which would otherwise catch them. A marker in another case, such as
     * "exception", passes the caller's equalsIgnoreCase but fails that contains test, reaches the
     * else, and is shown as raw text.
     */
    private void showDialog(String result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (result.equalsIgnoreCase("NoInterNet"))
            dialog.setMessage("You are not connected to Internet !");
        else if (result.equalsIgnoreCase("ClientProtocolException"))
            dialog.setMessage("Some error occurred. Please re-login the App !");
        else if (result.equalsIgnoreCase("IOException"))
            dialog.setMessage("Server is not responding. Please refresh or try again later !");
        else if (result.contains("Exception"))
            dialog.setMessage("Some exception occurred. Please refresh or try again later !");
        else if (result.equalsIgnoreCase("ENDUP"))
            dialog.setMessage("You are disconnected from server. Please re-login the App !");
        else {
            dialog.setMessage(result);
        }
        dialog.show();
    }
}
