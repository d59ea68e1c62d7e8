/*
 * Exercises the gift card home screen against the stub backend. Cards are added by number, where a
 * short or unknown number adds nothing; a card's balance and history are viewed; the card is
 * deleted after a confirmation; and a purchase is started, which opens a web view. Card numbers
 * are also kept in the cache under GIFTCARDS, which the test reads to check the additions and
 * deletions. A second test feeds an amount beyond int range and expects the screen to correct the
 * field and stay where it is.
 */
package com.pritalia.ui.fragment.cartecadeau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.cache.URCache;
import com.pritalia.ui.activity.ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GiftCardJobTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    /**
     * The number field and the add button must be on screen. The one-second idle covers the
     * backend round trip before the caller inspects the list.
     */
    private static void add(CarteAccueilFragment home, String number) {
        AppTestSupport.shown((EditText) home.getView().findViewById(R.id.carte_accueil_numero_edt)).setText(number);
        AppTestSupport.shown(home.getView().findViewById(R.id.carte_accueil_add_btn)).performClick();
        AppTestSupport.idle(1000);
    }

    @Test
    public void addCheckAndDeleteCardsThenBuy() {
        ContainerActivity main = AppTestSupport.openMain().get();
        CarteAccueilFragment home = (CarteAccueilFragment) AppTestSupport.openMenu(main, "giftCard");
        ListView cards = home.getView().findViewById(R.id.carte_accueil_lv);

        add(home, "1234567");            // too short
        add(home, "6000000000000099");   // no such card
        assertEquals(0, cards.getAdapter().getCount());
        // After the refused numbers, the add box is opened again through this button before the
        // next number can be typed.
        home.getView().findViewById(R.id.carte_btn_add).performClick();   // the add box again
        add(home, "6000000000000001");
        assertTrue(AppTestSupport.waitFor(() -> cards.getChildCount() == 1, 5000));
        assertTrue(((Set<?>) URCache.getObject("GIFTCARDS")).contains("6000000000000001"));
        // The balance uses comma decimals and puts the euro sign after a space, as the row formats
        // it.
        assertEquals("75,50 €", AppTestSupport.shown((TextView) cards.getChildAt(0).findViewById(R.id.card_solde)).getText().toString());

        // Balance and history.
        cards.performItemClick(cards.getChildAt(0), 0, 0);
        AppTestSupport.idle(300);
        CarteDetailFragment detail = (CarteDetailFragment) main.getCurrentFragment();
        assertEquals("75,50 €", AppTestSupport.shown((TextView) detail.getView().findViewById(R.id.card_solde)).getText().toString());
        ListView history = detail.getView().findViewById(R.id.carte_detail_lv);
        assertTrue(AppTestSupport.waitFor(() -> history.getChildCount() > 0, 5000));
        assertEquals("+ 100,00€", AppTestSupport.shown((TextView) history.getChildAt(0).findViewById(R.id.card_history_price)).getText().toString());

        // Delete, after confirming.
        main.onBackPressed();
        AppTestSupport.idle(300);
        // Back pops the detail and recreates the home's views, so both the fragment and its list
        // are looked up again rather than reusing cards.
        home = (CarteAccueilFragment) main.getCurrentFragment();
        ListView list = home.getView().findViewById(R.id.carte_accueil_lv);
        AppTestSupport.idle(300);
        AppTestSupport.shown(list.getChildAt(0).findViewById(R.id.card_delete_iv)).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);
        // The delete only happens on the dialog's positive button, and afterwards both the list
        // and the cached set are empty.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(((Set<?>) URCache.getObject("GIFTCARDS")).isEmpty());

        // Buy two cards of 50.
        AppTestSupport.shown((EditText) home.getView().findViewById(R.id.carte_accueil_montant_edt)).setText("50");
        AppTestSupport.shown(home.getView().findViewById(R.id.carte_accueil_offre_btn)).performClick();
        AppTestSupport.idle(300);
        assertTrue(main.getCurrentFragment() instanceof CarteWebViewFragment);
    }

    @Test
    public void anAmountTooLongForAnIntIsRefusedAsOutOfRange() {
        ContainerActivity main = AppTestSupport.openMain().get();
        CarteAccueilFragment home = (CarteAccueilFragment) AppTestSupport.openMenu(main, "giftCard");
        EditText amount = AppTestSupport.shown((EditText) home.getView().findViewById(R.id.carte_accueil_montant_edt));
        // 99999999999 is above Integer.MAX_VALUE, 2147483647, so it cannot parse as an int. The
        // field then reads 15, and no purchase page opens.
        amount.setText("99999999999");
        AppTestSupport.shown(home.getView().findViewById(R.id.carte_accueil_offre_btn)).performClick();
        AppTestSupport.idle(300);
        assertEquals("15", amount.getText().toString());
        assertTrue(main.getCurrentFragment() instanceof CarteAccueilFragment);
    }
}
