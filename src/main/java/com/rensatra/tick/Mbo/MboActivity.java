/*
 * Declares an activity with no behavior beyond Activity's own.
 */
package com.rensatra.tick.Mbo;

import android.app.Activity;

public class MboActivity extends Activity {
}
