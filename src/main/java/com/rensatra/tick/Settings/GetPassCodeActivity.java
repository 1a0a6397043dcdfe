/*
 * Handles the pass-code request form: a password, an email and a mobile number. getPassCodeOnClick
 * checks the fields in that order and marks only the first empty one. When all are filled, it
 * encrypts and URL-encodes each value and the GUID, shows a progress dialog and sends GetPassCode
 * through HttpCall. GetPassCodeResultProcess closes the dialog and shows the reply; after Ok on a
 * success it leads on to AlreadyHavePassCodeActivity the same way the user's own button does. The
 * extras "id", "Scrip" and "Market" travel with the screen. When "id" is "OrderWindow", the back
 * button returns to the order window for the same scrip and market.
 */
package com.rensatra.tick.Settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rensatra.tick.Component.HttpCall;
import com.rensatra.tick.Component.NxGEditText;
import com.rensatra.tick.Order.OrderWindowActivity;
import com.rensatra.tick.OtherUtils.AppConfig;
import com.rensatra.tick.OtherUtils.CallReturn;
import com.rensatra.tick.OtherUtils.Logs;
import com.rensatra.tick.OtherUtils.PingPongCallResultProcess;
import com.rensatra.tick.OtherUtils.Utilities;
import com.kse.tick.R;

import java.net.URLEncoder;

/**
 * Asks the server for a 12-digit pass code (sent by email/SMS) from the password, email and mobile
 * number, then leads to AlreadyHavePassCodeActivity. Extras "id", "Scrip" and "Market" are passed on.
 */
public class GetPassCodeActivity extends Activity {

	private static Utilities utilities = new Utilities();
	private ProgressDialog pDialog;
	private NxGEditText passCodePassword, passCodeEmail, passCodeMobile;
	private TextView passCodeComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_pass_code);

		passCodePassword = (NxGEditText) findViewById(R.id.passCodePassword);
		passCodeEmail = (NxGEditText) findViewById(R.id.passCodeEmail);
		passCodeMobile = (NxGEditText) findViewById(R.id.passCodeMobile);
		passCodeComment = (TextView) findViewById(R.id.passCodeComment);
		TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
		// The version label is fixed text, not read from the package.
		txtVersion.setText("3.1");
	}

	@Override
	protected void onResume() {
		super.onResume();
		PingPongCallResultProcess.context = this;
	}

	public void getPassCodeOnClick(View view) {
		// Every field is reset on each tap, so only the field that fails this time is marked.
		passCodePassword.setDefault();
		passCodeEmail.setDefault();
		passCodeMobile.setDefault();
		passCodeComment.setTextColor(getResources().getColor(R.color.red));

		// A field holding only spaces counts as empty, because isEditTextEmpty trims first.
		if (isEditTextEmpty(passCodePassword)) {
			passCodePassword.setError();
			passCodeComment.setText("Please enter password!");
		} else if (isEditTextEmpty(passCodeEmail)) {
			passCodeEmail.setError();
			passCodeComment.setText("Please enter email!");
		} else if (isEditTextEmpty(passCodeMobile)) {
			passCodeMobile.setError();
			passCodeComment.setText("Please enter mobile number!");
		} else {
			passCodeComment.setText("");
			try {
				// The password is sent as typed, spaces included. The email and the mobile number
				// are trimmed before encryption.
				String password = URLEncoder.encode(utilities.Encrypt(passCodePassword.getText().toString()), "UTF-8");
				String email = URLEncoder.encode(utilities.Encrypt(passCodeEmail.getText().toString().trim()), "UTF-8");
				String mobile = URLEncoder.encode(utilities.Encrypt(passCodeMobile.getText().toString().trim()), "UTF-8");
				// Every value is URL-encoded after encryption, because Base64 may contain '+', '/'
				// and '='.
				String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");

				pDialog = new ProgressDialog(this);
				// Not cancelable, so the request cannot be sent twice while one is pending.
				// GetPassCodeResultProcess dismisses it.
				pDialog.setCancelable(false);
				pDialog.setMessage("Please wait...");
				pDialog.show();

				new HttpCall(this, new GetPassCodeResultProcess()).execute(AppConfig.serverURL + "GetPassCode?userid=" + Logs.UserNameEncrypt
						+ "&password=" + password + "&email=" + email + "&mobile=" + mobile + "&SESSION_ID=" + Logs.SessionID + "&GUID=" + guidEnc);
			} catch (Exception exception) {
				Utilities.handleException(exception);
			}
		}
	}

	public void alreadyHavePassCodeOnClick(View view) {
		// The extras are copied as received; any that are absent are passed on as null.
		Intent intr = getIntent();
		Intent intent = new Intent(this, AlreadyHavePassCodeActivity.class);
		intent.putExtra("id", intr.getStringExtra("id"));
		intent.putExtra("Scrip", intr.getStringExtra("Scrip"));
		intent.putExtra("Market", intr.getStringExtra("Market"));
		startActivity(intent);
		// This screen finishes, so back from the next screen does not return here.
		finish();
	}

	public void getPassCodeBackOnClick(View view) {
		Intent intr = getIntent();
		// The constant is compared first, so a missing "id" is handled as no match. The match
		// ignores case.
		if ("OrderWindow".equalsIgnoreCase(intr.getStringExtra("id"))) {
			Intent intent = new Intent(this, OrderWindowActivity.class);
			intent.putExtra("Scrip", intr.getStringExtra("Scrip"));
			intent.putExtra("Market", intr.getStringExtra("Market"));
			startActivity(intent);
		}
		// This screen finishes in both cases. Without the order-window case, it simply returns to
		// the screen underneath.
		finish();
	}

	public boolean isEditTextEmpty(EditText editText) {
		// Trims before measuring, so "   " counts as empty.
		return (editText.getText().toString().trim().length() == 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press goes to the empty onBackPressed, so only getPassCodeBackOnClick
		// leaves this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	// Back navigation is disabled on this screen; getPassCodeBack is the way out
	@Override
	public void onBackPressed() {
	}

	// Success|text leads on to AlreadyHavePassCodeActivity after Ok; Fail|text is shown as sent
	private class GetPassCodeResultProcess implements CallReturn {
		@Override
		public String onCallCompleted(String result) {
			// The isShowing check means a dialog already gone is not dismissed twice.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// The Runnable runs only after Ok on a "Success|" reply. Failures and error markers
			// leave the form open.
			Utilities.showReply(GetPassCodeActivity.this, result, new Runnable() {
				public void run() {
					// The view argument is not read by alreadyHavePassCodeOnClick, so null is
					// passed.
					alreadyHavePassCodeOnClick(null);
				}
			});
			return null;
		}
	}
}
