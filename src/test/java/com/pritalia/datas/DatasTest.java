/*
 * Drives the callback API of Datas against the back-end started before each test, as customer 1001
 * of the sample data with its AUTH header. Each call is given a new Answer whose get or failure
 * runs the app through AppTestSupport.waitFor until a callback fires. The calls in a test
 * therefore run strictly one after another, and a later step sees what an earlier one changed on
 * the server. The feed test writes into the file cache directly so that a cached answer can be
 * told apart from the server's.
 */
package com.pritalia.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.pritalia.AppTestSupport;
import com.pritalia.cache.URCache;
import com.pritalia.datas.bean.CardHistory;
import com.pritalia.datas.bean.CardInfo;
import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.FidCardInfoResponse;
import com.pritalia.datas.bean.InfoTraficZone;
import com.pritalia.datas.bean.Preferences;
import com.pritalia.datas.bean.ProduitsMEADatas;
import com.pritalia.datas.bean.StylingDatas;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.bean.UserPositions;
import com.pritalia.datas.callback.DataAndErrorCallback;

import com.pritalia.webservice.WebserviceUrlBuilder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;

/** The customer API, gift card, feeds and images, through Datas, the downloader and the cache, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DatasTest {

    /**
     * The form signIn builds for a customer: "Basic token-" followed by the customer id.
     */
    private static final String AUTH = "Basic token-1001";
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Read when the test object is built, before setUp runs.
     */
    private final Datas datas = Datas.getInstance();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    /** The answer a callback got: the data, or the failure's message. */
    static class Answer<T> implements DataAndErrorCallback<T> {
        /**
         * done is set last by either callback, so waiting on it ends for data and for failure
         * alike.
         */
        boolean done;
        T data;
        String failure;

        @Override
        public void dataLoaded(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
            // Only the message is kept and isInternetConnected is dropped. The tests below expect
            // the message to be the HTTP status, such as 401 or 404.
            failure = errorMessage;
            done = true;
        }

        T get() {
            // Fails after 10 s with no answer. On a failure it fails with the message followed by
            // the downloader's last logged throwable; otherwise it returns the data, which may be
            // null, as for a missing image.
            assertTrue("no answer", AppTestSupport.waitFor(() -> done, 10000));
            assertNull(failure + downloadError(), failure);
            return data;
        }

        /** What the downloader caught last, so that a failure's message tells its cause. */
        private static String downloadError() {
            // ShadowLog keeps what the app logged under this tag. Walking backwards finds the
            // newest entry with a throwable, and the result is an empty string when there is none.
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DownloadService");
            for (int i = logs.size() - 1; i >= 0; i--) {
                if (logs.get(i).throwable != null) {
                    return " " + logs.get(i).throwable;
                }
            }
            return "";
        }

        String failure() {
            // Unlike get, no failure is not an error here: the result is null when data came.
            assertTrue("no answer", AppTestSupport.waitFor(() -> done, 10000));
            return failure;
        }
    }

    @Test
    public void customerTokenReadChangeDeleteAndCard() throws Exception {
        Answer<JSONObject> token = new Answer<>();
        // The token call takes its parameters as one query string.
        datas.submitGetToken(ctx, "customerId=1001&gigya_token=t&secret=s", token);
        assertFalse(token.get().getString("token").isEmpty());

        Answer<User> read = new Answer<>();
        datas.submitGetCustomer(ctx, "1001", AUTH, "t", "s", read);
        User alice = read.get();
        assertEquals("Alice", alice.getFirstName());
        assertEquals("Paris", alice.getCity());

        alice.setNickname("ali");
        Answer<User> changed = new Answer<>();
        datas.submitPatchCustomer(ctx, alice, "1001", AUTH, "t", "s", changed);
        // The patch answer and a new profile read both show the new nickname, so the change
        // reached the server and not only the local object.
        assertEquals("ali", changed.get().getNickname());
        Answer<User> profile = new Answer<>();
        datas.submitGetProfile(ctx, "1001", AUTH, "t", "s", profile);
        assertEquals("ali", profile.get().getNickname());

        Answer<String> check = new Answer<>();
        datas.getCardByNumber(ctx, "0001000010013", check);
        // The card check answers with the text true or false, not a boolean.
        assertEquals("true", check.get());
        Answer<String> unknownCard = new Answer<>();
        datas.getCardByNumber(ctx, "0001000099999", unknownCard);
        assertEquals("false", unknownCard.get());
        Answer<FidCardInfoResponse> basics = new Answer<>();
        datas.submitFidCardInfo(ctx, "0001000010013", basics);
        assertEquals("Martin", basics.get().getLastName());
        Answer<User> details = new Answer<>();
        // Card details take the card number and a JSON of email and birth date, and return the
        // customer the card belongs to.
        datas.getCardDetails(ctx, "0001000010013", "{\"email\":\"alice@pritalia.example\",\"birthDate\":\"1985-03-12\"}", details);
        assertEquals("1001", details.get().getCustomerId());

        Answer<User> deleted = new Answer<>();
        datas.deleteCustomer(ctx, "1001", AUTH, "t", "s", deleted);
        deleted.get();
        Answer<User> gone = new Answer<>();
        datas.submitGetCustomer(ctx, "1001", AUTH, "t", "s", gone);
        // After deletion the same read fails, with the status 401 as its message.
        assertEquals("401", gone.failure());
    }

    @Test
    public void contactsRequestsHistoryPreferencesPositionsAndLikes() throws Exception {
        Answer<List<User>> contacts = new Answer<>();
        datas.submitGetUserContacts(ctx, "1001", "identifiant=1001", AUTH, "t", "s", contacts);
        assertEquals("1002", contacts.get().get(0).getCustomerId());
        Answer<List<User>> friends = new Answer<>();
        datas.submitGetUserFriends(ctx, "1001", "identifiant=1001", AUTH, "t", "s", friends);
        assertEquals(2, friends.get().size());

        Answer<JSONObject> incoming = new Answer<>();
        datas.submitGetUserFriendRequests(ctx, "1001", AUTH, "t", "s", incoming);
        // Requests come as raw JSON: the first object in its objects array is from 1003, whom the
        // next call accepts, and afterwards the history holds 2 entries.
        assertEquals("1003", incoming.get().getJSONArray("objects").getJSONObject(0).getString("customerId"));
        Answer<JSONObject> accepted = new Answer<>();
        datas.submitAcceptUserFriendRequests(ctx, "1001", "1003", AUTH, "t", "s", accepted);
        accepted.get();
        Answer<JSONObject> history = new Answer<>();
        datas.submitGetUserFriendshipHistory(ctx, "1001", AUTH, "t", "s", history);
        assertEquals(2, history.get().getJSONArray("objects").length());
        Answer<JSONObject> asked = new Answer<>();
        datas.addContact(ctx, "1001", "1004", "", AUTH, "t", "s", asked);
        asked.get();
        Answer<List<ContactRequest>> outgoing = new Answer<>();
        datas.submitGetMyFriendRequests(ctx, "1001", AUTH, "t", "s", outgoing);
        // After addContact with 1004, the outgoing requests list that customer first;
        // deleteContact with the same arguments then withdraws the request.
        assertEquals("1004", outgoing.get().get(0).getCustomerId());
        Answer<JSONObject> withdrawn = new Answer<>();
        datas.deleteContact(ctx, "1001", "1004", "", AUTH, "t", "s", withdrawn);
        withdrawn.get();

        Answer<Preferences> prefs = new Answer<>();
        // Only mmVisibilityAuto is sent. The read back shows it false while mmLocalisationAccepted
        // is true, so the fields that were not sent keep their values.
        datas.changePreferences(ctx, "1001", "{\"mmVisibilityAuto\":false}", AUTH, "t", "s", prefs);
        assertFalse(prefs.get().isMmVisibilityAuto());
        Answer<Preferences> read = new Answer<>();
        datas.getPreferences(ctx, "1001", AUTH, "t", "s", read);
        assertFalse(read.get().isMmVisibilityAuto());
        assertTrue(read.get().isMmLocalisationAccepted());

        Answer<UserPositions> positions = new Answer<>();
        datas.getActivePositions(ctx, "1001", "identifiant=1001", AUTH, "t", "s", positions);
        assertEquals(1, positions.get().getCount());

        Answer<JSONObject> like = new Answer<>();
        // The retailer id is an int here, while other ids are strings. After liking 102 the
        // customer's likes number 2, so the sample data starts with one.
        datas.addRetailerLike(ctx, 102, AUTH, "t", "s", like);
        like.get();
        Answer<JSONObject> likes = new Answer<>();
        datas.getRetailerLikes(ctx, "1001", AUTH, "t", "s", likes);
        assertEquals(2, likes.get().getJSONArray("objects").length());
    }

    @Test
    public void unknownIdReachesTheFailureWithTheHttpStatus() {
        Answer<User> unknown = new Answer<>();
        datas.submitGetProfile(ctx, "9999", AUTH, "t", "s", unknown);
        // Both failures carry only the HTTP status as their message: 404 for an unknown customer,
        // 401 for a refused token.
        assertEquals("404", unknown.failure());
        Answer<JSONObject> refused = new Answer<>();
        datas.submitGetToken(ctx, "customerId=9999&gigya_token=t&secret=s", refused);
        assertEquals("401", refused.failure());
    }

    @Test
    public void giftCardBalanceAndHistoryOverSoap() {
        Answer<CardInfo> info = new Answer<>();
        datas.loadSOAPCardInfo(ctx, "6000000000000001", info);
        // The balance comes as the string 7550. info.data is read directly once get has passed.
        assertEquals("7550", info.get().getRealTimeBalance());
        assertTrue(info.data.isActivated());
        Answer<List<CardHistory>> history = new Answer<>();
        // The window runs from 365 days ago to now. 365 * 86400000 is 31,536,000,000 ms, beyond
        // int's range, which the L suffix keeps in long arithmetic.
        datas.loadSOAPCardHistory(ctx, "6000000000000001", new Date(System.currentTimeMillis() - 365 * 86400000L), new Date(), history);
        assertFalse(history.get().isEmpty());
        assertNotNull(history.data.get(0).getLabel());
    }

    @Test
    public void feedsAreServedFromTheCacheWhileFresh() throws Exception {
        Answer<ProduitsMEADatas> products = new Answer<>();
        // false lets the cache answer; true, as in the bypass below, forces a request to the
        // server.
        datas.loadProduitsMEA(ctx, products, false);
        assertFalse(products.get().getProduits().isEmpty());
        Answer<StylingDatas> styling = new Answer<>();
        datas.loadStylingDatas(ctx, styling, false);
        assertFalse(styling.get().getCibles().isEmpty());
        Answer<List<InfoTraficZone>> traffic = new Answer<>();
        datas.loadInfoTrafic(ctx, traffic, false);
        assertFalse(traffic.get().isEmpty());

        // Within the hour the products come from the cache (here changed to an empty feed);
        // traffic (kept for no time) and a bypass of the cache go to the server again.
        cache(WebserviceUrlBuilder.getInstance(ctx).getProduitsMEAUrl(), "{\"produits\":[]}");
        cache(WebserviceUrlBuilder.getInstance(ctx).getInfoTraficUrl(), "{\"maps\":{}}");
        Answer<ProduitsMEADatas> cached = new Answer<>();
        datas.loadProduitsMEA(ctx, cached, false);
        assertTrue(cached.get().getProduits().isEmpty());
        Answer<List<InfoTraficZone>> live = new Answer<>();
        datas.loadInfoTrafic(ctx, live, false);
        assertFalse(live.get().isEmpty());
        Answer<ProduitsMEADatas> bypass = new Answer<>();
        datas.loadProduitsMEA(ctx, bypass, true);
        assertFalse(bypass.get().getProduits().isEmpty());
    }

    private static void cache(String url, String content) throws Exception {
        // The path is the one URCache derives from that URL, so the next load finds this content
        // as if it had been downloaded; the write replaces the file.
        Files.write(Paths.get(URCache.getCachePathForFilename(URCache.convertUrlToPath(url))), content.getBytes("UTF-8"));
    }

    @Test
    public void imagesLoadFromFullAndRelativeUrls() {
        Answer<Bitmap> full = new Answer<>();
        // Both a full URL and one relative to the server load; the 10 in the second call is passed
        // as given.
        datas.loadImage(ctx, "http://127.0.0.1:8090/image/logo.png", full);
        assertTrue(full.get().getWidth() > 0);
        Answer<Bitmap> relative = new Answer<>();
        datas.loadImage(ctx, "/image/avatar.png", 10, relative);
        assertNotNull(relative.get());
        // Two views asking for one image at once share its download, and both get it.
        Answer<Bitmap> first = new Answer<>();
        Answer<Bitmap> second = new Answer<>();
        // Both requests go out before either is awaited, so the second one finds the first's
        // download still running.
        datas.loadImage(ctx, "/image/visual.png", first);
        datas.loadImage(ctx, "/image/visual.png", second);
        assertNotNull(first.get());
        assertNotNull(second.get());
        Answer<Bitmap> missing = new Answer<>();
        datas.loadImage(ctx, "/image/none.png", missing);
        // A missing image answers through dataLoaded with null rather than through the failure
        // callback, since get would fail on a failure message.
        assertNull(missing.get());
    }
}
