/*
 * Builds three sub-tabs in order. setupTabs must run first because it creates tabHost, and
 * showTabs runs last to show the first tab, Exposure, and to follow later tab changes.
 */
package com.rensatra.tick.Exposure;

import android.os.Bundle;

import com.rensatra.tick.Component.TabInfo;
import com.rensatra.tick.Component.TabsFragmentActivity;
import com.kse.tick.R;

/**
 * The Exposure tab: its own tabs Exposure, Collateral and Open Position.
 */
public class ExposureTabsFragmentActivity extends TabsFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTabs(R.layout.activity_exposure_tabs);
        // A null args bundle gives the tab's fragment no arguments.
        addTab(new TabInfo("Exposure", ExposureFragment.class, null));
        addTab(new TabInfo("Collateral", CollateralFragment.class, null));
        addTab(new TabInfo("Open Position", OpenPositionFragment.class, null));
        showTabs();
    }
}
