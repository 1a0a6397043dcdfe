/*
 * Handles the PIN-change form. changePinOnClick resets the three fields and checks them in order,
 * marking only the first that fails. When all checks pass, it encrypts and URL-encodes the current
 * PIN, the new PIN and the GUID, shows a progress dialog and sends ChangePin through HttpCall.
 * ChangePinResultProcess closes the dialog and shows the reply; after Ok on a success it opens the
 * main tabs and finishes this screen. The back key does nothing here, so a successful change is
 * the only way forward.
 */
package com.rensatra.tick.Settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.rensatra.tick.Component.HttpCall;
import com.rensatra.tick.Component.MainTabActivity;
import com.rensatra.tick.Component.NxGEditText;
import com.rensatra.tick.OtherUtils.AppConfig;
import com.rensatra.tick.OtherUtils.CallReturn;
import com.rensatra.tick.OtherUtils.Logs;
import com.rensatra.tick.OtherUtils.PingPongCallResultProcess;
import com.rensatra.tick.OtherUtils.Utilities;
import com.kse.tick.R;

import java.net.URLEncoder;

/**
 * Forced PIN change after the forced password change (Identifier 10 and 12): current PIN, new PIN
 * and its confirmation. On success the main tabs open.
 */
public class ChangePIN extends Activity {

	private static Utilities utilities = new Utilities();
	private ProgressDialog pDialog;
	private NxGEditText currentPin, newPin, confirmPin;
	private TextView changePinComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pin);

		currentPin = (NxGEditText) findViewById(R.id.currentPin);
		newPin = (NxGEditText) findViewById(R.id.newPin);
		confirmPin = (NxGEditText) findViewById(R.id.confirmPin);
		changePinComment = (TextView) findViewById(R.id.changePinComment);
		TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
		// The version label is fixed text, not read from the package.
		txtVersion.setText("3.1");
	}

	@Override
	protected void onResume() {
		super.onResume();
		PingPongCallResultProcess.context = this;
	}

	public void changePinOnClick(View view) {
		String current = currentPin.getText().toString();
		String pin = newPin.getText().toString();
		// All marks are cleared on each tap, so only the current failing field stays marked.
		currentPin.setDefault();
		newPin.setDefault();
		confirmPin.setDefault();
		// Set red before validation, so each message below shows in red.
		changePinComment.setTextColor(getResources().getColor(R.color.red));

		// The first failing field is marked; PINs are exactly 4 characters
		if (current.length() != 4) {
			currentPin.setError();
			changePinComment.setText("Please enter current PIN!");
		} else if (pin.length() != 4) {
			newPin.setError();
			changePinComment.setText("Please enter new PIN!");
		} else if (!pin.equals(confirmPin.getText().toString())) {
			confirmPin.setError();
			changePinComment.setText("Please enter correct confirm PIN!");
		} else {
			changePinComment.setText("");
			try {
				// Encrypted text is Base64, so it is URL-encoded to keep '+', '/' and '=' intact
				// in the query.
				String currentEnc = URLEncoder.encode(utilities.Encrypt(current), "UTF-8");
				String pinEnc = URLEncoder.encode(utilities.Encrypt(pin), "UTF-8");
				String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");

				pDialog = new ProgressDialog(this);
				// Not cancelable, so the form cannot be resubmitted while the request is pending;
				// ChangePinResultProcess dismisses it.
				pDialog.setCancelable(false);
				pDialog.setMessage("Please wait...");
				pDialog.show();

				new HttpCall(this, new ChangePinResultProcess()).execute(AppConfig.serverURL + "ChangePin?userid=" + Logs.UserNameEncrypt
						+ "&currentpin=" + currentEnc + "&newpin=" + pinEnc + "&SESSION_ID=" + Logs.SessionID + "&GUID=" + guidEnc);
			} catch (Exception exception) {
				Utilities.handleException(exception);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press goes to the empty onBackPressed; the event is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	// Back navigation is disabled on this screen
	@Override
	public void onBackPressed() {
	}

	// Success|text opens the main tabs after Ok; Fail|text is shown as sent
	private class ChangePinResultProcess implements CallReturn {
		@Override
		public String onCallCompleted(String result) {
			// Checked first, so a dialog that is no longer showing is not dismissed again.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// The Runnable runs only after Ok on a "Success|" reply. Failures and error markers
			// only show their text, and the form stays open for another try.
			Utilities.showReply(ChangePIN.this, result, new Runnable() {
				public void run() {
					startActivity(new Intent(ChangePIN.this, MainTabActivity.class));
					// Finished so the main tabs replace this screen, with no way back to it.
					finish();
				}
			});
			return null;
		}
	}
}
