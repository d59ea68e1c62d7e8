/*
 * Checks the sale calculator, reached from the menu with the stub backend running. A price is
 * typed, two discount wheels are applied one after the other, and the result and cut fields are
 * expected to recompute when the price alone changes.
 */
package com.pritalia.ui.fragment.assistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaleCalculatorJobTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    /** Turns a wheel so that the given row stops at the top, as a finger does. */
    private static void turn(View wheel, int row) {
        ListView rows = wheel.findViewById(R.id.listView);
        // setSelection alone moves the list without any scroll event. The idle that follows lets
        // the layout settle before the listener is told that scrolling stopped, which is when the
        // wheel reads its row.
        rows.setSelection(row);
        AppTestSupport.idle(100);
        shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppTestSupport.idle(300);
    }

    @Test
    public void twoSuccessiveCutsOnAPrice() {
        ContainerActivity main = AppTestSupport.openMain().get();
        View screen = AppTestSupport.openMenu(main, "saleCalculator").getView();
        AppTestSupport.shown((EditText) screen.findViewById(R.id.summ)).setText("50");
        turn(screen.findViewById(R.id.valuewheel1), 4);   // 20 %
        turn(screen.findViewById(R.id.valuewheel2), 2);   // then 10 %
        // 50 less 20 % is 40, and 40 less 10 % is 36, so the cut is 50 − 36 = 14, shown with its
        // minus sign.
        assertEquals("36", AppTestSupport.shown((TextView) screen.findViewById(R.id.resultTextView)).getText().toString());
        assertEquals("-14", AppTestSupport.shown((TextView) screen.findViewById(R.id.cuttextView)).getText().toString());

        ((EditText) screen.findViewById(R.id.summ)).setText("19.99");
        // The wheels keep their cuts when the price changes: 19.99 × 0.8 × 0.9 = 14.3928, shown to
        // two decimals.
        assertEquals("14.39", ((TextView) screen.findViewById(R.id.resultTextView)).getText().toString());
    }
}
