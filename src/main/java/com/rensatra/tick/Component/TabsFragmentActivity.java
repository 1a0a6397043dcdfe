package com.rensatra.tick.Component;

import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;

import com.kse.tick.R;

import java.util.HashMap;

/**
 * A screen of tabs whose TabHost only shows the tab bar: the chosen tab's fragment, described by
 * its TabInfo, is switched into realtabcontent.
 */
public abstract class TabsFragmentActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
    protected TabHost tabHost;
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
    private TabInfo mLastTab;

    protected void setupTabs(int layout) {
        setContentView(layout);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
    }

    protected void addTab(TabInfo info) {
        // After a re-creation the fragment manager holds the fragment again: keep it hidden until
        // its tab is chosen.
        FragmentManager fm = getSupportFragmentManager();
        info.fragment = fm.findFragmentByTag(info.tag);
        if (info.fragment != null && !info.fragment.isDetached()) {
            fm.beginTransaction().detach(info.fragment).commitNow();
        }
        mapTabInfo.put(info.tag, info);
        tabHost.addTab(tabHost.newTabSpec(info.tag).setIndicator(info.tag)
                .setContent(new TabHost.TabContentFactory() {
                    public View createTabContent(String tag) {
                        return new View(TabsFragmentActivity.this);
                    }
                }));
    }

    /** Shows the first tab's fragment and follows the tab bar from then on. */
    protected void showTabs() {
        onTabChanged(tabHost.getCurrentTabTag());
        tabHost.setOnTabChangedListener(this);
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
            newTab.fragment = Fragment.instantiate(this, newTab.clss.getName(), newTab.args);
            ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
        } else {
            ft.attach(newTab.fragment);
        }
        mLastTab = newTab;
        ft.commit();
    }
}
