package com.rensatra.tick.Order;

import android.app.Activity;
import android.app.DialogFragment;

import com.rensatra.tick.OtherUtils.NoticeDialogListener;

// SKELETON: to be completed
public class OrderWindowActivity extends Activity implements NoticeDialogListener {
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
    }
}
