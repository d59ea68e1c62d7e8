/*
 * Works out a discounted price from an amount typed by the user and two percentage cuts picked on
 * wheels. The second cut applies to what remains after the first. Every text edit and every wheel
 * change calls updateUI, which reads the current text and the last two wheel values and rewrites
 * both result labels. The fields are filled in afterSetContentView, so updateUI depends on that
 * having run first.
 */
package com.pritalia.ui.fragment.assistant;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.ui.component.MagneticListView;
import com.pritalia.ui.fragment.common.URContainerFragment;

/**
 * Assistant Fragment
 */
public class AssistantFragment extends URContainerFragment {

    private EditText editText;
    private TextView text1;
    private TextView text2;

    /**
     * Last values reported by each wheel. They start at 0, so the cut-off stays 0 until a wheel
     * moves.
     */
    private int _value1 = 0;
    private int _value2 = 0;

    @Override
    protected void afterSetContentView() {

        editText = findViewById(R.id.summ);

        text1 = findViewById(R.id.cuttextView);
        text2 = findViewById(R.id.resultTextView);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateUI();
            }
        });

        MagneticListView listView1 = findViewById(R.id.valuewheel1);
        listView1.setOnValueChangeListener(new MagneticListView.OnValueChangeListener() {
            @Override
            public void OnValueChange(int value) {
                _value1 = value;
                updateUI();

                ((TextView)findViewById(R.id.textView5)).setText(R.string.label_currency);
                ((TextView)findViewById(R.id.textView9)).setText(R.string.label_currency);
            }
        });

        MagneticListView listView2 = findViewById(R.id.valuewheel2);
        listView2.setOnValueChangeListener(new MagneticListView.OnValueChangeListener() {
            @Override
            public void OnValueChange(int value) {
                _value2 = value;
                updateUI();

                ((TextView)findViewById(R.id.textView5)).setText(R.string.label_currency);
                ((TextView)findViewById(R.id.textView9)).setText(R.string.label_currency);
            }
        });
    }

    private void updateUI() {
        // Text that is empty or can't be parsed leaves summ at 0; a parse failure is only logged.
        String summValue = editText.getText().toString();
        float summ = 0;
        if (summValue != null && !summValue.equals("")) {
            try {
                summ = Float.parseFloat(summValue);
            } catch (NumberFormatException e) {
                Log.e("Error : ", e.getMessage());
            }
        }

        float cutOff = computeCutOff(_value1, _value2);
        float resultPrice = computeResultPrice(summ, _value1, _value2);
        // This is the negative amount saved. For example, 100 with a total cut of 28 gives
        // resultPrice 72 and resultValue -28.
        float resultValue = resultPrice - summ;
        // Whole values print without decimals and others with two: 72.0 shows as "72", 71.5 as
        // "71.50".
        if ((int) resultValue == resultValue)
            text1.setText(String.format("%d", (int)resultValue));
        else
            text1.setText(String.format("%.2f", resultValue));
        if ((int) resultPrice == resultPrice)
            text2.setText(String.format("%d", (int)resultPrice));
        else
            text2.setText(String.format("%.2f", resultPrice));
    }

    /**
     * Combines two successive percentage cuts into one. For example, cut1 = 20 and cut2 = 10 give
     * 20 + 80 * 10 / 100 = 28.
     */
    private static float computeCutOff(int cut1, int cut2) {
        return cut1 + ((100.0f - cut1) * cut2 / 100.0f);
    }

    private static float computeResultPrice(float originalPrice, int cut1, int cut2) {
        // Subtracts the combined percentage from the price: 100 with 28 gives 100 - 28 = 72.
        return originalPrice - (originalPrice * computeCutOff(cut1, cut2) / 100.0f);
    }


    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_assistant;
    }

}
