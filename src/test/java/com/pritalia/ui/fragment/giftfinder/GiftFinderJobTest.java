/*
 * Robolectric tests of the gift finder against the stub backend. One test picks both targets and
 * the "Up to 50" budget on the form, then searches. It rotates on the results, opens a product and
 * toggles it in the wishlist set stored under WISHLIST in URCache. It then shows the wishlist and
 * opens the share dialog. The other test checks that a product whose end date has passed is not
 * displayable.
 */
package com.pritalia.ui.fragment.giftfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.cache.URCache;
import com.pritalia.datas.bean.Produit;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.component.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GiftFinderJobTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    @Test
    public void targetsAndBudgetGiveProductsByTrendThenWishlistAndShare() {
        ActivityController<ContainerActivity> controller = AppTestSupport.openMain();
        ContainerActivity main = controller.get();
        GiftFinderFragment form = (GiftFinderFragment) AppTestSupport.openMenu(main, "giftFinder");
        ViewGroup budgets = form.getView().findViewById(R.id.gift_budget_ll);
        // The budget buttons come from the backend, so the test waits up to five seconds for both
        // to appear.
        assertTrue(AppTestSupport.waitFor(() -> budgets.getChildCount() == 2, 5000));

        // For him or for her, under 50: only the scarf (the puzzle is for children, the headphones cost more).
        AppTestSupport.idle(300);
        AppTestSupport.shown(form.getView().findViewById(R.id.gift_man_btn)).performClick();
        AppTestSupport.shown(form.getView().findViewById(R.id.gift_woman_btn)).performClick();
        // The budget is chosen by its label prefix rather than its index, so the order of the
        // budgets does not matter.
        for (int i = 0; i < budgets.getChildCount(); i++) {
            if (((Button) budgets.getChildAt(i)).getText().toString().startsWith("Up to 50")) AppTestSupport.shown(budgets.getChildAt(i)).performClick();
        }
        AppTestSupport.shown(form.getView().findViewById(R.id.gift_search_btn)).performClick();
        AppTestSupport.idle(500);
        GiftFinderContainerFragment results = (GiftFinderContainerFragment) main.getCurrentFragment();
        ViewPager trends = results.getView().findViewById(R.id.gift_pager);
        // The results pager holds one trend page, titled "Classic".
        assertEquals(1, trends.getAdapter().getCount());
        assertEquals("Classic", trends.getAdapter().getPageTitle(0).toString());

        // A rotation re-creates the screen, the trend's page with its products.
        results = AppTestSupport.rotate(controller, GiftFinderContainerFragment.class);
        // The rotation creates a new activity, so main is reassigned; the old reference points at
        // the destroyed one.
        main = controller.get();
        // The first child fragment of the results is the trend page that was rebuilt by the
        // rotation.
        Fragment page = results.getChildFragmentManager().getFragments().get(0);
        ListView chosen = page.getView().findViewById(R.id.gift_selected_lv);
        // The first drawn row of the chosen list must be the scarf, and the image list beside it
        // must draw its first row too.
        assertEquals("Silk scarf", AppTestSupport.shown((TextView) chosen.getChildAt(0).findViewById(R.id.gift_item_product_txt)).getText().toString());
        AppTestSupport.shown(((ListView) page.getView().findViewById(R.id.gift_img_lv)).getChildAt(0));
        shadowOf(chosen).performItemClick(0);
        AppTestSupport.idle(500);
        GiftFinderProductFragment product = (GiftFinderProductFragment) main.getCurrentFragment();
        assertEquals("Maison Lumière", AppTestSupport.shown((TextView) product.getView().findViewById(R.id.gift_title)).getText().toString());

        AppTestSupport.shown(product.getView().findViewById(R.id.footer_favorite_button)).performClick();
        // The first click on the favourite button must put the product id G1 into the wishlist
        // set.
        assertTrue(((Set<?>) URCache.getObject("WISHLIST")).contains("G1"));
        // The wishlist, from the product's footer.
        AppTestSupport.shown(product.getView().findViewById(R.id.footer_whishlist_button)).performClick();
        AppTestSupport.idle(300);
        ListView wished = ((GiftFinderWishListFragment) main.getCurrentFragment()).getView().findViewById(R.id.gift_lv);
        assertEquals("Silk scarf", AppTestSupport.shown((TextView) wished.getChildAt(0).findViewById(R.id.gift_item_product_txt)).getText().toString());
        main.onBackPressed();
        AppTestSupport.idle(300);
        product = (GiftFinderProductFragment) main.getCurrentFragment();
        // A second click on the same button, on the product shown again after back, toggles G1 out
        // of the set.
        product.getView().findViewById(R.id.footer_favorite_button).performClick();
        assertFalse(((Set<?>) URCache.getObject("WISHLIST")).contains("G1"));

        // Registers a text/plain ACTION_SEND handler, so the share button has at least one target
        // to offer.
        ResolveInfo messages = new ResolveInfo();
        messages.activityInfo = new ActivityInfo();
        messages.activityInfo.packageName = "com.example.messages";
        messages.activityInfo.name = "Send";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messages);
        product.getView().findViewById(R.id.footer_share_button).performClick();
        AppTestSupport.idle(300);
        ShareDialog share = null;
        // Keeps the last ShareDialog found; if none opened, the assertion below fails with a null
        // pointer.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof ShareDialog) share = (ShareDialog) f;
        // The shared text starts with the product name followed by its store's name.
        assertTrue(share.getArguments().getString("SHARE_TEXT_COMMUN").startsWith("Silk scarf at Maison Lumière"));
    }

    /** A product whose last day is over stays hidden, however often the searches look at it. */
    @Test
    public void aProductEndedYesterdayStaysHiddenOnEverySearch() {
        Produit ended = new Produit();
        // 30 × 3600 × 1000 = 108,000,000 ms puts the end date 30 hours back, so it is past
        // yesterday whatever the time of day.
        ended.setDateFin(new Date(System.currentTimeMillis() - 30 * 3600 * 1000L));
        assertFalse(ended.isDisplayable());
        // The second call checks that a first evaluation does not change the answer.
        assertFalse(ended.isDisplayable());
    }
}
