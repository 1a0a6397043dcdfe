/*
 * Lets a signed-in user change their password and then sends them to the screen that fits their
 * account state. The "Tag" launch extra picks the layout and the change type sent to the server: 1
 * is "normal" with a back button, 2 is "must". The OK button copies the three fields into instance
 * strings and runs validate(). When validation passes, ProcessRequest shows a progress dialog and
 * starts an HttpCall with the encrypted passwords and the session values held in Logs.
 * ChangePasswordResultProcess then dismisses the progress dialog and sends the result to
 * showDialog(), logout() or responseHandler().
 */
package com.rensatra.tick.Settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatra.tick.Component.HttpCall;
import com.rensatra.tick.Component.MainTabActivity;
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

public class ChangePassword extends Activity {

	/**
	 * One shared instance for all screens of this class, used only for its Encrypt method on
	 * passwords and the GUID.
	 */
	private static Utilities utilities = new Utilities();
	private ProgressDialog pDialog;
	private NxGEditText currentPwd;
	private NxGEditText newPwd;
	private NxGEditText cNewPwd;
	private Button btnOk;
	private TextView display;
	/**
	 * Set on each OK press and read later by the background request and by responseHandler, so
	 * they always hold the most recent submission.
	 */
	private String new_PWD, curr_PWD, c_new_PWD;
	private boolean check;
	private AlertDialog dialog;
	private Toast toast;
	private TextView toastText;
	/**
	 * Sent as the changeType query parameter; onCreate sets it to "normal" for tag 1 and "must"
	 * for tag 2.
	 */
	private String change_type = "normal";

	/**
	 * Launch mode from the "Tag" extra; responseHandler also uses it to decide whether a plain
	 * success dialog is shown.
	 */
	int tag;

