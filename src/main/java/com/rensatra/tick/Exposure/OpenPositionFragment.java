/*
 * Shows a paged list of open positions for the account picked in a spinner, loading 15 rows per
 * request from the server's plain logs servlet. onResume and each spinner selection go through
 * refreshData, which cancels any running request, clears the list and asks for page 1. Reaching
 * the end of the list in onScroll asks getData for the next page. OpenPositionResultProcess parses
 * each reply into beans appended to allData, which the adapter redraws on the UI thread. allData,
 * allRowsCount, isInProgress and preLast are shared between these paths, and a "logout" reply
 * sends the user back to the login screen.
 */
package com.rensatra.tick.Exposure;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.rensatra.tick.Adapter.OpenPositionCustomBaseAdapter;
import com.rensatra.tick.Beans.AccountBean;
import com.rensatra.tick.Beans.OpenPositionBean;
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

/**
 * Implements the scroll listener itself so that onScroll can trigger paging. The view must already
 * exist, because onActivityCreated reads everything through getView().
 */
public class OpenPositionFragment extends Fragment implements
        AbsListView.OnScrollListener {

    private Context context;

    /**
     * Every row loaded since the last refresh, in page order; its size decides the next page
     * number in getData.
     */
    private ArrayList<OpenPositionBean> allData = new ArrayList<>();
    /**
     * Total rows the server reports, used to cap paging and for the footer text. refreshData sets
     * it to 1000 until a reply carries the real count after '^'.
     */
    private double allRowsCount = 10000;

    private DatabaseHandler databaseHandler;
    private ArrayAdapter<String> dataAdapterAccount;

    private static Utilities utilities = new Utilities();

    private ProgressDialog progressDialog;
    private HttpCall client;

    private Toast toast;
    private TextView toastText;
    private AlertDialog dialog;

    private ListView listView;
    private OpenPositionCustomBaseAdapter baseAdapter;

    private RecordCountView holderRecordCount = new RecordCountView();

    private Spinner spinnerAccount;

    /**
     * True while a page request is out, so scrolling cannot start a second one at the same time.
     */
    private boolean isInProgress = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        context = getView().getContext();

        spinnerAccount = getView().findViewById(R.id.spinnerAccount);

        listView = getView().findViewById(R.id.listView);

        databaseHandler = new DatabaseHandler(getActivity());


        // Spinner entries are the account numbers in Logs.accountList order, so onResume can find
        // the saved default by its text with getPosition.
        List<String> listAccount = new ArrayList<>();

        for (AccountBean b : Logs.accountList) {
            listAccount.add(b.getAccountNo());
        }

        dataAdapterAccount = new ArrayAdapter<>(context,
                R.layout.my_spinner_default, listAccount);

        dataAdapterAccount.setDropDownViewResource(R.layout.my_spinner_dropdown);
        spinnerAccount.setAdapter(dataAdapterAccount);


        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The footer row holds the record count text and counts as one item in totalItemCount,
        // which onScroll relies on to detect the end of the list.
        View footerView = inflater.inflate(R.layout.record_count, null, false);

        holderRecordCount.textView = footerView
                .findViewById(R.id.txtRecordCount);
        holderRecordCount.textView.setText("");
        footerView.setTag(holderRecordCount);
        listView.addFooterView(footerView);

        setEvents();

        baseAdapter = new OpenPositionCustomBaseAdapter(context);
        listView.setAdapter(baseAdapter);

        listView.setOnScrollListener(this);

        // A custom toast layout used only by logout; its text is replaced there before it is
        // shown.
        LayoutInflater toastInflater = getActivity().getLayoutInflater();
        View layout = toastInflater.inflate(R.layout.toast_warning,
                (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
        toastText = layout.findViewById(R.id.toastText);
        toastText.setText("Your Session has been expired!");
        toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);

        // One dialog is reused for every error, and showDialog sets its message each time.
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setMessage("");
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        dialog = builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open_position, container, false);

    }

    private void setEvents() {

        // The listener is attached in a posted Runnable, after the current message on the
        // spinner's queue, rather than straight away.
        spinnerAccount.post(new Runnable() {
            @Override
            public void run() {
                spinnerAccount
                        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView,
                                                       View view, int position, long id) {

                                // Any selection reloads from page 1 for the new account.
                                // refreshData cancels a running request first, so rows from the
                                // old account are not mixed in.
                                onClickRefresh(null);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
            }
        });
    }

    public void onClickRefresh(View v) {
        refreshData();
    }

    /**
     * Posts to the UI thread, so callers on any thread can use it. data is allData at every call
     * site, so the footer shows, for example, "30 of 42 Records." once two pages of a 42-row
     * result have arrived.
     */
    private void setDataToAdapter(final ArrayList<OpenPositionBean> data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                baseAdapter.refill(data);

                if (allData.size() > 0) {
                    holderRecordCount.textView.setText(Logs.volumeFormat
                            .format(data.size())
                            + " of "
                            + Logs.volumeFormat.format(allRowsCount)
                            + " Records.");
                } else {
                    holderRecordCount.textView.setText("0 Record.");
                }
            }
        });
    }

    public void getData() {

        try {
            // With allRowsCount 42, totalPage is ceil(2.8) = 3. With 30 rows held, pageNo is
            // ceil(2.0) + 1 = 3, so page 3 is fetched; once its 12 rows arrive, 42 rows give
            // pageNo 4, which exceeds 3 and stops paging.
            int totalPage = (int) Math.ceil(allRowsCount / 15.0);

            int pageNo = (int) Math.ceil(allData.size() / 15.0) + 1;


            // Returns before touching the dialog, so a scroll while a page is loading, or after
            // the last page, does nothing.
            if (totalPage < pageNo || isInProgress) {
                return;
            }

            // Any dialog left from an earlier call is dismissed before a new one is built, so only
            // one is on screen.
            closeProgressDialog();
            initProgressDialog();
            progressDialog.show();


            // Throws if no account is selected, for instance with an empty account list; the catch
            // then closes the dialog.
            String acc = URLEncoder.encode(spinnerAccount.getSelectedItem()
                    .toString(), "UTF-8");

            String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID),
                    "UTF-8");

            client = new HttpCall(context,
                    new OpenPositionResultProcess());

            // recordSize must match the 15 used in the page arithmetic above, or pageNo would skip
            // or repeat rows.
            String call = AppConfig.serverURL + "LogsServletAndroidPlain?userid="
                    + Logs.UserNameEncrypt + "&acc=" + acc
                    + "&logname=OpenPosition" + "&pageNo=" + pageNo
                    + "&recordSize=15" + "&brokerCode="
                    + Logs.BrokerCode + "&SESSION_ID=" + Logs.SessionID + "&GUID="
                    + guidEnc;

            // Cleared in OpenPositionResultProcess.onCallCompleted whatever the result, or by
            // refreshData.
            isInProgress = true;
            client.execute(call);

        } catch (Exception e) {
            closeProgressDialog();
            Utilities.handleException(e);
        }

    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(context,
                AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Sets the field to null after dismissing, so a second call does nothing.
     */
    private void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Points the static context of PingPongCallResultProcess at this fragment's context each
        // time the fragment resumes.
        PingPongCallResultProcess.context = context;

        // The saved default account for this user is selected if it is in the list. getPosition
        // gives -1 when it is not, and the first account is used instead.
        final String defaultAccountFromDB = databaseHandler.getAccount(
                Logs.UserNameNormal).getAccountNo();
        int pos = dataAdapterAccount.getPosition(defaultAccountFromDB);
        if (pos == -1) {
            spinnerAccount.setSelection(0);
        } else {
            spinnerAccount.setSelection(pos);
        }

        // on resume refresh data
        refreshData();
    }

    /**
     * Called from onResume and from each spinner selection.
     */
    private void refreshData() {
        // A page still loading is cancelled, so its rows never arrive, and page 1 is requested at
        // once.
        if (client != null) {
            client.cancel(true);
        }
        // Cleared before getData, which returns without requesting while it is set.
        isInProgress = false;
        allData.clear();
        // 1000 gives a cap of ceil(1000 / 15) = 67 pages until the first reply sets the real
        // count.
        allRowsCount = 1000;
        // Reset so that onScroll treats the next time the end of the list is visible as new.
        preLast = 0;
        // The empty list is pushed to the adapter first, so the footer reads "0 Record." until
        // page 1 arrives.
        setDataToAdapter(allData);

        getData();
    }

    // last visible item count at which the next page was requested
    private int preLast;

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: firstVisibleItem 20 and visibleItemCount 11 give lastItem 31. With 30 rows plus
        // the footer, totalItemCount is 31, so the end is visible. preLast then holds 31, and
        // later scroll events at the same position do not ask again until more rows change the
        // total.
        int lastItem = firstVisibleItem + visibleItemCount;
        if (lastItem == totalItemCount) {
            if (preLast != lastItem) {
                preLast = lastItem;
                getData();
            }
        }
    }

    /**
     * Runs when the server answers "logout": it shows the toast, sends the logout call, opens
     * LoginActivity and finishes the host activity.
     */
    private void logout() {

        toastText.setText("Your Session has been expired.");
        toast.show();

        logoutFromServer();

        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivity(i);
        getActivity().finish();
    }

    private void logoutFromServer() {
        HttpCall client = new HttpCall(context,
                new LogoutCallResultProcess());

        try {

            // The current time goes to the server as Date.toString() text, URL-encoded.
            Date date = Calendar.getInstance().getTime();

            String strDate = URLEncoder.encode(date.toString(), "UTF-8");
            String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID),
                    "UTF-8");

            String call = AppConfig.serverURL + "LogOut?date=" + strDate
                    + "&userid=" + Logs.UserNameEncrypt + "&SESSION_ID="
                    + Logs.SessionID + "&GUID=" + guidEnc;

            client.execute(call);

        } catch (Exception e) {
            Utilities.handleException(e);
        }
    }

    /**
     * Maps error codes from the call to messages. Order matters: IOException and
     * ClientProtocolException are matched exactly before the broader contains("Exception") test,
     * which catches any other exception name. ENDUP is checked after that, and any other text is
     * shown as it is.
     */
    private void showDialog(String result) {
        // The dialog is dismissed before its message changes, so an earlier error is replaced
        // rather than stacked.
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

    // ////////////////////////////////////////////////////
    // Call Result Process
    // ////////////////////////////////////////////////////

    private class OpenPositionResultProcess implements CallReturn {

        @Override
        public String onCallCompleted(String result) {

            // Cleared first, so every branch, including logout and errors, lets the next getData
            // run.
            isInProgress = false;

            // Only these exact codes count as failures; any other text is taken as data.
            if (result.equalsIgnoreCase("NoInterNet")
                    || result.equalsIgnoreCase("ClientProtocolException")
                    || result.equalsIgnoreCase("IOException")
                    || result.equalsIgnoreCase("Exception")
                    || result.equalsIgnoreCase("ENDUP")) {
                closeProgressDialog();
                showDialog(result);
            } else if (result.equalsIgnoreCase("logout")) {
                logout();
            } else {
                // The total row count follows the first '^', possibly in quotes, so a reply ending
                // in ^"42" gives 42. A bad number is handled and the old count is kept.
                if (result.contains("^")) {
                    try {
                        String c = result.split("\\^")[1].replaceAll("\"", "").trim();
                        allRowsCount = Double.parseDouble(c);
                    } catch (Exception e) {
                        Utilities.handleException(e);
                    }
                }

                String[] allrows;

                if (result.contains("|")) {
                    // Rows are separated by '|'. The -1 limit keeps empty trailing pieces, which
                    // the ';' check below then skips. A reply without '|' adds no rows.
                    allrows = result.split("\\|", -1);
                } else {
                    allrows = new String[0];
                }

                for (String row : allrows) {
                    if (row.contains(";")) {
                        try {
                            // Fields are read in fixed order: scrip, net quantity, buy total,
                            // average and pending, sell total, average and pending, MTM price and
                            // amount, transaction amount, then settled and unsettled profit or
                            // loss. Quantities use volumeFormat, and prices and amounts use
                            // priceFormat. A row with fewer than 13 fields or a non-number throws
                            // and is skipped on its own, while earlier rows stay.
                            String[] data = row.split(";", -1);

                            int i = 0;

                            OpenPositionBean b = new OpenPositionBean();

                            b.scrip = data[i++];
                            b.netQty = Logs.volumeFormat.format(Double
                                    .parseDouble(data[i++]));
                            b.buyTotal = Logs.volumeFormat.format(Double
                                    .parseDouble(data[i++]));
                            b.buyAverage = Logs.priceFormat.format(Double
                                    .parseDouble(data[i++]));
                            b.buyPending = Logs.volumeFormat.format(Double
                                    .parseDouble(data[i++]));
                            b.sellTotal = Logs.volumeFormat.format(Double
                                    .parseDouble(data[i++]));
                            b.sellAverage = Logs.priceFormat.format(Double
                                    .parseDouble(data[i++]));
                            b.sellPending = Logs.volumeFormat.format(Double
                                    .parseDouble(data[i++]));
                            b.MTM_Price = Logs.priceFormat.format(Double
                                    .parseDouble(data[i++]));
                            b.MTM_Amount = Logs.priceFormat.format(Double
                                    .parseDouble(data[i++]));
                            b.transactionAmount = Logs.priceFormat.format(Double
                                    .parseDouble(data[i++]));
                            b.settledProfitLoss = Logs.priceFormat.format(Double
                                    .parseDouble(data[i++]));
                            b.unsettledProfitLoss = Logs.priceFormat.format(Double
                                    .parseDouble(data[i]));

                            allData.add(b);

                        } catch (Exception e) {
                            Utilities.handleException(e);
                        }
                    }
                }

                // New rows are appended to those that earlier pages loaded, and the whole list is
                // pushed to the adapter.
                setDataToAdapter(allData);
                closeProgressDialog();
            }
            return null;
        }
    }

    /**
     * Runs after the logout call, whatever its result, and stores the user's subscribed scrips in
     * the local database: the list's toString text, or an empty string when the list is empty.
     */
    private class LogoutCallResultProcess implements CallReturn {

        @Override
        public String onCallCompleted(String result) {

            try {

                if (Logs.userSubscribeList.size() > 0) {
                    databaseHandler.scripHandler(Logs.UserNameNormal,
                            Logs.userSubscribeList.toString());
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
