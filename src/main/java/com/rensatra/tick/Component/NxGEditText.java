/*
 * Provides an EditText that uses text size 13 and can switch between an error border and a default
 * border. Every constructor applies the same size. setError adds a 10-pixel left padding along
 * with the error background, and setDefault restores only the background, leaving that padding in
 * place.
 */
package com.rensatra.tick.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.kse.tick.R;

/**
 * A extended form of default EditText
 *
 */
public class NxGEditText extends EditText {
    /**
     * constructors of NxGEditText
     *
     * @param context
     */

    public NxGEditText(Context context) {
        super(context);
        // setTextSize(float) uses scaled pixels, so the size follows the user's font scale
        // setting.
        setTextSize(13);
    }

    public NxGEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(13);
    }

    public NxGEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTextSize(13);
    }

    /**
     * Pads the left edge by 10 pixels and then swaps the background for the error border; the
     * padding is set before the background is changed.
     */
    public void setError() {
        this.setPadding(10, 0, 0, 0);
        this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.errorborder));
    }

    /**
     * Restores the default border; the padding that setError set is not reset.
     */
    public void setDefault() {
        this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.defaultborder));
    }
}
