/*
 * Signs customer 1002 in, opens the loyalty card screen and checks the barcode text. That text is
 * twelve digits of centre and customer number plus an EAN-13 check digit, drawn in a typeface
 * other than the default.
 */
package com.pritalia.ui.fragment.fidelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Typeface;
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
public class LoyaltyCardJobTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    @Test
    public void memberSeesTheEan13OfCentreAndCustomerInTheBarcodeFont() {
        AppTestSupport.signIn("1002");
        ContainerActivity main = AppTestSupport.openMain().get();
        FidCardFragment card = (FidCardFragment) AppTestSupport.openMenu(main, "loyaltyCard");
        // In EAN-13, weights 1 and 3 alternate from the left: the 1 in fourth place counts 3, the
        // 1 in ninth place counts 1 and the final 2 counts 6, giving the sum of 10.
        TextView barcode = AppTestSupport.shown(card.getView().findViewById(R.id.cardVersoNumber));
        // centre 0001, customer 00001002, then the check digit (weighted sum 10 gives 0)
        assertEquals("0001000010020", barcode.getText().toString());
        // The barcode font is checked only by differing from Typeface.DEFAULT.
        assertNotEquals(Typeface.DEFAULT, barcode.getTypeface());
    }
}
