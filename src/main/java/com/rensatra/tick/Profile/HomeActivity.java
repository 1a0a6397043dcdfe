/*
 * Shows the profile list straight from Logs.userSubscribeList. On each resume it folds in scrips
 * queued in Logs.tempUserList by the sector tabs and refreshes the list. Item taps open the order
 * window; the two buttons open the add-scrip tabs and the settings screen.
 */
package com.rensatra.tick.Profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rensatra.tick.Beans.ScripBean;
import com.rensatra.tick.Order.OrderWindowActivity;
import com.rensatra.tick.OtherUtils.Logs;
import com.rensatra.tick.OtherUtils.PingPongCallResultProcess;
import com.rensatra.tick.Scrip.ScripTabsFragmentActivity;
import com.rensatra.tick.Settings.SettingsActivity;
import com.kse.tick.R;

/**
 * Home tab: the user's profile scrips. Tapping one opens the order window for it.
 */
public class HomeActivity extends Activity {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ListView listView = (ListView) findViewById(R.id.profileList);
        // Backed by the shared list itself, so changes to it show once notifyDataSetChanged runs.
        adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_dropdown, Logs.userSubscribeList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Entries are "SCRIP:MARKET".
                String[] key = Logs.userSubscribeList.get(position).split(":");
                Intent intent = new Intent(HomeActivity.this, OrderWindowActivity.class);
                // The scrip and market come from the two halves of the entry split on ':'.
                intent.putExtra("Scrip", key[0]);
                intent.putExtra("Market", key[1]);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this screen the ping loop's context, for its requests and a possible logout.
        PingPongCallResultProcess.context = this;
        // Moves in what the sector lists queued.
        for (ScripBean bean : Logs.tempUserList) {
            // Skips keys already present; "ABC:REG" queued twice is added once.
            if (!Logs.userSubscribeList.contains(bean.getKey())) {
                Logs.userSubscribeList.add(bean.getKey());
            }
        }
        // Emptied after the merge, so the same picks are not merged again on the next resume.
        Logs.tempUserList.clear();
        adapter.notifyDataSetChanged();
    }

    public void addScripOnClick(View v) {
        startActivity(new Intent(this, ScripTabsFragmentActivity.class));
    }

    public void settingsOnClick(View v) {
        startActivity(new Intent(this, SettingsActivity.class));
    }
}
