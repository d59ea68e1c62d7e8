/*
 * Adds no behaviour: both constructors pass straight to AutoResizeTextView, which does all the
 * shrinking.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.pritalia.ui.widget.AutoResizeTextView;

/**
 * A TextView that shrinks its text to fit; the same view as AutoResizeTextView, under the name
 * the practical information screens use.
 */
public class ResizeTextView extends AutoResizeTextView {

    public ResizeTextView(Context context) {
        super(context);
    }

    public ResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
