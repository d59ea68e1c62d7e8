/*
 * Runs the DataManager from the app's component against the back-end started before each test and
 * stopped after it. Every Observable is driven through AppTestSupport.await, which runs the main
 * looper and the started services until the stream ends. The helper one turns a call into its
 * single value and fails on any error or on anything but exactly one emission, so one line both
 * checks that the call succeeded and reads a field of the sample data. The first test stops the
 * server partway through to reach the offline fallbacks, so stopBackend runs twice in that test.
 */
package com.pritalia.datas;

import static com.pritalia.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritalia.AppTestSupport;
import com.pritalia.URApplication;
import com.pritalia.datas.bean.Company;
import com.pritalia.datas.bean.ListMoviesWithCinemaInfo;
import com.pritalia.datas.bean.LoginResponse;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.Store;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.bean.WebServiceError;
import com.pritalia.helper.UBSharedPreferencesHelper;
import com.pritalia.webservice.OrchestratorAPIService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;
import rx.observers.TestSubscriber;

/** The content and account jobs, through the DataManager the app injects, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    private DataManager dataManager;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
        // Read from the application's component rather than built here, so the tests exercise the
        // instance the app injects.
        dataManager = URApplication.getInstance().getComponent().dataManager();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    @Test
    public void centreInfoConfigAndLanguagesLoadFromServerThenAssetsWhenOffline() {
        // Started before the server, the app took its centre from the assets.
        assertEquals("1", Centre.getInstance().getConfig().getFidXebiaCentreId());
        assertEquals("Pritalia Centre", Centre.getInstance().getInfos().getName());
        assertEquals("Pritalia Centre", await(dataManager.getCenterInfo()).getOnNextEvents().get(0).getName());
        // Each read refreshes the saved copies from the server, which the next start reads first.
        dataManager.getMallConfig();
        dataManager.getMallInfos();
        assertEquals("fr-FR", dataManager.getLanguage("fr-CA"));
        assertTrue(AppTestSupport.waitFor(() -> UBSharedPreferencesHelper.getConfig() != null
                && UBSharedPreferencesHelper.getInfos() != null && UBSharedPreferencesHelper.getLanguages() != null, 5000));
        assertEquals("1", dataManager.getMallConfig().getFidXebiaCentreId());

        // Offline, with no saved copies: the assets, and the proxy's answers kept in the HTTP cache.
        AppTestSupport.stopBackend();
        UBSharedPreferencesHelper.setConfig(null);
        UBSharedPreferencesHelper.setInfos(null);
        UBSharedPreferencesHelper.setLanguages(null);
        // With the saved copies cleared and no server, these can only come from the assets. An
        // unlisted language, de-DE, falls back to en-GB.
        assertEquals("1", dataManager.getMallConfig().getFidXebiaCentreId());
        assertEquals("Pritalia Centre", dataManager.getMallInfos().getName());
        assertEquals("en-GB", dataManager.getLanguage("de-DE"));
        // With the server gone, one still needs exactly one value, so the answer has to come from
        // the cache filled by the first getCenterInfo above.
        assertEquals("Pritalia Centre", one(dataManager.getCenterInfo()).getName());
    }

    @Test
    public void contentListsAndLookupsById() {
        // The counts and names below are the back-end's sample data: 4 news, 1 operation, 2
        // couponings, 3 services in the space. A change to that data changes these expectations.
        assertEquals(4, one(dataManager.getNewsList()).getItems().size());
        assertEquals("Winter sale", one(dataManager.getNewsById("501")).getName());
        assertEquals(1, one(dataManager.getOperations(false)).size());
        assertEquals("Second item half price", one(dataManager.getOfferById("701")).getName());
        ListMoviesWithCinemaInfo movies = one(dataManager.getListMoviesWithCinemaInfos());
        assertEquals("Ciné Pritalia", movies.getCinemaInfos().getName());
        // Fetching ids 801 and 802 gives as many movies as the cinema listing, so the listing is
        // expected to hold exactly those two.
        assertEquals(movies.getMovies().size(), one(dataManager.getMoviesbyIds(Arrays.asList("801", "802"))).size());
        assertTrue(one(dataManager.getMovieById("801")).getSchedules().size() > 0);
        assertEquals("News", one(dataManager.getMenus()).get(0).getName());
        List<Store> stores = one(dataManager.getStoresByIds(Arrays.asList("101", "102")));
        assertEquals(2, stores.size());
        assertEquals("Urban Step", one(dataManager.getStoreById("102")).getName());
        assertEquals("Bowling Pritalia", one(dataManager.getEstablishmentById("201")).getName());
        assertEquals("Green Bowl", one(dataManager.getRestaurantById("302")).getName());
        assertEquals(2, one(dataManager.getCouponings()).size());
        assertEquals(1, one(dataManager.getServicesByIds(Arrays.asList("401"))).size());
        assertEquals("North", one(dataManager.getParkings()).get(0).getZone());
        assertEquals(3, one(dataManager.getServicesSpace()).getServices().size());
        assertEquals("Wave of Light", one(dataManager.getSmartArtById("901")).getTitle());
        // The alert name, not the artist's birthplace (the same for both works), finds the work.
        List<PieceOfArt> garden = await(dataManager.getSmartArtByAlertName("ENTER_ART_garden")).getOnNextEvents();
        assertEquals(1, garden.size());
        assertEquals("902", garden.get(0).getId());
        // An unknown id completes without emitting. The test checks only that no value came, not
        // whether an error did.
        assertTrue(await(dataManager.getStoreById("999")).getOnNextEvents().isEmpty());
    }

    @Test
    public void signInAndSignUpCallsAndCompanies() {
        // The customer id comes from the uid, uid-1001, and the session's authorization is a Basic
        // header, the form signIn sets.
        LoginResponse login = one(dataManager.logUser("gigya-token", "gigya-secret", "uid-1001"));
        assertEquals("1001", login.getCustomer().getCustomerId());
        assertTrue(login.getSession().getAuthorization().startsWith("Basic "));

        User user = new User();
        user.setEmail("new@pritalia.example");
        user.setPassword("pw");
        user.setFirstName("Nina");
        User created = one(dataManager.registerByEmail(user)).getCustomer();
        assertEquals("Nina", created.getFirstName());
        // The new customer belongs to centre 1 although the request set no centre.
        assertEquals(1, created.getCenterId());

        User social = new User();
        social.setEmail("social@pritalia.example");
        social.setGigyaId("uid-social");
        assertEquals("uid-social", one(dataManager.registerBySocialNetwork("t", "s", social)).getCustomer().getGigyaId());

        User card = new User();
        card.setCustomerId("1004");
        card.setGigyaId("uid-card");
        assertEquals("uid-card", one(dataManager.registerByCardRecognition(card)).getCustomer().getGigyaId());

        List<Company> companies = one(dataManager.getCompaniesList());
        assertTrue(companies.size() > 0);
        assertNotNull(companies.get(0).getName());
    }

    @Test
    public void refusedLoginReachesTheErrorWithTheServersMessage() {
        // Null sign-in tokens make the server refuse with 401. The error arrives through onError
        // as Retrofit's HttpException, and getError reads the server's message from its body.
        Throwable e = await(dataManager.logUser(null, null, "uid-1001")).getOnErrorEvents().get(0);
        assertEquals(401, ((HttpException) e).code());
        WebServiceError error = OrchestratorAPIService.Factory.getError((HttpException) e);
        assertEquals("sign-in session missing", error.getMessage());
    }

    private static <T> T one(rx.Observable<T> observable) {
        TestSubscriber<T> s = await(observable);
        // The list of errors is the assertion's message, so a failure shows the error itself
        // rather than only a count.
        assertEquals(String.valueOf(s.getOnErrorEvents()), 0, s.getOnErrorEvents().size());
        assertEquals(1, s.getOnNextEvents().size());
        return s.getOnNextEvents().get(0);
    }
}
