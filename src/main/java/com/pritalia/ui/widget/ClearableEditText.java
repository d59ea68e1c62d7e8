/*
 * Makes an EditText show a tap-to-clear cross while it is enabled and holds text; on focus changes
 * it also requires focus. To show the cross, the view swaps its background for a LayerDrawable
 * that stacks the original background under the cross in the bottom-right corner. To hide it, the
 * view restores the original background. The view registers itself as its own touch, focus and
 * text listener, so listeners given to the setters are stored and called from these callbacks.
 */
package com.pritalia.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pritalia.R;

public class ClearableEditText extends EditText
        implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {
    private Listener listener; // peut etre null
    private Drawable clearIcon;
    private View.OnTouchListener touchListener;
    private View.OnFocusChangeListener focusChangeListener;
    /**
     * True while the cross is shown; onTouch reads it to choose between clearing the text and
     * passing the event to the outer listener.
     */
    private boolean visible;
    /**
     * Captured in init before any swap, so hiding the cross can always put this exact drawable
     * back.
     */
    private Drawable originalBackground;
    private LayerDrawable layerBackground = null;
    /**
     * Side of the square tap area, set to a fifth of the view height when a layered background is
     * built; it stays 0 until then.
     */
    private int heightDrawable = 0;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.clearIcon = getResources().getDrawable(R.drawable.clearable_edit_text_cross);
        this.originalBackground = getBackground();
        this.clearIcon.setBounds(0, 0, this.clearIcon.getIntrinsicWidth(), this.clearIcon.getIntrinsicHeight());
        this.visible = false;
        this.setClearIconVisible();
        // The overridden setters below only store the listener, so the view must register itself
        // through super.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        this.touchListener = l;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener f) {
        this.focusChangeListener = f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        if (visible) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                boolean x, y;
                // The hit must fall in the bottom-right square inside the padding: with width 400,
                // height 100, right and bottom padding 10 and heightDrawable 20, it needs x > 370
                // and y > 70.
                x = event.getX() > this.getWidth() - this.getPaddingRight() - heightDrawable;
                y = event.getY() > this.getHeight() - this.getPaddingBottom() - heightDrawable;
                if (x && y) {
                    // Emptying the text fires onTextChanged, which sets visible to false and
                    // restores the original background.
                    this.setText("");
                    if (listener != null) listener.didClearText();
                }
            }
        } else {
            // The outer touch listener sees events only while the cross is hidden; otherwise false
            // is returned so EditText still handles the touch.
            result = this.touchListener != null && this.touchListener.onTouch(v, event);
        }
        return result;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.visible = hasFocus && this.getText() != null && this.getText().length() > 0 && this.isEnabled();
        this.setClearIconVisible();
        if (this.focusChangeListener != null) this.focusChangeListener.onFocusChange(v, hasFocus);
    }

    public void hideClearIcon() {
        this.visible = false;
        this.setClearIconVisible();
    }

    protected void setClearIconVisible() {
        if (clearIcon != null) {
            Drawable backgroundDrawable = this.visible ? this.getBackgroundForModification() : this.originalBackground;
            this.setBackground(backgroundDrawable);
        }
    }

    private Drawable getBackgroundForModification() {
        Drawable background;
        // With no original background, the cross itself becomes the whole background and
        // heightDrawable keeps its previous value.
        if (this.originalBackground == null) background = this.clearIcon;
        else {
            layerBackground = new LayerDrawable(new Drawable[] {this.originalBackground, this.clearIcon});
            heightDrawable = getHeight() / 5;
            // The cross layer is inset by width minus size on the left and height minus size on
            // the top, plus 10 on the right and bottom: a 400 by 100 view gives size 20 and a 10
            // px cross spanning x 380 to 390, y 80 to 90.
            layerBackground.setLayerInset(1, getWidth() - heightDrawable, getHeight() - heightDrawable, 10, 10);
            background = layerBackground;
        }
        return background;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Unlike onFocusChange, this check ignores focus, so text set on an unfocused field also
        // shows the cross.
        visible = s != null && s.length() > 0 && this.isEnabled();
        this.setClearIconVisible();
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    public interface Listener {
        void didClearText();
    }
}
