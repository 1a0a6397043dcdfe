/*
 * Lets a user who already holds a pass code enter it along with a new 4-digit PIN typed twice, and
 * sends them to the server's CreatePin endpoint. Submit validates the fields locally, then
 * ProcessRequest encrypts and URL-encodes every value and hands the URL to HttpCall with
 * CreatePINResultProcess as the callback. That callback sends the exact connection-error strings
 * to showDialog and "logout" to logout(), which ends the session through the LogOut endpoint and
 * opens LoginActivity. Any other reply goes to responseHandler, which matches it to a message.
 * User id, session id, GUID and the subscription list all come from static fields on Logs.
 */
package com.rensatra.tick.Settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatra.tick.Component.HttpCall;
import com.rensatra.tick.Component.NxGEditText;
import com.rensatra.tick.Login.LoginActivity;
import com.rensatra.tick.OtherUtils.AppConfig;
import com.rensatra.tick.OtherUtils.CallReturn;
import com.rensatra.tick.OtherUtils.DatabaseHandler;
import com.rensatra.tick.OtherUtils.Logs;
import com.rensatra.tick.OtherUtils.PingPongCallResultProcess;
import com.rensatra.tick.OtherUtils.Utilities;
import com.kse.tick.R;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

public class AlreadyHavePassCodeActivity extends Activity {

	ProgressDialog pDialog;

	ImageButton havePassCodeBack;
	NxGEditText havePassCode, havePassCodeNewPIN, havePassCodeConPIN;
	TextView havePassCodeComment;
	private Button btnSubmit;
	private AlertDialog dialog;
	private TextView toastText;
	private Toast toast;