	// A password must contain at least one capital letter, one small letter and one digit
	public boolean isLegalPassword(String pass) {
		// Each pattern is wrapped in .* because matches() must cover the whole string; "abcDEF12"
		// passes all three checks, while "abcdefg1" fails at the capital-letter check.
		if (!pass.matches(".*[A-Z].*"))
			return false;
		if (!pass.matches(".*[a-z].*"))
			return false;
		if (!pass.matches(".*\\d.*"))
			return false;
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra counts as tag 1.
		tag = getIntent().getIntExtra("Tag", 1);

		if (tag == 1) {
			change_type = "normal";
			setContentView(R.layout.activity_change_password_back_btn);
		} else if (tag == 2) {
			change_type = "must";
			setContentView(R.layout.activity_change_password);
		}

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		currentPwd = (NxGEditText) findViewById(R.id.currentpwd);
		newPwd = (NxGEditText) findViewById(R.id.newpwd);
		cNewPwd = (NxGEditText) findViewById(R.id.cnewped);
		btnOk = (Button) findViewById(R.id.btnOk);
		display = (TextView) findViewById(R.id.display);

		TextView tv = (TextView) findViewById(R.id.hint);
		tv.setText("Note: New Password must contain eight to twelve small, CAPITAL and alpha numeric characters.");
		TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
		txtVersion.setText("3.1");

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The current password is used as typed, while the new and confirm values are
				// trimmed; validate() checks lengths on these stored strings.
				curr_PWD = currentPwd.getText().toString();
				new_PWD = newPwd.getText().toString().trim();
				c_new_PWD = cNewPwd.getText().toString().trim();

				// validate() reads the strings captured just above, so they must be set before it
				// runs.
				check = validate();

				if (check) {
					new ProcessRequest().execute();
				}

			}

		});

		LayoutInflater inflater = getLayoutInflater();
		// The warning toast is built once here, and logout() later shows it after setting its
		// text.
		View layout = inflater.inflate(R.layout.toast_warning, (ViewGroup) findViewById(R.id.toast_layout_root));

		toastText = (TextView) layout.findViewById(R.id.toastText);
		toastText.setText("Your Session has been expired!");

		toast = new Toast(this);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);

		// This dialog is reused by showDialog() and by the result callback's fallback; the message
		// is replaced before each show.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);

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
		// Each time this screen returns to the foreground, the shared static context is pointed at
		// it.
		PingPongCallResultProcess.context = this;
	}

	public void changePasswordBack(View view) {
		finish();
	}

	/**
	 * Builds four dialogs on each call and shows at most one, chosen by the first substring the
	 * server response contains. Only the success path can move to another screen.
	 */
	public void responseHandler(String resp) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setMessage("").setTitle("Message").setIcon(R.drawable.message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		final AlertDialog dialog = builder.create();
		
		AlertDialog.Builder changePinBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		changePinBuilder.setMessage("").setTitle("Message").setIcon(R.drawable.message);
		changePinBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				Intent i = new Intent(ChangePassword.this, ChangePIN.class);
				startActivity(i);
				finish();
			}
		});

		final AlertDialog changePinDialog = changePinBuilder.create();
		
		AlertDialog.Builder mainTabBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		mainTabBuilder.setMessage("").setTitle("Message").setIcon(R.drawable.message);
		mainTabBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				Intent i = new Intent(ChangePassword.this, MainTabActivity.class);
				startActivity(i);
				finish();
			}
		});

		final AlertDialog mainTabDialog = mainTabBuilder.create();
		
		AlertDialog.Builder successBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		successBuilder.setMessage("").setTitle("Message").setIcon(R.drawable.message);
		successBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		final AlertDialog successDialog = successBuilder.create();

		if (resp.contains("Password changed successfully")) {

			// The stored password is updated only after the server confirms the change.
			Logs.Password = new_PWD;

			// Identifier 10 or 12 leads to ChangePIN, and 3, 4 or 11 leads to MainTabActivity. For
			// any other identifier the plain confirmation is shown only when tag is 1, so with tag
			// 2 no dialog appears.
			if (Logs.Identifier == 10 || Logs.Identifier == 12) {
				changePinDialog.setMessage("Password Changed Successfully!");
				changePinDialog.show();
			} else if (Logs.Identifier == 3 || Logs.Identifier == 4 || Logs.Identifier == 11) {
				mainTabDialog.setMessage("Password Changed Successfully!");
				mainTabDialog.show();
			} else if (tag == 1) {
				successDialog.setMessage("Password Changed Successfully!");
				successDialog.show();
			}
		} else if (resp.contains("Invalid old password")) {
			dialog.setMessage("Invalid Old Password!");
			dialog.show();

		} else if (resp.contains("User not exist")) {
			dialog.setMessage("User not Exist!");
			dialog.show();

		} else if (resp.contains("You cannot change password more than once in 24 hours")) {
			dialog.setMessage("You cannot change password more than once in 24 hours!");
			dialog.show();

		} else if (resp.contains("New password must not match previous six passwords")) {
			dialog.setMessage("New password must not match previous six passwords!");
			dialog.show();

		} else {
			dialog.setMessage("Request time out. Please check your Internet Connection and Try again later!");
			dialog.show();
		}

	}

	/**
	 * Reads the widget directly rather than the captured strings, so input made only of spaces
	 * counts as empty.
	 */
	public boolean isEditTextEmpty(EditText editText) {

		if (editText.getText().toString().trim().length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Clears earlier error styling on all three fields, then checks them in order and stops at the
	 * first failure, which writes its message into display and focuses the bad field.
	 */
	public boolean validate() {

		currentPwd.setDefault();
		newPwd.setDefault();
		cNewPwd.setDefault();

		// Runs before the emptiness checks, so if all fields are empty the user sees the
		// "different new password" message. A current and new value of "Abcdef12" also fails here.
		if (curr_PWD.equals(new_PWD)) {
			display.setText("Please enter different new password!");
			newPwd.setError();
			newPwd.requestFocus();
			return false;
		}

		// The length limits are inclusive: 8 to 12 characters.
		if (isEditTextEmpty(currentPwd) || curr_PWD.length() < 8 || curr_PWD.length() > 12) {
			display.setText("Please enter correct current password!");
			currentPwd.setError();
			currentPwd.requestFocus();
			return false;
		}

		if (isEditTextEmpty(newPwd) || !isLegalPassword(new_PWD) || new_PWD.length() < 8 || new_PWD.length() > 12) {
			display.setText("Please enter correct new password!");
			newPwd.setError();
			newPwd.requestFocus();
			return false;
		}

		// The confirm value must pass the same rules and equal the trimmed new password exactly.
		if (isEditTextEmpty(cNewPwd) || !isLegalPassword(c_new_PWD) || c_new_PWD.length() < 8 || c_new_PWD.length() > 12
				|| !c_new_PWD.equals(new_PWD)) {
			display.setText("Please enter correct confirm password!");
			cNewPwd.setError();
			cNewPwd.requestFocus();
			return false;
		}

		// On success the error message is cleared.
		display.setText("");
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key is routed to the empty onBackPressed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	// Back navigation is disabled on this screen
	@Override
	public void onBackPressed() {
	}

	/**
	 * Shows the expiry toast, asks the server to end the session, then opens the login screen and
	 * closes this one.
	 */
	private void logout() {
		toastText.setText("Your Session has been expired.");
		toast.show();
		logoutFromServer();
		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * The date and encrypted GUID are URL-encoded here, while the user id and session id are
	 * appended as Logs holds them. Any exception goes to handleException and no request is sent.
	 */
	private void logoutFromServer() {
		HttpCall client = new HttpCall(this, new LogoutCallResultProcess());
		String call;

		try {
			Date date = Calendar.getInstance().getTime();
			String strDate = URLEncoder.encode(date.toString(), "UTF-8");
			String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");

			call = AppConfig.serverURL + "LogOut?date=" + strDate + "&userid=" + Logs.UserNameEncrypt + "&SESSION_ID="
					+ Logs.SessionID + "&GUID=" + guidEnc;

			client.execute(call);
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}

	/**
	 * Whatever the server returns, saves the user's subscription list under their name, and stores
	 * an empty string when the list is empty.
	 */
	private class LogoutCallResultProcess implements CallReturn {
		@Override
		public String onCallCompleted(String result) {
			try {
				DatabaseHandler databaseHandler = new DatabaseHandler(getApplicationContext());
				if (Logs.userSubscribeList.size() > 0) {
					databaseHandler.scripHandler(Logs.UserNameNormal, Logs.userSubscribeList.toString());
				} else {
					databaseHandler.scripHandler(Logs.UserNameNormal, "");
				}
			} catch (Exception e) {
				Utilities.handleException(e);
			}

			return null;
		}
	}

	/**
	 * onPreExecute runs on the UI thread and shows a progress dialog the user cannot cancel. The
	 * dialog stays up until ChangePasswordResultProcess dismisses it.
	 */
	private class ProcessRequest extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (pDialog != null) {
				pDialog = null;
			}

			pDialog = new ProgressDialog(ChangePassword.this);
			pDialog.setCancelable(false);
			pDialog.setMessage("Please Wait!");
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Naming the thread makes it easy to identify.
			Thread.currentThread().setName("Change password");
			try {

				// Each secret is encrypted first and then URL-encoded, so characters such as '+'
				// or '=' in the result survive the query string.
				String pass = URLEncoder.encode(utilities.Encrypt(curr_PWD), "UTF-8");
				String new_pass = URLEncoder.encode(utilities.Encrypt(new_PWD), "UTF-8");
				String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");

				HttpCall call = new HttpCall(getApplicationContext(), new ChangePasswordResultProcess());
				call.execute(AppConfig.serverURL + "ChangePassword?userid=" + Logs.UserNameEncrypt + "&currentpass="
						+ pass + "&changepass=" + new_pass + "&SESSION_ID=" + Logs.SessionID + "&GUID=" + guidEnc+"&changeType="+change_type);
			} catch (Exception e) {
				display.setText(e.getMessage());
			}

			return null;
		}

		/**
		 * Nothing happens here, because the HttpCall callback handles the reply.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

	}

	/**
	 * Handles the change-password reply in three steps. Transport failure markers go to
	 * showDialog(). "logout" ends the session. Any other text goes to responseHandler() only for
	 * the identifiers listed.
	 */
	private class ChangePasswordResultProcess implements CallReturn {
		@Override
		public String onCallCompleted(String result) {
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// Markers are compared ignoring case, so "ioexception" is treated the same as
			// "IOException".
			if (result.equalsIgnoreCase("NoInterNet") || result.equalsIgnoreCase("ClientProtocolException") || result.equalsIgnoreCase("IOException")
					|| result.equalsIgnoreCase("Exception") || result.equalsIgnoreCase("ENDUP")) {
				showDialog(result);
			} else if (result.equalsIgnoreCase("logout")) {
				logout();
			} else {
				// Identifiers 0, 3, 4, 10, 11, 12 and 14 have their reply interpreted; any other
				// value gets a generic time-out message on the shared dialog.
				if (Logs.Identifier == 0 || Logs.Identifier == 3 || Logs.Identifier == 4 || Logs.Identifier == 10 || Logs.Identifier == 11
						|| Logs.Identifier == 12 || Logs.Identifier == 14) {
					responseHandler(result);
				} else {
					dialog.setMessage("Request time out. Try again later!");
					dialog.show();
				}
			}
			return null;
		}
	}

	/**
	 * Turns a transport marker into a user message on the shared dialog; the order of checks
	 * matters.
	 */
	private void showDialog(String result) {

		// Dismissing first lets the same dialog be shown again with new text.
		if (dialog != null) {
			dialog.dismiss();
		}

		if (result.equalsIgnoreCase("NoInterNet")) {
			dialog.setMessage("You are not connected to Internet !");
		} else if (result.equalsIgnoreCase("ClientProtocolException")) {
			dialog.setMessage("Some error occurred. Please re-login the App !");
		} else if (result.equalsIgnoreCase("IOException")) {
			dialog.setMessage("Server is not responding. Please refresh or try again later !");
		} else if (result.contains("Exception")) {
			dialog.setMessage("Some exception occurred. Please refresh or try again later !");
		} else if (result.equalsIgnoreCase("ENDUP")) {
			dialog.setMessage("You are disconnected from server. Please re-login the App !");
		} else {
			// A result that matches no marker is shown as it is.
			dialog.setMessage(result);
		}

		dialog.show();

	}

}
