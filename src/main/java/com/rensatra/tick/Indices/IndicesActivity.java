/*
 * Polls a stats feed while the screen is in the foreground and shows four index rows in a list.
 * onResume shows a spinner and posts IndicesRunnable on indicesHandler after the minimum interval.
 * The runnable sends an HTTP request whose reply comes back to IndicesCallReturnProcess. A parsed
 * reply is written into the shared Logs.indicesBeanMap, a new adapter is built from four fixed
 * keys and set on the UI thread, and the next poll is posted after the maximum interval. onPause
 * clears isActivityResumed and removes the pending post; every later reschedule tests that flag,
 * so polling runs only between onResume and onPause.
 */
package com.rensatra.tick.Indices;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatra.tick.Adapter.IndicesCustomBaseAdapter;
import com.rensatra.tick.Beans.IndicesBean;
import com.rensatra.tick.Component.HttpCall;
import com.rensatra.tick.Login.LoginActivity;
import com.rensatra.tick.OtherUtils.AppConfig;
import com.rensatra.tick.OtherUtils.CallReturn;
import com.rensatra.tick.OtherUtils.Logs;
import com.rensatra.tick.OtherUtils.PingPongCallResultProcess;
import com.rensatra.tick.OtherUtils.Utilities;
import com.kse.tick.R;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class IndicesActivity extends ListActivity {
    /**
     * Only its Encrypt is used here, to encrypt the GUID before it is URL-encoded.
     */
    private static Utilities utilities = new Utilities();

    /**
     * Created during construction on the main thread, so it binds to the main looper and every
     * posted IndicesRunnable runs on the main thread.
     */
    private Handler indicesHandler = new Handler();
    /**
     * True only between onResume and onPause; the refresh button and both reply paths test it
     * before posting again.
     */
    private boolean isActivityResumed = false;
    /**
     * A single instance, so calling removeCallbacks on it before each postDelayed leaves at most
     * one pending poll.
     */
    IndicesRunnable indicesRunnable = new IndicesRunnable();

    private ProgressDialog pDialog;
    private Toast toast;

    private class IndicesRunnable implements Runnable {
        @Override
        public void run() {
            // Because the runnable runs on the main thread, this renames the main thread itself.
            Thread.currentThread().setName("Indices Timer Called");
            try {
                // The GUID is encrypted and then URL-encoded, while the session ID and
                // Logs.UserNameEncrypt go into the query string as they are.
                String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");
                // Each poll makes a new HttpCall, and its reply goes to a new
                // IndicesCallReturnProcess, which parses it or schedules a retry.
                HttpCall client = new HttpCall(getApplicationContext(), new IndicesCallReturnProcess());
                client.execute(AppConfig.serverURL + "ExStatsFeed?SESSION_ID=" + Logs.SessionID+ "&userid="+Logs.UserNameEncrypt+"&GUID=" + guidEnc);
            }catch (Exception e){
                // A failure here posts no further poll, so the chain stops until the next onResume
                // or refresh tap.
                Utilities.handleException(e);
            }
        }
    }

    /**
     * Routes each reply by its text, ignoring case: failure markers, the logout marker, or feed
     * data handed to indicesProcess.
     */
    private class IndicesCallReturnProcess implements CallReturn {
        @Override
        public String onCallCompleted(String result) {
            try {
                // These literal strings are failure markers returned in place of a feed. They close
                // the progress dialog and are retried after the longer interval, but only while
                // resumed, so a reply that lands after onPause does not restart polling.
                if (result.equalsIgnoreCase("NoInterNet")
                        || result.equalsIgnoreCase("ClientProtocolException") || result.equalsIgnoreCase("IOException")
                        || result.equalsIgnoreCase("Exception") || result.equalsIgnoreCase("ENDUP")) {
                    Utilities.println("IndicesCallResultProcess in Indices Activity Some Error");
                    dismissProgressDialog();
                    if(isActivityResumed){
                        indicesHandler.removeCallbacks(indicesRunnable);
                        indicesHandler.postDelayed(indicesRunnable, AppConfig.indicesMaximumTimer);
                    }
                } else if(result.equalsIgnoreCase("logout")){
                    Utilities.println("IndicesCallResultProcess in Indices Activity logout");
                    logout();
                }else {
                    indicesProcess(result);
                }
            }catch (Exception ex){
                // A null result throws at the first comparison and ends here: the spinner closes
                // and nothing is rescheduled.
                dismissProgressDialog();
                Utilities.handleException(ex);
            }
            return null;
        }
    }

    /**
     * Rebuilt by updateArrayList after each full parse and read by the UI-thread runnable in
     * indicesProcess, which sees the older adapter, or null, if parsing failed.
     */
    private IndicesCustomBaseAdapter baseAdapter;

    /**
     * Builds the rows in a fixed key order, KSE100, KSE30, KMI30, ALLSHR, so the list order comes
     * from here and not from the order of records in the feed.
     */
    void updateArrayList() {
        ArrayList<IndicesBean> arrayList = new ArrayList<IndicesBean>();
        arrayList.add(Logs.indicesBeanMap.get("KSE100"));
        arrayList.add(Logs.indicesBeanMap.get("KSE30"));
        arrayList.add(Logs.indicesBeanMap.get("KMI30"));
        arrayList.add(Logs.indicesBeanMap.get("ALLSHR"));
        baseAdapter = new IndicesCustomBaseAdapter(this, arrayList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indices);
        ImageButton btnRefresh = (ImageButton) findViewById(R.id.refresh);
        // permitAll turns off every thread-policy check, so disk or network access on the main
        // thread raises no StrictMode violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        LayoutInflater inflater = getLayoutInflater();
        // The session-expired toast is built once here with an inflated custom view and is shown
        // only from logout.
        View toastLayout = inflater.inflate(R.layout.toast_warning,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) toastLayout.findViewById(R.id.toastText);
        text.setText("Your Session has been expired!");
        toast = new Toast(IndicesActivity.this);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayout);
        // Refresh replaces any pending poll with one due after the minimum interval; while the
        // screen is not resumed, the tap does nothing.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isActivityResumed){
                    indicesHandler.removeCallbacks(indicesRunnable);
                    indicesHandler.postDelayed(indicesRunnable, AppConfig.indicesMinimumTimer);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.indices, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityResumed = false;
        // Removing the pending post stops the poll chain.
        indicesHandler.removeCallbacks(indicesRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the shared PingPongCallResultProcess.context at this screen while it is in front.
        PingPongCallResultProcess.context = this;
        isActivityResumed = true;
        // The spinner stays until the first reply arrives.
        showProgressDialog();
        indicesHandler.removeCallbacks(indicesRunnable);
        // Removing first keeps a single pending poll even if an earlier post is still queued.
        indicesHandler.postDelayed(indicesRunnable, AppConfig.indicesMinimumTimer);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the spinner on stop leaves no dialog window on a hidden activity; onResume opens
        // a fresh one.
        dismissProgressDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to the empty onBackPressed, so this screen ignores it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onBackPressed() {
        return;
    }

    /**
     * Shows the session-expired toast, opens LoginActivity and finishes; finishing runs onPause,
     * which removes any pending poll.
     */
    private void logout() {
        toast.show();
        Intent i = new Intent(IndicesActivity.this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * The reference is nulled after dismissing, so repeated calls find null and do nothing.
     */
    private void dismissProgressDialog() {
        if (pDialog != null) {
            if (pDialog.isShowing())
                pDialog.dismiss();
            pDialog = null;
        }
    }

    private void showProgressDialog() {
        // A resume without a stop finds the earlier dialog still up; it is closed, not lost.
        dismissProgressDialog();
        pDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        pDialog.setMessage("Please wait ...");
        // Not cancelable, so only a reply, an error path or onStop closes the spinner.
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();
    }

    /**
     * Parses a feed of '$'-separated records. In each record, the text after the first '^' is
     * split on ';' into fields. Field 0 is the name, 1 the index value, 2, 3 and 5 are passed
     * through as text, 4 and 6 are rounded and formatted to two decimals, 10 is volume and 11 is
     * value. Each bean is stored under its getIndexName(), so the map key comes from the data, not
     * from the record's position.
     */
    private void indicesProcess(String result) {
        try {
            String[] strIndicesArr = result.split("\\$");
            // The test fails only when the reply is made of '$' characters alone, since split
            // drops trailing empty strings; then nothing is stored but the next poll is still
            // posted. An empty reply yields one empty record and throws at strTemp[1].
            if (strIndicesArr.length > 0) {
                String[] strTemp = strIndicesArr[0].split("\\^");
                // strTemp[1] is the text after the first '^'; a record without '^' throws here and
                // falls to the catch.
                strTemp = strTemp[1].split(";");
                // Example: 123456789 / 1000000 = 123.456789. Volume goes through String.valueOf
                // with no grouping or padding, while value goes through valueFormat: 1234.5 shows
                // as "1234.5m" versus "1,234.50m".
                double volumeMillions = Double.parseDouble(strTemp[10])/1000000;
                double valueMillions = Double.parseDouble(strTemp[11])/1000000;
                String marketVolume = String.valueOf(Utilities.round(volumeMillions, 2))+"m";
                String roundValue = String.valueOf(Utilities.round(valueMillions, 2));
                DecimalFormat change = new DecimalFormat("##0.00");
                String hCng = change.format(Utilities.round(Double.parseDouble(strTemp[4]), 2));
                String lCng = change.format(Utilities.round(Double.parseDouble(strTemp[6]), 2));
                // indexFormat groups thousands, so 41234.5 gives "41,234.50"; change has no
                // grouping, so 1234.5 gives "1234.50".
                DecimalFormat indexFormat = new DecimalFormat("##,##0.00");
                DecimalFormat valueFormat = new DecimalFormat("#,##0.00");
                // The value is rounded, turned into text and parsed back, so the formatter
                // receives the already rounded number.
                String marketValue = valueFormat.format(Double.parseDouble(roundValue))+"m";
                String indxValue = indexFormat.format(Double.parseDouble(strTemp[1]));
                IndicesBean allShrBeanObj = new IndicesBean(strTemp[0], indxValue, strTemp[2], strTemp[3], hCng,
                        strTemp[5], lCng, marketVolume, marketValue);
                Logs.indicesBeanMap.put(allShrBeanObj.getIndexName(), allShrBeanObj);
                // =============KSE100======================
                strTemp = strIndicesArr[1].split("\\^");
                strTemp = strTemp[1].split(";");
                volumeMillions = Double.parseDouble(strTemp[10])/1000000;
                valueMillions = Double.parseDouble(strTemp[11])/1000000;
                marketVolume = String.valueOf(Utilities.round(volumeMillions, 2))+"m";
                roundValue = String.valueOf(Utilities.round(valueMillions, 2));
                marketValue = valueFormat.format(Double.parseDouble(roundValue))+"m";
                indxValue = indexFormat.format(Double.parseDouble(strTemp[1]));
                hCng = change.format(Utilities.round(Double.parseDouble(strTemp[4]), 2));
                lCng = change.format(Utilities.round(Double.parseDouble(strTemp[6]), 2));
                IndicesBean kse100BeanObj = new IndicesBean(strTemp[0], indxValue, strTemp[2], strTemp[3], hCng,
                        strTemp[5], lCng, marketVolume, marketValue);
                Logs.indicesBeanMap.put(kse100BeanObj.getIndexName(), kse100BeanObj);
                // =========================================
                //=============KSE30=========================
                strTemp = strIndicesArr[2].split("\\^");
                strTemp = strTemp[1].split(";");
                double volumeMillions30 = Double.parseDouble(strTemp[10])/1000000;
                double valueMillions30 = Double.parseDouble(strTemp[11])/1000000;
                String marketVolume30 = String.valueOf(Utilities.round(volumeMillions30, 2))+"m";
                String roundValue30 = String.valueOf(Utilities.round(valueMillions30, 2));
                indxValue = indexFormat.format(Double.parseDouble(strTemp[1]));
                marketValue = valueFormat.format(Double.parseDouble(roundValue30))+"m";
                hCng = change.format(Utilities.round(Double.parseDouble(strTemp[4]), 2));
                lCng = change.format(Utilities.round(Double.parseDouble(strTemp[6]), 2));
                IndicesBean kse30BeanObj = new IndicesBean(strTemp[0], indxValue, strTemp[2], strTemp[3], hCng,
                        strTemp[5], lCng, marketVolume30, marketValue);
                Logs.indicesBeanMap.put(kse30BeanObj.getIndexName(), kse30BeanObj);
                //============KMI30===========================
                strTemp = strIndicesArr[3].split("\\^");
                strTemp = strTemp[1].split(";");
                double volumeMillionsKmi30 = Double.parseDouble(strTemp[10])/1000000;
                double valueMillionsKmi30 = Double.parseDouble(strTemp[11])/1000000;
                String marketVolumeKmi30 = String.valueOf(Utilities.round(volumeMillionsKmi30, 2))+"m";
                String roundValueKmi30 = String.valueOf(Utilities.round(valueMillionsKmi30, 2));
                indxValue = indexFormat.format(Double.parseDouble(strTemp[1]));
                marketValue = valueFormat.format(Double.parseDouble(roundValueKmi30))+"m";
                hCng = change.format(Utilities.round(Double.parseDouble(strTemp[4]), 2));
                lCng = change.format(Utilities.round(Double.parseDouble(strTemp[6]), 2));
                IndicesBean kmi30BeanObj = new IndicesBean(strTemp[0], indxValue, strTemp[2], strTemp[3], hCng,
                        strTemp[5], lCng, marketVolumeKmi30,marketValue);
                Logs.indicesBeanMap.put(kmi30BeanObj.getIndexName(), kmi30BeanObj);
                // The adapter is rebuilt only after all four records parse; a reply with fewer
                // records throws first and leaves the previous adapter in place.
                updateArrayList();
            }
            dismissProgressDialog();
            if(isActivityResumed){
                indicesHandler.removeCallbacks(indicesRunnable);
                indicesHandler.postDelayed(indicesRunnable, AppConfig.indicesMaximumTimer);
            }
        } catch (Exception ex) {
            // A parse failure closes the spinner and posts no next poll, so updates stop until a
            // refresh tap or the next onResume.
            dismissProgressDialog();
            Utilities.handleException(ex);
        }
        // Runs even after a failure and re-sets whatever baseAdapter holds, which is null if no
        // parse has yet succeeded in this instance.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setListAdapter(baseAdapter);
                } catch (Exception e) {
                    Utilities.handleException(e);
                }
            }
        });
    }

}
