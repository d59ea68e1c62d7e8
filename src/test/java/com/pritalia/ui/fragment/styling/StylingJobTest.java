/*
 * Opens the styling screen from the menu against a back end started for each test and checks its
 * pager: two target pages, the first titled Women, with looks counted per horizontal row. It then
 * rotates and checks that the recreated Men page still has its look, before the wishlist button
 * shows the empty-wishlist title. looks counts one row's looks and asserts that each is on screen.
 */
package com.pritalia.ui.fragment.styling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StylingJobTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    /** The looks of a row, each checked to be on screen. */
    private static int looks(View page, int row) {
        // Row 0..3 picks one of four horizontal scroll views; any other index throws
        // ArrayIndexOutOfBoundsException.
        int id = new int[]{R.id.hscrollView1, R.id.hscrollView2, R.id.hscrollView3, R.id.hscrollView4}[row];
        // The looks are the children of the scroll view's single child container.
        ViewGroup looks = (ViewGroup) ((HorizontalScrollView) page.findViewById(id)).getChildAt(0);
        for (int i = 0; i < looks.getChildCount(); i++) AppTestSupport.shown(looks.getChildAt(i));
        return looks.getChildCount();
    }

    @Test
    public void looksByTargetOnePagePerTarget() {
        ActivityController<ContainerActivity> controller = AppTestSupport.openMain();
        ContainerActivity main = controller.get();
        StylingFragment styling = (StylingFragment) AppTestSupport.openMenu(main, "styling");
        ViewPager pager = styling.getView().findViewById(R.id.styling_pager);
        // The wait lasts until the adapter exists with exactly two pages.
        assertTrue(AppTestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2, 5000));
        assertEquals("Women", pager.getAdapter().getPageTitle(0).toString());
        AppTestSupport.idle(300);
        // The first child fragment is taken as the Women page. Its first two rows hold one look
        // each, and its third row holds none.
        View women = styling.getChildFragmentManager().getFragments().get(0).getView();
        assertEquals(1, looks(women, 0));
        assertEquals(1, looks(women, 1));
        assertEquals(0, looks(women, 2));

        pager.setCurrentItem(1);
        AppTestSupport.idle(300);
        View men = ((StylingPageFragment) styling.getChildFragmentManager().getFragments().get(1)).getView();
        assertEquals(1, looks(men, 0));

        // A rotation re-creates the pages with their looks
        styling = AppTestSupport.rotate(controller, StylingFragment.class);
        AppTestSupport.idle(300);
        men = styling.getChildFragmentManager().getFragments().get(1).getView();
        assertEquals(1, looks(men, 0));

        AppTestSupport.shown(men.findViewById(R.id.btn_show_wishlist)).performClick();
        AppTestSupport.idle(300);
        assertEquals("Your wishlist is empty",
                AppTestSupport.shown((TextView) styling.getView().findViewById(R.id.wishlistVideTitreTextView)).getText().toString());
    }
}
