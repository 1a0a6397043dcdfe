/*
 * Shows the trade log for the selected account as a paged list, loaded fifteen rows at a time from
 * a server servlet and filtered on the device by trade type and scrip. refreshData clears the held
 * rows and asks for page 1. getLog derives the next page from the rows held and the total the
 * server reports, and onScroll asks for more when the end of the list comes into view. Each
 * response reaches TradeLogResultProcess, which shows an error dialog, logs out, or parses rows
 * into allData and the scrip set behind the autocomplete. doFilter rebuilds the visible list from
 * allData without new requests, and a list footer shows how many rows are shown out of the total.
 */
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

import com.rensatra.tick.Adapter.TradeLogCustomBaseAdapter;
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

public class TradeLogActivity extends Activity implements AbsListView.OnScrollListener {

    private Spinner spinnerAccount, spinnerType;
    private ListView listView;
    private AutoCompleteTextView scripAutoComplete;
    private TradeLogCustomBaseAdapter baseAdapter;
    private ProgressDialog progressDialog;
    /**
     * The page request in flight; refreshData cancels it so a page from before the refresh cannot
     * land in the new list.
     */
    private HttpCall client;
    private AlertDialog dialog;
    /**
     * Bottom position that last triggered a page request in onScroll, so the same end of the list
     * asks only once.
     */
    private int preLast;

