package com.rensatra.tick.OtherUtils;

import android.app.DialogFragment;

/**
 * Implemented by the activity that hosts the order settings dialogs, to take their OK and Cancel.
 */
public interface NoticeDialogListener {
    void onDialogPositiveClick(DialogFragment dialog);

    void onDialogNegativeClick(DialogFragment dialog);
}
