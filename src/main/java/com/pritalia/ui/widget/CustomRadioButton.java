package com.pritalia.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pritalia.R;

/**
 * Custom radio button with name and number field
 */
public class CustomRadioButton implements View.OnClickListener {
    private View view;
    private RadioButton radioButton;
    private TextView name;
    private TextView number;
    private View divider;

    /**
     * Constructor
     * @param   ctx     the calling Context
     */
    public CustomRadioButton(Context ctx) {
        view = View.inflate(ctx, R.layout.smartmap_category_line, null);

        radioButton = (RadioButton) view.findViewById(R.id.radio_button);
        name = (TextView) view.findViewById(R.id.category_name);
        number = (TextView) view.findViewById(R.id.category_number);
        divider = view.findViewById(R.id.divider);

        view.setOnClickListener(this);
        // The radio button ignores direct taps so the row click is the single toggle path and name
        // selection stays in step.
        radioButton.setClickable(false);
    }

    /**
     * Get the containing view
     *
     * @return  the container view
     */
    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        boolean checked = !radioButton.isChecked();

        radioButton.setChecked(checked);
        name.setSelected(checked);
    }

    /**
     * Set the name field
     *
     * @param   text    name to be displayed
     */
    public void setName(String text) {
        // text must not be null; it is trimmed before display.
        name.setText(text.trim());
    }

    /**
     * Set the number field
     *
     * @param   nbr the number to display
     */
    public void setNumber(int nbr) {
        number.setText(Integer.toString(nbr));
    }

    /**
     * Check or not the radio button
     *
     * @param   isChecked   true for checking the radio button, false otherwise
     */
    public void setChecked(boolean isChecked) {
        radioButton.setChecked(isChecked);
    }

    /**
     * Hide the bottom divider
     */
    public void removeDivider() {
        // INVISIBLE keeps the divider's space so row heights stay equal.
        divider.setVisibility(View.INVISIBLE);
    }
}
