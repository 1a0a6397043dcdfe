package com.rensatra.tick.Exposure;

import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.kse.tick.R;
import com.rensatra.tick.Component.TabInfo;

import java.util.HashMap;

/**
 * The Exposure tab: its own tabs Exposure, Collateral and Open Position. The TabHost only shows
 * the tab bar; the chosen tab's fragment is switched into realtabcontent.
 */
public class ExposureTabsFragmentActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
    private TabHost mTabHost;
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
    private TabInfo mLastTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exposure_tabs);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        addTab(new TabInfo("Exposure", ExposureFragment.class, null));
        addTab(new TabInfo("Collateral", CollateralFragment.class, null));
        addTab(new TabInfo("Open Position", OpenPositionFragment.class, null));
        // After a restart the tab that was shown comes back, with the fragment the manager kept.
        String current = savedInstanceState == null ? "Exposure" : savedInstanceState.getString("tab");
        mTabHost.setCurrentTabByTag(current);
        onTabChanged(current);
        mTabHost.setOnTabChangedListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tab", mTabHost.getCurrentTabTag());
    }

    private void addTab(TabInfo info) {
        // The tab's own content is an empty view: the fragment is shown in realtabcontent instead.
        TabHost.TabSpec spec = mTabHost.newTabSpec(info.tag).setIndicator(info.tag)
                .setContent(new TabHost.TabContentFactory() {
                    public View createTabContent(String tag) {
                        return new View(ExposureTabsFragmentActivity.this);
                    }
                });
        mTabHost.addTab(spec);
        mapTabInfo.put(info.tag, info);
    }

    @Override
    public void onTabChanged(String tag) {
        TabInfo newTab = mapTabInfo.get(tag);
        if (mLastTab == newTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mLastTab != null && mLastTab.fragment != null) {
            ft.detach(mLastTab.fragment);
        }
        if (newTab.fragment == null) {
            newTab.fragment = getSupportFragmentManager().findFragmentByTag(tag);
        }
        if (newTab.fragment == null) {
            newTab.fragment = Fragment.instantiate(this, newTab.clss.getName(), newTab.args);
            ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
        } else {
            ft.attach(newTab.fragment);
        }
        mLastTab = newTab;
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
    }
}
