/*
 * TextView that, on every layout, measures its text with StaticLayout at shrinking sizes and
 * applies the first size that fits. Text changes request a new layout, so the fit is redone, and
 * the size set by the layout or setTextSize stays the ceiling.
 */
package com.pritalia.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, from the size it is given down to MIN_TEXT_SIZE_SP, until the
 * text fits its width and height.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    /** The size set by the layout or setTextSize: the largest the text may be. */
    private float maxTextSize;
    /**
     * True while resizeText applies the fitted size, so setTextSize does not take it as the new
     * ceiling.
     */
    private boolean resizing;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!resizing) {
            maxTextSize = getTextSize();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The room for text is the view's size minus compound padding, worked out before
        // super.onLayout places the text.
        resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
        super.onLayout(changed, left, top, right, bottom);
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        // Nothing is fitted before the view has a size, or for empty text.
        if (width <= 0 || height <= 0 || text == null || text.length() == 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (size > minSize) {
            paint.setTextSize(size);
            // A size fits when the wrapped height and the line count are both within bounds; the
            // loop steps down 1 px at a time from maxTextSize.
            StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), true);
            if (layout.getHeight() <= height && layout.getLineCount() <= getMaxLines()) {
                break;
            }
            size -= 1;
        }
        if (size != getTextSize()) {
            resizing = true;
            // The loop can end below minSize when it isn't a whole step away: with minSize 10.5,
            // an unfitting 11 is followed by 10, and 10.5 is applied.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
            resizing = false;
        }
    }
}
