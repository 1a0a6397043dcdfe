/*
 * Sends the user to the password change or PIN creation screens. Each button starts its activity
 * on top of this one, and the back button finishes this screen.
 */
package com.rensatra.tick.Settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensatra.tick.OtherUtils.PingPongCallResultProcess;
import com.kse.tick.R;

/**
 * Settings, opened from the Home tab: change the password (Tag 1) or create a PIN.
 */
public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Makes this screen the ping loop's context while it is in front.
		PingPongCallResultProcess.context = this;
	}

	public void changePasswordOnClick(View view) {
		Intent intent = new Intent(this, ChangePassword.class);
		// Tag 1 tells ChangePassword it was opened from settings.
		intent.putExtra("Tag", 1);
		startActivity(intent);
	}

	public void createPinOnClick(View view) {
		startActivity(new Intent(this, CreatePINActivity.class));
	}

	public void settingsBackOnClick(View view) {
		finish();
	}
}