    /**
     * Every row received since the last refresh, in arrival order; doFilter and the footer count
     * read from it while the adapter may show a filtered copy.
     */
    private ArrayList<LogsBean> allData = new ArrayList<LogsBean>();
    private static Utilities utilities = new Utilities();
    /**
     * Total row count from the server; 999999 marks that no count has arrived since the last
     * refresh, and onScroll holds off paging while it stands.
     */
    private double allRowsCount = 999999;
    /**
     * Distinct scrips from all parsed rows, kept sorted by the TreeSet; refreshData does not clear
     * it, so suggestions build up across refreshes and accounts.
     */
    private TreeSet<String> scripSet = new TreeSet<String>();
    private DatabaseHandler databaseHandler;
    private ArrayAdapter<String> dataAdapterAccount;
    /**
     * Holds the footer text view that shows the record count.
     */
    private RecordCountView holderRecordCount = new RecordCountView();
    private Toast toast;
    private TextView toastText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_log);
        spinnerAccount = (Spinner) findViewById(R.id.spinnerAccount);
        scripAutoComplete = (AutoCompleteTextView) findViewById(R.id.autoCompleteScrip);
        spinnerType = (Spinner) findViewById(R.id.spinnerType);
        listView = (ListView) findViewById(R.id.listView);

        // Suggestions appear after one typed character.
        scripAutoComplete.setThreshold(1);
        scripAutoComplete.setFocusable(true);

        databaseHandler = new DatabaseHandler(this.getApplicationContext());

        List<String> listAccount = new ArrayList<String>();
        // Account numbers come from the shared account list; their order sets the spinner
        // positions that onResume looks up.
        for (AccountBean b : Logs.accountList) {
            listAccount.add(b.getAccountNo());
        }

        // These labels are what doFilter tests each row's type against; "All" skips type
        // filtering.
        List<String> listType = new ArrayList<String>();
        listType.add("All");
        listType.add("Buy");
        listType.add("Sell");

        dataAdapterAccount = new ArrayAdapter<String>(this, R.layout.my_spinner_default, listAccount);
        dataAdapterAccount.setDropDownViewResource(R.layout.my_spinner_dropdown);
        spinnerAccount.setAdapter(dataAdapterAccount);

        ArrayAdapter<String> dataAdapterType = new ArrayAdapter<String>(this, R.layout.my_spinner_default, listType);
        dataAdapterType.setDropDownViewResource(R.layout.my_spinner_dropdown);
        spinnerType.setAdapter(dataAdapterType);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.record_count, null, false);

        holderRecordCount.textView = (TextView) layout.findViewById(R.id.txtRecordCount);
        holderRecordCount.textView.setText("");
        layout.setTag(holderRecordCount);
        // The footer is added before setAdapter, which ListView requires on older platform
        // versions; it also counts in the totalItemCount that onScroll sees.
        listView.addFooterView(layout);

        setEvents();
        baseAdapter = new TradeLogCustomBaseAdapter(this);
        listView.setAdapter(baseAdapter);
        initProgressDialog();
        listView.setOnScrollListener(this);

        LayoutInflater toastInflater = getLayoutInflater();
        View toastLayout = toastInflater.inflate(R.layout.toast_warning, (ViewGroup) findViewById(R.id.toast_layout_root));
        toastText = (TextView) toastLayout.findViewById(R.id.toastText);
        toastText.setText("Your Session has been expired!");

        // A custom-layout toast shown by logout, which sets its text again.
        toast = new Toast(this);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);

        // One reusable dialog with an Ok button; showDialog sets its message before each show.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setMessage("");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first press of back goes to onBackPressed, which does nothing here, and the event
        // still passes to the base class; leaving the screen goes through onClickBack.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Built fresh each time because closeProgressDialog discards the instance; getLog calls close,
     * then init, then show.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    private void closeProgressDialog() {
        // The field is nulled after dismissing, so a second call does nothing and the next getLog
        // must init again.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Also called from the account spinner with a null view, which is not used.
     */
    public void onClickRefresh(View v) {
        refreshData();
    }

    public void onClickBack(View v) {
        finish();
    }

    /**
     * Account changes reload from page 1 through refreshData, while type changes and scrip edits
     * or picks only re-filter rows already held. The spinner listeners are attached inside posted
     * Runnables, so they are set after onCreate returns, not during it.
     */
    private void setEvents() {
        spinnerAccount.post(new Runnable() {

            public void run() {
                spinnerAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        onClickRefresh(null);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });

        spinnerType.post(new Runnable() {

            public void run() {
                spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        doFilter();
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });

        // Text typed on the on-screen keyboard sends no key events, so the filter follows the
        // text itself.
        scripAutoComplete.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                doFilter();
            }
        });

        // Picking a suggestion filters too; the text the pick puts in the box also fires
        // afterTextChanged, so doFilter may run twice.
        scripAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doFilter();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.trade_log, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the next page of 15 only while it is within the total. Example: with 30 rows held
     * and a total of 40, total pages = ceil(40/15) = 3 and pageNo = ceil(30/15)+1 = 3, so page 3
     * is asked; with 40 rows held, pageNo = ceil(40/15)+1 = 4 > 3, so nothing is sent. Before a
     * count arrives, the marker 999999 allows up to 66667 pages.
     */
    private void getLog() {
        try {
            int totalPageAvailed = (int) Math.ceil(allRowsCount / 15.0);
            double dataSize = allData.size() / 15.0;
            int pageNo = (int) Math.ceil(dataSize) + 1;
            if (totalPageAvailed >= pageNo) {
                // Any open dialog is dropped and a new one made, since closeProgressDialog leaves
                // the field null.
                closeProgressDialog();
                initProgressDialog();
                progressDialog.show();
                // The account comes from the spinner and the GUID is encrypted, both URL-encoded;
                // user id, broker code and session id are sent as held in Logs.
                String acc = URLEncoder.encode(spinnerAccount.getSelectedItem().toString(), "UTF-8");
                String guid = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");
                // A new HttpCall per page with results going to TradeLogResultProcess; the field
                // keeps it so refreshData can cancel it.
                client = new HttpCall(getApplicationContext(), new TradeLogResultProcess());
                String call = AppConfig.serverURL + "LogsServletAndroidPlain?userid="
                        + Logs.UserNameEncrypt + "&acc=" + acc + "&logname=trade&pageNo="
                        + pageNo + "&recordSize=15&brokerCode="
                        + Logs.BrokerCode + "&SESSION_ID=" + Logs.SessionID + "&GUID=" + guid;
                client.execute(call);
            }
        } catch (Exception e) {
            closeProgressDialog();
            Utilities.handleException(e);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the shared static context used by PingPongCallResultProcess at this screen each
        // time it comes to the front.
        PingPongCallResultProcess.context = this;
        // The stored account for the user picks the spinner position; an account not in the list
        // gives -1 from getPosition and falls back to the first entry.
        String defaultAccount = databaseHandler.getAccount(
                Logs.UserNameNormal).getAccountNo();
        int selectedAccPos = dataAdapterAccount
                .getPosition(defaultAccount);

        if (selectedAccPos == -1) {
            selectedAccPos = 0;
            spinnerAccount.setSelection(selectedAccPos);
        } else {
            spinnerAccount.setSelection(selectedAccPos);
        }
        // Every resume reloads from page 1.
        refreshData();
    }

    /**
     * Order matters. The rows and the count sentinel are reset and the list is emptied before page
     * 1 is requested. Otherwise getLog would compute a later page number from the old rows. A page
     * still loading is cancelled, so its rows never join the new list.
     */
    private void refreshData() {
        if (client != null) {
            client.cancel(true);
        }
        allData.clear();
        allRowsCount = 999999;
        setDataToAdapter(allData);
        getLog();
    }

    /**
     * Fires when the last visible position reaches totalItemCount, footer included. Example: first
     * 0, 10 visible, 10 items gives lastItem 10; if preLast is already 10 nothing happens, so
     * repeated callbacks at the same end send one request. Paging waits until a response has
     * replaced the 999999 marker, and getLog then decides whether another page exists.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastItem = firstVisibleItem + visibleItemCount;

        if (lastItem == totalItemCount && preLast != lastItem) {
            preLast = lastItem;
            if (allRowsCount != 999999) {
                getLog();
            }
        }
    }

    /**
     * Rebuilt after each page so new scrips reach the suggestions; copying from the TreeSet keeps
     * them sorted and unique.
     */
    private void setScripAutoFill() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.my_auto_search_list_item, new ArrayList<String>(scripSet));
        scripAutoComplete.setAdapter(dataAdapter);
    }

    /**
     * Does nothing until rows exist. The list is emptied first, then rows are kept whose type fits
     * the type spinner and, unless the scrip box is blank, whose scrip contains the typed text,
     * both case-insensitive.
     */
    private void doFilter() {
        if (allData.size() > 0) {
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
                    // Asks whether the spinner label contains the row's type. Example: label
                    // "Sell", row type "S" gives "SELL".indexOf("S") = 0, kept; row type "B" gives
                    // -1, dropped.
                    if (type.toUpperCase().indexOf(b.type.toUpperCase()) >= 0) {
                        tempData.add(b);
                    }
                }
            }

            // Whitespace-only text counts as blank and keeps every row that passed the type step.
            if (scrip.trim().length() <= 0) {
                filterData.addAll(tempData);
            } else {
                for (int i = 0; i < tempData.size(); i++) {
                    LogsBean b = tempData.get(i);
                    // Substring match anywhere: typed "ab" keeps a scrip "XABC".
                    if (b.scrip.toUpperCase().indexOf(scrip.toUpperCase()) >= 0) {
                        filterData.add(b);
                    }
                }
            }
            setDataToDoFilterAdapter(filterData);
        }
    }

    /**
     * With any row held the footer reads "shown of total Records." in the shared volume format;
     * with none it reads "0 Record." even if a total is known.
     */
    private void setDataToAdapter(ArrayList<LogsBean> data) {
        baseAdapter.refill(data);
        if (allData.size() > 0) {
            holderRecordCount.textView.setText(Logs.volumeFormat.format(data.size()) + " of " + Logs.volumeFormat.format(allRowsCount) + " Records.");
        } else {
            holderRecordCount.textView.setText("0 Record.");
        }
    }

    private void setDataToDoFilterAdapter(ArrayList<LogsBean> data) {
        // Replaces the list's adapter with a new one on the application context; the field now
        // points to it, so later refills from setDataToAdapter go to this adapter.
        baseAdapter = new TradeLogCustomBaseAdapter(getApplication());
        listView.setAdapter(baseAdapter);
        baseAdapter.refill(data);
        if (allData.size() > 0) {
            holderRecordCount.textView.setText(Logs.volumeFormat.format(data.size()) + " of " + Logs.volumeFormat.format(allRowsCount) + " Records.");
        } else
            holderRecordCount.textView.setText("0 Record.");
    }

    /**
     * Shows the expired-session toast, sends the server logout without waiting for it, and opens
     * the login screen before finishing this one.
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
     * The local time string, URL-encoded, is sent as the date; the answer goes to
     * LogoutCallResultProcess. A failure while building or starting the call goes to the shared
     * handler, and logout still moves on to the login screen.
     */
    private void logoutFromServer() {
        HttpCall client = new HttpCall(this, new LogoutCallResultProcess());
        try {
            Date date = Calendar.getInstance().getTime();
            String strDate = URLEncoder.encode(date.toString(), "UTF-8");
            String guid = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");
            String call = AppConfig.serverURL + "LogOut?date=" + strDate + "&userid="
                    + Logs.UserNameEncrypt + "&SESSION_ID=" + Logs.SessionID + "&GUID=" + guid;
            client.execute(call);
        } catch (Exception ex) {
            Utilities.handleException(ex);
        }
    }

    /**
     * Maps known error tokens, case-insensitively and in order, to fixed messages; other text
     * containing "Exception", such as the token "Exception" itself, gets the generic message, and
     * anything else is shown as given.
     */
    private void showDialog(String result) {
        // The shared dialog is dismissed before its message changes, then shown again below.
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
            dialog.setMessage(result);
        }
        dialog.show();
    }

    /**
     * Handles each page response. Five exact tokens, compared case-insensitively, are errors and
     * "logout" ends the session; anything else is read as data.
     */
    private class TradeLogResultProcess implements CallReturn {

        public String onCallCompleted(String result) {
            if (result.equalsIgnoreCase("NoInterNet") ||
                    result.equalsIgnoreCase("ClientProtocolException") ||
                    result.equalsIgnoreCase("IOException") ||
                    result.equalsIgnoreCase("Exception") ||
                    result.equalsIgnoreCase("ENDUP")) {
                closeProgressDialog();
                showDialog(result);
            } else if (result.equalsIgnoreCase("logout")) {
                closeProgressDialog();
                logout();
            } else {
                // The total follows the "^" and has its quotes stripped: a response ending in
                // ^"40" gives allRowsCount 40. A bad count goes to the handler and the old value,
                // possibly the 999999 marker, stays.
                if (result.contains("^")) {
                    try {
                        String[] allrows = result.split("\\^");
                        String countStr = allrows[1].replaceAll("\"", "").trim();
                        allRowsCount = Double.parseDouble(countStr);
                    } catch (Exception e) {
                        Utilities.handleException(e);
                    }
                }

                if (result.contains("|")) {
                    // Rows are split on "|" keeping empty trailing pieces; pieces without ";" are
                    // skipped.
                    String[] allrows = result.split("\\|", -1);
                    for (int i = 0; i < allrows.length; i++) {
                        String row = allrows[i];
                        if (row.contains(";")) {
                            try {
                                // Ten fields in fixed order: scrip, market, order number, time,
                                // type, then price and value in the price format and fill, total
                                // volume and remaining in the volume format. A row with too few
                                // fields or a non-numeric number throws before it is stored, so it
                                // stays out of both allData and the scrip set.
                                String[] data = row.split(";", -1);
                                LogsBean b = new LogsBean();
                                int counter = 0;
                                b.scrip = data[counter++];
                                b.market = data[counter++];
                                b.orderNo = data[counter++];
                                b.time = data[counter++];
                                b.type = data[counter++];
                                b.price = Logs.priceFormat.format(Double.parseDouble(data[counter++]));
                                b.value = Logs.priceFormat.format(Double.parseDouble(data[counter++]));
                                b.fill = Logs.volumeFormat.format(Double.parseDouble(data[counter++]));
                                b.totalVolume = Logs.volumeFormat.format(Double.parseDouble(data[counter++]));
                                b.remaining = Logs.volumeFormat.format(Double.parseDouble(data[counter++]));
                                scripSet.add(b.scrip);
                                allData.add(b);
                            } catch (Exception e) {
                                Utilities.handleException(e);
                            }
                        }
                    }
                }
                // All held rows are shown first; doFilter then narrows the list when a filter is
                // set.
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
     * Runs when the server logout answers, whatever the answer, and saves the user's subscribed
     * scrip list as its toString text under the username, or an empty string when the list is
     * empty.
     */
    private class LogoutCallResultProcess implements CallReturn {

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
}
