/*
 * Declares an activity with no members beyond those of Activity.
 */
package com.rensatra.tick.Watches;

import android.app.Activity;

public class TopMoverActivity extends Activity {
}
