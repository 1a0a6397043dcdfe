/*
 * After each layout, shrinks the text one pixel at a time until it fits the view's inner width or
 * reaches the floor size.
 */
package com.rensatra.tick.Component;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size until the text fits its width.
 */
public class AutoResizeTextView extends TextView {
    /**
     * Measured in pixels, because it is compared with TextPaint sizes.
     */
    private static final float MIN_TEXT_SIZE = 8;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: text measuring 200 px at size 20 in a 150 px width shrinks until it measures at
        // most 150 px or its size reaches 8.
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        TextPaint paint = new TextPaint(getPaint());
        while (width > 0 && paint.getTextSize() > MIN_TEXT_SIZE
                && paint.measureText(getText().toString()) > width) {
            paint.setTextSize(paint.getTextSize() - 1);
        }
        // setTextSize requests a new layout, so calling it only on a change keeps onLayout from
        // repeating.
        if (paint.getTextSize() != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
        }
    }
}
