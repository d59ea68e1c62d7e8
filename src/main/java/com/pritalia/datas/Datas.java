/*
 * Sends the app's server requests and returns their results through callbacks. Feeds and images go
 * to URCache with a cache timeout. Every other call builds a DownloaderRequest with a method,
 * headers and an optional body, then hands it to Downloader.callRemoteDownloader. For those
 * requests the response is saved to a cache file named from the URL (for SOAP calls, the endpoint
 * plus action plus card number). A DownloadStateListener then passes that file to an
 * AfterProcesser, which parses it, with a bean parser or as a raw JSONObject, and reports to the
 * caller's callback. Callers share one eagerly created instance. Its only mutable state is the
 * SOAP endpoint and action base, resolved lazily and used by the two card SOAP calls.
 */
package com.pritalia.datas;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.cache.AfterProcesser;
import com.pritalia.cache.URCache;
import com.pritalia.datas.bean.CardHistory;
import com.pritalia.datas.bean.CardInfo;
import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.FidCardInfoResponse;
import com.pritalia.datas.bean.InfoTraficZone;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.datas.bean.Preferences;
import com.pritalia.datas.bean.ProduitsMEADatas;
import com.pritalia.datas.bean.StylingDatas;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.bean.UserPositions;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.datas.parser.CardHistoryParser;
import com.pritalia.datas.parser.CardInfoParser;
import com.pritalia.datas.parser.ContactParser;
import com.pritalia.datas.parser.ContactRequestParser;
import com.pritalia.datas.parser.FidCardInfoParser;
import com.pritalia.datas.parser.FriendsParser;
import com.pritalia.datas.parser.InfoTraficParser;
import com.pritalia.datas.parser.PreferencesParser;
import com.pritalia.datas.parser.ProduitsParser;
import com.pritalia.datas.parser.SearchUserParser;
import com.pritalia.datas.parser.StylingParser;
import com.pritalia.datas.parser.UserPositionParser;
import com.pritalia.datas.parser.UtilisateurParser;
import com.pritalia.downloader.Downloader;
import com.pritalia.downloader.DownloaderRequest;
import com.pritalia.downloader.DownloaderRequest.DownloadStateListener;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.utils.MenuUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.WebserviceUrlBuilder;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The methods return void and deliver results only through the callback they are given. None of
 * the public methods reads another's result, so they can be called in any order; the only shared
 * fields are soapEndpoint and soapActionBase.
 */
public class Datas {

    private static final Logger logger = Logger.getLogger(Datas.class);

    /**
     * Created when the class loads, so getInstance never returns null and has no lazy-creation
     * branch to race on.
     */
    private static Datas instance = new Datas();

    /**
     * Appended to soapActionBase to form the SOAPAction header, and also mixed into the cache
     * filename. This keeps the info call and the history call for the same card number in separate
     * cache files.
     */
    private static String SOAP_ACTION_CARDINFO = "consultCardInfo";
    /**
     * History counterpart of SOAP_ACTION_CARDINFO, used the same two ways: as the header suffix
     * and as part of the cache key.
     */
    private static String SOAP_ACTION_CARDHISTORY = "consultHistory";
    /**
     * Body template for the card-info call. String.replace swaps every occurrence of
     * __CARDNUMBER__, so the template needs exactly that token and no other placeholder.
     */
    private static String SOAP_CARDINFO_ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pub=\"http://webserver.n3p.prosodie.com/PublicWebServices/\"> <soapenv:Header/> <soapenv:Body> <pub:consultCardInfo> <selectCard> <selectCard> <cardNumber>__CARDNUMBER__</cardNumber> </selectCard> </selectCard> </pub:consultCardInfo> </soapenv:Body></soapenv:Envelope>";
    /**
     * Body template for the history call, with three tokens filled in order: card number, begin
     * date, end date. An empty replacement leaves the element present but blank, e.g.
     * <beginDate></beginDate> when no start date is given.
     */
    private static String SOAP_CARDHISTORY_ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pub=\"http://webserver.n3p.prosodie.com/PublicWebServices/\"> <soapenv:Header/> <soapenv:Body> <pub:consultHistory> <selectCard> <selectCard> <cardNumber>__CARDNUMBER__</cardNumber> </selectCard> </selectCard> <filterDate> <beginDate>__BEGINDATE__</beginDate> <endDate>__ENDDATE__</endDate> </filterDate> </pub:consultHistory> </soapenv:Body></soapenv:Envelope>";

    /**
     * Null until loadSOAPCardInfo or loadSOAPCardHistory first resolves it, then kept for the life
     * of the process. Later changes to the URL builder's configuration are not picked up.
     */
    private String soapEndpoint;
    /**
     * Prefix of the SOAPAction header value. It is resolved lazily on its own null check,
     * independently of soapEndpoint, and reused by both SOAP calls afterward.
     */
    private String soapActionBase;

    /**
     * Private so that getInstance is the only way to reach the object, which keeps the lazily
     * filled SOAP fields shared by all callers.
     */
    private Datas() {
    }

    public static Datas getInstance() {
        return instance;
    }

    /**
     * Récupération du menu statique configuré pour le centre
     *
     * @param context
     */
    public List<MenuItem> loadStaticMenu(Context context) {
        HashMap<String, MenuItem> mapAvailableMenuItems = MenuUtils
                .getStaticMapMenuItem(context);
        String[] centreMenuItems = context.getResources().getStringArray(
                R.array.conf_centre_menu_items);

        List<MenuItem> menuList = new ArrayList<>();

        // The result follows the order of the configured resource array, not the map's order. Keys
        // absent from the static map are skipped without error, and a key listed twice adds the
        // same MenuItem object twice. Example: array [home, news, shop] with only home and shop in
        // the map gives [home item, shop item].
        for (String centreMenuItem : centreMenuItems) {
            if (mapAvailableMenuItems.containsKey(centreMenuItem)) {
                MenuItem menuItem = mapAvailableMenuItems.get(centreMenuItem);
                menuList.add(menuItem);
            }
        }

        // Returns an empty list, never null, when no configured key is found in the map.
        return menuList;
    }

    /**
     * Récupère les infos en temps réel sur les accès/services ferroviaire
     *
     * @param ctx
     * @param callback
     * @param bypassCache
     */
    public void loadInfoTrafic(Context ctx,
                               DataCallback<List<InfoTraficZone>> callback, boolean bypassCache) {
        // Expiry, bypass and parsing are handled by URCache.getFlux. This method only supplies the
        // URL, the traffic timeout constant and a new InfoTraficParser for each call. With
        // bypassCache true, the cached copy is not reused.
        String url = WebserviceUrlBuilder.getInstance(ctx).getInfoTraficUrl();
        URCache.getFlux(ctx, url, Const.CACHE_INFO_TRAFIC_TIMEOUT, bypassCache, callback, new InfoTraficParser());
    }

    /**
     * Récupère les produits MEA
     *
     * @param ctx
     * @param callback
     */
    public void loadProduitsMEA(Context ctx,
                                DataCallback<ProduitsMEADatas> callback, boolean bypassCache) {
        // Same delegation as loadInfoTrafic, with the MEA timeout and a new ProduitsParser for
        // each call.
        String url = WebserviceUrlBuilder.getInstance(ctx).getProduitsMEAUrl();
        // CACHE_MEA_TIMEOUT is one hour. Within that window the cached product feed is reused
        // unless bypassCache is true.
        URCache.getFlux(ctx, url, Const.CACHE_MEA_TIMEOUT, bypassCache, callback, new ProduitsParser());
    }

