/*
 * A TextView that runs every plain string through Html.fromHtml before showing it. Spanned text,
 * which is already styled, and null pass through untouched, so parsed text is not parsed again.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is HTML: plain strings given to setText are rendered.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        this(context, null);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * TextView's one-argument setText routes through this overload, so both entry points get HTML
     * rendering.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text != null && !(text instanceof Spanned)) {
            text = Html.fromHtml(text.toString());
        }
        super.setText(text, type);
    }
}
