package com.pritalia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritalia.AppTestSupport;
import com.pritalia.ui.fragment.boutiques.StoreListFragment;
import com.pritalia.ui.fragment.common.URFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    @Test
    public void menuIdOpensItsScreen() {
        ContainerActivity main = AppTestSupport.openMain().get();
        URFragment f = AppTestSupport.openMenu(main, "stores");
        assertTrue(String.valueOf(f), f instanceof StoreListFragment);
    }
}
