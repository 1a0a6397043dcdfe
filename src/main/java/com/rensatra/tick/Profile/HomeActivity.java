package com.rensatra.tick.Profile;

import android.app.Activity;

// SKELETON: to be completed
public class HomeActivity extends Activity {
}
