/*
 * Menu screen that opens one of three log screens: tapping either the text label or the image for
 * a log starts that log's activity. Click listeners are attached in onStart, so they are set again
 * each time the screen becomes visible. The back key has no effect here, because onKeyDown hands
 * it to an empty onBackPressed.
 */
package com.rensatra.tick.Logs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatra.tick.OtherUtils.PingPongCallResultProcess;
import com.kse.tick.R;

public class LogsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logs);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume stores this activity in the static PingPongCallResultProcess.context field;
		// ActivityLogActivity does the same in its onResume, so the field holds whichever of these
		// screens resumed last.
		PingPongCallResultProcess.context = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		TextView txtTradeLog = (TextView) findViewById(R.id.txtTradeLog);
		TextView txtOutstandingLog = (TextView) findViewById(R.id.txtOutstandingLog);
		TextView txtActivityLog = (TextView) findViewById(R.id.txtActivityLog);

		ImageView imgTradeLog = (ImageView) findViewById(R.id.imgTradeLog);
		ImageView imgOutstandingLog = (ImageView) findViewById(R.id.imgOutstandingLog);
		ImageView imgActivityLog = (ImageView) findViewById(R.id.imgActivityLog);

		// The text and the image for each log share one handler, so either view is a tap target
		// for the same screen.
		txtActivityLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activityLogClick(v);
			}
		});

		imgActivityLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activityLogClick(v);
			}
		});

		txtTradeLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tradeLogClick(v);
			}
		});

		imgTradeLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tradeLogClick(v);
			}
		});

		txtOutstandingLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				outstandingLogClick(v);
			}
		});

		imgOutstandingLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				outstandingLogClick(v);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.logs, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key repeats from a held back key are skipped, so the empty onBackPressed is called at
		// most once per press from here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	// back key is ignored on this screen
	@Override
	public void onBackPressed() {
	}

	/**
	 * The clicked view is not used; each of these handlers only starts its screen with an explicit
	 * intent.
	 */
	private void activityLogClick(View view) {
        Intent intent = new Intent(this, ActivityLogActivity.class);
        startActivity(intent);
	}

	private void tradeLogClick(View view) {
        Intent intent = new Intent(this, TradeLogActivity.class);
        startActivity(intent);
	}

	private void outstandingLogClick(View view) {
        Intent intent = new Intent(this, OutstandingLogActivity.class);
        startActivity(intent);
	}
}
