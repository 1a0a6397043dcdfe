package com.rensatra.tick.Logs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.rensatra.tick.Adapter.ActivityLogCustomBaseAdapter;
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

public class ActivityLogActivity extends Activity implements
		AbsListView.OnScrollListener {
	/**
	 * For encrypting string to send
	 */
	private static Utilities utilities = new Utilities();

	/**
	 * progress dialog to wait for response
	 */
	private ProgressDialog progressDialog;
	private HttpCall client;

	private AlertDialog dialog;

	/**
	 * to show list of Logs log
	 */
	private ListView listView;

	/**
	 * to show custom list for activity log data
	 */
	private ActivityLogCustomBaseAdapter baseAdapter;

	/**
	 * to hold all data coming from server
	 */
	private ArrayList<LogsBean> allData = new ArrayList<LogsBean>();

	/**
	 * to get total rows value returns from server
	 */
	private double allRowsCount = 999999;

	/**
	 * to hold unique scrip names
	 */
	private TreeSet<String> scripSet = new TreeSet<String>();

	/**
	 * pre last value, to check last data in list view
	 */
	private int preLast;

	/**
	 * set trade type for filter
	 */
	private Spinner spinnerType;

	/**
	 * set account for trade
	 */
	private Spinner spinnerAccount;

	/**
	 * scrip name auto complete text box
	 */
	private AutoCompleteTextView scripAutoComplete;

	/**
	 * holder of the record count footer
	 */
	private RecordCountView holderRecordCount = new RecordCountView();
	private Toast toast;
	private TextView toastText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_log);
		spinnerAccount = (Spinner) findViewById(R.id.spinnerAccount);
		scripAutoComplete = (AutoCompleteTextView) findViewById(R.id.autoCompleteScrip);
		spinnerType = (Spinner) findViewById(R.id.spinnerType);
		listView = (ListView) findViewById(R.id.listView);
		// Suggestions appear after one typed character.
		scripAutoComplete.setThreshold(1);
		scripAutoComplete.setFocusable(true);
		// set Account list
		List<String> listAccount = new ArrayList<String>();
		// Each account number fills the account spinner in list order.
		for (AccountBean b : Logs.accountList) {
			listAccount.add(b.getAccountNo());
		}
		// set trade type drop down
		List<String> listType = new ArrayList<String>();
		listType.add("All");
		listType.add("Buy");
		listType.add("Sell");

		// set account drop down
		ArrayAdapter<String> dataAdapterAccount = new ArrayAdapter<String>(
				this, R.layout.my_spinner_default, listAccount);
		dataAdapterAccount.setDropDownViewResource(R.layout.my_spinner_dropdown);
		spinnerAccount.setAdapter(dataAdapterAccount);

		// set type drop down
		ArrayAdapter<String> dataAdapterType = new ArrayAdapter<String>(this,
				R.layout.my_spinner_default, listType);
		dataAdapterType.setDropDownViewResource(R.layout.my_spinner_dropdown);
		spinnerType.setAdapter(dataAdapterType);

		//set footer view
		LayoutInflater footerInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = footerInflater.inflate(R.layout.record_count, null, false);
		holderRecordCount.textView = (TextView) footerView.findViewById(R.id.txtRecordCount);
		holderRecordCount.textView.setText("");
		footerView.setTag(holderRecordCount);
		// The footer is added before setAdapter, because older platform versions reject
		// addFooterView once an adapter is set.
		listView.addFooterView(footerView);

		setEvents();

		baseAdapter = new ActivityLogCustomBaseAdapter(this);
		listView.setAdapter(baseAdapter);
		initProgressDialog();
		listView.setOnScrollListener(this);

		// init toast
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_warning,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		toastText = (TextView) layout.findViewById(R.id.toastText);
		toastText.setText("Your Session has been expired!");
		toast = new Toast(ActivityLogActivity.this);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);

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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the empty onBackPressed, so the hardware key does not leave this screen. The
		// on-screen back control calls onClickBack instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Initialize progress dialog
	 */
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(
				ActivityLogActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);

		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	/**
	 * close progress dialog
	 */
	private void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * when click on refresh
	 */
	public void onClickRefresh(View view) {
		refreshData();
	}

	/**
	 * when click on back
	 */
	public void onClickBack(View view) {
		finish();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * when activity on resume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen. It makes this activity the context used by
		// PingPongCallResultProcess and reloads from page 1.
		PingPongCallResultProcess.context = this;
		// call to get data
		refreshData();
	}

	/**
	 * set events to controls
	 */
	private void setEvents() {
		// set account selection event
		spinnerAccount.post(new Runnable() {
			@Override
			public void run() {
				// Registered from a posted Runnable rather than directly in onCreate. Any account
				// change clears all data and reloads it from the server.
				spinnerAccount
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								onClickRefresh(null);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
			}
		});

		// set trade type selection event
		spinnerType.post(new Runnable() {
			@Override
			public void run() {
				spinnerType
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								doFilter();
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
			}
		});

		// filter on each change of the text, which the on-screen keyboard makes without key events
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

		// filter when a suggestion is picked
		scripAutoComplete
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						doFilter();
					}
				});
	}

	/**
	 * when activity creates
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_log, menu);
		return true;
	}

	/**
	 * when a menu item is selected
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
	 * get data from server
	 */
	private void getLog() {
		// show progress
		try {
			// Paging uses a fixed page size of 15. page is the last page on the server and
			// pageCount is the next page to ask for. With 40 rows on the server, page = 3. After
			// 30 loaded rows, pageCount = 3 and page 3 is fetched. After 40 rows, pageCount = 4
			// and nothing is fetched. While allRowsCount still holds 999999, page is 66667, so the
			// first request always goes out.
			int page = (int) Math.ceil(allRowsCount / 15.0);
			int pageCount = (int) Math.ceil(allData.size() / 15.0) + 1;
			if (page >= pageCount) {
				// closeProgressDialog nulls the field, so the dialog must be rebuilt before
				// show().
				closeProgressDialog();
				initProgressDialog();
				progressDialog.show();
				String acc = URLEncoder.encode(spinnerAccount.getSelectedItem()
						.toString(), "UTF-8");
				String guidEnc = URLEncoder.encode(utilities
						.Encrypt(Logs.GUID), "UTF-8");
				client = new HttpCall(getApplicationContext(),
						new ActivityLogResultProcess());
				// pageCount is 1-based; an empty list asks for page 1.
				String call = AppConfig.serverURL + "LogsServletPlain?userid="
						+ Logs.UserNameEncrypt + "&acc=" + acc + "&logname="
						+ "activity" + "&pageNo=" + pageCount + "&recordSize=15"
						+ "&brokerCode=" + Logs.BrokerCode
                        + "&SESSION_ID=" + Logs.SessionID
						+ "&GUID=" + guidEnc;
				client.execute(call);
			}
		} catch (Exception e) {
			closeProgressDialog();
			Utilities.handleException(e);
		}
	}

	/**
	 * after getting data from server
	 */
	private class ActivityLogResultProcess implements CallReturn {
		@Override
		public String onCallCompleted(String result) {
			// check exception messages
			if (result.equalsIgnoreCase("NoInterNet")
					|| result.equalsIgnoreCase("ClientProtocolException")
					|| result.equalsIgnoreCase("IOException")
					|| result.equalsIgnoreCase("Exception")
					|| result.equalsIgnoreCase("ENDUP")) {
				closeProgressDialog();
				showDialog(result);
			} else if (result.equalsIgnoreCase("logout")) {
				closeProgressDialog();
				logout();
			} else {
				// get total rows
				if (result.contains("^")) {
					try {
						String c = result.split("\\^")[1];
						c = c.replaceAll("\"", "").trim();
						allRowsCount = Double.parseDouble(c);
					} catch (Exception e) {
						Utilities.handleException(e);
					}
				}
				// get server response values
				if (result.contains("|")) {
					// separate with rows
					String[] allrows = result.split("\\|", -1);
					for (int i = 1; i < allrows.length; i++) {
						String row = allrows[i];
						// A row needs at least 11 ";" fields. A shorter row throws an index error
						// and is skipped by the catch below without touching allData.
						if (row.contains(";")) {
							try {
								// separate with columns
								String[] data = row.split(";", -1);
								// fill data to object
								LogsBean b = new LogsBean();
								b.scrip = data[0];
								b.market = data[1];
								b.time = data[2];
								b.type = data[3];
								b.orderNo = data[4];
								b.client_order_no = data[5];
								b.action = data[6];

								// A price or volume that fails to parse leaves that field unset,
								// and the row is still added.
								try {
									b.price = Logs.priceFormat.format(Double
											.parseDouble(data[7]));
								} catch (Exception e) {
								}

								try {
									b.totalVolume = Logs.volumeFormat.format(Double
											.parseDouble(data[8]));
								} catch (Exception e) {
								}

								try {
									b.traded = Logs.volumeFormat.format(Double
											.parseDouble(data[9]));
								} catch (Exception e) {
								}

								try {
									b.remaining = Logs.volumeFormat.format(Double
											.parseDouble(data[10]));
								} catch (Exception e) {
								}

								// finally add it to the data list
								scripSet.add(b.scrip);
								allData.add(b);
							} catch (Exception e) {
								Utilities.handleException(e);
							}
						}
					}
				}
				// Both the success path and a body with no rows reach here, so the progress dialog
				// is closed either way.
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

	/**
	 * call me to clear page
	 */
	private void refreshData() {
		// Resets to the sentinel 999999, which means the total is not yet known. onScroll loads no
		// further pages until a response replaces it. A page still loading is cancelled, so its rows
		// never join the new list.
		if (client != null) {
			client.cancel(true);
		}
		allData.clear();
		allRowsCount = 999999;
		setDataToAdapter(allData);
		getLog();
	}

	/**
	 * for scroll down event
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer. preLast keeps one end-of-list position from firing
		// more than one request. A new request only goes out after the list has grown.
		int lastItem = firstVisibleItem + visibleItemCount;
		if (lastItem == totalItemCount) {
			if (preLast != lastItem) {
				preLast = lastItem;

				// call to get more data
				if (allRowsCount != 999999) {
					getLog();
				}
			}
		}
	}

	/**
	 * to fill data to scrip auto complete
	 */
	private void setScripAutoFill() {
		// scripSet is a TreeSet, so suggestions are sorted and unique. It is not cleared on
		// refresh, so names from earlier loads stay in the list.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				ActivityLogActivity.this, R.layout.my_auto_search_list_item, new ArrayList<String>(scripSet));
		scripAutoComplete.setAdapter(dataAdapter);
	}

	/**
	 * do group filtration
	 */
	private void doFilter() {
		// With no loaded rows this does nothing, so the list is left as it is.
		if (allData.size() > 0) {
            setDataToAdapter(new ArrayList<LogsBean>());
			ArrayList<LogsBean> filterData = new ArrayList<LogsBean>();
			String scrip = scripAutoComplete.getText().toString();
			String type = spinnerType.getSelectedItem().toString();

			// filter based on trade type
			ArrayList<LogsBean> tempData = new ArrayList<LogsBean>();
			if (type.equalsIgnoreCase("all")) {
				tempData.addAll(allData);
			} else {
				for (int i = 0; i < allData.size(); i++) {
					LogsBean b = allData.get(i);
					// The row's type is searched inside the selected label, case-insensitively. A
					// row type of "B" matches "Buy", and an empty row type matches any label.
					if (type.toUpperCase().indexOf(b.type.toUpperCase()) >= 0) {
						tempData.add(b);
					}
				}
			}

			// then filter based on scrip name
			if (scrip.trim().length() <= 0) {
				filterData.addAll(tempData);
			} else {
				for (int i = 0; i < tempData.size(); i++) {
					LogsBean b = tempData.get(i);
					if (b.scrip.toUpperCase().indexOf(scrip.toUpperCase()) >= 0) {
						filterData.add(b);
					}
				}
			}
			setDataToDoFilterAdapter(filterData);
		}
	}

	/**
	 * call me to set data to adapter
	 */
	private void setDataToAdapter(ArrayList<LogsBean> data) {
		// The footer shows shown rows against the server total, such as "15 of 40 Records.". It
		// shows "0 Record." whenever nothing is loaded at all, whatever data holds.
		baseAdapter.refill(data);

		if (allData.size() > 0) {
			holderRecordCount.textView.setText(Logs.volumeFormat.format(data.size())
					+ " of " + Logs.volumeFormat.format(allRowsCount) + " Records.");
		} else {
			holderRecordCount.textView.setText("0 Record.");
		}
	}

	/**
	 * call me to filtration
	 */
	private void setDataToDoFilterAdapter(ArrayList<LogsBean> data) {
		// force refresh listview
        baseAdapter = new ActivityLogCustomBaseAdapter(getApplication());
        // A new adapter is set to force the list to redraw. The field is replaced too, so later
        // setDataToAdapter calls refill this new adapter.
        listView.setAdapter(baseAdapter);

		baseAdapter.refill(data);
		if (allData.size() > 0) {
			holderRecordCount.textView.setText(Logs.volumeFormat.format(data.size())
					+ " of " + Logs.volumeFormat.format(allRowsCount) + " Records.");
		} else {
			holderRecordCount.textView.setText("0 Record.");
		}
	}

    /**
     * logout method
     */
    private void logout() {
        toastText.setText("Your Session has been expired.");
        toast.show();
        logoutFromServer();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * logout from server
     */
    private void logoutFromServer() {
        HttpCall client = new HttpCall(this, new LogoutCallResultProcess());
        try {
            Date date = Calendar.getInstance().getTime();
            String strDate = URLEncoder.encode(date.toString(), "UTF-8");
            String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");
            String call = AppConfig.serverURL + "LogOut?date=" + strDate
                    + "&userid=" + Logs.UserNameEncrypt
                    + "&SESSION_ID=" + Logs.SessionID
                    + "&GUID=" + guidEnc;
            client.execute(call);
        } catch (Exception e) {
            Utilities.handleException(e);
        }
    }

    /**
     * back key is ignored on this screen
     */
    @Override
    public void onBackPressed() {
    }
    /**
     * to logout from the app
     */
    private class LogoutCallResultProcess implements CallReturn {
        @Override
        public String onCallCompleted(String result) {
            try {
                DatabaseHandler databaseHandler = new DatabaseHandler(getApplicationContext());
                // With no subscriptions, an empty string is stored for the user.
                if (Logs.userSubscribeList.size() > 0){
                    databaseHandler.scripHandler(Logs.UserNameNormal,Logs.userSubscribeList.toString());
                }
                else {
                    databaseHandler.scripHandler(Logs.UserNameNormal,"");
                }
            } catch (Exception e) {
                Utilities.handleException(e);
            }
            return null;
        }
    }

    /**
	 * show dialog after receiving exception
	 */
	private void showDialog(String result) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// "Exception" itself is caught by the contains check below, so only the exact names above
		// get their own messages.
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
		dialog.show();
	}
}