	/**
	 * A single static instance supplies Encrypt for both the CreatePin and LogOut requests.
	 */
	private static Utilities utilities=new Utilities();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_already_have_pass_code);

		havePassCodeBack = (ImageButton) findViewById(R.id.havePassCodeBack);
		havePassCode = (NxGEditText) findViewById(R.id.havePassCode);
		havePassCodeNewPIN = (NxGEditText) findViewById(R.id.havePassCodeNewPIN);
		havePassCodeConPIN = (NxGEditText) findViewById(R.id.havePassCodeConPIN);

		havePassCodeComment = (TextView) findViewById(R.id.havePassCodeComment);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
		txtVersion.setText("3.1");

		LayoutInflater inflater = getLayoutInflater();

		View layout = inflater.inflate(R.layout.toast_warning,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		toastText = (TextView) layout.findViewById(R.id.toastText);
		// The toast is built once here and reused by logout(), which sets its text again before
		// showing it.
		toastText.setText("Your Session has been expired!");

		toast = new Toast(this);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);

		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);

		// The shared dialog starts with an empty message, and showDialog fills in the text on each
		// use.
		builder.setMessage("");

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog = builder.create();

	}

	@Override
	protected void onResume()
	{	super.onResume();	
	PingPongCallResultProcess.context=this;	 
	}

	@Override
	protected void onStart() {
		super.onStart();

		havePassCodeBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// A missing "id" extra makes the next call throw; the catch only prints the
					// trace, so the screen stays open.
					Intent intr = getIntent();
					String id = intr.getStringExtra("id");
					// Coming from the order window, Scrip and Market are forwarded so that
					// GetPassCodeActivity keeps the order context.
					if (id.equalsIgnoreCase("OrderWindow")) {
						Intent intent=new Intent(AlreadyHavePassCodeActivity.this,GetPassCodeActivity.class);
						intent.putExtra("id","OrderWindow");
						intent.putExtra("Scrip", intr.getStringExtra("Scrip"));
						intent.putExtra("Market", intr.getStringExtra("Market"));
						startActivity(intent);
						finish();
					}else {
						Intent intent=new Intent(AlreadyHavePassCodeActivity.this,GetPassCodeActivity.class);
						intent.putExtra("id","AlreadyHavePass");
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					String currentPassCode = havePassCode.getText().toString();
					String newPIN = havePassCodeNewPIN.getText().toString();
					String confirmPIN = havePassCodeConPIN.getText().toString();

					// Fields are checked in screen order and only the first failing one is
					// flagged, while the other two are reset to their default look.
					if (isEditTextEmpty(havePassCode)) {
						havePassCode.setError();
						havePassCodeNewPIN.setDefault();
						havePassCodeConPIN.setDefault();

						havePassCodeComment.setText("Please enter passcode!");
						havePassCodeComment.setTextColor(getResources().getColor(R.color.red));
					} else if (isEditTextEmpty(havePassCodeNewPIN) || newPIN.length() > 4 || newPIN.length() < 4) {

						// Reached when the new PIN is blank after trimming or its untrimmed length
						// is not exactly 4, so "123" and "12345" both fail.
						havePassCodeNewPIN.setError();
						havePassCode.setDefault();
						havePassCodeConPIN.setDefault();

						havePassCodeComment.setText("Please enter new PIN!");
						havePassCodeComment.setTextColor(getResources().getColor(R.color.red));

					} else if (isEditTextEmpty(havePassCodeConPIN) || confirmPIN.length() < 4 || confirmPIN.length() > 4) {

						havePassCodeConPIN.setError();
						havePassCode.setDefault();
						havePassCodeNewPIN.setDefault();

						havePassCodeComment.setText("Please enter confirm PIN!");
						havePassCodeComment.setTextColor(getResources().getColor(R.color.red));

					} else {

						// The new and confirm PINs are never compared here; both are sent, and the
						// server's reply decides the outcome.
						havePassCode.setDefault();
						havePassCodeNewPIN.setDefault();
						havePassCodeConPIN.setDefault();

						havePassCodeComment.setText("");

						new ProcessRequest().execute();
					}
				} catch (Exception exception) {
					Utilities.handleException(exception);
				}
			}
		});
	}
	/**
	 * Text made only of whitespace counts as empty because it is trimmed first.
	 */
	public boolean isEditTextEmpty(EditText editText) {
		return (editText.getText().toString().trim().length() == 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// An initial back press is routed to the empty onBackPressed below, so the key does not
		// leave this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event); 
	}

	/**
	 * With an empty body, back does nothing here; the screen is left through the back arrow or
	 * through logout().
	 */
	@Override
	public  void onBackPressed()
	{
	}

	/**
	 * Sends the LogOut call with the encoded date, the encrypted GUID, Logs.UserNameEncrypt and
	 * Logs.SessionID; LogoutCallResultProcess handles the reply. A failure while building the URL
	 * goes to Utilities.handleException.
	 */
	private void logoutFromServer(){
		HttpCall client = new HttpCall(this,new LogoutCallResultProcess());
		try {
			Date date = Calendar.getInstance().getTime();
			// Date.toString() contains spaces and colons, so it is URL-encoded before it goes in
			// the query string.
			String strDate = URLEncoder.encode(date.toString(), "UTF-8");
			String guidEnc= URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");
			String call = AppConfig.serverURL + "LogOut?date=" + strDate + "&userid="
					+ Logs.UserNameEncrypt + "&SESSION_ID=" + Logs.SessionID + "&GUID=" + guidEnc;
			client.execute(call);
		} catch (Exception exception) {
			Utilities.handleException(exception);
		}
	}

	/**
	 * Maps a CreatePin reply to a message by substring, and the first match wins, so a reply
	 * containing both "Expire" and "Changed" shows the expiry message.
	 */
	public void responseHandler(String responseCreatePin) {
		AlertDialog.Builder builderSuccess = new AlertDialog.Builder(AlreadyHavePassCodeActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builderSuccess.setMessage("").setTitle("Message")
				.setIcon(R.drawable.message);

		builderSuccess.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		final AlertDialog alertMsg = builderSuccess.create();

		if (responseCreatePin.contains("Expire")) {
			alertMsg.setMessage("Your Pass Code has expired! Please fetch it again.");
			alertMsg.show();
		} else if (responseCreatePin.contains("Pass Code Not Matched")) {
			alertMsg.setMessage("Please enter correct Pass Code!");
			alertMsg.show();
		} else if (responseCreatePin.contains("Changed")) {
			alertMsg.setMessage("Your PIN has been created!");
			alertMsg.show();
		} else {
			alertMsg.setMessage("Some Error occurred in creating PIN!");
			alertMsg.show();
		}

	}

	/**
	 * Shows the toast, fires the server logout, then opens the login screen and closes this one
	 * without waiting for the logout reply.
	 */
	private void logout()
	{
		toastText.setText("Your Session has been expired.");
		toast.show();
		logoutFromServer();
		Intent i = new Intent(AlreadyHavePassCodeActivity.this, LoginActivity.class);
		startActivity(i);
		finish();
	}

	private void showDialog(String result)
	{
		if (dialog != null )
		{
			dialog.dismiss();
		}

		// The exact names are tested before the generic contains("Exception") branch, so
		// "IOException" gets the server-not-responding text rather than the generic one.
		if ( result.equalsIgnoreCase("NoInterNet") )
		{
			dialog.setMessage("You are not connected to Internet !");
		}
		else if (result.equalsIgnoreCase("ClientProtocolException") )
		{
			dialog.setMessage("Some error occurred. Please re-login the App !");
		}
		else if (result.equalsIgnoreCase("IOException"))
		{
			dialog.setMessage("Server is not responding. Please refresh or try again later !");
		}
		else if (result.contains("Exception"))
		{
			dialog.setMessage("Some exception occurred. Please refresh or try again later !");
		}
		else if (result.equalsIgnoreCase("ENDUP"))
		{
			dialog.setMessage("You are disconnected from server. Please re-login the App !");
		}
		else
		{
			// Any other string is shown to the user exactly as received.
			dialog.setMessage(result);
		}

		dialog.show();
	}

	//Custom call Result Processor
	private class LogoutCallResultProcess implements CallReturn{
		/**
		 * Saves the string form of Logs.userSubscribeList for Logs.UserNameNormal, or an empty
		 * string when the list is empty. The server reply is ignored, and null is always returned.
		 */
		public String onCallCompleted(String result){
			try {

				//To update Scrip List in database
				DatabaseHandler databaseHandler = new DatabaseHandler(getApplicationContext());
				if (Logs.userSubscribeList.size() > 0) {
					databaseHandler.scripHandler(Logs.UserNameNormal, Logs.userSubscribeList.toString());
				} else {
					databaseHandler.scripHandler(Logs.UserNameNormal, "");
				}

			} catch (Exception exception) {
				Utilities.handleException(exception);
			}
			return null;
		}

	}

	@SuppressWarnings("deprecation")
	private class CreatePINResultProcess implements CallReturn{
		@Override
		public String onCallCompleted(String result)
		{
			// These are exact, case-insensitive matches, so a longer reply that only contains one
			// of the words goes to responseHandler instead.
			if (result.equalsIgnoreCase("NoInterNet") || result.equalsIgnoreCase("ClientProtocolException")
					|| result.equalsIgnoreCase("IOException") || result.equalsIgnoreCase("Exception") || result.equalsIgnoreCase("ENDUP") )
			{
				showDialog(result);
			}
			else if (result.equalsIgnoreCase("logout"))
			{
				logout();
			}
			else
			{
				responseHandler(result);
			}
			return null;
		}
	}


	/**
	 * Builds and sends the CreatePin request while a non-cancelable progress dialog is shown;
	 * submit is the only caller.
	 */
	public class ProcessRequest extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pDialog != null) {
				pDialog = null;
			}
			pDialog = new ProgressDialog(AlreadyHavePassCodeActivity.this);
			pDialog.setCancelable(false);
			pDialog.setMessage("Please wait...");
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				Thread.currentThread().setName("Already have pass code");
				Date date = Calendar.getInstance().getTime();
				String strDate = URLEncoder.encode(date.toString(), "UTF-8");
				// Each value is encrypted first and then URL-encoded, so the cipher text can
				// travel safely in the query string.
				String userPassCode = URLEncoder.encode(utilities.Encrypt(havePassCode.getText().toString()), "UTF-8");
				String userNewPIN = URLEncoder.encode(utilities.Encrypt(havePassCodeNewPIN.getText().toString()), "UTF-8");
				String userConfirmPIN = URLEncoder.encode(utilities.Encrypt(havePassCodeConPIN.getText().toString()), "UTF-8");
				String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");

				HttpCall call = new HttpCall(getApplicationContext(),new CreatePINResultProcess());

				// The user id and session id are taken from Logs as they are, while the date, pass
				// code, both PINs and the GUID go in encoded.
				call.execute(AppConfig.serverURL + "CreatePin?userid=" + Logs.UserNameEncrypt + "&date=" + strDate + "&passcode=" + userPassCode + "&newpin=" + userNewPIN + "&confirmpin=" + userConfirmPIN + "&SESSION_ID=" + Logs.SessionID + "&GUID=" + guidEnc);
			} catch (Exception exception) {
				Utilities.handleException(exception);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed once doInBackground returns, which is separate from when
			// CreatePINResultProcess handles the reply.
			if (pDialog.isShowing())
				pDialog.dismiss();
		}
	}
}
