/*
 * Runs the search calls and the selfie upload against a backend that AppTestSupport starts before
 * each test and stops after it. The search test blocks on each returned observable with await and
 * reads the first onNext value. The selfie test gets its result from the shared ServiceBase bus
 * instead, so it registers itself before posting and unregisters once an event has arrived.
 */
package com.pritalia.webservice.service;

import static com.pritalia.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pritalia.AppTestSupport;
import com.pritalia.datas.bean.SearchStoresResult;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.datas.bean.SearchTypeResult;
import com.pritalia.helper.UBSharedPreferencesHelper;
import com.pritalia.webservice.event.EventSelfie;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Search through ServiceSearch and the selfie upload through ServiceSelfie, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceSearchSelfieTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Filled by onSelfie from bus events; the selfie test polls it until it is no longer empty.
     */
    private final List<EventSelfie> selfies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    @Test
    public void searchSummaryByTypeProductsAndUsers() {
        int stores = 0;
        // search gives one summary row per category, and only the STORES row's count is kept, so
        // stores stays 0 when no such row comes back.
        for (SearchTypeResult r : await(ServiceSearch.search(ctx, "urban")).getOnNextEvents().get(0)) {
            if (r.getSearchCategory() == SearchType.STORES.getCode()) stores = r.getNumberOfItemsFound();
        }
        assertEquals(1, stores);
        assertEquals("102", await(ServiceSearch.searchByType(ctx, "urban", SearchType.STORES)).getOnNextEvents().get(0).get(0));
        List<SearchStoresResult> products = await(ServiceSearch.searchProduct(ctx, "coat", 0, 10)).getOnNextEvents().get(0);
        assertEquals("101", products.get(0).getStoreItemId());
        assertEquals(1, products.get(0).getProducts().size());
        // searchUser's authorisation argument matches the customer signed in here, "1001"; the
        // first object it returns is a different customer, "1002".
        AppTestSupport.signIn("1001");
        assertEquals("1002", await(ServiceSearch.searchUser(ctx, "bru", "Basic token-1001", "t", "s", 0)).getOnNextEvents().get(0)
                .getObjects().get(0).getCustomerId());
    }

    /**
     * Otto calls this only while this instance is registered on ServiceBase's bus.
     */
    @Subscribe
    public void onSelfie(EventSelfie event) {
        selfies.add(event);
    }

    @Test
    public void selfieUploadPostsThePhotoIdAndRecordsParticipation() {
        // Choosing "don't remind me" before the upload means doRemindMeSelfie must still be false
        // after participation is recorded.
        UBSharedPreferencesHelper.setSelfieDoNotRemindMe();
        ServiceBase.getBus().register(this);
        // The photo is sent as MIME Base64 text, so the three bytes become four characters.
        ServiceSelfie.getTokenAndPostSelfie(ctx, Base64.getMimeEncoder().encodeToString(new byte[]{1, 2, 3}));
        // The upload finishes asynchronously, so this waits up to 10 s; the bus registration above
        // has to come first or the event could be missed.
        assertTrue(AppTestSupport.waitFor(() -> !selfies.isEmpty(), 10000));
        ServiceBase.getBus().unregister(this);
        assertNull(selfies.get(0).getError());
        assertEquals("1", selfies.get(0).getResult());
        assertEquals("1", UBSharedPreferencesHelper.getSelfieHeadooPhotoId());
        // Participation and the "don't remind me" choice are two settings.
        assertTrue(UBSharedPreferencesHelper.hasParticiptedSelfie());
        assertFalse(UBSharedPreferencesHelper.doRemindMeSelfie());
    }
}
