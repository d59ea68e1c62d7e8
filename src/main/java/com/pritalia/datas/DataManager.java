/*
 * Gathers the app's data access: it wraps REST calls from the proxy and orchestrator services in
 * RxJava Observables and derives filtered views (by id, category, store, eligibility) from each
 * full list. Every network Observable built here is subscribed on a new thread and observed on the
 * Android main thread, so downstream operators and subscribers run on the main thread. Centre
 * info, centre config and language settings are read cache-first: the copy stored in preferences,
 * then a bundled asset JSON, then an asynchronous refresh that rewrites the stored copy for the
 * next read. Offer queries merge favourite flags from OfferPreferencesHelper and hide VIP-only
 * offers unless the connected user is VIP. A static Otto bus carries the legacy news event.
 */
package com.pritalia.datas;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.otto.Bus;
import com.pritalia.BuildConfig;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.URApplication;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.CenterInfo;
import com.pritalia.datas.bean.Company;
import com.pritalia.datas.bean.Couponing;
import com.pritalia.datas.bean.LanguageConf;
import com.pritalia.datas.bean.ListMoviesWithCinemaInfo;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.LoginResponse;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.datas.bean.Movie;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.datas.bean.OffersList;
import com.pritalia.datas.bean.Operation;
import com.pritalia.datas.bean.Parking;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.ServicesSpace;
import com.pritalia.datas.bean.Store;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.preferences.OfferPreferencesHelper;
import com.pritalia.helper.Logger;
import com.pritalia.helper.UBSharedPreferencesHelper;
import com.pritalia.helper.Utils;
import com.pritalia.injection.ApplicationContext;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.HeadooAPIService;
import com.pritalia.webservice.OrchestratorAPIService;
import com.pritalia.webservice.ProxyApiService;
import com.pritalia.webservice.WebserviceUrlBuilder;
import com.pritalia.webservice.event.EventBase;
import com.pritalia.webservice.event.EventListNewsWithCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DataManager {
    /**
     * Content type passed as the first argument to each orchestrator sign-up call (email, social
     * network and card recognition), so those requests declare their bodies as JSON.
     */
    public static final String JSON_CONTENT = "application/json";

    private static final Logger LOGGER = Logger.getLogger(DataManager.class);
    /**
     * Static, so every DataManager instance and every caller of getBus share one bus. It is built
     * from a name only, which in Otto gives the default main-thread enforcer, so posts and
     * registrations must happen on the main thread.
     */
    private static final Bus BUS = new Bus("WSBus");
    private final Context mContext;
    private final ProxyApiService mProxyApiService;
    private final OrchestratorAPIService mOrchestratorAPIService;
    private final HeadooAPIService mHeadooAPIService;
    private final OfferPreferencesHelper mOfferPreferencesHelper;
    /**
     * Captured once in the constructor from the Centre singleton and read by the orchestrator
     * calls for the centre id. Nothing in this class reassigns it, so if Centre later replaces its
     * config object, this instance keeps the old one.
     */
    private Config mConfig;

    /**
     * Built by dependency injection with the application context and the API services.
     * Centre.getInstance().getConfig() is read here, so Centre must already hold its config when
     * this object is first injected. Otherwise mConfig stays null, and getCompaniesList, logUser
     * and any other method that dereferences it throw a NullPointerException.
     */
    @Inject
    DataManager(@ApplicationContext Context context, ProxyApiService proxyApiService,
                OrchestratorAPIService orchestratorAPIService,
                HeadooAPIService headooAPIService,
                OfferPreferencesHelper offerPreferencesHelper) {
        this.mContext = context;
        this.mProxyApiService = proxyApiService;
        this.mOrchestratorAPIService = orchestratorAPIService;
        this.mHeadooAPIService = headooAPIService;
        this.mOfferPreferencesHelper = offerPreferencesHelper;
        this.mConfig = Centre.getInstance().getConfig();
    }

    /**
     * Lets screens register and unregister on the same static bus that postEvent writes to.
     */
    public static Bus getBus() {
        return BUS;
    }

    protected void postEvent(EventBase event) {
        // Otto delivers synchronously to subscribers registered at this moment. With the
        // main-thread enforcer the call must come from the main thread, which getNewsListService
        // satisfies because getNewsList observes on the main thread.
        BUS.post(event);
    }

    // ---------------------------------------------------------------------------------------------
    // Config centres

    public Observable<CenterInfo> getCenterInfo() {
        // Returns the centre info straight from the proxy. Unlike getMallInfos, it neither reads
        // nor writes the stored copy. subscribeOn moves the upstream work to a new thread, and
        // observeOn hands the result to the main thread.
        return mProxyApiService.getCenterInfo(mContext.getString(R.string.app_scheme),
                1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Cache-first read: a copy stored in preferences wins, and the bundled infos.json asset is
     * parsed only when none is stored. A remote refresh is started in every case. The refresh is
     * asynchronous and only rewrites the stored copy, so this call returns the older value and the
     * refreshed one appears on the next call. Returns null after logging an error when neither
     * source yields an object.
     */
    public CenterInfo getMallInfos() {
        CenterInfo centerInfo = UBSharedPreferencesHelper.getInfos();

        if (centerInfo == null) {
            try {
                String fileStr = getStringFromFile(mContext.getAssets().open("infos.json"));
                Gson gson = new Gson();
                centerInfo = gson.fromJson(fileStr, CenterInfo.class);
            } catch (IOException | JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        if (centerInfo == null) {
            Log.e(URApplication.class.getSimpleName(), "Centre.getInstance().getInfos() == null");
        }

        //Make a backgroundRequest to refresh .json
        fetchRemoteMallInfos();

        return centerInfo;
    }

    /**
     * Follows the same order as getMallInfos, with config.json as the asset. An asset read or
     * parse failure is swallowed here and only shows up as the null log line below. The returned
     * value again predates the background refresh started at the end.
     */
    public Config getMallConfig() {
        Config config = UBSharedPreferencesHelper.getConfig();

        if (config == null) {
            try {
                String fileStr = getStringFromFile(mContext.getAssets().open("config.json"));
                Gson gson = new Gson();
                config = gson.fromJson(fileStr, Config.class);
            } catch (IOException | JsonSyntaxException e) {
            }
        }

        if (config == null) {
            Log.e(URApplication.class.getSimpleName(), "Centre.getInstance().getConfig() == null");
        }

        //Make a backgroundRequest to refresh config.json
        fetchRemoteMallConfig();

        return config;
    }

    /**
     * Fire-and-forget refresh. The raw response body is stored as text through
     * UBSharedPreferencesHelper.setInfos without being parsed here. onError does nothing, so a
     * failed request leaves the stored copy as it was. Only a failure while reading the body is
     * logged.
     */
    private void fetchRemoteMallInfos() {
        mProxyApiService.getMallInfosJson(mContext.getString(R.string.app_scheme),
                1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // ResponseBody.string() reads the whole body into one String and can
                            // throw IOException if the stream breaks partway. It runs inside
                            // onNext, which observeOn places on the main thread.
                            String fileContent = responseBody.string();
                            UBSharedPreferencesHelper.setInfos(fileContent);
                        } catch (IOException e) {
                            LOGGER.e("onNext", e);
                        }
                    }
                });
    }

    /**
     * Mirrors fetchRemoteMallInfos for the config JSON. The body text goes to
     * UBSharedPreferencesHelper.setConfig and is only seen by getMallConfig on its next call.
     * Request errors are ignored.
     */
    private void fetchRemoteMallConfig() {
        mProxyApiService.getMallConfigJson(mContext.getString(R.string.app_scheme),
                1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String fileContent = responseBody.string();
                            UBSharedPreferencesHelper.setConfig(fileContent);
                        } catch (IOException e) {
                            LOGGER.e("onNext", e);
                        }
                    }
                });
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, because readLine drops
     * line terminators. For example, the lines "{"a":" and "1}" become "{"a":1}". For JSON this
     * only removes whitespace between tokens. If readLine throws, the close calls below are
     * skipped and the exception goes to the caller.
     */
    private static String getStringFromFile(InputStream inputStream) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            total.append(line);
        }
        r.close();
        inputStream.close();
        return total.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Config languages

    public String getLanguage(String languageCode) {
        // Resolves languageCode against the supported list in four steps: exact match, then same
        // base language, then any English variant, then the configured default. Within a step, the
        // first entry in list order wins. Example with ["en-GB", "fr-FR"]: "fr-FR" matches
        // exactly, "fr-CA" falls to "fr-FR" through its base "fr", and "de-DE" falls to "en-GB".
        // Returns null when no LanguageConf could be loaded, or when nothing matches and the
        // default is null.
        String lang = null;

        // The stored copy from preferences is tried first. getLanguageConf turns null, empty or
        // unparsable text into null, so the asset fallback below takes over in those cases.
        LanguageConf languageConf = getLanguageConf(UBSharedPreferencesHelper.getLanguages());

        //Get languages seems to be null
        if (languageConf == null ||
                languageConf.getLanguages() == null) {
            // Falls back to the bundled languages.json when the stored copy is missing or has no
            // language list. A read failure here is logged and leaves languageConf as it was.
            try {
                String fileStr = getStringFromFile(mContext.getAssets().open("languages.json"));
                languageConf = getLanguageConf(fileStr);
            } catch (IOException e) {
                Log.e(URApplication.class.getSimpleName(), "getLanguagesJson", e);
            } catch (NullPointerException e) {
                Log.e(URApplication.class.getSimpleName(), "getLanguagesJson", e);
            }
        }

        if (languageConf != null) {
            //Check if current lang exists then return it
            for (String l : languageConf.getLanguages()) {
                // Exact, case-sensitive comparison, so "fr-fr" does not match "fr-FR" here. The
                // next step still catches it, because it compares base languages ignoring case.
                if (l.equals(languageCode)) {
                    lang = l;
                    break;
                }
            }

            //Fallback to the corresponding locale
            if (lang == null) {
                for (String l : languageConf.getLanguages()) {
                    // Compares only the part before the first hyphen on both sides, ignoring case.
                    // A code with no hyphen is its own base, so "fr" matches "fr-FR".
                    if (getLangFromLocale(l).equalsIgnoreCase(getLangFromLocale(languageCode))) {
                        lang = l;
                        break;
                    }
                }
            }

            //Fallback on "en"
            if (lang == null) {
                for (String l : languageConf.getLanguages()) {
                    // Any entry whose base is "en" qualifies. With ["fr-FR", "en-US", "en-GB"] and
                    // no earlier match, the result is "en-US", the first in list order.
                    if (getLangFromLocale(l).equalsIgnoreCase("en")) {
                        lang = l;
                        break;
                    }
                }
            }
        }

        //Still unfound
        //Return default language.
        if (lang == null &&
                languageConf != null) {
            // Reached only when all three searches failed and a configuration was loaded. The
            // default is returned as stored, even if it is not in the language list.
            lang = languageConf.getDefaultLanguage();
        }

        // The refresh starts after resolving, on every call. The current call therefore uses the
        // languages stored before it, and a newer list only takes effect on a later call.
        updateRemoteLanguages();

        return lang;
    }

    /**
     * Parses with Gson and turns any exception into null, so callers only see a LanguageConf or
     * null. Null or empty text skips parsing entirely.
     */
    private LanguageConf getLanguageConf(String json) {
        LanguageConf languageConf = null;
        if (json != null &&
                json.length() != 0) {
            try {
                Gson gson = new Gson();
                languageConf = gson.fromJson(json, LanguageConf.class);
            } catch (Exception e) {
            }
        }
        return languageConf;
    }

    private String getLangFromLocale(String locale) {
        // For a string made only of hyphens, such as "-", split returns an empty array, and the
        // length check turns that into "". Otherwise the result is the text before the first
        // hyphen: "pt-BR" gives "pt", "en" gives "en", "" gives "", and "-en" gives "". A null
        // locale throws.
        String[] langVariant = locale.split("-");
        return langVariant.length > 0 ? langVariant[0] : "";
    }

    /**
     * Stores the raw languages JSON through UBSharedPreferencesHelper.setLanguages for the next
     * getLanguage call. Request failures are ignored, and a failure while reading the body is only
     * logged.
     */
    private void updateRemoteLanguages() {
        mProxyApiService.getLanguagesJson(mContext.getString(R.string.app_scheme),
                1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String fileContent = responseBody.string();
                            UBSharedPreferencesHelper.setLanguages(fileContent);
                        } catch (IOException e) {
                            LOGGER.e("onNext", e);
                        }
                    }
                });
    }

    // ---------------------------------------------------------------------------------------------
    // News

    public Observable<ListWithCategoryResult<News>> getNewsList() {
        // Returns the full news list together with its categories. Each derived news query below
        // starts its own chain from this call; none of them shares a result with the others.
        return mProxyApiService.getNews(mContext.getString(R.string.app_scheme),
                1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<News>> getNewsByCategory(final NewsType category) {
        // Flattens the response into single News items, keeps those whose category code equals the
        // given category's code, and collects them back into one list. News with no category are
        // dropped. Because of observeOn in getNewsList, these operators run on the main thread. A
        // null category argument throws once the first news item with a category reaches the
        // filter.
        return getNewsList()
                .concatMap(new Func1<ListWithCategoryResult<News>, Observable<News>>() {
                    @Override
                    public Observable<News> call(ListWithCategoryResult<News> newsListWithCategoryResult) {
                        return Observable.from(newsListWithCategoryResult.getItems());
                    }
                })
                .filter(new Func1<News, Boolean>() {
                    @Override
                    public Boolean call(News news) {
                        return (news.getCategory() != null &&
                                news.getCategory().getCode() == category.getCode());
                    }
                })
                .toList();
    }

    public Observable<List<News>> getNewsByStoreId(final String storeId) {
        // News without a store id never match, and a null storeId matches nothing, since
        // equals(null) is false. The result keeps the order of the news feed.
        return getNewsList()
                .concatMap(new Func1<ListWithCategoryResult<News>, Observable<News>>() {
                    @Override
                    public Observable<News> call(ListWithCategoryResult<News> newsListWithCategoryResult) {
                        return Observable.from(newsListWithCategoryResult.getItems());
                    }
                })
                .filter(new Func1<News, Boolean>() {
                    @Override
                    public Boolean call(News news) {
                        return (news.getStoreId() != null && news.getStoreId().equals(storeId));
                    }
                })
                .toList();
    }

    public Observable<List<News>> getNewsByIds(final List<String> ids) {
        // Keeps news whose id is contained in ids. The result follows the order of the news feed,
        // not of ids, and duplicates in ids do not duplicate results. An empty ids list yields an
        // empty list.
        return getNewsList()
                .concatMap(new Func1<ListWithCategoryResult<News>, Observable<News>>() {
                    @Override
                    public Observable<News> call(ListWithCategoryResult<News> newsListWithCategoryResult) {
                        return Observable.from(newsListWithCategoryResult.getItems());
                    }
                })
                .filter(new Func1<News, Boolean>() {
                    @Override
                    public Boolean call(News news) {
                        return ids.contains(news.getId());
                    }
                })
                .toList();
    }

    public Observable<News> getNewsById(final String newsId) {
        // There is no toList here. The Observable emits every news item whose id equals newsId and
        // completes without emitting anything when none matches, so subscribers must handle the
        // empty case themselves.
        return getNewsList()
                .concatMap(new Func1<ListWithCategoryResult<News>, Observable<News>>() {
                    @Override
                    public Observable<News> call(ListWithCategoryResult<News> newsListWithCategoryResult) {
                        return Observable.from(newsListWithCategoryResult.getItems());
                    }
                })
                .filter(new Func1<News, Boolean>() {
                    @Override
                    public Boolean call(News news) {
                        return news.getId().equals(newsId);
                    }
                });
    }

    @Deprecated
    public void getNewsListService() {
        // Legacy event path: instead of returning the Observable, it subscribes itself and posts
        // an EventListNewsWithCategory on BUS. On failure the event carries the error and a null
        // list; on success it carries a null error and the result. Callers receive the event only
        // if they are registered on getBus() when it is posted.
        getNewsList()
                .subscribe(new Subscriber<ListWithCategoryResult<News>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOGGER.e("Retrofit error : " + e);
                        postEvent(new EventListNewsWithCategory(e, null));
                    }

                    @Override
                    public void onNext(ListWithCategoryResult<News> newsListWithCategoryResult) {
                        LOGGER.d("Retrofit NewsList response : 200");
                        postEvent(new EventListNewsWithCategory(null, newsListWithCategoryResult));
                    }
                });
    }

    // ---------------------------------------------------------------------------------------------
    // Offers

    /*
     * This will look for all the offers
     * no matter if you are a VIP or not.
     */
    private Observable<OffersList> getOffersList() {
        // Returns the raw offers grouped as operations. The public offer queries reach it only
        // through getOperations or getOffers, which add favourite flags and eligibility filtering.
        // asObservable hides the concrete Observable type from those chains.
        return mProxyApiService.getOffers(mContext.getString(R.string.app_scheme),
                1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .asObservable();
    }

    /*
     * This will look for all the offers
     * dedicated to a specific user
     */
    public Observable<List<Operation>> getOperations(final boolean isFavorite) {
        // For each operation, refreshes every offer's favourite flag from OfferPreferencesHelper
        // and keeps the offers the current user is eligible for. When isFavorite is true, it also
        // keeps only offers marked favourite. Example: an operation holding a favourite ALL offer
        // and a non-favourite FIDELITY_OFFERS offer keeps only the first when isFavorite is true,
        // and both when it is false. The Operation objects are modified in place.
        return getOffersList()
                .concatMap(new Func1<OffersList, Observable<? extends Operation>>() {
                    @Override
                    public Observable<? extends Operation> call(OffersList offersList) {
                        return Observable.from(offersList.getItems());
                    }
                })
                .flatMap(new Func1<Operation, Observable<Operation>>() {
                    @Override
                    public Observable<Operation> call(Operation operation) {
                        // A new list is built and swapped in with setItems, so the list being
                        // iterated is never changed during the loop.
                        List<Offer> items = new ArrayList<>();

                        for (Offer o : operation.getItems()) {
                            o.setIsFavorite(mOfferPreferencesHelper.isOfferFavorite(o.getId()));

                            // The VIP check runs only when the eligibility code is
                            // VIP_FIDELITY_OFFERS, and isUserConnected is evaluated before
                            // getCurrentUser is read.
                            if (((o.getEligibility().getCode() == OfferType.ALL.getCode()) ||
                                    (o.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode()) ||
                                    (o.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode() && ContainerActivity.isUserConnected() && ContainerActivity.getCurrentUser().isVIP())) &&
                                    !(isFavorite && !o.isFavorite())) {

                                // Reached when the offer is eligible and either isFavorite is
                                // false or the offer is a favourite. The expression !(isFavorite
                                // && !o.isFavorite()) equals !isFavorite || o.isFavorite().
                                items.add(o);
                            }
                        }

                        operation.setItems(items);
                        return Observable.just(operation);
                    }
                })
                .filter(new Func1<Operation, Boolean>() {
                    @Override
                    public Boolean call(Operation operation) {
                        // Drops operations with no offers left after filtering, so the result
                        // holds no empty groups. toList then gathers the remaining operations into
                        // one list.
                        return operation.getItems().size() > 0;
                    }
                })
                .toList();
    }

    /*
     * This will look for all the offers
     * dedicated to a specific user
     */
    public Observable<List<Offer>> getOffers() {
        // Returns a flat offer list from getAllItems, with each offer stamped with its favourite
        // flag. It applies the same eligibility rule as getOperations, without the favourite-only
        // option. Every offer lookup below goes through here, so a VIP_FIDELITY_OFFERS offer is
        // not found by id, generic name, store or ids unless a connected user is VIP.
        return getOffersList()
                .concatMap(new Func1<OffersList, Observable<? extends Offer>>() {
                    @Override
                    public Observable<? extends Offer> call(OffersList offersList) {
                        return Observable.from(offersList.getAllItems());
                    }
                })
                .flatMap(new Func1<Offer, Observable<Offer>>() {
                    @Override
                    public Observable<Offer> call(Offer offer) {
                        // setIsFavorite changes the offer object emitted by the service, and
                        // Observable.just passes that same object on.
                        offer.setIsFavorite(mOfferPreferencesHelper.isOfferFavorite(offer.getId()));
                        return Observable.just(offer);
                    }
                })
                .filter(new Func1<Offer, Boolean>() {
                    @Override
                    public Boolean call(Offer offer) {
                        // Any other eligibility code excludes the offer.
                        // ContainerActivity.getCurrentUser is read only after isUserConnected
                        // returns true, because && short-circuits.
                        return ((offer.getEligibility().getCode() == OfferType.ALL.getCode()) ||
                                (offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode()) ||
                                (offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode() &&
                                        ContainerActivity.isUserConnected() &&
                                        ContainerActivity.getCurrentUser().isVIP()));
                    }
                })
                .toList();
    }

    public Observable<Offer> getOfferById(final String offerID) {
        // Emits each eligible offer whose id equals offerID. It emits nothing when the offer is
        // missing or not eligible for the current user. Unlike the list queries, the result is not
        // wrapped in a list.
        return getOffers()
                .flatMap(new Func1<List<Offer>, Observable<Offer>>() {
                    @Override
                    public Observable<Offer> call(List<Offer> offers) {
                        return Observable.from(offers);
                    }
                })
                .filter(new Func1<Offer, Boolean>() {
                    @Override
                    public Boolean call(Offer offer) {
                        return offer.getId().equals(offerID);
                    }
                });
    }

    public Observable<Offer> getOfferByGenericName(final String offerGenericName) {
        return getOffers()
                .flatMap(new Func1<List<Offer>, Observable<Offer>>() {
                    @Override
                    public Observable<Offer> call(List<Offer> offers) {
                        return Observable.from(offers);
                    }
                })
                .filter(new Func1<Offer, Boolean>() {
                    @Override
                    public Boolean call(Offer offer) {
                        // Written as offerGenericName.equals(...), so offers with a null generic
                        // name simply do not match. A null offerGenericName argument throws on the
                        // first offer.
                        return offerGenericName.equals(offer.getGenericName());
                    }
                });
    }

    public Observable<List<Offer>> getOffersByStoreId(final String storeId) {
        return getOffers()
                .flatMap(new Func1<List<Offer>, Observable<Offer>>() {
                    @Override
                    public Observable<Offer> call(List<Offer> offers) {
                        return Observable.from(offers);
                    }
                })
                .filter(new Func1<Offer, Boolean>() {
                    @Override
                    public Boolean call(Offer offer) {
                        // Offers with no store id are skipped. The result keeps the order produced
                        // by getOffers.
                        return (offer.getStoreId() != null && offer.getStoreId().equals(storeId));
                    }
                })
                .toList();
    }

    public Observable<List<Offer>> getOffersByIds(final List<String> ids) {
        return getOffers()
                .flatMap(new Func1<List<Offer>, Observable<Offer>>() {
                    @Override
                    public Observable<Offer> call(List<Offer> offers) {
                        return Observable.from(offers);
                    }
                })
                .filter(new Func1<Offer, Boolean>() {
                    @Override
                    public Boolean call(Offer offer) {
                        // List.contains uses equals, so ids must match exactly. Duplicates in ids
                        // do not duplicate offers, and an empty ids list gives an empty result.
                        return ids.contains(offer.getId());
                    }
                })
                .toList();
    }

    public boolean shouldGoBackToFavorite() {
        // One-shot read: the stored flag is read first and removed right after. A later call
        // therefore no longer sees the value written by updateGoBackToFavorite. Swapping the two
        // lines would lose the value before it is returned.
        boolean shouldGoBackToFavorite = (mOfferPreferencesHelper.shouldGoBackToFavorite());
        mOfferPreferencesHelper.removeShouldGoBackToFavorite();
        return shouldGoBackToFavorite;
    }

    public void updateGoBackToFavorite(boolean shouldGoBackToFavorite) {
        mOfferPreferencesHelper.updateGoBackToFavorite(shouldGoBackToFavorite);
    }

    public ArrayList<String> getBookmarkedOffersId() {
        return mOfferPreferencesHelper.getBookmarkedOffersId();
    }

    public void updateBookmarkedOffersId(List<String> bookmarkedOffersId) {
        mOfferPreferencesHelper.updateBookmarkedOffersId(bookmarkedOffersId);
    }

    // ---------------------------------------------------------------------------------------------
    // Movies

    public Observable<ListMoviesWithCinemaInfo> getListMoviesWithCinemaInfos() {
        // One response carries both the movies and the cinema's store info. getMovieById,
        // getMoviesbyIds and getCinema each take a different part of it.
        return mProxyApiService.getMovies(mContext.getString(R.string.app_scheme),
                1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Movie> getMovieById(final String movieId) {
        // Emits matching movies without collecting them, so an unknown id completes with no item.
        return getListMoviesWithCinemaInfos()
                .concatMap(new Func1<ListMoviesWithCinemaInfo, Observable<Movie>>() {
                    @Override
                    public Observable<Movie> call(ListMoviesWithCinemaInfo listMoviesWithCinemaInfo) {
                        return Observable.from(listMoviesWithCinemaInfo.getMovies());
                    }
                })
                .filter(new Func1<Movie, Boolean>() {
                    @Override
                    public Boolean call(Movie movie) {
                        return movie.getId().equals(movieId);
                    }
                });
    }

    public Observable<List<Movie>> getMoviesbyIds(final List<String> ids) {
        return getListMoviesWithCinemaInfos()
                .concatMap(new Func1<ListMoviesWithCinemaInfo, Observable<Movie>>() {
                    @Override
                    public Observable<Movie> call(ListMoviesWithCinemaInfo listMoviesWithCinemaInfo) {
                        return Observable.from(listMoviesWithCinemaInfo.getMovies());
                    }
                })
                .filter(new Func1<Movie, Boolean>() {
                    @Override
                    public Boolean call(Movie movie) {
                        // Scans ids linearly for each movie, so the cost grows with the number of
                        // movies times the number of ids. The result follows the order of the
                        // movie feed, not of ids.
                        for (String id : ids) {
                            if (movie.getId().equals(id)) {
                                return true;
                            }
                        }
                        return false;
                    }
                })
                .toList();
    }

    public Observable<Store> getCinema() {
        return getListMoviesWithCinemaInfos()
                .concatMap(new Func1<ListMoviesWithCinemaInfo, Observable<? extends Store>>() {
                    @Override
                    public Observable<? extends Store> call(ListMoviesWithCinemaInfo listMoviesWithCinemaInfo) {
                        // Observable.just wraps the cinema info as a single item, so one Store is
                        // emitted per response.
                        return Observable.just(listMoviesWithCinemaInfo.getCinemaInfos());
                    }
                });
    }

    // ---------------------------------------------------------------------------------------------
    // Menus

    public Observable<List<MenuItem>> getMenus() {
        // The flag is 1 when BUILD_TYPE equals the DEV or PO build type name and 0 for every other
        // build type. It is passed as the third argument of getMenus.
        boolean isRelease = (BuildConfig.BUILD_TYPE.equals(Const.BuildType.DEV.toString()) || BuildConfig.BUILD_TYPE.equals(Const.BuildType.PO.toString()));
        return mProxyApiService.getMenus(mContext.getString(R.string.app_scheme),
                1,
                isRelease ? 1 : 0)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    // ---------------------------------------------------------------------------------------------
    // Stores

    public Observable<ListWithCategoryResult<Store>> getStores() {
        return mProxyApiService.getStores(mContext.getString(R.string.app_scheme),
                1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Store>> getStoresByCategory(final String storeCategoryId) {
        // A store matches when any of its categories has the given id, and the loop returns at the
        // first hit. A store listed under several categories therefore still appears once.
        return getStores()
                .concatMap(new Func1<ListWithCategoryResult<Store>, Observable<Store>>() {
                    @Override
                    public Observable<Store> call(ListWithCategoryResult<Store> storeListWithCategoryResult) {
                        return Observable.from(storeListWithCategoryResult.getItems());
                    }
                })
                .filter(new Func1<Store, Boolean>() {
                    @Override
                    public Boolean call(Store store) {
                        for (Category cat : store.getCategories()) {
                            if (cat.getId().equals(storeCategoryId)) {
                                return true;
                            }
                        }
                        return false;
                    }
                })
                .toList();
    }

    public Observable<List<Store>> getStoresByIds(final List<String> storeIds) {
        // The result follows the order of the store feed, not of storeIds. Unknown ids are
        // ignored, and an empty storeIds list gives an empty result.
        return getStores()
                .concatMap(new Func1<ListWithCategoryResult<Store>, Observable<Store>>() {
                    @Override
                    public Observable<Store> call(ListWithCategoryResult<Store> storeListWithCategoryResult) {
                        return Observable.from(storeListWithCategoryResult.getItems());
                    }
                })
                .filter(new Func1<Store, Boolean>() {
                    @Override
                    public Boolean call(Store store) {
                        for (String id : storeIds) {
                            if (store.getId().equals(id)) {
                                return true;
                            }
                        }
                        return false;
                    }
                })
                .toList();
    }

    public Observable<Store> getStoreById(final String storeId) {
        return getStores()
                .concatMap(new Func1<ListWithCategoryResult<Store>, Observable<Store>>() {
                    @Override
                    public Observable<Store> call(ListWithCategoryResult<Store> storeListWithCategoryResult) {
                        return Observable.from(storeListWithCategoryResult.getItems());
                    }
                })
                .filter(new Func1<Store, Boolean>() {
                    @Override
                    public Boolean call(Store store) {
                        // Looks only in the store feed from getStores. An id that exists only
                        // among the establishments from getEstablishments is not found here.
                        return store.getId().equals(storeId);
                    }
                });
    }
    // ---------------------------------------------------------------------------------------------
    // Restaurants

    public Observable<ListWithCategoryResult<Restaurant>> getRestaurants() {
        return mProxyApiService.getRestaurants(mContext.getString(R.string.app_scheme),
                2)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Restaurant>> getRestaurantsWithClickAndEat() {
        return getRestaurants()
                .concatMap(new Func1<ListWithCategoryResult<Restaurant>, Observable<Restaurant>>() {
                    @Override
                    public Observable<Restaurant> call(ListWithCategoryResult<Restaurant> restaurantListWithCategoryResult) {
                        return Observable.from(restaurantListWithCategoryResult.getItems());
                    }
                })
                .filter(new Func1<Restaurant, Boolean>() {
                    @Override
                    public Boolean call(Restaurant restaurant) {
                        // Keeps only restaurants for which StringUtils.isNotEmpty returns true on
                        // the click-and-eat URL. The result keeps the restaurant feed's order.
                        return StringUtils.isNotEmpty(restaurant.getClickAndEatUrl());
                    }
                })
                .toList();
    }

    public Observable<List<Restaurant>> getRestaurantsByIds(final List<String> restaurantIds) {
        return getRestaurants()
                .concatMap(new Func1<ListWithCategoryResult<Restaurant>, Observable<Restaurant>>() {
                    @Override
                    public Observable<Restaurant> call(ListWithCategoryResult<Restaurant> restaurantListWithCategoryResult) {
                        return Observable.from(restaurantListWithCategoryResult.getItems());
                    }
                })
                .filter(new Func1<Restaurant, Boolean>() {
                    @Override
                    public Boolean call(Restaurant restaurant) {
                        // A restaurant is kept if its id equals any entry of restaurantIds. The
                        // order follows the restaurant feed, and unknown ids are ignored.
                        for (String id : restaurantIds) {
                            if (restaurant.getId().equals(id)) {
                                return true;
                            }
                        }
                        return false;
                    }
                })
                .toList();
    }

    public Observable<Restaurant> getRestaurantById(final String restaurantId) {
        return getRestaurants()
                .concatMap(new Func1<ListWithCategoryResult<Restaurant>, Observable<Restaurant>>() {
                    @Override
                    public Observable<Restaurant> call(ListWithCategoryResult<Restaurant> restaurantListWithCategoryResult) {
                        return Observable.from(restaurantListWithCategoryResult.getItems());
                    }
                })
                .filter(new Func1<Restaurant, Boolean>() {
                    @Override
                    public Boolean call(Restaurant restaurant) {
                        return restaurant.getId().equals(restaurantId);
                    }
                });
    }

    // ---------------------------------------------------------------------------------------------
    // Coupons

    public Observable<List<Couponing>> getCouponings() {
        // Unlike the other list endpoints, the wrapper is unwrapped here. The items are flattened
        // and collected with toList, so callers get a plain list, and anything else in the
        // ListWithCategoryResult is discarded. These operators run on the main thread, after
        // observeOn.
        return mProxyApiService.getCouponings(mContext.getString(R.string.app_scheme),
                1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .concatMap(new Func1<ListWithCategoryResult<Couponing>, Observable<? extends Couponing>>() {
                    @Override
                    public Observable<? extends Couponing> call(ListWithCategoryResult<Couponing> couponingListWithCategoryResult) {
                        return Observable.from(couponingListWithCategoryResult.getItems());
                    }
                })
                .toList();
    }

    // ---------------------------------------------------------------------------------------------
    // Services

    public Observable<ListWithCategoryResult<Service>> getServices() {
        return mProxyApiService.getServices(mContext.getString(R.string.app_scheme),
                1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Service>> getServicesByIds(final List<String> serviceIds) {
        return getServices()
                .concatMap(new Func1<ListWithCategoryResult<Service>, Observable<Service>>() {
                    @Override
                    public Observable<Service> call(ListWithCategoryResult<Service> serviceListWithCategoryResult) {
                        return Observable.from(serviceListWithCategoryResult.getItems());
                    }
                })
                .filter(new Func1<Service, Boolean>() {
                    @Override
                    public Boolean call(Service service) {
                        // A service is kept if its id equals any entry of serviceIds. An empty
                        // serviceIds list gives an empty result.
                        for (String id : serviceIds) {
                            if (service.getId().equals(id)) {
                                return true;
                            }
                        }
                        return false;
                    }
                })
                .toList();
    }

    // ---------------------------------------------------------------------------------------------
    // Parkings

    public Observable<List<Parking>> getParkings() {
        // Returns the proxy's parking list as delivered, with no filtering or unwrapping.
        return mProxyApiService.getParkings(mContext.getString(R.string.app_scheme),
                1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    // ---------------------------------------------------------------------------------------------
    // Establishments

    public Observable<ListWithCategoryResult<Store>> getEstablishments() {
        return mProxyApiService.getEstablishments(mContext.getString(R.string.app_scheme),
                1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Store>> getEstablishmentsByIds(final List<String> establishmentIds) {
        return getEstablishments()
                .concatMap(new Func1<ListWithCategoryResult<Store>, Observable<Store>>() {
                    @Override
                    public Observable<Store> call(ListWithCategoryResult<Store> storeListWithCategoryResult) {
                        return Observable.from(storeListWithCategoryResult.getItems());
                    }
                })
                .filter(new Func1<Store, Boolean>() {
                    @Override
                    public Boolean call(Store store) {
                        // Uses the same Store type and id matching as getStoresByIds, but reads
                        // the establishments feed. The result follows that feed's order.
                        for (String id : establishmentIds) {
                            if (store.getId().equals(id)) {
                                return true;
                            }
                        }
                        return false;
                    }
                })
                .toList();
    }

    public Observable<Store> getEstablishmentById(final String establishmentId) {
        return getEstablishments()
                .concatMap(new Func1<ListWithCategoryResult<Store>, Observable<Store>>() {
                    @Override
                    public Observable<Store> call(ListWithCategoryResult<Store> storeListWithCategoryResult) {
                        return Observable.from(storeListWithCategoryResult.getItems());
                    }
                })
                .filter(new Func1<Store, Boolean>() {
                    @Override
                    public Boolean call(Store store) {
                        // Emits each establishment whose id matches and completes without an item
                        // when none does.
                        return store.getId().equals(establishmentId);
                    }
                });
    }

    // ---------------------------------------------------------------------------------------------
    // Pieces of art

    public Observable<List<PieceOfArt>> getSmartArts() {
        return mProxyApiService.getSmartArts(mContext.getString(R.string.app_scheme),
                1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The match is made on getAlertName() against alertName, using equals.
     */
    public Observable<PieceOfArt> getSmartArtByAlertName(final String alertName) {
        return getSmartArts()
                .concatMap(new Func1<List<PieceOfArt>, Observable<PieceOfArt>>() {
                    @Override
                    public Observable<PieceOfArt> call(List<PieceOfArt> piecesOfArt) {
                        return Observable.from(piecesOfArt);
                    }
                })
                .filter(new Func1<PieceOfArt, Boolean>() {
                    @Override
                    public Boolean call(PieceOfArt pieceOfArt) {
                        // Emits each match separately rather than as a list. It completes without
                        // items when no piece of art has that alert name.
                        return pieceOfArt.getAlertName().equals(alertName);
                    }
                });
    }

    public Observable<PieceOfArt> getSmartArtById(final String smartArtId) {
        return getSmartArts()
                .concatMap(new Func1<List<PieceOfArt>, Observable<PieceOfArt>>() {
                    @Override
                    public Observable<PieceOfArt> call(List<PieceOfArt> piecesOfArt) {
                        return Observable.from(piecesOfArt);
                    }
                })
                .filter(new Func1<PieceOfArt, Boolean>() {
                    @Override
                    public Boolean call(PieceOfArt pieceOfArt) {
                        // Looked up by id in the full smart art list. Every call of this method
                        // starts a new chain from getSmartArts.
                        return pieceOfArt.getId().equals(smartArtId);
                    }
                });
    }

    // ---------------------------------------------------------------------------------------------
    // Services spaces

    public Observable<ServicesSpace> getServicesSpace() {
        // The language comes from Utils.getCorrectLanguage, read when this method is called. A
        // later language change only affects Observables built afterwards.
        return mProxyApiService.getServicesSpace(mContext.getString(R.string.app_scheme),
                Utils.getCorrectLanguage(),
                1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }


    // ---------------------------------------------------------------------------------------------
    //Orchestrator

    public Observable<List<Company>> getCompaniesList() {
        // Goes to the orchestrator service rather than the proxy, keyed by the centre id from
        // mConfig. The centre id is read when this method is called, before any subscription.
        return mOrchestratorAPIService.getCompanies(
                mConfig.getFidXebiaCentreId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }


    // ---------------------------------------------------------------------------------------------
    //User

    public Observable<LoginResponse> logUser(String gigyaToken,
                                             String gigyaSecret,
                                             String gigyaId) {
        // Sends the token, secret and id, together with the centre id from mConfig, the device id
        // from WebserviceUrlBuilder and the fixed platform string "android". The LoginResponse
        // arrives on the main thread.
        return mOrchestratorAPIService.logUser(gigyaToken,
                gigyaSecret,
                mConfig.getFidXebiaCentreId(),
                gigyaId,
                WebserviceUrlBuilder.getDeviceId(),
                "android")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<LoginResponse> registerByEmail(User newUser) {
        // Passes the whole User object to signUpByEmail, together with JSON_CONTENT as its content
        // type. The response is delivered on the main thread.
        return mOrchestratorAPIService.signUpByEmail(JSON_CONTENT,
                newUser)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<LoginResponse> registerBySocialNetwork(String gigyaToken,
                                                             String gigyaSecret,
                                                             User newUser) {
        // Works like registerByEmail, but also forwards the social token and secret alongside the
        // User object.
        return mOrchestratorAPIService.signUpWithSocialNetwork(JSON_CONTENT,
                gigyaToken,
                gigyaSecret,
                newUser)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<LoginResponse> registerByCardRecognition(User newUser) {
        // Works like registerByEmail, but goes to the card-recognition sign-up call. The User
        // object is passed unchanged with JSON_CONTENT.
        return mOrchestratorAPIService.signUpCardRecognition(JSON_CONTENT,
                newUser)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
