package com.rensatra.tick.Scrip;

import android.os.Bundle;
import android.widget.TabHost;

import com.rensatra.tick.Component.TabInfo;
import com.rensatra.tick.Component.TabsFragmentActivity;
import com.rensatra.tick.OtherUtils.Logs;
import com.rensatra.tick.OtherUtils.PingPongCallResultProcess;
import com.kse.tick.R;

/**
 * Add scrips: one tab per sector of Logs.sectorScrip, each showing a SectorSub for that sector.
 */
public class ScripTabsFragmentActivity extends TabsFragmentActivity {
    // Set before the first SectorSub is created: its onCreateView reads it.
    public static TabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTabs(R.layout.activity_scrip_tabs);
        mTabHost = tabHost;
        for (String sector : Logs.sectorScrip.keySet()) {
            Bundle args = new Bundle();
            args.putString("sector", sector);
            addTab(new TabInfo(sector, SectorSub.class, args));
        }
        showTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PingPongCallResultProcess.context = this;
    }
}
