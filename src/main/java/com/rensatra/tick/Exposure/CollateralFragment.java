/*
 * Shows a paged collateral list for one trading account chosen in a spinner, loading 15 rows per
 * server request as the user scrolls to the end. onResume and each spinner selection call
 * refreshData, which cancels any running request, clears allData and asks for page 1 through
 * getData; later pages are requested from onScroll. Each request is an HttpCall whose reply
 * reaches CollateralResultProcess, which shows an error dialog, logs the user out, or parses the
 * total count and rows into allData before handing it to the list adapter. allData, allRowsCount,
 * isInProgress and preLast are the paging state shared by these callbacks.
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

import com.rensatra.tick.Adapter.CollateralCustomBaseAdapter;
import com.rensatra.tick.Beans.AccountBean;
import com.rensatra.tick.Beans.CollateralBean;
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
 * Implements OnScrollListener itself so that reaching the end of the list can start the next page
 * load.
 */
public class CollateralFragment extends Fragment implements
        AbsListView.OnScrollListener {
    private Context context;
    private Spinner spinnerAccount;
    private ArrayAdapter<String> dataAdapterAccount;
    /**
     * Rows fetched so far across all pages, in arrival order; its size decides the next page
     * number, and it is the list passed to the adapter.
     */
    private ArrayList<CollateralBean> allData = new ArrayList<CollateralBean>();
    private CollateralCustomBaseAdapter baseAdapter;
    private ListView listView;
    /**
     * List position (first visible plus visible count) that last triggered getData from onScroll;
     * reset to 0 on refresh so that reaching the end of a fresh list loads again.
     */
    private int preLast;
    /**
     * Total rows the server reports after the '^' in a reply; until a reply sets it, it only
     * bounds paging, e.g. 10000 allows ceil(10000/15) = 667 pages. refreshData resets it to 1000.
     */
    private double allRowsCount = 10000;
    private DatabaseHandler databaseHandler;
    private static Utilities utilities = new Utilities();
    private RecordCountView holderRecordCount = new RecordCountView();
    private ProgressDialog progressDialog;
    private Toast toast;
    private TextView toastText;
    private AlertDialog dialog;
    /**
     * True while a page request is outstanding; it stops getData from starting a second one.
     */
    private boolean isInProgress = false;
    /**
     * Latest page request, kept so refreshData can cancel it.
     */
    private HttpCall client;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after onCreateView has inflated fragment_collateral.
        context = getView().getContext();
        spinnerAccount = (Spinner) getView().findViewById(R.id.spinnerAccount);
        listView = (ListView) getView().findViewById(R.id.listView);
        databaseHandler = new DatabaseHandler(getActivity());

        List<String> listAccount = new ArrayList<String>();
        // Spinner entries are the account numbers from Logs.accountList, in that order; onResume
        // later selects one by matching these strings.
        for (AccountBean b : Logs.accountList) {
            listAccount.add(b.getAccountNo());
        }

        dataAdapterAccount = new ArrayAdapter<String>(context,
                R.layout.my_spinner_default, listAccount);
        dataAdapterAccount
                .setDropDownViewResource(R.layout.my_spinner_dropdown);
        spinnerAccount.setAdapter(dataAdapterAccount);

        // adding footer view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.record_count, null, false);
        holderRecordCount.textView = (TextView) footerView
                .findViewById(R.id.txtRecordCount);
        holderRecordCount.textView.setText("");
        footerView.setTag(holderRecordCount);
        // The footer shows the record count text set by setDataToAdapter; it is added before
        // setAdapter, which older ListView versions require.
        listView.addFooterView(footerView);
        // adding footer view end

        setEvents();

        baseAdapter = new CollateralCustomBaseAdapter(context);
        listView.setAdapter(baseAdapter);
        listView.setOnScrollListener(this);

        // ---------Session Expire---------------
        LayoutInflater toastInflater = getActivity().getLayoutInflater();
        // The session toast uses a custom inflated layout; logout sets its text again before
        // showing it.
        View layout = toastInflater
                .inflate(R.layout.toast_warning,
                        (ViewGroup) getActivity().findViewById(
                                R.id.toast_layout_root));
        toastText = (TextView) layout.findViewById(R.id.toastText);
        toastText.setText("Your Session has been expired!");
        toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);

        // ---------- Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        // One dialog instance is reused, and showDialog replaces its message each time it is
        // shown.
        builder.setMessage("");
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.dismiss();
                    }
                });
        dialog = builder.create();
        // -----------------Dialog end

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collateral, container, false);
    }

    private void setEvents() {
        // The listener is attached through post, so it becomes active only when the spinner's
        // queued message runs, after this setup code has finished.
        spinnerAccount.post(new Runnable() {
            public void run() {
                spinnerAccount
                        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(
                                    AdapterView<?> adapterView, View view,
                                    int i, long l) {
                                // A selection change, which can also come from onResume's
                                // setSelection, reloads the list from page 1 for the chosen
                                // account.
                                onClickRefresh(null);
                            }

                            @Override
                            public void onNothingSelected(
                                    AdapterView<?> adapterView) {
                            }
                        });
            }
        });
    }

    /**
     * The View parameter is ignored; the spinner listener passes null.
     */
    public void onClickRefresh(View view) {
        refreshData();
    }

    /**
     * Work is posted to the UI thread, so callers on any thread can use it. The footer shows rows
     * loaded against the server total, e.g. '15 of 42 Records.', and '0 Record.' when allData is
     * empty; every call here passes allData itself as data.
     */
    private void setDataToAdapter(final ArrayList<CollateralBean> data) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                baseAdapter.refill(data);

                if (allData.size() > 0)
                    holderRecordCount.textView.setText(Logs.volumeFormat
                            .format(data.size())
                            + " of "
                            + Logs.volumeFormat.format(allRowsCount)
                            + " Records.");
                else
                    holderRecordCount.textView.setText("0 Record.");
            }
        });
    }

    public void getData() {
        try {
            // Pages are 15 rows. With allRowsCount 1000 and no rows, totalPage = ceil(1000/15) =
            // 67 and pageNo = 1; after 15 rows pageNo = 2. If the server reports 20 rows,
            // totalPage = 2, and once 20 rows are held pageNo = ceil(20/15) + 1 = 3, so no further
            // request is made.
            int totalPage = (int) Math.ceil(allRowsCount / 15.0);
            int pageNo = (int) Math.ceil(allData.size() / 15.0) + 1;
            if (totalPage >= pageNo) {
                // Only one page request runs at a time. The flag is set just before execute and
                // cleared at the start of CollateralResultProcess or by refreshData, so scroll
                // events during a load are dropped.
                if (isInProgress)
                    return;
                else {
                    // Any dialog left from an earlier call is dismissed before a new one is
                    // created and shown.
                    closeProgressDialog();

                    initProgressDialog();
                    progressDialog.show();

                    // If the account list is empty, getSelectedItem returns null and toString
                    // throws; the catch below closes the progress dialog and no request is sent.
                    final String acc = URLEncoder.encode(spinnerAccount.getSelectedItem().toString(), "UTF-8");
                    // The GUID is encrypted and then URL-encoded, the same two steps used in
                    // logoutFromServer.
                    final String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");

                    client = new HttpCall(context,
                            new CollateralResultProcess());
                    String call = AppConfig.serverURL
                            + "LogsServletAndroidPlain?userid="
                            + Logs.UserNameEncrypt + "&acc=" + acc
                            + "&logname=" + "Collateral" + "&pageNo=" + pageNo
                            + "&recordSize=" + 15 + "&brokerCode="
                            + Logs.BrokerCode + "&SESSION_ID=" + Logs.SessionID
                            + "&GUID=" + guidEnc;
                    isInProgress = true;
                    client.execute(call);
                }
            }
        } catch (Exception e) {
            // Failures before the flag is set leave isInProgress false, so a later scroll or
            // refresh can try again.
            closeProgressDialog();
            Utilities.handleException(e);
        }
    }

    private void initProgressDialog() {
        // Each request gets a fresh spinner dialog that cannot be cancelled; closeProgressDialog
        // nulls the field, so the next load creates a new one.
        progressDialog = new ProgressDialog(context,
                AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    private void closeProgressDialog() {
        // The null check lets this run when no dialog is open, and nulling the field after dismiss
        // makes a second call do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hands this fragment's context to PingPongCallResultProcess through its static field each
        // time the fragment resumes.
        PingPongCallResultProcess.context = context;

        // The account saved in the database for the logged-in user is selected if it is in the
        // spinner; getPosition returns -1 when it is not, and then the first account is used.
        String defaultAccountFromDB = databaseHandler.getAccount(
                Logs.UserNameNormal).getAccountNo();
        int pos = dataAdapterAccount.getPosition(defaultAccountFromDB);
        if (pos == -1)
            spinnerAccount.setSelection(0);
        else
            spinnerAccount.setSelection(pos);

        // The list is reloaded on every resume. If setSelection changed the item, the spinner
        // listener calls refreshData again, which cancels this request.
        refreshData();
    }

    private void refreshData() {
        // The order matters. Clearing allData makes getData compute pageNo 1, and resetting
        // allRowsCount keeps totalPage at least 1 until the server sends the real count. A page still
        // loading is cancelled, so its rows never arrive, and page 1 is requested at once.
        if (client != null)
            client.cancel(true);
        isInProgress = false;
        allData.clear();
        allRowsCount = 1000;
        preLast = 0;
        setDataToAdapter(allData);
        getData();
    }

    @Override
    public void onScroll(AbsListView lw, final int firstVisibleItem,
                         final int visibleItemCount, final int totalItemCount) {
        // lastItem is one past the last visible position, and it equals totalItemCount, which also
        // counts the footer, when the footer is on screen. E.g. 15 rows plus the footer give
        // totalItemCount 16, so showing the footer sets lastItem 16 and calls getData once; later
        // scroll events with the same lastItem are ignored through preLast.
        final int lastItem = firstVisibleItem + visibleItemCount;
        if (lastItem == totalItemCount) {
            if (preLast != lastItem) { // to avoid multiple calls for
                // last item
                preLast = lastItem;
                getData();
            }
        }
    }

    private void logout() {
        // Shows the toast, starts the server logout call, then opens LoginActivity and finishes
        // the host activity.
        toastText.setText("Your Session has been expired.");
        toast.show();
        logoutFromServer();

        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivity(i);
        getActivity().finish();
    }

    private void logoutFromServer() {
        HttpCall client = new HttpCall(context, new LogoutCallResultProcess());
        try {
            Date date = Calendar.getInstance().getTime();
            // The current time is sent as Date.toString text, URL-encoded, along with the same
            // user, session and GUID values as the data requests.
            String strDate = URLEncoder.encode(date.toString(), "UTF-8");
            final String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");

            String call = AppConfig.serverURL + "LogOut?date="
                    + strDate + "&userid="
                    + Logs.UserNameEncrypt + "&SESSION_ID=" + Logs.SessionID
                    + "&GUID=" + guidEnc;
            client.execute(call);
        } catch (Exception e) {
            Utilities.handleException(e);
        }
    }

    /**
     * Runs when the logout call returns, whatever the result. It stores the user's subscription
     * list in the database as its toString text, or an empty string when the list is empty.
     */
    private class LogoutCallResultProcess implements CallReturn {
        @Override
        public String onCallCompleted(String result) {
            try {
                DatabaseHandler databaseHandler = new DatabaseHandler(
                        getActivity());
                if (Logs.userSubscribeList.size() > 0)
                    databaseHandler.scripHandler(Logs.UserNameNormal,
                            Logs.userSubscribeList.toString());
                else
                    databaseHandler.scripHandler(Logs.UserNameNormal, "");
            } catch (Exception e) {
                Utilities.handleException(e);
            }
            return null;
        }
    }

    /**
     * Picks a message by the result token. The order matters: 'ClientProtocolException' and
     * 'IOException' also contain 'Exception', so they are tested before the contains check. Any
     * other text is shown as the message itself.
     */
    private void showDialog(String result) {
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

    private class CollateralResultProcess implements CallReturn {
        @Override
        public String onCallCompleted(String result) {
            isInProgress = false;
            // These exact tokens mean the call failed. The list and count keep their current
            // values, the progress dialog closes and the message dialog is shown.
            if (result.equalsIgnoreCase("NoInterNet")
                    || result.equalsIgnoreCase("ClientProtocolException")
                    || result.equalsIgnoreCase("IOException")
                    || result.equalsIgnoreCase("Exception")
                    || result.equalsIgnoreCase("ENDUP")) {
                closeProgressDialog();
                showDialog(result);
            } else if (result.equalsIgnoreCase("logout")) {
                // The server's 'logout' reply ends the session on the device: the toast, the
                // server logout call and a return to LoginActivity.
                logout();
            } else {
                // The total count is the text between the first '^' and the next '^' or the end,
                // with double quotes removed, e.g. a segment "42" gives 42. A value that does not
                // parse leaves allRowsCount unchanged.
                if (result.contains("^")) {
                    try {
                        String c = result.split("\\^")[1].replaceAll("\"", "")
                                .trim();
                        allRowsCount = Double.parseDouble(c);
                    } catch (Exception e) {
                        Utilities.handleException(e);
                    }
                }
                // Rows are separated by '|', and only pieces containing ';' are parsed, so empty
                // pieces and pieces without fields are skipped.
                if (result.contains("|")) {
                    String[] allrows = result.split("\\|", -1);
                    for (String row : allrows) {
                        if (row.contains(";")) {
                            try {
                                int index = 0;
                                // Each row needs twelve ';'-separated fields in this fixed order:
                                // the scrip, then eleven numbers. A missing field or a non-number
                                // throws, and the catch drops only that row while the other rows
                                // are still added.
                                String[] data = row.split(";", -1);
                                CollateralBean b = new CollateralBean();
                                b.scrip = data[index++];
                                b.pendingSell = Logs.volumeFormat
                                        .format(Double.parseDouble(data[index++]));
                                b.totalQuantity = Logs.volumeFormat
                                        .format(Double.parseDouble(data[index++]));
                                b.soldQuantity = Logs.volumeFormat
                                        .format(Double.parseDouble(data[index++]));
                                b.avgBuyRate = Logs.priceFormat
                                        .format(Double.parseDouble(data[index++]));
                                b.avgSellRate = Logs.priceFormat
                                        .format(Double.parseDouble(data[index++]));
                                b.percent = Logs.priceFormat
                                        .format(Double.parseDouble(data[index++]));
                                b.marginizedValue = Logs.priceFormat
                                        .format(Double.parseDouble(data[index++]));
                                b.MTM_Price = Logs.priceFormat
                                        .format(Double.parseDouble(data[index++]));
                                b.MTM_Amount = Logs.priceFormat
                                        .format(Double.parseDouble(data[index++]));
                                b.settledProfitLoss = Logs.priceFormat
                                        .format(Double.parseDouble(data[index++]));
                                b.unsettledProfitLoss = Logs.priceFormat
                                        .format(Double.parseDouble(data[index++]));
                                allData.add(b);
                            } catch (Exception e) {
                                Utilities.handleException(e);
                            }
                        }
                    }
                }
                // New rows are appended to allData, so the adapter receives every page loaded so
                // far; the progress dialog is closed after the list update is posted.
                setDataToAdapter(allData);
                closeProgressDialog();
            }

            return null;
        }
    }
}
