package com.rensatra.tick.Logout;

import android.app.Activity;

// SKELETON: to be completed
public class LogoutActivity extends androidx.fragment.app.FragmentActivity {
}
