/*
 * Shows a paged, filterable list of outstanding orders for one account chosen from
 * Logs.accountList. Each refresh clears the loaded rows and requests page 1. Scrolling to the end
 * of the list requests the next 15-row page, and OutstandingLogResultProcess parses each reply,
 * appends its rows to allData and records the server's total. Type and scrip filters run locally
 * over allData and are reapplied after every page. The request, reply and scroll paths share
 * allData, allRowsCount, client and progressDialog, and a "logout" reply returns the user to
 * LoginActivity.
 */
package com.rensatra.tick.Logs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatra.tick.Adapter.OutstandingLogCustomBaseAdapter;
import com.rensatra.tick.Beans.AccountBean;
import com.rensatra.tick.Beans.LogsBean;
import com.rensatra.tick.Component.HttpCall;
import com.rensatra.tick.Login.LoginActivity;
import com.rensatra.tick.OtherUtils.AppConfig;
import com.rensatra.tick.OtherUtils.CallReturn;
import com.rensatra.tick.OtherUtils.DatabaseHandler;
import com.rensatra.tick.OtherUtils.Logs;
import com.rensatra.tick.OtherUtils.PingPongCallResultProcess;
import com.rensatra.tick.OtherUtils.Utilities;
import com.rensatra.tick.ViewHolder.RecordCountView;
import com.kse.tick.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * Registered as the scroll listener of its own list, so reaching the end of the list can load the
 * next page.
 */
public class OutstandingLogActivity extends Activity implements AbsListView.OnScrollListener {

