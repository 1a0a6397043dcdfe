/*
 * Shows an information screen about the 4-digit order PIN and leads the user to request a pass
 * code. onCreate binds the views, and onStart fills the explanatory text and attaches the click
 * listeners. Get Pass Code opens GetPassCodeActivity marked with the "CreatePIN" source, then
 * closes this screen.
 */
package com.rensatra.tick.Settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensatra.tick.OtherUtils.PingPongCallResultProcess;
import com.kse.tick.R;

public class CreatePINActivity extends Activity {

	ImageButton btnBack;
	Button getPassCode;
	TextView contentText, contentSteps;
	int intentNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_pin);

		btnBack = (ImageButton) findViewById(R.id.createPinBack);
		getPassCode = (Button) findViewById(R.id.getPassCode);
		contentText = (TextView) findViewById(R.id.createPinContent);
		contentSteps = (TextView) findViewById(R.id.createPinContent0);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shared static context is pointed at this screen on each resume.
		PingPongCallResultProcess.context = this;
	}

	/**
	 * Opens settings and closes this screen; the back image button gets its own listener in
	 * onStart that only calls finish().
	 */
	public void createPinBackBtn(View view) {

		Intent i = new Intent(this, SettingsActivity.class);
		startActivity(i);
		finish();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs each time the screen becomes visible, so the text and listeners are set
		// again on each return.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		String createPinContent = "It is a 4-digit numeric secret code used as an extra security to place orders through this App.";
		contentText.setText(createPinContent);

		// Each step line starts with a bullet character made from an HTML entity, and the steps
		// are joined with newlines.
		String stepsText = Html.fromHtml("&#8226") + " " + "Use 'Get Pass Code' button below.\n" + Html.fromHtml("&#8226") + " "
				+ "Input correct password, email address and mobile number.\n" + Html.fromHtml("&#8226") + " " + "Press the button 'Get Pass Code'.\n"
				+ Html.fromHtml("&#8226") + " " + "12-digit numeric Pass Code will be send via SMS or email.\n" + Html.fromHtml("&#8226") + " "
				+ "This Pass Code will be valid for 30 minutes.\n" + Html.fromHtml("&#8226") + " " + "Within this time, go to 'Get PIN' section.\n"
				+ Html.fromHtml("&#8226") + " " + "Use this Pass Code to create your desired 4-digit numeric PIN.";

		contentSteps.setText(stepsText);

		getPassCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(CreatePINActivity.this, GetPassCodeActivity.class);
				// The "id" extra tells GetPassCodeActivity which flow started it.
				intent.putExtra("id", "CreatePIN");
				startActivity(intent);
				finish();

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key reaches the empty onBackPressed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	// Back navigation is disabled on this screen
	@Override
	public void onBackPressed() {
	}

}
