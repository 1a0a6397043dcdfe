package com.rensatra.tick.Scrip;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rensatra.tick.Component.TabInfo;
import com.rensatra.tick.OtherUtils.Logs;
import com.rensatra.tick.OtherUtils.PingPongCallResultProcess;
import com.kse.tick.R;

import java.util.HashMap;

/**
 * Add scrips: one tab per sector of Logs.sectorScrip, each showing a SectorSub for that sector.
 */
public class ScripTabsFragmentActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
    // Set before the first SectorSub is created: its onCreateView reads it.
    public static TabHost mTabHost;
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<>();
    private TabInfo mLastTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrip_tabs);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        FragmentManager fm = getSupportFragmentManager();
        for (String sector : Logs.sectorScrip.keySet()) {
            Bundle args = new Bundle();
            args.putString("sector", sector);
            TabInfo tabInfo = new TabInfo(sector, SectorSub.class, args);
            // After a re-creation the fragment manager holds the fragments again: keep them hidden
            // until their tab is chosen.
            tabInfo.fragment = fm.findFragmentByTag(sector);
            if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
                fm.beginTransaction().detach(tabInfo.fragment).commitNow();
            }
            mapTabInfo.put(sector, tabInfo);
            mTabHost.addTab(mTabHost.newTabSpec(sector).setIndicator(sector).setContent(new TabFactory(this)));
        }
        mTabHost.setOnTabChangedListener(this);
        onTabChanged(mTabHost.getCurrentTabTag());
    }

    @Override
    protected void onResume() {
        super.onResume();
        PingPongCallResultProcess.context = this;
    }

    @Override
    public void onTabChanged(String tag) {
        TabInfo newTab = mapTabInfo.get(tag);
        if (newTab == null || newTab == mLastTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mLastTab != null && mLastTab.fragment != null) {
            ft.detach(mLastTab.fragment);
        }
        if (newTab.fragment == null) {
            newTab.fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), newTab.clss.getName());
            newTab.fragment.setArguments(newTab.args);
            ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
        } else {
            ft.attach(newTab.fragment);
        }
        mLastTab = newTab;
        ft.commit();
    }

    // The tabs' own content is an empty view: the fragments are shown in realtabcontent.
    private static class TabFactory implements TabHost.TabContentFactory {
        private final Context context;

        TabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }
}
