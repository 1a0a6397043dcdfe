package com.rensatra.tick.Scrip;

import android.widget.TabHost;

import androidx.fragment.app.FragmentActivity;

// SKELETON: to be completed
public class ScripTabsFragmentActivity extends FragmentActivity {
    public static TabHost mTabHost;
}