	private Spinner spinnerAccount;
	private DatabaseHandler databaseHandler;
	private ProgressDialog progressDialog;
	private HttpCall client;
	private static Utilities utilities = new Utilities();
	private ListView listView;
	private ArrayAdapter<String> dataAdapterAccount;
	/**
	 * Position of the list end when a page was last requested, so repeated scroll callbacks at the
	 * same end send only one request.
	 */
	private int preLast;
	private OutstandingLogCustomBaseAdapter baseAdapter;
	private ArrayList<LogsBean> allData = new ArrayList<LogsBean>();
	/**
	 * Server's total row count; 999999 means no total has arrived since the last refresh. getLog
	 * treats it as 66,667 pages, so page 1 is always requested, and onScroll requests no further
	 * pages while it holds.
	 */
	private double allRowsCount = 999999;
	private AutoCompleteTextView scripAutoComplete;
	/**
	 * A TreeSet keeps scrips unique and sorted, so each suggestion appears once and in order.
	 */
	private TreeSet<String> scripSet = new TreeSet<String>();
	private Spinner spinnerType;
	private RecordCountView holderRecordCount = new RecordCountView();
	private AlertDialog dialog;
	private Toast toast;
	private TextView toastText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_outstanding_log);

		spinnerAccount = (Spinner) findViewById(R.id.spinnerAccount);
		scripAutoComplete = (AutoCompleteTextView) findViewById(R.id.autoCompleteScrip);
		spinnerType = (Spinner) findViewById(R.id.spinnerType);
		listView = (ListView) findViewById(R.id.listView);
		// Suggestions appear after a single typed character.
		scripAutoComplete.setThreshold(1);
		scripAutoComplete.setFocusable(true);

		databaseHandler = new DatabaseHandler(getApplicationContext());

		// SPINNER ACCOUNT
		List<String> listAccount = new ArrayList<String>();

		// The account spinner lists only what Logs.accountList holds; if it is empty, getLog fails
		// and its exception path closes the dialog.
		for (AccountBean b : Logs.accountList) {
			listAccount.add(b.getAccountNo());
		}

		// SPINNER TYPE
		List<String> listType = new ArrayList<String>();
		listType.add("All");
		listType.add("Buy");
		listType.add("Sell");

		// SPINNER ACCOUNT
		dataAdapterAccount = new ArrayAdapter<String>(this, R.layout.my_spinner_default, listAccount);
		dataAdapterAccount.setDropDownViewResource(R.layout.my_spinner_dropdown);
		spinnerAccount.setAdapter(dataAdapterAccount);

		// SPINNER TYPE
		ArrayAdapter<String> dataAdapterType = new ArrayAdapter<String>(this, R.layout.my_spinner_default, listType);
		dataAdapterType.setDropDownViewResource(R.layout.my_spinner_dropdown);
		spinnerType.setAdapter(dataAdapterType);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View footerView = layoutInflater.inflate(R.layout.record_count, null, false);

		holderRecordCount.textView = (TextView) footerView.findViewById(R.id.txtRecordCount);
		holderRecordCount.textView.setText("");
		footerView.setTag(holderRecordCount);
		// The footer is part of the list, so it counts in the item total that onScroll compares
		// against.
		listView.addFooterView(footerView);

		setEvents();

		baseAdapter = new OutstandingLogCustomBaseAdapter(OutstandingLogActivity.this);
		listView.setAdapter(baseAdapter);

		initProgressDialog();

		listView.setOnScrollListener(this);

		LayoutInflater inflater = getLayoutInflater();
		// The custom toast view is inflated once; logout replaces its text before showing it.
		View myView = inflater.inflate(R.layout.toast_warning, (ViewGroup) findViewById(R.id.toast_layout_root));

		toastText = (TextView) myView.findViewById(R.id.toastText);
		toastText.setText("Your Session has been expired!");

		toast = new Toast(this);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(myView);

		AlertDialog.Builder builder = new AlertDialog.Builder(OutstandingLogActivity.this,
				AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setMessage("");

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		// One dialog is built here with a blank message and reused; showDialog sets its text each
		// time.
		dialog = builder.create();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Points the shared static context at this screen each time it comes to the front.
		PingPongCallResultProcess.context = OutstandingLogActivity.this;

		String defaultAccountFromDB = databaseHandler.getAccount(Logs.UserNameNormal).getAccountNo();

		// getPosition returns -1 when the stored account is not in the spinner, and the first
		// account is then used.
		int pos = dataAdapterAccount.getPosition(defaultAccountFromDB);

		if (pos == -1) {
			spinnerAccount.setSelection(0);
		} else {
			spinnerAccount.setSelection(pos);
		}

		// If setSelection changed the account and the listener is attached, that listener also
		// calls refreshData; the later call cancels the earlier request.
		refreshData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		// The back key still reaches the default handling after the empty onBackPressed runs.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Left empty, so the back key does not close this screen; onClickBack finishes it.
	 */
	@Override
	public void onBackPressed() {
		// do nothing
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(OutstandingLogActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	private void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulling the field means initProgressDialog must run before the next show, as getLog
			// does.
			progressDialog = null;
		}
	}

	public void onClickRefresh(View v) {
		refreshData();
	}

	private void refreshData() {
		// A page still loading is cancelled, so its rows never join the new list.
		if (client != null) {
			client.cancel(true);
		}
		// The sentinel total and an empty adapter are restored, so the footer reads "0 Record."
		// until the first reply arrives.
		allData.clear();
		allRowsCount = 999999;
		setDataToAdapter(allData);
		getLog();
	}

	public void onClickBack(View view) {
		finish();
	}

	private void setEvents() {
		// The listener is attached inside a posted Runnable, so it is set only after work already
		// queued on the UI thread has run.
		spinnerAccount.post(new Runnable() {
			public void run() {
				spinnerAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Changing the account reloads from page 1, because the loaded rows belong
						// to the previous account.
						onClickRefresh(null);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			}
		});

		spinnerType.post(new Runnable() {
			public void run() {
				spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Changing the type only filters rows that are already loaded; no request
						// is sent.
						doFilter();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			}
		});

		// Text typed on the on-screen keyboard sends no key events, so the filter follows the text
		// itself.
		scripAutoComplete.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				doFilter();
			}
		});

		scripAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a suggestion also filters, alongside the text watcher.
				doFilter();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.outstanding_log, menu);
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

	private void getLog() {
		try {
			// Worked example: with 20 of 42 rows loaded, totalPage is ceil(42/15)=3 and pageNo is
			// 1+ceil(20/15)=3, so page 3 is requested. With 45 of 45 rows loaded, pageNo is 4 and
			// totalPage is 3, so nothing is sent.
			int totalPage = (int) Math.ceil(allRowsCount / 15.0);
			double loadedRows = allData.size();
			double pageSize = 15.0;
			int pageNo = 1 + (int) Math.ceil(loadedRows / pageSize);

			if (totalPage >= pageNo) {
				closeProgressDialog();
				// A fresh dialog is built each time because closeProgressDialog nulls the field.
				initProgressDialog();
				progressDialog.show();

				// With no accounts, getSelectedItem is null and toString throws; the catch below
				// closes the dialog.
				String acc = URLEncoder.encode(spinnerAccount.getSelectedItem().toString(), "UTF-8");
				String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");
				// Kept in the field so refreshData can cancel this request.
				client = new HttpCall(OutstandingLogActivity.this.getApplicationContext(),
						new OutstandingLogResultProcess());
				String call = AppConfig.serverURL + "LogsServletAndroidPlain?userid=" + Logs.UserNameEncrypt
						+ "&acc=" + acc + "&logname=outstanding" + "&pageNo=" + pageNo + "&recordSize=15"
						+ "&brokerCode=" + Logs.BrokerCode + "&SESSION_ID=" + Logs.SessionID
						+ "&GUID=" + guidEnc;
				client.execute(call);
			}
		} catch (Exception ex) {
			closeProgressDialog();
			Utilities.handleException(ex);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so the end is reached only when the footer is on
		// screen.
		int lastItem = firstVisibleItem + visibleItemCount;

		if (lastItem == totalItemCount) {
			if (preLast != lastItem) { // to avoid multiple calls for last page
				preLast = lastItem;
				// No further page is requested until a reply has supplied the real total.
				if (allRowsCount != 999999) {
					getLog();
				}
			}
		}
	}

	private void setScripAutoFill() {
		// A new adapter is built from a copy of the set after every reply, so suggestions include
		// scrips from every page loaded so far.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.my_auto_search_list_item,
				new ArrayList<String>(scripSet));
		scripAutoComplete.setAdapter(dataAdapter);
	}

	private class OutstandingLogResultProcess implements CallReturn {

		@Override
		public String onCallCompleted(String result) {

			// Rows are separated by '|', fields by ';'; the total row count follows '^'
			if (result.equalsIgnoreCase("NoInterNet") || result.equalsIgnoreCase("ClientProtocolException")
					|| result.equalsIgnoreCase("IOException") || result.equalsIgnoreCase("Exception")
					|| result.equalsIgnoreCase("ENDUP")) {

				closeProgressDialog();
				// Transport failures keep the rows already loaded and show a message instead.
				showDialog(result);

			} else if (result.equalsIgnoreCase("logout")) {
				closeProgressDialog();
				logout();
			} else {
				if (result.contains("^")) {
					try {
						// Only the text after the first '^' is read as the total; quotes are
						// removed before parsing, and a bad number leaves the previous total in
						// place.
						String c[] = result.split("\\^");
						String cnt = c[1].replaceAll("\"", "").trim();
						allRowsCount = Double.parseDouble(cnt);
					} catch (Exception e) {
						Utilities.handleException(e);
					}
				}

				if (result.contains("|")) {
					// The -1 limit keeps empty segments, and the ';' check below skips them.
					String allrows[] = result.split("\\|", -1);

					for (int i = 0; i < allrows.length; i++) {
						String row = allrows[i];

						if (row.contains(";")) {
							try {
								String data[] = row.split(";", -1);

								LogsBean b = new LogsBean();

								int index = 0;
								// Fields are read by position. A row with too few fields or a
								// non-numeric price or volume throws, and the whole row is
								// skipped, because nothing is added until every field has parsed.
								b.scrip = data[index++];
								b.market = data[index++];
								b.orderNo = data[index++];
								b.time = data[index++];
								b.type = data[index++];
								b.price = Logs.priceFormat.format(Double.parseDouble(data[index++]));
								b.remaining = Logs.volumeFormat.format(Double.parseDouble(data[index++]));
								b.client_order_no = data[index++];

								// Scrips go into scripSet only for rows that parsed completely.
								scripSet.add(b.scrip);
								allData.add(b);
							} catch (Exception e) {
								Utilities.handleException(e);
							}
						}
					}
				}

				setScripAutoFill();
				setDataToAdapter(allData);
				// A type or scrip filter in force applies to the grown list too.
				if (!spinnerType.getSelectedItem().toString().equalsIgnoreCase("all")
						|| scripAutoComplete.getText().toString().trim().length() > 0) {
					doFilter();
				}

				closeProgressDialog();
			}
			return null;
		}
	}

	private void doFilter() {
		if (allData.size() > 0) {
			// The list is emptied first; the filtered rows then arrive on a new adapter.
			setDataToAdapter(new ArrayList<LogsBean>());

			ArrayList<LogsBean> filterData = new ArrayList<LogsBean>();
			String scrip = scripAutoComplete.getText().toString();
			String type = spinnerType.getSelectedItem().toString();

			ArrayList<LogsBean> tempData = new ArrayList<LogsBean>();

			if (type.equalsIgnoreCase("all")) {
				tempData.addAll(allData);
			} else {
				for (int i = 0; i < allData.size(); i++) {
					LogsBean b = allData.get(i);
					// A row matches when its type appears inside the chosen label, ignoring case;
					// for example, "buy" matches "Buy". An empty type matches any label.
					if (type.toUpperCase().indexOf(b.type.toUpperCase()) >= 0) {
						tempData.add(b);
					}
				}
			}

			if (scrip.trim().length() <= 0) {
				filterData.addAll(tempData);
			} else {
				for (int i = 0; i < tempData.size(); i++) {
					LogsBean b = tempData.get(i);
					// Case-insensitive substring match; for example, "ab" matches scrip "XABC".
					if (b.scrip.toUpperCase().indexOf(scrip.toUpperCase()) >= 0) {
						filterData.add(b);
					}
				}
			}

			// Runs only when allData has rows; with none, the list stays as it was.
			setDataToNewAdapter(filterData);
		}
	}

	private void setDataToAdapter(ArrayList<LogsBean> data) {
		listView.invalidateViews();

		baseAdapter.refill(data);

		// Example: 15 rows shown out of a total of 42 gives "15 of 42 Records". The count shown is
		// the rows passed in, not all loaded rows.
		if (allData.size() > 0) {
			holderRecordCount.textView.setText(Logs.volumeFormat.format(data.size()) + " of "
					+ Logs.volumeFormat.format(allRowsCount) + " Records.");
		} else {
			holderRecordCount.textView.setText("0 Record.");
		}
	}

	private void setDataToNewAdapter(final ArrayList<LogsBean> data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new adapter replaces the one built in onCreate, and later refreshes refill
				// this replacement.
				baseAdapter = new OutstandingLogCustomBaseAdapter(getApplication());
				listView.setAdapter(baseAdapter);

				baseAdapter.refill(data);

				if (allData.size() > 0) {
					holderRecordCount.textView.setText(Logs.volumeFormat.format(data.size()) + " of "
							+ Logs.volumeFormat.format(allRowsCount) + " Records.");
				} else {
					holderRecordCount.textView.setText("0 Record.");
				}
			}
		});
	}

	private class LogoutCallResultProcess implements CallReturn {

		@Override
		public String onCallCompleted(String result) {
			try {
				DatabaseHandler databaseHandler = new DatabaseHandler(
						OutstandingLogActivity.this.getApplicationContext());

				// The user's subscribed scrip list is stored as its toString text, or as an empty
				// string when the list is empty.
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

	private void logout() {

		// Overwrites the text set in onCreate before the toast is shown.
		toastText.setText("Your Session has been expired.");
		toast.show();

		// The logout request is sent and the login screen is opened without waiting for the reply.
		logoutFromServer();
		Intent i = new Intent(OutstandingLogActivity.this, LoginActivity.class);
		startActivity(i);

		finish();
	}

	private void logoutFromServer() {
		HttpCall client = new HttpCall(OutstandingLogActivity.this, new LogoutCallResultProcess());

		try {
			Date date = Calendar.getInstance().getTime();
			// The current time is sent as Date.toString text, URL-encoded.
			String strDate = URLEncoder.encode(date.toString(), "UTF-8");
			String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");

			String call = AppConfig.serverURL + "LogOut?date=" + strDate + "&userid=" + Logs.UserNameEncrypt
					+ "&SESSION_ID=" + Logs.SessionID + "&GUID=" + guidEnc;
			client.execute(call);
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}

	private void showDialog(String result) {

		// Any message still on screen is dismissed before the shared dialog is reused.
		if (dialog != null) {
			dialog.dismiss();
		}

		// set dialog message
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
			dialog.setMessage(result);
		}

		// show alert dialog
		dialog.show();
	}
}
