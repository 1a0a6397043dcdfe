/*
 * Shows an exposure summary for the trading account picked in a spinner. Once the view exists, the
 * spinner is filled from the accounts in Logs, a reusable message dialog and a session-expired
 * toast are built, and a request is sent through HttpCall. ExposureResultProcess routes the reply
 * to an error dialog, to logout, or to the ExposureDisplay task. That task parses nested JSON
 * arrays into parallel title and value lists, which replace the fragment's own, and setValues
 * draws one row per entry. The request and the parse share the progress dialog in pDialog, so each
 * step dismisses any earlier one before showing its own.
 */
package com.rensatra.tick.Exposure;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.rensatra.tick.Beans.AccountBean;
import com.rensatra.tick.Component.AutoResizeTextView;
import com.rensatra.tick.Component.HttpCall;
import com.rensatra.tick.Login.LoginActivity;
import com.rensatra.tick.OtherUtils.AppConfig;
import com.rensatra.tick.OtherUtils.CallReturn;
import com.rensatra.tick.OtherUtils.DatabaseHandler;
import com.rensatra.tick.OtherUtils.Logs;
import com.rensatra.tick.OtherUtils.PingPongCallResultProcess;
import com.rensatra.tick.OtherUtils.Utilities;
import com.kse.tick.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public class ExposureFragment extends Fragment {
    private Toast toast;
    private TextView toastText;
    Context context;
    private DatabaseHandler databaseHandler;
    /**
     * One message dialog is reused for every notice; its text is replaced before each show, so
     * only one message is visible at a time.
     */
    private AlertDialog dialog;
    /**
     * Shared by getData and ExposureDisplay; whoever opens a new one first dismisses and nulls the
     * old one, so no spinner is left orphaned.
     */
    private ProgressDialog pDialog;
    private Spinner spinnerAccount;
    private ArrayAdapter<String> dataAdapterAccount;
    /**
     * Row labels drawn by setValues, index-aligned with values; ExposureDisplay swaps in fresh
     * vectors instead of appending, so a refresh never duplicates rows.
     */
    Vector<String> title = new Vector<String>();
    Vector<String> values = new Vector<String>();
    private String lastAccount = "";
    private static Utilities utilities = new Utilities();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exposure, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so getView() is already the inflated exposure
        // layout here.
        context = getView().getContext();
        spinnerAccount = (Spinner) getView().findViewById(R.id.spinnerAccount);
        databaseHandler = new DatabaseHandler(getActivity());
        List<String> listAccount = new ArrayList<String>();
        // Account numbers keep the order of Logs.accountList; an empty list leaves the spinner
        // with no selected item, which getData reports as "No account assigned".
        for (AccountBean b : Logs.accountList) {
            listAccount.add(b.getAccountNo());
        }
        dataAdapterAccount = new ArrayAdapter<String>(context, R.layout.my_spinner_default, listAccount);
        dataAdapterAccount.setDropDownViewResource(R.layout.my_spinner_dropdown);
        spinnerAccount.setAdapter(dataAdapterAccount);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setMessage("").setTitle("Message").setIcon(R.drawable.message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The toast view is built once here and only shown later by logout, which rewrites its
        // text first.
        View layout = inflater.inflate(R.layout.toast_warning, (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
        toastText = (TextView) layout.findViewById(R.id.toastText);
        toastText.setText("Your Session has been expired!");
        toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);

        // The listener is wired before the first fetch; onResume, which follows, calls refreshData
        // again, so the first display triggers two requests.
        setEvents();
        getData();
    }

    private void getData() {
        try {
            // A null selection means the adapter is empty, so no request is sent and only the
            // message dialog appears.
            if (spinnerAccount.getSelectedItem() == null) {
                dialog.setMessage("No account assigned");
                dialog.show();
            } else {
                lastAccount = spinnerAccount.getSelectedItem().toString();

                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }
                pDialog = new ProgressDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                pDialog.setCancelable(false);
                pDialog.setMessage("Please wait...");
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pDialog.show();

                Date date = Calendar.getInstance().getTime();
                // The account and the Date.toString() text contain characters such as spaces and
                // colons, so they are URL-encoded; the session id, user name and broker code are
                // appended as they are.
                String account = URLEncoder.encode(spinnerAccount.getSelectedItem().toString(), "UTF-8");
                String strDate = URLEncoder.encode(date.toString(), "UTF-8");
                // The GUID is passed through Utilities.Encrypt first and then URL-encoded, because
                // the encrypted text may contain characters that are not URL-safe.
                String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");
                String call = AppConfig.serverURL + "ExposurePlain?SESSION_ID=" + Logs.SessionID +
                        "&userid=" + Logs.UserNameEncrypt + "&account=" + account + "&date="
                        + strDate + "&brokerCode=" + Logs.BrokerCode + "&GUID=" + guidEnc;
                // The reply arrives in ExposureResultProcess, which decides between the error
                // dialog, logout, or parsing.
                HttpCall client = new HttpCall(context, new ExposureResultProcess());
                client.execute(call);
            }
        } catch (Exception e) {
            // Any failure while building the request, including an encoding error, also closes the
            // progress dialog, since no reply will come to close it.
            Utilities.handleException(e);
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
        }
    }

    private void setEvents() {
        // post defers registering the listener to the spinner's message queue, so it runs after
        // the current setup call chain has finished.
        spinnerAccount.post(new Runnable() {
            public void run() {
                spinnerAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Every selection refetches, including one caused by setSelection in
                        // onResume when it changes the position.
                        onClickRefresh(null);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        });
    }

    public void onClickRefresh(Object view) {
        refreshData();
    }

    private void setValues() {
        try {
            LinearLayout lm = (LinearLayout) getView().findViewById(R.id.linearMain);
            // Old rows are removed first, so each call redraws the full list from title and
            // values.
            lm.removeAllViewsInLayout();
            lm.invalidate();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            for (int j = 0; j < title.size(); j++) {
                // Rows whose title holds a run of dashes are the markers ExposureDisplay appends
                // after each group, and they become dashed separators instead of label/value rows.
                if (title.get(j).indexOf("-------") >= 0) {
                    addSeparator(j, lm, params);
                } else {
                    addValue(j, lm, params);

                }

            }

        } catch (Exception ex) {
            Utilities.handleException(ex);
        }
    }

    private void addSeparator(int j, LinearLayout lm, RelativeLayout.LayoutParams params) {
        RelativeLayout ll = new RelativeLayout(context);
        ll.setLayoutParams(params);
        RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsTitle.setMargins(20, 5, 20, 0);
        TextView title = new TextView(context);
        // The id only has to be unique inside this row's own RelativeLayout, so every row reuses
        // 1.
        title.setId(1);
        title.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_dash));

        title.setHeight(10);
        title.setPadding(100, 100, 20, 20);
        title.setLayoutParams(paramsTitle);
        ll.addView(title);
        lm.addView(ll);
    }

    private void addValue(int j, LinearLayout lm, RelativeLayout.LayoutParams params) {
        RelativeLayout ll = new RelativeLayout(context);
        ll.setLayoutParams(params);
        RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        paramsTitle.setMargins(10, 0, 0, 0);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int y = size.y;
        AutoResizeTextView title = new AutoResizeTextView(context);
        // Id 1 is what paramsValue's RIGHT_OF rule below refers to; each row has its own
        // RelativeLayout, so reusing it across rows does not clash.
        title.setId(1);
        title.setText(this.title.get(j));
        title.setWidth(250);
        // Label height follows screen height: a 1280-pixel-tall display gets 40, while a
        // 1920-pixel one gets 60.
        if (y <= 1280) {
            title.setHeight(40);
        } else {
            title.setHeight(60);
        }
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(getResources().getColor(R.color.orange));
        title.setLayoutParams(paramsTitle);
        ll.addView(title);

        RelativeLayout.LayoutParams paramsValue = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsValue.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        paramsValue.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        paramsValue.addRule(RelativeLayout.RIGHT_OF, title.getId());
        TextView value = new TextView(context);
        // values.get(j) relies on title and values having the same length; if a value group is
        // shorter, this throws and setValues stops after the rows already drawn.
        value.setText(values.get(j) + "   ");
        value.setLayoutParams(paramsValue);
        value.setTextColor(getResources().getColor(R.color.white));
        value.setGravity(Gravity.RIGHT);
        // Only titles containing both "Profit" and "Loss" (case-sensitive) are coloured: "-12.50"
        // turns red, "0.00" stays white, "15.00" turns green; "-0.00" is red because the minus
        // test comes first.
        if (this.title.get(j).indexOf("Profit") >= 0 && this.title.get(j).indexOf("Loss") >= 0) {
            if (values.get(j).indexOf("-") >= 0) {
                value.setTextColor(getResources().getColor(R.color.red));
            } else if (values.get(j).equalsIgnoreCase("0.00")) {
                value.setTextColor(getResources().getColor(R.color.white));
            } else {
                value.setTextColor(getResources().getColor(R.color.green));
            }
        }

        ll.addView(value);
        lm.addView(ll);
    }

    /**
     * Receives the raw text of the exposure request; the plain error codes never reach the JSON
     * parser.
     */
    private class ExposureResultProcess implements CallReturn {
        @Override
        public String onCallCompleted(String result) {
            // Transport failure codes, including "ENDUP", close the progress dialog and go to
            // showDialog. Any other text is treated as the JSON payload.
            if (result.equalsIgnoreCase("NoInterNet") || result.equalsIgnoreCase("ClientProtocolException") || result.equalsIgnoreCase("IOException") || result.equalsIgnoreCase("Exception") || result.equalsIgnoreCase("ENDUP")) {
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }
                showDialog(result);
            } else if (result.equalsIgnoreCase("logout")) {
                logout();
            } else {
                // Parsing runs in an AsyncTask so the rows are built off the UI thread and drawn
                // in onPostExecute.
                new ExposureDisplay().execute(result);

            }
            return null;
        }
    }

    /**
     * Ignores the server's reply and saves the user's subscribed scrips in the local database
     * under the plain user name.
     */
    private class LogoutCallResultProcess implements CallReturn {
        @Override
        public String onCallCompleted(String result) {
            try {
                // An empty subscription list is stored as "" rather than as the list's toString
                // form "[]".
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

    private class ExposureDisplay extends AsyncTask<String, Void, Void> {
        // Each parse fills its own vectors, so overlapping refreshes cannot mix or clear each
        // other's rows. onPostExecute hands them to the fragment.
        Vector<String> title = new Vector<String>();
        Vector<String> values = new Vector<String>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
            pDialog = new ProgressDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            pDialog.setCancelable(false);
            pDialog.setMessage("Please wait...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... args) {
            // Naming the worker thread makes it identifiable in thread dumps and logs.
            Thread.currentThread().setName("Exposure Display");
            try {
                String jsonStr = args[0];
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (jsonStr.equalsIgnoreCase("NoInterNet")) {
                    dialog.setMessage("Request time out. Please check your internet connection and try again later!");
                    dialog.show();
                } else if (jsonStr.equalsIgnoreCase("ClientProtocolException")) {
                    dialog.setMessage("There is an error, Please contact to support.");
                    dialog.show();
                } else if (jsonStr.equalsIgnoreCase("IOException")) {
                    dialog.setMessage("There is an error. Please contact to support.");
                    dialog.show();
                } else if (jsonStr.equalsIgnoreCase("Exception")) {
                    dialog.setMessage("There is an error! Please contact to support.");
                    dialog.show();
                }
                else {
                    // Example:
                    // "[[\"[\\\"Cash\\\",\\\"Margin\\\"]\",\"[\\\"100\\\",\\\"50\\\"]\"]]" yields
                    // titles Cash, Margin, dashes and values 100, 50, dashes.
                    JSONArray jsonArray = new JSONArray(jsonStr);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONArray array = new JSONArray(jsonArray.getString(i));

                        // Even-indexed arrays hold titles, odd-indexed arrays hold the matching values
                        for (int j = 0; j < array.length(); j++) {

                            // Each level is parsed again from getString, so an element that is a
                            // nested array or a JSON string holding an array is read the same way.
                            JSONArray arrays = new JSONArray(array.getString(j));

                            for (int k = 0; k < arrays.length(); k++) {
                                if (j % 2 == 0) {
                                    title.add(arrays.getString(k));
                                } else {
                                    values.add(arrays.getString(k));
                                }

                            }
                            // One dash marker is added to both lists per group pair, so titles and
                            // values stay index-aligned when the paired groups have equal lengths.
                            if (j % 2 == 0) {
                                title.add("------------------------------------------");
                            } else {
                                values.add("------------------------------------------");
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error leaves the vectors holding only the rows collected so far, and
                // onPostExecute still draws them.
                Utilities.handleException(e);
            } catch (Exception e) {
                Utilities.handleException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
            // The new vectors replace the fragment's on the UI thread, right before setValues
            // reads them.
            ExposureFragment.this.title = title;
            ExposureFragment.this.values = values;
            setValues();
        }
    }

    private void logout() {
        toastText.setText("Your Session has been expired.");
        toast.show();
        // The server logout is started before the login screen opens and this activity finishes;
        // its reply only updates the local database.
        logoutFromServer();
        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivity(i);
        getActivity().finish();
    }

    private void logoutFromServer() {
        HttpCall client = new HttpCall(context, new LogoutCallResultProcess());
        try {
            Date date = Calendar.getInstance().getTime();
            String strDate = URLEncoder.encode(date.toString(), "UTF-8");
            String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");
            String call = AppConfig.serverURL + "LogOut?date=" + strDate + "&userid=" + Logs.UserNameEncrypt + "&SESSION_ID=" + Logs.SessionID + "&GUID=" + guidEnc;
            client.execute(call);
        } catch (Exception e) {
            Utilities.handleException(e);
        }
    }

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
        }
        else {
            dialog.setMessage(result);
        }
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Points the shared ping/pong handler at this screen's context each time it becomes
        // visible.
        PingPongCallResultProcess.context = context;
        String defaultAccountFromDB = databaseHandler.getAccount(Logs.UserNameNormal).getAccountNo();
        // getPosition returns -1 when the saved default account is not among the spinner's
        // entries, and then the first account is selected instead.
        int pos = dataAdapterAccount.getPosition(defaultAccountFromDB);
        if (pos == -1) {
            spinnerAccount.setSelection(0);
        } else {
            spinnerAccount.setSelection(pos);
        }
        // Fetches again on every resume, so returning to the screen shows current exposure.
        refreshData();
    }

    private void refreshData() {
        getData();
    }

}
