package com.rensatra.tick.ViewHolder;

import android.widget.TextView;

/**
 * Holds the footer text that shows how many records are loaded.
 */
public class RecordCountView {
    public TextView textView;
}
