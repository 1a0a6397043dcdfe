package com.rensatra.tick.Message;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.rensatra.tick.Adapter.MessageCustomBaseAdaptor;
import com.rensatra.tick.Beans.MessageBean;
import com.rensatra.tick.OtherUtils.Logs;
import com.rensatra.tick.OtherUtils.PingPongCallResultProcess;
import com.rensatra.tick.OtherUtils.Utilities;
import com.kse.tick.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Message View from ListView
 * 
 * @see Activity
 */
public class MessageWindowActivity extends Activity {

	private ListView listView;
	private ArrayList<MessageBean> allData = new ArrayList<MessageBean>();
	private MessageCustomBaseAdaptor baseAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_window);
		
		// Set listView
		listView = (ListView) findViewById(R.id.listView);
		
		// Set baseAdapter and fill data to listView
		baseAdapter = new MessageCustomBaseAdaptor(
				getApplicationContext());
		listView.setAdapter(baseAdapter);
		
		// Reload messages when refresh button is clicked
		ImageButton btnRefresh = (ImageButton) findViewById(R.id.refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// get data
				getData();
			}
		});
	}

	/** 
	 * Apply changes when this page appears on screen
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Static field, pointed at this activity every time it comes to the front; CancelActivity
		// does the same in its own onResume, so it tracks whichever screen resumed last.
		PingPongCallResultProcess.context = this;
		// Reloads on every resume, so messages added to Logs.messageMap while away appear.
		getData();
	}

	/** 
	 * Apply menu items on options
	 *
	 * @param Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.message_window, menu);
		return true;
	}

	/** 
	 * Handle action bar item clicks here. The action bar will
	 * automatically handle clicks on the Home/Up button, so long
	 * as you specify a parent activity in AndroidManifest.xml.
	 *
	 * @param item
	 * @return boolean
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Show all messages in listView
	 *
	 * @param data
	 */
	private void setDataToAdapter(final ArrayList<MessageBean> data) {
		// Both callers run on the UI thread, so runOnUiThread runs refill at once here.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				baseAdapter.refill(data);
			}
		});
	}

	/**
	 * Fill data to listView
	 */
	private void getData() {
		try {
			// allData is reused on each load; without clearing, every refresh would append the
			// same messages again.
			allData.clear();
			Iterator it = Logs.messageMap.keySet().iterator();
			while (it.hasNext()) {
				// Inserting at index 0 reverses the key iteration order: keys iterated a, b, c
				// give the list c, b, a.
				allData.add(0, Logs.messageMap.get(it.next()));
			}
			setDataToAdapter(allData);
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}
}
