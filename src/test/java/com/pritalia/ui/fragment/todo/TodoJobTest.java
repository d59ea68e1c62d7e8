package com.pritalia.ui.fragment.todo;

import static org.junit.Assert.assertTrue;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.boutiques.StoreDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TodoJobTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    @Test
    public void testButtonOpensItsStore() {
        ContainerActivity main = AppTestSupport.openMain().get();
        main.changeMainFragment(new TodoFragment(), true);
        // Idling after the change lets the fragment's view exist before the button is looked up.
        AppTestSupport.idle(300);
        AppTestSupport.shown(main.getCurrentFragment().getView().findViewById(R.id.todo_btn_aubade)).performClick();
        AppTestSupport.idle(300);
        StoreDetailFragment detail = (StoreDetailFragment) main.getCurrentFragment();
        // The title arrives asynchronously, so it is polled rather than read once.
        assertTrue(AppTestSupport.waitFor(() -> "Aubade".equals(detail.getTitle(main)), 5000));
    }
}
