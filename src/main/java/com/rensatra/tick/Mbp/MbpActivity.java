/*
 * Declares an activity with no behavior beyond Activity's own.
 */
package com.rensatra.tick.Mbp;

import android.app.Activity;

public class MbpActivity extends Activity {
}