    /**
     * Récupère les données de personnalisation de l'application
     *
     * @param ctx
     * @param callback
     */
    public void loadStylingDatas(Context ctx,
                                 DataCallback<StylingDatas> callback, boolean bypassCache) {
        // Unlike the other feed getters here, getStylingUrl also takes the Context. The styling
        // timeout and the bypass flag are passed to URCache unchanged.
        String url = WebserviceUrlBuilder.getInstance(ctx).getStylingUrl(ctx);
        URCache.getFlux(ctx, url, Const.CACHE_STYLING_TIMEOUT, bypassCache, callback, new StylingParser());
    }

    /**
     * Récupère une image
     *
     * @param ctx
     * @param url
     * @param callback
     */
    public void loadImage(Context ctx, String url,
                          DataCallback<Bitmap> callback) {
        // A null url makes the method return at once without calling the callback, so a caller
        // waiting for a bitmap receives neither data nor an error.
        if (url != null) {
            // On récupère l'url racine du WS si l'url de l'image n'en contient
            // pas
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                String wsUrl = WebserviceUrlBuilder.getInstance(ctx)
                        .getWSBaseUrl();
                // A slash is inserted only when the relative path lacks one. With base B, both
                // "img/a.png" and "/img/a.png" become B + "/img/a.png". A base that already ends
                // in "/" keeps that slash, and the path's own leading slash or the inserted one is
                // added after it.
                wsUrl += (!url.startsWith("/") ? "/" : "") + url;
                // CACHE_IMAGE_TIMEOUT is two hours, the cache lifetime applied to every image
                // loaded through this class.
                URCache.getImage(ctx, wsUrl,
                        Const.CACHE_IMAGE_TIMEOUT, callback);
            } else {
                // Absolute URLs are passed to URCache unchanged, with the same image timeout as
                // resolved relative ones.
                URCache.getImage(ctx, url,
                        Const.CACHE_IMAGE_TIMEOUT, callback);
            }
        }
    }

    /**
     * Récupère une image
     *
     * @param ctx
     * @param url
     * @param callback
     */
    public void loadImage(Context ctx, String url, int viewWidth,
                          DataCallback<Bitmap> callback) {
        // Resolves relative and absolute URLs the same way as the other overload. The only
        // difference is that viewWidth is forwarded to URCache.getImage alongside the timeout.
        if (url != null) {
            // On récupère l'url racine du WS si l'url de l'image n'en contient
            // pas
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                String wsUrl = WebserviceUrlBuilder.getInstance(ctx)
                        .getWSBaseUrl();
                wsUrl += (!url.startsWith("/") ? "/" : "") + url;
                URCache.getImage(ctx, wsUrl, viewWidth,
                        Const.CACHE_IMAGE_TIMEOUT, callback);
            } else {
                URCache.getImage(ctx, url, viewWidth,
                        Const.CACHE_IMAGE_TIMEOUT, callback);
            }
        }
    }

    /**
     * Contacte la servlet pour obtenir un token
     *
     * @param ctx
     * @param paramString suite de paramètres
     * @param callback
     */
    public void submitGetToken(final Context ctx,
                               final String paramString,
                               final DataAndErrorCallback<JSONObject> callback) {
        // paramString is appended with no separator, so the caller supplies any leading "?" or
        // "&". For example, token URL T with "?a=1&b=2" becomes T?a=1&b=2, and an empty
        // paramString leaves T unchanged.
        String url = WebserviceUrlBuilder.getInstance(ctx).getTokenUrl();
        url+= paramString;

        // The full URL, including the appended parameters, is written to the debug log.
        logger.d("submitGetToken: " + url);

        final DataAndErrorCallback<JSONObject> fCallBack = callback;


        // The cache filename depends only on the final URL. Two token requests with identical
        // parameters therefore write to and read from the same file.
        final String filename = URCache.convertUrlToPath(url);

        // JSONObjectAfterProcesser takes no bean parser, matching the JSONObject type of this
        // callback. The response reaches dataLoaded as a parsed JSON object.
        final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
        // Each listener in this class is an anonymous class that captures ctx, filename, processer
        // and fCallBack. Locals it reads but that are not declared final must stay effectively
        // final, or the code stops compiling.
        DownloadStateListener listener = new DownloadStateListener() {

            // Both the downloaded and the unchanged notifications run the same parse of the file
            // named by filename. The path argument from the downloader is not used here.
            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            // On failure nothing is parsed. The callback receives the current connectivity state
            // and the listener's integer id as text; for example, id 7 is passed as "7".
            @Override
            public void elementFailed(int id, String path) {
                logger.d("submitGetToken elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(ctx), "" + id);
            }
        };

        // init runs before getCachePathForFilename in every request method here. The earlier
        // convertUrlToPath call does not depend on it.
        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        // Only the method is set: no extra headers and no body, so this endpoint receives no
        // Authorization, GSecret or GToken values.
        dReq.setMethod("GET");

        Downloader.callRemoteDownloader(ctx, dReq);
    }


    /**
     * Récupère un Customer
     *
     * @param ctx
     * @param numFid numéro de la carte fid
     * @param auth valeur Authorization à fournir dans le Header
     * @param token valeur GToken à fournir dans le Header
     * @param secret valeur GSecret à fournir dans le Header
     * @param callback
     */
    public void submitGetCustomer(final Context ctx,
                                  final String numFid,
                                  final String auth,
                                  final String token,
                                  final String secret,
                                  final DataAndErrorCallback<User> callback) {
        // The same one-argument builder method is used by submitPatchCustomer and deleteCustomer.
        // For an equal id the three calls share one URL and so one cache filename, whatever the
        // HTTP verb.
        String url = WebserviceUrlBuilder.getInstance(ctx).getFidSubscriptionUrl(numFid);

        logger.d("submitGetCustomer");

        final DataAndErrorCallback<User> fCallBack = callback;

        // filename is not declared final but is read inside the listener, so it must not be
        // reassigned after this point.
        String filename = URCache.convertUrlToPath(url);
        // The response body is parsed with UtilisateurParser into the User type that the callback
        // is declared for.
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(callback, new UtilisateurParser());
        DownloadStateListener listener = new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("submitGetCustomer elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(ctx), "" + id);
            }
        };

        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        // The three credential values go into the headers exactly as passed. This map is the only
        // place the Authorization, GSecret and GToken values are attached to the request.
        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);

        // A GET with credential headers but no Content-Type and no body.
        dReq.setMethod("GET");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(ctx, dReq);
    }


    /**
     * Modifie un Customer
     *
     * @param ctx
     * @param user Nouvelles valeurs à écrire
     * @param numFid numéro de la carte fid
     * @param auth valeur Authorization à fournir dans le Header
     * @param token valeur GToken à fournir dans le Header
     * @param secret valeur GSecret à fournir dans le Header
     * @param callback
     */
    public void submitPatchCustomer(final Context ctx,
                                    final User user,
                                    final String numFid,
                                    final String auth,
                                    final String token,
                                    final String secret,
                                    final DataAndErrorCallback<User> callback) {
        // Same URL as submitGetCustomer for the same card number. Only the PATCH verb and the body
        // below distinguish the update.
        String url = WebserviceUrlBuilder.getInstance(ctx).getFidSubscriptionUrl(numFid);

        logger.d("submitPatchCustomer");

        // With a null user this object stays empty, and the PATCH is still sent with the body {}.
        JSONObject jsonData = new JSONObject();
        if (user != null) {

            // org.json removes a key when put receives a null value. Any getter that returns null
            // therefore leaves its field out of the body instead of sending an explicit null.
            try {
                jsonData.put("cityCode", user.getCityCode());
                // City and street are nested in an address object, and the street value is sent
                // under the key street1.
                JSONObject address = new JSONObject();
                address.put("city", user.getCity());
                address.put("street1", user.getStreet());
                jsonData.put("address", address);
                jsonData.put("lastName", user.getLastName());
                jsonData.put("birthDate", user.getBirthDate());
                jsonData.put("firstName", user.getFirstName());
                jsonData.put("isVIP", user.isVIP());
                // hasOtherCompany and companyName are written only for VIP users. For non-VIP
                // users these keys are absent, not false or empty.
                if (user.isVIP()) {
                    jsonData.put("hasOtherCompany", user.isHasOtherCompany());
                    jsonData.put("companyName", user.getCompanyName());
                }
                jsonData.put("registrationNumber", user.getRegistrationNumber());
                jsonData.put("customerId", user.getCustomerId());
                jsonData.put("email", user.getEmail());
                jsonData.put("createdFrom", user.getCreatedFrom());
                jsonData.put("gigyaId", user.getGigyaId());
                jsonData.put("phone", user.getPhone());
                jsonData.put("gender", user.getGender());
                jsonData.put("optinSMS", user.isOptinSMS());
                jsonData.put("optinEmail", user.isOptinEmail());
                // The value sent as countryCode is the default locale's language code, for example
                // "fr" on a fr_FR device or "en" on en_US.
                jsonData.put("countryCode", Locale.getDefault().getLanguage());
                // pushId and pushPlatform are sent together or not at all. Both are added only
                // when the push id is non-empty, and the platform value is fixed to android.
                if (StringUtils.isNotEmpty(user.getPushId())) {
                    jsonData.put("pushId", user.getPushId());
                    jsonData.put("pushPlatform", "android");
                }
                // An empty nickname falls back to the full name, so nickname is present unless
                // getFullName also returns null, in which case put drops the key.
                if (StringUtils.isNotEmpty(user.getNickname())) {
                    jsonData.put("nickname", user.getNickname());
                } else {
                    jsonData.put("nickname", user.getFullName());
                }

                // A missing picture is sent as an empty object {} rather than omitted, unlike the
                // null scalar fields, which disappear.
                if (user.getOriginalPicture() != null) {
                    logger.d("User has original image");
                    jsonData.put("originalPicture", user.getOriginalPicture().toJson());
                } else {
                    jsonData.put("originalPicture", new JSONObject());
                }

                // Same rule as originalPicture: the bean's toJson output when the picture is
                // present, and {} when it is not.
                if (user.getProfilePicture() != null) {
                    logger.d("User has profile image");
                    jsonData.put("profilePicture", user.getProfilePicture().toJson());
                } else {
                    jsonData.put("profilePicture", new JSONObject());
                }

            } catch (JSONException e) {
                // A JSONException stops filling at the failing key. The keys written before it
                // stay in jsonData, and the request is still sent with that partial body.
                e.printStackTrace();
            }
        }

        final DataAndErrorCallback<User> fCallBack = callback;

        String filename = URCache.convertUrlToPath(url);
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(callback, new UtilisateurParser());
        DownloadStateListener listener = new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("submitPatchCustomer elementFailed : " + id);

                // This failure path tolerates a null callback; the failure paths of the other
                // methods in this class call dataLoadingFailed without a check.
                if (fCallBack != null) {
                    fCallBack.dataLoadingFailed(
                            Utils.isInternetConnected(ctx), "" + id);
                }
            }
        };

        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);
        // Content-Type marks the body set below as JSON, alongside the three credential headers.
        reqHeader.put("Content-Type", "application/json");

        dReq.setMethod("PATCH");
        dReq.setExtraHeaders(reqHeader);
        // The body is the JSONObject serialized at send time, reflecting every key that was put
        // successfully above.
        dReq.setPostData(jsonData.toString());

        Downloader.callRemoteDownloader(ctx, dReq);
    }


    /**
     * Récupère les informations Profil d'un utilisateur
     * @param ctx
     * @param numFid numéro de la carte fid
     * @param auth valeur Authorization à fournir dans le Header
     * @param token valeur GToken à fournir dans le Header
     * @param secret valeur GSecret à fournir dans le Header
     * @param callback
     */
    public void submitGetProfile(final Context ctx,
                                  final String numFid,
                                  final String auth,
                                  final String token,
                                  final String secret,
                                  final DataAndErrorCallback<User> callback) {
        // getProfilesUrl is also the base URL for submitGetUserContacts and submitGetContactInfo,
        // which append their own suffix or query to it.
        String url = WebserviceUrlBuilder.getInstance(ctx).getProfilesUrl(numFid);

        logger.d("submitGetProfile");

        final DataAndErrorCallback<User> fCallBack = callback;

        String filename = URCache.convertUrlToPath(url);
        // Parsed with the no-argument UtilisateurParser, as in submitGetCustomer;
        // submitGetContactInfo passes a new User instead.
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(callback, new UtilisateurParser());
        DownloadStateListener listener = new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("submitGetProfile elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(ctx), "" + id);
            }
        };

        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);

        dReq.setMethod("GET");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(ctx, dReq);
    }


    /**
     * Contacte la servlet pour récupérer les contacts d'un utilisateur
     *
     * @param context
     * @param customerId id du customer dont on veut les contacts
     * @param paramString suite de paramètres
     * @param callback
     */
    public void submitGetUserContacts(final Context context,
                                      final String customerId,
                                      final String paramString,
                                      final String auth,
                                      final String token,
                                      final String secret,
                                      final DataAndErrorCallback<List<User>> callback) {
        // Appends "/contacts?" and then paramString. Profiles URL P with "page=2" becomes
        // P/contacts?page=2, and an empty paramString leaves a trailing "?".
        String url = WebserviceUrlBuilder.getInstance(context).getProfilesUrl(customerId);
        url += "/contacts?" + paramString;

        logger.d("submitGetUserContacts");

        final DataAndErrorCallback<List<User>> fCallBack = callback;

        final String filename = URCache.convertUrlToPath(url);
        // ContactParser is built with customerId, the id whose contact list is being fetched, and
        // produces the List<User> for the callback.
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(callback, new ContactParser(customerId));
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                // Failures here are logged under the submitGetProfile label, so log searches for
                // this call need that text.
                logger.d("submitGetProfile elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(context), "" + id);
            }
        };

        URCache.init(context);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);
        // Content-Type is set even though this GET sends no body. The credential headers are the
        // same three as elsewhere.
        reqHeader.put("Content-Type", "application/json");

        dReq.setMethod("GET");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(context, dReq);
    }


    /**
     * Contacte la servlet pour récupérer les amis d'un utilisateur
     *
     * @param context
     * @param customerId id du customer dont on veut les amis
     * @param paramString suite de paramètres
     * @param callback
     */
    public void submitGetUserFriends(final Context context,
                                      final String customerId,
                                      final String paramString,
                                      final String auth,
                                      final String token,
                                      final String secret,
                                      final DataAndErrorCallback<List<User>> callback) {
        // The friends URL comes from its own builder method rather than from getProfilesUrl.
        String url = WebserviceUrlBuilder.getInstance(context).getUserFriendsUrl(customerId);
        // Adds "?" before paramString. Friends URL F with "limit=10" becomes F?limit=10, and an
        // empty paramString leaves F?.
        url+= "?" + paramString;

        logger.d("submitGetUserFriends");

        final DataAndErrorCallback<List<User>> fCallBack = callback;

        final String filename = URCache.convertUrlToPath(url);
        // FriendsParser turns the response into the List<User> the callback expects. Unlike
        // ContactParser, it is not given the customer id.
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(callback, new FriendsParser());
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("submitGetUserFriends elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(context), "" + id);
            }
        };

        URCache.init(context);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);

        dReq.setMethod("GET");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(context, dReq);
    }


    /**
     * Contacte la servlet pour supprimer un contact d'un utilisateur
     *
     * @param context
     * @param customerId id du customer dont on veut supprimer le contact
     * @param contactId id du contact à supprimer
     * @param paramString suite de paramètres
     * @param callback
     */
    public void deleteContact(final Context context,
                                     final String customerId,
                                     final String contactId,
                                     final String paramString,
                                     final String auth,
                                     final String token,
                                     final String secret,
                                     final DataAndErrorCallback<JSONObject> callback) {
        // The third argument to getContactActionUrl is DELETE_CONTACT here and ADD_CONTACT in
        // addContact. That integer is the only thing telling the two URLs apart.
        String url = WebserviceUrlBuilder.getInstance(context).getContactActionUrl(customerId, contactId, Const.DELETE_CONTACT);

        logger.d("deleteContact");

        final DataAndErrorCallback<JSONObject> fCallBack = callback;

        // Derived from the action URL, so add and delete for the same pair use different cache
        // files only because the action constant changes the URL.
        final String filename = URCache.convertUrlToPath(url);

        final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
        DownloadStateListener listener = new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("deleteContact elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(context), "" + id);
            }
        };

        URCache.init(context);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);
        reqHeader.put("Content-Type", "application/json");

        // Removal is sent as PUT with a body, not with the DELETE verb; addContact uses POST
        // against the ADD_CONTACT URL.
        dReq.setMethod("PUT");
        dReq.setExtraHeaders(reqHeader);
        // paramString is sent verbatim as the request body under a JSON Content-Type, not appended
        // to the URL as in the GET methods.
        dReq.setPostData(paramString);

        Downloader.callRemoteDownloader(context, dReq);
    }


    /**
     * Contacte la servlet pour ajouter un contact à un utilisateur
     *
     * @param context
     * @param customerId id du customer auquel on veut ajouter le contact
     * @param contactId id du contact à ajouter
     * @param paramString suite de paramètres
     * @param callback
     */
    public void addContact(final Context context,
                              final String customerId,
                              final String contactId,
                              final String paramString,
                              final String auth,
                              final String token,
                              final String secret,
                              final DataAndErrorCallback<JSONObject> callback) {
        // Same builder call as deleteContact, but with ADD_CONTACT as the action argument.
        String url = WebserviceUrlBuilder.getInstance(context).getContactActionUrl(customerId, contactId, Const.ADD_CONTACT);

        logger.d("addContact");

        final DataAndErrorCallback<JSONObject> fCallBack = callback;

        final String filename = URCache.convertUrlToPath(url);

        final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
        DownloadStateListener listener = new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("addContact elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(context), "" + id);
            }
        };

        URCache.init(context);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);
        reqHeader.put("Content-Type", "application/json");

        // POST with paramString as the body. The reply reaches the callback as a raw JSONObject
        // through JSONObjectAfterProcesser.
        dReq.setMethod("POST");
        dReq.setExtraHeaders(reqHeader);
        dReq.setPostData(paramString);

        Downloader.callRemoteDownloader(context, dReq);
    }


    /**
     * Contacte la servlet pour récupérer les informations d'un Contact d'un utilisateur
     *
     * @param context
     * @param contactId id du customer dont on veut les informations
     * @param paramString suite de paramètres
     * @param callback
     */
    public void submitGetContactInfo(final Context context,
                                      final String contactId,
                                      final String paramString,
                                      final String auth,
                                      final String token,
                                      final String secret,
                                      final DataAndErrorCallback<User> callback) {
        // The contact's id selects the profile, and paramString follows a "?". For example,
        // profiles URL P with "fields=a" becomes P?fields=a.
        String url = WebserviceUrlBuilder.getInstance(context).getProfilesUrl(contactId);
        url += "?" + paramString;

        logger.d("submitGetContactInfo");

        final DataAndErrorCallback<User> fCallBack = callback;

        final String filename = URCache.convertUrlToPath(url);
        // The parser is constructed with a new User, whereas submitGetProfile uses the no-argument
        // UtilisateurParser. deleteCustomer uses the same form as this one.
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(callback, new UtilisateurParser(new User()));
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("submitGetContactInfo elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(context), "" + id);
            }
        };

        URCache.init(context);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);
        reqHeader.put("Content-Type", "application/json");

        dReq.setMethod("GET");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(context, dReq);
    }


    /**
     * Contacte la servlet pour récupérer les inviations d'amis d'un utilisateur
     *
     * @param context
     * @param customerId id du customer dont on veut les invitations d'amis
     * @param callback
     */
    public void submitGetUserFriendRequests(final Context context,
                                      final String customerId,
                                      final String auth,
                                      final String token,
                                      final String secret,
                                      final DataAndErrorCallback<JSONObject> callback) {
        // Fetches through getFriendRequestUrl and returns the raw JSONObject.
        // submitGetMyFriendRequests uses a different builder method and parses its result into
        // ContactRequest objects.
        String url = WebserviceUrlBuilder.getInstance(context).getFriendRequestUrl(customerId);

        logger.d("submitGetUserFriendRequests");

        final DataAndErrorCallback<JSONObject> fCallBack = callback;

        final String filename = URCache.convertUrlToPath(url);

        final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("submitGetUserFriendRequests elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(context), "" + id);
            }
        };

        URCache.init(context);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);

        dReq.setMethod("GET");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(context, dReq);
    }


    /**
     * Contacte la servlet pour récupérer les demandes d'amis d'un utilisateur
     *
     * @param context
     * @param customerId id du customer dont on veut les inviations d'amis
     * @param callback
     */
    public void submitGetMyFriendRequests(final Context context,
                                                final String customerId,
                                                final String auth,
                                                final String token,
                                                final String secret,
                                                final DataAndErrorCallback<List<ContactRequest>> callback) {
        // Uses getMyFriendRequestUrl, distinct from getFriendRequestUrl in
        // submitGetUserFriendRequests, although both take only the customer id.
        String url = WebserviceUrlBuilder.getInstance(context).getMyFriendRequestUrl(customerId);

        logger.d("submitGetMyFriendRequests");

        final DataAndErrorCallback<List<ContactRequest>> fCallBack = callback;

        final String filename = URCache.convertUrlToPath(url);

        // ContactRequestParser yields the List<ContactRequest> that this callback is typed for.
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(callback, new ContactRequestParser());
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("submitGetMyFriendRequests elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(context), "" + id);
            }
        };

        URCache.init(context);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);

        dReq.setMethod("GET");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(context, dReq);
    }


    /**
     * Contacte la servlet pour accepter l'arrivée d'un nouvel ami
     *
     * @param context
     * @param customerId id du customer (accepteur)
     * @param initiatorCustomerId id de l'initiateur de la relation
     * @param callback
     */
    public void submitAcceptUserFriendRequests(final Context context,
                                            final String customerId,
                                               final String initiatorCustomerId,
                                            final String auth,
                                            final String token,
                                            final String secret,
                                            final DataAndErrorCallback<JSONObject> callback) {
        // Both ids are passed to the builder, so the URL alone identifies which request from which
        // initiator is accepted.
        String url = WebserviceUrlBuilder.getInstance(context).getAcceptFriendRequestUrl(customerId, initiatorCustomerId);

        logger.d("submitAcceptUserFriendRequests");

        final DataAndErrorCallback<JSONObject> fCallBack = callback;

        final String filename = URCache.convertUrlToPath(url);

        final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
        DownloadStateListener listener = new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("submitAcceptUserFriendRequests elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(context), "" + id);
            }
        };

        URCache.init(context);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);
        reqHeader.put("Content-Type", "application/json");

        // No setPostData call follows, so this PUT carries no body even though Content-Type is set
        // to JSON.
        dReq.setMethod("PUT");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(context, dReq);
    }


    /**
     * Contacte la servlet pour refuser l'ami
     *
     * @param context
     * @param customerId id du customer (refuseur)
     * @param initiatorCustomerId id de l'initiateur de la relation
     * @param callback
     */
    public void submitDenyUserFriendRequests(final Context context,
                                               final String customerId,
                                               final String initiatorCustomerId,
                                               final String auth,
                                               final String token,
                                               final String secret,
                                               final DataAndErrorCallback<JSONObject> callback) {
        // Same shape as the accept call: both ids go into the URL, and only the builder method
        // differs.
        String url = WebserviceUrlBuilder.getInstance(context).getDenyFriendRequestUrl(customerId, initiatorCustomerId);

        logger.d("submitDenyUserFriendRequests");

        final DataAndErrorCallback<JSONObject> fCallBack = callback;

        final String filename = URCache.convertUrlToPath(url);

        final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("submitDenyUserFriendRequests elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(context), "" + id);
            }
        };

        URCache.init(context);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);
        reqHeader.put("Content-Type", "application/json");

        // A PUT without a body, like the accept call; the server tells the two apart by URL only.
        dReq.setMethod("PUT");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(context, dReq);
    }


    /**
     * Contacte la servlet pour récupérer un historique d'actions d'ajout d'ami
     *
     * @param context
     * @param customerId id du customer dont on veut l'historique
     * @param callback
     */
    public void submitGetUserFriendshipHistory(final Context context,
                                              final String customerId,
                                              final String auth,
                                              final String token,
                                              final String secret,
                                              final DataAndErrorCallback<JSONObject> callback) {
        // A GET for the history, delivered as a raw JSONObject; interpreting its fields is left to
        // the caller.
        String url = WebserviceUrlBuilder.getInstance(context).getFriendshipHistoryUrl(customerId);

        logger.d("submitGetUserFriendshipHistory");

        final DataAndErrorCallback<JSONObject> fCallBack = callback;

        final String filename = URCache.convertUrlToPath(url);

        final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("submitGetUserFriendshipHistory elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(context), "" + id);
            }
        };

        URCache.init(context);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);

        dReq.setMethod("GET");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(context, dReq);
    }


    /**
     * Inscription d'un utilisateur
     *
     * @param ctx
     * @param callback
     */
    public void submitSubscription(Context ctx,
                                   String jsonData, DataAndErrorCallback<User> callback) {
        // No credential headers are sent. submitSubscription, submitFidSubscription,
        // submitCustomerUnique, getCardDetails, submitFidCardInfo, getCardByNumber and
        // submitGetToken all go out without Authorization, GSecret or GToken.
        String url = WebserviceUrlBuilder.getInstance(ctx).getSubscriptionUrl();

        logger.d("submitSubscription");

        final DataAndErrorCallback<User> fCallBack = callback;

        String filename = URCache.convertUrlToPath(url);
        // The reply is parsed into a User with UtilisateurParser, the same parser used for profile
        // reads.
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(callback,
                new UtilisateurParser());
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("submitSubscription elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(ctx), "" + id);
            }
        };

        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Content-Type", "application/json");

        dReq.setMethod("POST");
        // jsonData is posted exactly as supplied. The method does not build or check it, and
        // Content-Type declares it as JSON.
        dReq.setPostData(jsonData);
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(ctx, dReq);
    }


    /**
     * Inscription d'un utilisateur fidelisé
     *
     * @param ctx
     * @param callback
     */
    public void submitFidSubscription(Context ctx,
                                   String jsonData, DataAndErrorCallback<User> callback) {
        // The no-argument getFidSubscriptionUrl, distinct from the one-argument form used to get,
        // patch and delete a customer by id.
        String url = WebserviceUrlBuilder.getInstance(ctx).getFidSubscriptionUrl();

        logger.d("submitFidSubscription");

        final DataAndErrorCallback<User> fCallBack = callback;


        String filename = URCache.convertUrlToPath(url);
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(callback,
                new UtilisateurParser());
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("submitFidSubscription elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(ctx), "" + id);
            }
        };

        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Content-Type", "application/json");

        dReq.setMethod("POST");
        dReq.setPostData(jsonData);
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(ctx, dReq);
    }


    /**
     * Service permettant de repérer si l'utilisateur a déjà une carte fidélité
     *
     * @param ctx
     * @param callback
     */
    public void submitCustomerUnique(Context ctx,
                                   String jsonData, DataAndErrorCallback<User> callback) {
        // Posts caller-built JSON and parses the reply as a User, following the same path as
        // submitSubscription but with its own URL.
        String url = WebserviceUrlBuilder.getInstance(ctx).getCustomerUniqueUrl();

        logger.d("submitCustomerUnique");

        final DataAndErrorCallback<User> fCallBack = callback;

        String filename = URCache.convertUrlToPath(url);
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(callback,
                new UtilisateurParser());
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("submitCustomerUnique elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(ctx), "" + id);
            }
        };

        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Content-Type", "application/json");

        dReq.setMethod("POST");
        dReq.setPostData(jsonData);
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(ctx, dReq);
    }

    /**
     * Test si la carte passée en paramètre est déjà inscrite
     * @param context
     * @param callback
     */
    public void getCardByNumber(final Context context,
                                final String number, final DataAndErrorCallback<String> callback) {
        // The card number appears only in the URL; the request sends no headers and no body.
        String url = WebserviceUrlBuilder.getInstance(context).getCardByNumber(number);

        final DataAndErrorCallback<String> fCallBack = callback;

        logger.d("getCardByNumber");

        // This listener uses no AfterProcesser. It reads the cached file itself, through the path
        // argument instead of a filename local, and reduces it to a yes/no string.
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                try {
                    // If the file is missing, the exception is only logged, and neither dataLoaded
                    // nor dataLoadingFailed is called, so the caller gets no answer.
                    InputStream inputStream = URCache.getElementFromCache(path);

                    // An exact, case-sensitive comparison: a body of true gives "true", and
                    // anything else, such as TRUE or a JSON object, gives "false". The result is
                    // passed as a String, not a Boolean.
                    String isValid = String.valueOf(Utils.convertStreamToString(inputStream).equals("true"));

                    fCallBack.dataLoaded(isValid);
                } catch (FileNotFoundException e) {
                    logger.e("File not found !!");
                }
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                try {
                    InputStream inputStream = URCache.getElementFromCache(path);

                    // Identical to the downloaded branch, so an unchanged response is judged the
                    // same way from the file already cached.
                    String isValid = String.valueOf(Utils.convertStreamToString(inputStream).equals("true"));

                    fCallBack.dataLoaded(isValid);
                } catch (FileNotFoundException e) {
                    logger.e("File not found !!");
                }
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("getCardByNumber elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(context), "" + id);
            }
        };

        URCache.init(context);
        // The cache path is computed inline from the URL instead of through a filename local,
        // because this listener reads the file via its path argument.
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(URCache.convertUrlToPath(url)), -1, listener);

        dReq.setMethod("GET");

        Downloader.callRemoteDownloader(context, dReq);
    }

    /**
     * Récupère les données propres à l'utilisateur à partir de son identifiant de carte
     *
     * @param ctx
     * @param callback
     */
    public void getCardDetails(Context ctx, String cardID,
                                   String jsonData, DataAndErrorCallback<User> callback) {
        // cardID selects the card in the URL, and jsonData is posted separately as the body.
        String url = WebserviceUrlBuilder.getInstance(ctx).getCardDetail(cardID);

        logger.d("getCardDetails");

        final DataAndErrorCallback<User> fCallBack = callback;

        String filename = URCache.convertUrlToPath(url);
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(callback,
                new UtilisateurParser());
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("getCardDetails elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(ctx), "" + id);
            }
        };

        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Content-Type", "application/json");

        // POST with the caller's JSON; the reply is parsed into a User by UtilisateurParser.
        dReq.setMethod("POST");
        dReq.setPostData(jsonData);
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(ctx, dReq);
    }


    /**
     * Récupère les infos générale concernant la carte fidélité (points, gains...)
     *
     * @param ctx
     * @param callback
     */
    public void submitFidCardInfo(Context ctx, String cardNumber,
                                       DataAndErrorCallback<FidCardInfoResponse> callback) {
        // The card number is part of the URL, and the whole URL, card number included, is logged
        // on the next line.
        String url = WebserviceUrlBuilder.getInstance(ctx).getFidCardInfoUrl(cardNumber);

        logger.d("submitFidCardInfo : " + url);

        final DataAndErrorCallback<FidCardInfoResponse> fCallBack = callback;

        String filename = URCache.convertUrlToPath(url);
        // FidCardInfoParser produces the FidCardInfoResponse for the callback. The request is a
        // plain GET with no headers.
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(callback,
                new FidCardInfoParser());
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("submitFidCardInfo elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(ctx), "" + id);
            }
        };

        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        dReq.setMethod("GET");

        Downloader.callRemoteDownloader(ctx, dReq);
    }


    /**
     * Récupère les informations sur la préférences de réception de datas de centre
     *
     * @param ctx
     * @param customerId identifiant du customer
     * @param auth valeur Authorization à fournir dans le Header
     * @param secret valeur GSecret à fournir dans le Header
     * @param token valeur GToken à fournir dans le Header
     * @param callback
     */
    public void getPreferences(final Context ctx, final String customerId,
                                    final String auth,
                                    final String token,
                                    final String secret,
                                    DataAndErrorCallback<Preferences> callback) {
        // Same URL as changePreferences, so the read and the update for one customer share a cache
        // filename.
        String url = WebserviceUrlBuilder.getInstance(ctx).getPreferencesUrl(customerId);

        logger.d("getPreferences");

        final DataAndErrorCallback<Preferences> fCallBack = callback;

        String filename = URCache.convertUrlToPath(url);
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(callback,
                new PreferencesParser());
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("getPreferences elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(ctx), "" + id);
            }
        };

        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);
        // Content-Type is set although this GET has no body, matching the header set of
        // changePreferences.
        reqHeader.put("Content-Type", "application/json");

        dReq.setMethod("GET");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(ctx, dReq);
    }


    /**
     * Modifie la préférence de réception de datas de Center (autorisée ou non)
     *
     * @param ctx
     * @param customerId identifiant du customer
     * @param paramString suite de paramètres
     * @param auth valeur Authorization à fournir dans le Header
     * @param secret valeur GSecret à fournir dans le Header
     * @param token valeur GToken à fournir dans le Header
     * @param callback
     */
    public void changePreferences(final Context ctx, final String customerId,
                               final String paramString,
                               final String auth,
                               final String token,
                               final String secret,
                                    DataAndErrorCallback<Preferences> callback) {
        // Same preferences URL as getPreferences; the PUT verb and the body set below mark this as
        // an update.
        String url = WebserviceUrlBuilder.getInstance(ctx).getPreferencesUrl(customerId);

        logger.d("changePreferences");

        final DataAndErrorCallback<Preferences> fCallBack = callback;

        String filename = URCache.convertUrlToPath(url);
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(callback,
                new PreferencesParser());
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("changePreferences elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(ctx), "" + id);
            }
        };

        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);
        reqHeader.put("Content-Type", "application/json");

        // PUT with paramString as the body. The reply is parsed with PreferencesParser, so the
        // callback receives the preferences object from the server's response.
        dReq.setMethod("PUT");
        dReq.setExtraHeaders(reqHeader);
        dReq.setPostData(paramString);

        Downloader.callRemoteDownloader(ctx, dReq);
    }


    /**
     * Récupère les positions actives
     *
     * @param context
     * @param customerId id du customer
     * @param paramString suite de paramètres
     * @param callback
     */
    public void getActivePositions(final Context context,
                                     final String customerId,
                                     final String paramString,
                                     final String auth,
                                     final String token,
                                     final String secret,
                                     final DataAndErrorCallback<UserPositions> callback) {
        // The positions base URL gets "/active?" plus paramString. Base Q with "limit=5" becomes
        // Q/active?limit=5, and an empty paramString leaves Q/active?.
        String url = WebserviceUrlBuilder.getInstance(context).getPositionUrl(customerId);
        url += "/active?" + paramString;

        logger.d("getActivePositions");

        final DataAndErrorCallback<UserPositions> fCallBack = callback;

        final String filename = URCache.convertUrlToPath(url);
        // UserPositionParser turns the response into the UserPositions object the callback is
        // typed for.
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(callback, new UserPositionParser());
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("getActivePositions elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(context), "" + id);
            }
        };

        URCache.init(context);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);
        reqHeader.put("Content-Type", "application/json");

        dReq.setMethod("GET");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(context, dReq);
    }


    /**
     * Service de recherche utilisateur
     * @param context
     * @param centerId
     * @param searchText
     * @param auth
     * @param token
     * @param secret
     * @param callback
     */
    public void searchUser(final Context context,
                                final String centerId,
                                final String searchText,
                                final String auth,
                                final String token,
                                final String secret,
                                final DataAndErrorCallback<List<User>> callback) {

        // The search text reaches the URL only through the builder; this method does not escape it
        // itself.
        String url = WebserviceUrlBuilder.getInstance(context).getSearchUserUrl(centerId, searchText);

        logger.d("searchUser");

        final DataAndErrorCallback<List<User>> fCallBack = callback;

        final String filename = URCache.convertUrlToPath(url);
        // SearchUserParser yields a List<User>, so an unmatched search reaches the callback
        // through that list rather than as a failure.
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(callback, new SearchUserParser());
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("searchUser elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(context), "" + id);
            }
        };

        URCache.init(context);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);
        reqHeader.put("Content-Type", "application/json");

        dReq.setMethod("GET");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(context, dReq);
    }


    /**
     * Supprime un utilisateur
     * @param context
     * @param customerId
     * @param auth
     * @param token
     * @param secret
     * @param callback
     */
    public void deleteCustomer(final Context context,
                               final String customerId,
                               final String auth,
                               final String token,
                               final String secret,
                               final DataAndErrorCallback<User> callback) {

        // Same builder method as submitGetCustomer and submitPatchCustomer, so an equal id gives
        // the same URL and cache filename, here sent with the DELETE verb.
        String url = WebserviceUrlBuilder.getInstance(context).getFidSubscriptionUrl(customerId);

        // Logged as deleteUser, the label also used on the failure line below.
        logger.d("deleteUser");

        final DataAndErrorCallback<User> fCallBack = callback;

        final String filename = URCache.convertUrlToPath(url);
        // Like submitGetContactInfo, the parser receives a new User. The DELETE reply is still
        // parsed into a User for the callback.
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(callback, new UtilisateurParser(new User()));
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("deleteUser elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(context), "" + id);
            }
        };

        URCache.init(context);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);

        // DELETE with credential headers and no body or Content-Type.
        dReq.setMethod("DELETE");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(context, dReq);
    }


    /**
     * @param ctx
     * @param cardNumber
     * @param callback
     */
    public void loadSOAPCardInfo(final Context ctx, final String cardNumber,
                                 final DataCallback<CardInfo> callback) {
        // The endpoint and action base are resolved once and then shared with loadSOAPCardHistory,
        // which resolves them the same way if it runs first.
        if (soapEndpoint == null) {
            soapEndpoint = WebserviceUrlBuilder.getInstance(ctx)
                    .getCarteCadeauSOAPEndPoint();
        }

        // Checked separately from soapEndpoint, so each value is resolved on its own first null
        // check and then kept.
        if (soapActionBase == null) {
            soapActionBase = WebserviceUrlBuilder.getInstance(ctx)
                    .getCarteCadeauSOAPBaseAction();
        }

        // The cache key joins the endpoint, the action name and the card number. Endpoint E and
        // card 123 map to the path of E + consultCardInfo + 123, which keeps each card's info
        // separate from its history.
        String filename = URCache.convertUrlToPath(soapEndpoint
                + SOAP_ACTION_CARDINFO + cardNumber);
        // The callback is a DataCallback rather than a DataAndErrorCallback. CardInfoParser reads
        // the cached response into a CardInfo.
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(
                callback, new CardInfoParser());
        DownloadStateListener listener = new DownloadStateListener() {
            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            // On failure the same parse step runs on the file at filename, and no separate failure
            // signal is sent from this listener.
            @Override
            public void elementFailed(int id, String path) {
                processer.doProcessing(filename); // TODO gérer erreurs SOAP
            }
        };

        URCache.init(ctx);
        // The request URL is the bare endpoint. The operation is chosen by the SOAPAction header
        // and the envelope body, not by the URL.
        DownloaderRequest dReq = new DownloaderRequest(soapEndpoint,
                URCache.getCachePathForFilename(filename), -1, listener);

        // Le numéro de carte est échappé avant insertion dans l'enveloppe XML
        String soapEnvelope = SOAP_CARDINFO_ENVELOPE.replace("__CARDNUMBER__",
                TextUtils.htmlEncode(cardNumber));

        // The SOAPAction value is the resolved base followed by the action constant.
        Map<String, String> soapHeader = new HashMap<String, String>();
        soapHeader.put("SOAPAction", soapActionBase + SOAP_ACTION_CARDINFO);
        soapHeader.put("Content-Type", "text/xml;charset=UTF-8");
        // soapEnvelope.length() counts UTF-16 chars after htmlEncode has expanded characters such
        // as & into &amp;. It equals the UTF-8 byte count only while the envelope is all ASCII, as
        // it is with a purely numeric card number.
        soapHeader.put("Content-Length", "" + soapEnvelope.length());

        dReq.setMethod("POST");
        dReq.setPostData(soapEnvelope);
        dReq.setExtraHeaders(soapHeader);

        // Sent through doSoapRequest, the path shared by both SOAP calls, instead of calling the
        // downloader directly.
        doSoapRequest(ctx, dReq);
    }

    /**
     * @param ctx
     * @param cardNumber
     * @param dateDebut
     * @param dateFin
     * @param callback
     */
    public void loadSOAPCardHistory(final Context ctx,
                                    final String cardNumber, final Date dateDebut, final Date dateFin,
                                    final DataCallback<List<CardHistory>> callback) {
        // Resolves soapEndpoint and soapActionBase the same way as loadSOAPCardInfo when they are
        // not yet set.
        if (soapEndpoint == null) {
            soapEndpoint = WebserviceUrlBuilder.getInstance(ctx)
                    .getCarteCadeauSOAPEndPoint();
        }

        if (soapActionBase == null) {
            soapActionBase = WebserviceUrlBuilder.getInstance(ctx)
                    .getCarteCadeauSOAPBaseAction();
        }

        // The dates are not part of the cache key, so two history requests for the same card with
        // different ranges share one file.
        String filename = URCache.convertUrlToPath(soapEndpoint
                + SOAP_ACTION_CARDHISTORY + cardNumber);
        // CardHistoryParser turns the cached response into the List<CardHistory> for the callback.
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(
                callback, new CardHistoryParser());
        DownloadStateListener listener = new DownloadStateListener() {
            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            // Failure follows the same route as in loadSOAPCardInfo: the cached file is parsed and
            // no separate error path is taken.
            @Override
            public void elementFailed(int id, String path) {
                processer.doProcessing(filename); // TODO gérer erreurs SOAP
            }
        };

        // The pattern gives a four-digit year, a two-digit month and a two-digit day joined by
        // dashes. The formatter uses the default locale because none is passed.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateDebutStr = "";
        String dateFinStr = "";
        // A null date keeps its string empty, so the matching element is sent blank instead of
        // being left out of the envelope.
        if (dateDebut != null) {
            dateDebutStr = sdf.format(dateDebut);
        }
        if (dateFin != null) {
            dateFinStr = sdf.format(dateFin);
        }

        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(soapEndpoint,
                URCache.getCachePathForFilename(filename), -1, listener);

        // Only the card number is HTML-encoded. The date strings come from the formatter and are
        // inserted unchanged.
        String soapEnvelope = SOAP_CARDHISTORY_ENVELOPE
                .replace("__CARDNUMBER__", TextUtils.htmlEncode(cardNumber))
                .replace("__BEGINDATE__", dateDebutStr)
                .replace("__ENDDATE__", dateFinStr);

        Map<String, String> soapHeader = new HashMap<String, String>();
        soapHeader
                .put("SOAPAction", soapActionBase + SOAP_ACTION_CARDHISTORY);
        soapHeader.put("Content-Type", "text/xml;charset=UTF-8");
        // Computed after all three replacements, with the same char-count rule as in
        // loadSOAPCardInfo.
        soapHeader.put("Content-Length", "" + soapEnvelope.length());

        dReq.setMethod("POST");
        dReq.setPostData(soapEnvelope);
        dReq.setExtraHeaders(soapHeader);

        doSoapRequest(ctx, dReq);
    }

    /**
     * The single point where both SOAP requests reach Downloader.callRemoteDownloader.
     */
    private void doSoapRequest(Context ctx, DownloaderRequest dReq) {
        Downloader.callRemoteDownloader(ctx, dReq);
    }


    /**
     * Ajout du like pour un retailer
     *
     * @param ctx
     * @param retailerId
     * @param auth valeur Authorization à fournir dans le Header
     * @param secret valeur GSecret à fournir dans le Header
     * @param token valeur GToken à fournir dans le Header
     * @param callback
     */
    public void addRetailerLike(Context ctx, int retailerId,
                                final String auth,
                                final String token,
                                final String secret,
                                DataAndErrorCallback<JSONObject> callback) {
        // retailerId is an int given straight to the builder. Adding and removing a like are both
        // POSTs, told apart only by URL.
        String url = WebserviceUrlBuilder.getInstance(ctx).getLikeRetailerUrl(retailerId);

        logger.d("addRetailerLike");

        final DataAndErrorCallback<JSONObject> fCallBack = callback;

        String filename = URCache.convertUrlToPath(url);
        final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("addRetailerLike elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(ctx), "" + id);
            }
        };

        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);
        reqHeader.put("Content-Type", "application/json");

        // POST with Content-Type set but no setPostData call, so the request has no body.
        dReq.setMethod("POST");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(ctx, dReq);
    }


    /**
     * Suppression du like pour un retailer
     *
     * @param ctx
     * @param retailerId
     * @param auth valeur Authorization à fournir dans le Header
     * @param secret valeur GSecret à fournir dans le Header
     * @param token valeur GToken à fournir dans le Header
     * @param callback
     */
    public void removeRetailerLike(Context ctx, int retailerId,
                                 final String auth,
                                 final String token,
                                 final String secret,
                                 DataAndErrorCallback<JSONObject> callback) {
        // Removal is also a POST without a body. Only getUnlikeRetailerUrl separates it from
        // addRetailerLike.
        String url = WebserviceUrlBuilder.getInstance(ctx).getUnlikeRetailerUrl(retailerId);

        logger.d("removeRetailerLike");

        final DataAndErrorCallback<JSONObject> fCallBack = callback;

        String filename = URCache.convertUrlToPath(url);
        final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("removeRetailerLike elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(ctx), "" + id);
            }
        };

        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);
        reqHeader.put("Content-Type", "application/json");

        dReq.setMethod("POST");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(ctx, dReq);
    }


    /**
     * Ajout du like pour un produit chez un retailer
     *
     * @param ctx
     * @param retailerId
     * @param auth valeur Authorization à fournir dans le Header
     * @param secret valeur GSecret à fournir dans le Header
     * @param token valeur GToken à fournir dans le Header
     * @param callback
     */
    public void addProductLike(Context ctx, int retailerId, int productId,
                                final String auth,
                                final String token,
                                final String secret,
                                DataAndErrorCallback<JSONObject> callback) {
        // Both the retailer id and the product id go into the URL, so the same product under two
        // retailers is a separate like.
        String url = WebserviceUrlBuilder.getInstance(ctx).getLikeProductUrl(retailerId, productId);

        logger.d("addProductLike");

        final DataAndErrorCallback<JSONObject> fCallBack = callback;

        String filename = URCache.convertUrlToPath(url);
        final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("addProductLike elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(ctx), "" + id);
            }
        };

        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);
        reqHeader.put("Content-Type", "application/json");

        // Like the retailer case: POST, JSON Content-Type, no body.
        dReq.setMethod("POST");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(ctx, dReq);
    }


    /**
     * Suppression du like pour un produit chez un retailer
     *
     * @param ctx
     * @param retailerId
     * @param auth valeur Authorization à fournir dans le Header
     * @param secret valeur GSecret à fournir dans le Header
     * @param token valeur GToken à fournir dans le Header
     * @param callback
     */
    public void removeProductLike(Context ctx, int retailerId, int productId,
                                final String auth,
                                final String token,
                                final String secret,
                                DataAndErrorCallback<JSONObject> callback) {
        // Again POST without a body; the builder method is the only difference from
        // addProductLike.
        String url = WebserviceUrlBuilder.getInstance(ctx).getUnlikeProductrUrl(retailerId, productId);

        logger.d("removeProductLike");

        final DataAndErrorCallback<JSONObject> fCallBack = callback;

        String filename = URCache.convertUrlToPath(url);
        final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("removeProductLike elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(ctx), "" + id);
            }
        };

        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);
        reqHeader.put("Content-Type", "application/json");

        dReq.setMethod("POST");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(ctx, dReq);
    }


    /**
     * Récupère la liste des likes des retailers pour un utilisateur
     *
     * @param ctx
     * @param customerId
     * @param auth valeur Authorization à fournir dans le Header
     * @param secret valeur GSecret à fournir dans le Header
     * @param token valeur GToken à fournir dans le Header
     * @param callback
     */
    public void getRetailerLikes(Context ctx, String customerId,
                                  final String auth,
                                  final String token,
                                  final String secret,
                                  DataAndErrorCallback<JSONObject> callback) {
        // Returns the retailer likes as a raw JSONObject; no bean parser is applied.
        String url = WebserviceUrlBuilder.getInstance(ctx).getRetailerLikesUrl(customerId);

        logger.d("getRetailerLikes");

        final DataAndErrorCallback<JSONObject> fCallBack = callback;

        String filename = URCache.convertUrlToPath(url);
        final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("getRetailerLikes elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(ctx), "" + id);
            }
        };

        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);
        reqHeader.put("Content-Type", "application/json");

        dReq.setMethod("GET");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(ctx, dReq);
    }


    /**
     * Récupère la liste des likes produits chez les retailers pour un utilisateur
     *
     * @param ctx
     * @param customerId
     * @param auth valeur Authorization à fournir dans le Header
     * @param secret valeur GSecret à fournir dans le Header
     * @param token valeur GToken à fournir dans le Header
     * @param callback
     */
    public void getProductLikes(Context ctx, String customerId,
                                 final String auth,
                                 final String token,
                                 final String secret,
                                 DataAndErrorCallback<JSONObject> callback) {
        // The product counterpart of getRetailerLikes, with the same headers and a raw JSONObject
        // result.
        String url = WebserviceUrlBuilder.getInstance(ctx).getProductLikesUrl(customerId);

        logger.d("getProductLikes");

        final DataAndErrorCallback<JSONObject> fCallBack = callback;

        String filename = URCache.convertUrlToPath(url);
        final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("getProductLikes elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(ctx), "" + id);
            }
        };

        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);
        reqHeader.put("Content-Type", "application/json");

        dReq.setMethod("GET");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(ctx, dReq);
    }


    /**
     * Récupère la liste des likes retailers et produits pour un utilisateur
     *
     * @param ctx
     * @param customerId
     * @param auth valeur Authorization à fournir dans le Header
     * @param secret valeur GSecret à fournir dans le Header
     * @param token valeur GToken à fournir dans le Header
     * @param callback
     */
    public void getAllLikes(Context ctx, String customerId,
                                final String auth,
                                final String token,
                                final String secret,
                                DataAndErrorCallback<JSONObject> callback) {
        // One GET for both kinds of likes. The callback receives the raw JSONObject, so splitting
        // retailer likes from product likes is left to the caller.
        String url = WebserviceUrlBuilder.getInstance(ctx).getAllLikesUrl(customerId);

        logger.d("getAllLikes");

        final DataAndErrorCallback<JSONObject> fCallBack = callback;

        String filename = URCache.convertUrlToPath(url);
        final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
        DownloadStateListener listener =  new DownloadStateListener() {

            @Override
            public void elementDownloaded(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int id, String path) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int id, String path) {
                logger.d("getAllLikes elementFailed : " + id);
                fCallBack.dataLoadingFailed(
                        Utils.isInternetConnected(ctx), "" + id);
            }
        };

        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(url,
                URCache.getCachePathForFilename(filename), -1, listener);

        Map<String, String> reqHeader = new HashMap<String, String>();
        reqHeader.put("Authorization", auth);
        reqHeader.put("GSecret", secret);
        reqHeader.put("GToken", token);
        reqHeader.put("Content-Type", "application/json");

        dReq.setMethod("GET");
        dReq.setExtraHeaders(reqHeader);

        Downloader.callRemoteDownloader(ctx, dReq);
    }
}
