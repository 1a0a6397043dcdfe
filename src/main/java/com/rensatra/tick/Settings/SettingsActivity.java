package com.rensatra.tick.Settings;

import android.app.Activity;

// SKELETON: to be completed
public class SettingsActivity extends Activity {
}
