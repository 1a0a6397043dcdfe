/*
 * Hosts the app's main screens as tabs, each tab launching its own activity through an Intent.
 * onCreate sets the layout and starts LoadTabs, which records the display size and builds the
 * intents and tab specs on a pool thread. It then posts TabHost setup and the addTab calls to the
 * UI thread. The static size and mTabHost fields let other code reach the display size and the tab
 * host once loading has run.
 */
package com.rensatra.tick.Component;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.Toast;

import com.rensatra.tick.Exposure.ExposureTabsFragmentActivity;
import com.rensatra.tick.Indices.IndicesActivity;
import com.rensatra.tick.Logout.LogoutActivity;
import com.rensatra.tick.Logs.LogsActivity;
import com.rensatra.tick.Mbo.MboActivity;
import com.rensatra.tick.Mbp.MbpActivity;
import com.rensatra.tick.Message.MessageWindowActivity;
import com.rensatra.tick.OtherUtils.AppConfig;
import com.rensatra.tick.OtherUtils.Utilities;
import com.rensatra.tick.Profile.HomeActivity;
import com.rensatra.tick.Watches.TopMoverActivity;
import com.kse.tick.R;

public class MainTabActivity extends TabActivity {

    /**
     * Shared display size in pixels; it stays null until LoadTabs runs and is replaced each time
     * this activity is created.
     */
    public static Point size;
    /**
     * Static handle to this activity's tab host, assigned inside LoadTabs, so it is null until the
     * first load.
     */
    public static TabHost mTabHost;
    Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        // The intents and tab specs are built on a pool thread. TabHost setup and the addTab calls
        // are posted back to the UI thread.
        new LoadTabs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_tab, menu);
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

    /**
     * Does all its work in doInBackground and has no onPostExecute; the tab changes rely on the
     * runnable posted from the pool thread.
     */
    private class LoadTabs extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Renames the pool thread; the pool reuses its threads, so the name stays on that
            // thread for later tasks.
            Thread.currentThread().setName("Main Tab Loading Tabs");
            mTabHost = getTabHost();
            Intent home, indices, watches, logs, exposure, message, mbo, mbp;

            size = new Point();
            // Fills size with the default display's width and height in pixels.
            getWindowManager().getDefaultDisplay().getSize(size); // fills in the display size

            home = new Intent().setClass(MainTabActivity.this, HomeActivity.class);
            indices = new Intent().setClass(MainTabActivity.this, IndicesActivity.class);
            // Only the specs are used inside the UI runnable, so the intents themselves need no
            // final modifier.
            final Intent logout = new Intent().setClass(MainTabActivity.this, LogoutActivity.class);
            watches = new Intent().setClass(MainTabActivity.this, TopMoverActivity.class);
            logs = new Intent().setClass(MainTabActivity.this, LogsActivity.class);
            exposure = new Intent().setClass(MainTabActivity.this, ExposureTabsFragmentActivity.class);
            message = new Intent().setClass(MainTabActivity.this, MessageWindowActivity.class);
            mbo = new Intent().setClass(MainTabActivity.this, MboActivity.class);
            mbp = new Intent().setClass(MainTabActivity.this, MbpActivity.class);

            // The visible order is set by the addTab calls below.
            final TabHost.TabSpec homeSpec = mTabHost.newTabSpec("Home")
                    .setIndicator("Home").setContent(home);
            final TabHost.TabSpec watchesSpec = mTabHost.newTabSpec("Watches")
                    .setIndicator("Watches").setContent(watches);
            final TabHost.TabSpec indicesSpec = mTabHost.newTabSpec("Indices")
                    .setIndicator("Indices").setContent(indices);
            final TabHost.TabSpec logsSpec = mTabHost.newTabSpec("Logs")
                    .setIndicator("Logs").setContent(logs);
            final TabHost.TabSpec exposureSpec = mTabHost.newTabSpec("Exposure")
                    .setIndicator("Exposure").setContent(exposure);
            final TabHost.TabSpec messagesSpec = mTabHost.newTabSpec("Messages")
                    .setIndicator("Messages").setContent(message);
            final TabHost.TabSpec logoutSpec = mTabHost.newTabSpec("Logout")
                    .setIndicator("Logout").setContent(logout);
            final TabHost.TabSpec mboSpec = mTabHost.newTabSpec("MBO")
                    .setIndicator("MBO").setContent(mbo);
            final TabHost.TabSpec mbpSpec = mTabHost.newTabSpec("MBP")
                    .setIndicator("MBP").setContent(mbp);

            // The catch covers only a failure to post the runnable; exceptions inside run() happen
            // later on the UI thread and are not caught here.
            try {
                // TabHost views may only be changed on the UI thread, so setup and the tabs run there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setup() is called first because the tab host needs its widget and
                        // content views before any tab can be added.
                        mTabHost.setup();
                        mTabHost.addTab(homeSpec);
                        mTabHost.addTab(watchesSpec);
                        mTabHost.addTab(exposureSpec);
                        mTabHost.addTab(logsSpec);
                        mTabHost.addTab(indicesSpec);
                        // MBO and MBP appear only when AppConfig.isAllowMboMbp is set. The tab
                        // order then runs Home, Watches, Exposure, Logs, Indices, MBO, MBP,
                        // Messages, Logout, and without the flag the two tabs are simply absent.
                        if (AppConfig.isAllowMboMbp) {
                            mTabHost.addTab(mboSpec);
                            mTabHost.addTab(mbpSpec);
                        }
                        mTabHost.addTab(messagesSpec);
                        mTabHost.addTab(logoutSpec);
                    }
                });
            } catch (Exception e) {
                Utilities.handleException(e);
            }
            return null;
        }
    }
}
