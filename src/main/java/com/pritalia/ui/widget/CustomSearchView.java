/*
 * Builds a search bar by inflating a layout that holds a search icon, a text field and a reset
 * cross into this FrameLayout. A text watcher shows the cross while the field has text and hides
 * it when the field is empty. After each change, the watcher passes the text to the optional
 * TextChangedListener. The IME search action hides the soft keyboard through the hosting activity,
 * and tapping the cross clears the field, which runs the same watcher.
 */
package com.pritalia.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;

public class CustomSearchView extends FrameLayout {

    private ImageView _searchIcon;
    private EditText _searchField;
    private ImageView _crossIcon;
    /**
     * Optional; while it is null, text changes only update the cross.
     */
    private TextChangedListener _listener;

    /**
     * Receives the field's Editable after every change, including the empty text left by
     * clearSearchField.
     */
    public interface TextChangedListener
    {
       public void textChanged(Editable text);
    }

    public CustomSearchView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(final Context ctx, AttributeSet attrs) {
        // attachToRoot is true, so the inflated children belong to this view and the findViewById
        // calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.custom_search_view, this, true);
        _searchIcon = (ImageView) findViewById(R.id.menu_ivSearchIcon);
        _searchField = (EditText) findViewById(R.id.menu_textSearch);
        _crossIcon = (ImageView) findViewById(R.id.menu_ivSearchReset);

        _searchField.setHint(ctx.getString(R.string.search_title));
        _searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((ContainerActivity)getContext()).hideSoftKeyboard();
                    handled = true;
                }
                return handled;
            }
        });

        _crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs onTextChanged, which hides the cross, and
                // afterTextChanged, which notifies the listener.
                clearSearchField();
            }
        });

        _searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // GONE rather than INVISIBLE, so the hidden cross takes no room in the layout.
                if (s.length() > 0) {
                    _crossIcon.setVisibility(View.VISIBLE);
                } else {
                    _crossIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(_listener != null) {
                    _listener.textChanged(s);
                }
            }
        });
    }

    public EditText getSearchField() { return _searchField; }
    public void setTextChangeListener(TextChangedListener listener) {
        _listener = listener;
    }
    public void setText(String txt) { _searchField.setText(txt); }
    /**
     * Six non-breaking spaces indent the hint and the small tag shrinks it; txt is concatenated
     * into the HTML, so any markup it contains is parsed as well.
     */
    public void setSmallHint(String txt) { _searchField.setHint(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small>" + txt + "</small>")); }
    public Editable getText() { return _searchField.getText(); }
    /**
     * Replaces the keyboard-hiding editor listener installed in init, so a caller that sets one
     * takes over the search action.
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) { _searchField.setOnEditorActionListener(listener); }
    public void clearSearchField()
    {
        _searchField.setText("");
    }
}
