package com.rensatra.tick.Exposure;

import android.app.Activity;

// SKELETON: to be completed
public class ExposureTabsFragmentActivity extends androidx.fragment.app.FragmentActivity {
}
