/*
 * Builds the URLs the app uses to reach its back-end services: the CMS web service, the Cardi web
 * service and its three visual folders, the FID orchestrator and its websocket, the gift-card site
 * and SOAP service, a content proxy and its images, a search host, a photo service and a traffic
 * feed. The constructor reads every host and path from string resources once and keeps the joined
 * prefixes in fields, and getInstance hands out one shared builder, rebuilding it when Centre's
 * config object changes. Most methods just append a path or a query to one of those prefixes.
 * getUrl and getCompleteUrl also add the shared platform, format, deviceId and siteId parameters,
 * so the device id has to be set through setDeviceId first or it is sent as null.
 */
package com.pritalia.webservice;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.helper.Utils;
import com.pritalia.ui.utils.ScreenUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class WebserviceUrlBuilder {
    /**
     * Shared builder returned by getInstance, replaced each time getInstance constructs a new one.
     */
    private static WebserviceUrlBuilder instance = null;
    private Context context = null;
    /**
     * Config object seen by the last constructor; getInstance compares it by reference, not with
     * equals, against Centre's current config to decide whether to rebuild.
     */
    protected static Config mconfig = null;
    /**
     * Static, so every construction overwrites it; addCommonParams sends it as the format
     * parameter.
     */
    private static String screenFormat = null;
    /**
     * Left alone by the constructor, so a value set with setDeviceId survives rebuilds in
     * getInstance; it is null until then.
     */
    private static String deviceId = null;

    private String wsCardiWsUrl;
    private String wsCardiVisuelUrl;
    private String wsCardiVisuelCouponingUrl;
    private String wsCardiVisuelStylingUrl;
    private String wsCMSBaseUrl;
    private String wsCMSWsUrl;
    private String wsFidBaseUrl;
    private String wsFidWebSocketUrl;
    private String carteCadeauBaseUrl;
    private String carteCadeauSOAPEndPoint;
    private String carteCadeauSOAPBaseAction;
    private String sitecoreBaseUrl;
    private String sitecoreImageBaseUrl;
    private String mHeadooBaseUrl;

    /**
     * Resources are read only here; a later change reaches the builder only when getInstance
     * rebuilds it after a config change.
     */
    protected WebserviceUrlBuilder(Context ctx) {
        context = ctx;
        mconfig = Centre.getInstance().getConfig();

        // Densité d'écran envoyée dans le paramètre "format" des requêtes
        // (ex: '&format=xhdpi')
        screenFormat = ScreenUtils.getScreenDensity(ctx);


        // On initialise les headers des différentes URLs
        // Pour faciliter les différentes constructions d'urls et le retraitement des
        // urls renvoyées par les API directement à la couche View

        // Cardi
        String wsCardiBaseUrl = ctx.getResources().getString(R.string.conf_cardi_host);
        // Host and path are joined with no separator, so any slash between them has to come from
        // the resource values themselves.
        wsCardiWsUrl = wsCardiBaseUrl + ctx.getResources().getString(R.string.conf_cardi_path_ws);
        wsCardiVisuelUrl = wsCardiBaseUrl
                + ctx.getResources().getString(R.string.conf_cardi_path_visuels_default);
        wsCardiVisuelCouponingUrl = wsCardiBaseUrl
                + ctx.getResources().getString(R.string.conf_cardi_path_visuels_couponing);
        wsCardiVisuelStylingUrl = wsCardiBaseUrl
                + ctx.getResources().getString(R.string.conf_cardi_path_visuels_styling);


        // CMS
        wsCMSBaseUrl = ctx.getResources().getString(R.string.conf_pritalia_cms_host);
        wsCMSWsUrl = wsCMSBaseUrl + ctx.getResources().getString(R.string.conf_pritalia_cms_path_ws);


        // FID
        wsFidBaseUrl = ctx.getResources().getString(R.string.conf_pritalia_orchestrator_host);
        wsFidWebSocketUrl = ctx.getResources().getString(R.string.conf_pritalia_websocket_host);


        // Giftcard
        carteCadeauBaseUrl = ctx.getResources().getString(R.string.conf_giftcard_host);
        carteCadeauSOAPEndPoint = ctx.getResources().getString(R.string.conf_giftcard_soap_endpoint);
        carteCadeauSOAPBaseAction = ctx.getResources().getString(R.string.conf_giftcard_soap_base_action);

        // Sitecore
        sitecoreBaseUrl = ctx.getResources().getString(R.string.conf_proxy_sitecore_base);
        // Image prefix that getMediaUrl puts in front of relative paths.
        sitecoreImageBaseUrl = sitecoreBaseUrl + "/image";


        // Headoo
        mHeadooBaseUrl = ctx.getResources().getString(R.string.conf_headoo_base_url);
    }

    /**
     * @return Current Url builder if configuration has not changed
     *         new Url builder with new configuration else
     */
    public static WebserviceUrlBuilder getInstance(Context ctx) {
        // A rebuild also refreshes the static mconfig, so the check passes again until Centre's
        // config object is replaced. The ctx passed to a call that finds an existing builder is
        // ignored.
        if ((WebserviceUrlBuilder.instance == null) || (mconfig != Centre.getInstance().getConfig())) {
            WebserviceUrlBuilder.instance = new WebserviceUrlBuilder(ctx);
        }
        return instance;
    }

    /**
     * return the API url target.
     * @return The API url
     */
    protected String getWSUrl(String serviceName) {
        // No separator is inserted between the CMS web-service prefix and serviceName.
        return wsCMSWsUrl + serviceName;
    }

    /**
     * Returns a new map that is never null and leaves the caller's map untouched. The four common
     * keys are written after the copy, so a caller entry with the same name, such as format, is
     * overwritten.
     */
    protected HashMap<String,String> addCommonParams(HashMap<String,String> params) {
        HashMap<String,String> newParams = new HashMap<String,String>();

        // Copy des paramètres donnés en argument
        if (params != null) {
            newParams.putAll(params);
        }

        // Ajout des paramètres communs à tous les appels WS
        newParams.put("platform", "android");
        newParams.put("format", screenFormat);
        // HashMap accepts a null value here, and the string concatenation in getUrl and
        // getCompleteUrl then writes deviceId=null.
        newParams.put("deviceId", deviceId);
        newParams.put("siteId", context.getString(R.string.conf_centre_id));

        return newParams;
    }

    /**
     * HashMap iteration decides the parameter order, so that order is not fixed. Values are not
     * escaped one by one; the whole string goes through getUrlEncode at the end.
     */
    public String getUrl (String serviceName, HashMap<String,String> params) {
        String res = getWSUrl(serviceName);

        HashMap<String,String> map = addCommonParams(params);
        // addCommonParams never returns null, so this branch always runs and the URL always
        // carries at least the four common parameters.
        if (map != null) {
            int i = 0;
            for (String key : map.keySet()) {
                // The first pair gets '?' and the later ones '&', e.g. 'search' with {search=robe}
                // gives <ws>search?search=robe&platform=android&... in hash order.
                res += (i == 0 ? "?" : "&") + key + "=" + map.get(key);
                ++i;
            }
        }
        return getUrlEncode(res);
    }

    /**
     * Builds the query the same way as getUrl but on a caller-given URL and with no escaping, so
     * the values end up in the URL exactly as given.
     */
    public String getCompleteUrl (String url, HashMap<String,String> params) {
        String res = url;
        HashMap<String,String> map = addCommonParams(params);
        if (map != null) {
            int i = 0;
            for (String key : map.keySet()) {
                res += (i == 0 ? "?" : "&") + key + "=" + map.get(key);
                ++i;
            }
        }
        return res;
    }

    /**
     * return Base API url
     */
    public String getCarteCadeauBaseUrl() {
        return carteCadeauBaseUrl;
    }

    /**
     * return SOAP API endpoint url
     */
    public String getCarteCadeauSOAPEndPoint() {
        return carteCadeauSOAPEndPoint;
    }

    /**
     * return SOAP API base action
     */
    public String getCarteCadeauSOAPBaseAction() {
        return carteCadeauSOAPBaseAction;
    }


    /**
     * Permet de récupérer l'URL à ouvrir dans une WebView pour accéder à la partie dématérialisation
     * de la carte cadeau
     * @param quantite Quantité de cartes cadeaux souhaité
     * @param montant Montant unitaire d'une carte
     * @param libelleProduit le nom du produit
     */
    public String getCarteCadeauWebviewUrl(String quantite, String montant, String libelleProduit) {
        // quantite and montant are inserted as given and codeUrssaf is always empty; only the
        // product label is escaped.
        String url = carteCadeauBaseUrl + "/panier/ajaxAddProduit.do?codeProduit=carteCadeau&qte=" + quantite +
                "&montant=" + montant +
                "&codeUrssaf=";
        // The one-argument URLEncoder.encode uses form encoding and the default charset, so 'Carte
        // Noël' becomes Carte+No%C3%ABl when that charset is UTF-8.
        url = url + "&libelleProduit=" + URLEncoder.encode(libelleProduit);
        return url;
    }


    /**
     * @param ean13 ean13 du ticket code barre si applicable
     */
    public String getGoldenTicketWebViewURL(Context context, String ean13) {
        String gid = mconfig.getGoldenTicketGameId();
        String lang = Locale.getDefault().getLanguage();
        // The static device id, which stays null until setDeviceId has been called.
        String deviceId = WebserviceUrlBuilder.getDeviceId();

        // Fills the conf_goldenticket_webview format resource with game id, language, device id
        // and ean13 in that order, resolved through the context parameter rather than the field.
        return context.getString(R.string.conf_goldenticket_webview, gid, lang, deviceId, ean13);
    }


    public String getWSBaseUrl () {
        return wsCMSBaseUrl;
    }

    /**
     * return URL to have Espace Service data
     */
    public String getEspaceServicesUrl() {
        // The app_scheme resource becomes the last path segment, e.g.
        // <proxy>/espaceservice/<scheme>.
        return sitecoreBaseUrl + "/espaceservice/" + context.getResources().getString(R.string.app_scheme);
    }

    /**
     * return URL to have MEA products list
     */
    public String getProduitsMEAUrl() {
        // Writes its query by hand and skips addCommonParams, so only siteId and reqCode are sent
        // and nothing is escaped.
        return wsCardiWsUrl + "?siteId="
                + context.getResources().getString(R.string.conf_centre_id)
                + "&reqCode=iphoneGetMEAProduits";
    }

    /**
     * return URL to have styling data
     */
    public String getStylingUrl(Context context){
        // Goes through getCompleteUrl, so the common parameters are added next to
        // reqCode=getStyling and nothing is escaped; the context argument is not used.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("reqCode", "getStyling");
        return getCompleteUrl(wsCardiWsUrl, params);
    }

    /**
     * Null comes back as null and absolute http or https URLs come back unchanged. A relative path
     * gets the default visual prefix, with a slash added only when the path lacks a leading one:
     * 'img/a.jpg' and '/img/a.jpg' both give prefix + '/img/a.jpg'.
     */
    public String getProduitVisuelUrl(String url) {
        if(url !=null){
            if(!url.startsWith("http://") && !url.startsWith("https://")) {
                if(url.startsWith("/")) {
                    url = wsCardiVisuelUrl + url;
                } else {
                    url = wsCardiVisuelUrl + "/" + url;
                }
            }
        }
        return url;
    }

    /**
     * URL to access coupon visuals
     */
    public String getCouponVisuelUrl(String url) {
        // Same rule as getProduitVisuelUrl, applied to the couponing prefix.
        if(url !=null){
            if(!url.startsWith("http://") && !url.startsWith("https://")) {
                if(url.startsWith("/")) {
                    url = wsCardiVisuelCouponingUrl + url;
                } else {
                    url = wsCardiVisuelCouponingUrl + "/" + url;
                }
            }
        }
        return url;
    }

    /**
     * Same rule as getProduitVisuelUrl, applied to the styling prefix.
     */
    public String getStylingVisuelUrl(String url) {
        if(url !=null){
            if(!url.startsWith("http://") && !url.startsWith("https://")) {
                if(url.startsWith("/")) {
                    url = wsCardiVisuelStylingUrl + url;
                } else {
                    url = wsCardiVisuelStylingUrl + "/" + url;
                }
            }
        }
        return url;
    }



    public String getSearchUrl(String searchText, SearchType type) {
        // Build params
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("SearchTerm", searchText));
        params.add(new BasicNameValuePair("language", Utils.getCorrectLanguage()));
        params.add(new BasicNameValuePair("version", "0"));
        params.add(new BasicNameValuePair("IsStub", "false"));
        // URLEncodedUtils.format form-encodes each name and value and joins the pairs with '&' in
        // list order, e.g. 'robe rouge' gives
        // SearchTerm=robe+rouge&language=...&version=0&IsStub=false.
        String paramString = URLEncodedUtils.format(params, "utf-8");

        // The SearchType's toString text is used as the last path segment.
        return mconfig.getHostSearch() + "/api/searchapi/" + type.toString() + "?" + paramString;
    }

    public String getSearchProductUrl(String searchText, List<String> storeIds){
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("search", searchText);
        // boutiques is sent only for a non-empty list, with the ids joined by commas: [12, 7]
        // gives boutiques=12,7, and getUrlEncode keeps the comma.
        if(Utils.isNotEmptyList(storeIds)) {
            params.put("boutiques", TextUtils.join(",", storeIds));
        }
        return getUrl("search", params);
    }

    public String getSearchProductPaginateUrl(String searchText, List<String> storeIds, int start, int row) {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("search", searchText);
        // start and row are sent as decimal text next to search.
        params.put("start", String.valueOf(start));
        params.put("row", String.valueOf(row));
        if(Utils.isNotEmptyList(storeIds)) {
            params.put("boutiques", TextUtils.join(",", storeIds));
        }
        return getUrl("search", params);
    }

    public String getSearchSummaryUrl(String searchText) {
        // Build params
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("SearchTerm", searchText));
        params.add(new BasicNameValuePair("language", Utils.getCorrectLanguage()));
        params.add(new BasicNameValuePair("version", "0"));
        params.add(new BasicNameValuePair("IsStub", "false"));
        String paramString = URLEncodedUtils.format(params, "utf-8");

        // Same parameters as getSearchUrl, but with the fixed SearchSummary endpoint in place of a
        // SearchType.
        return mconfig.getHostSearch() + "/api/searchapi/SearchSummary?" + paramString;
    }

    public String getTokenUrl() {
        return wsFidBaseUrl + "/tokens?";
    }

    public String getProfilesUrl(String numFid) {
        return wsFidBaseUrl + "/profiles/" + numFid;
    }

    public String getSearchUserUrl(String centerId, String searchText){
        // A LinkedList keeps centerId ahead of search in the encoded query.
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("centerId", centerId));
        params.add(new BasicNameValuePair("search", searchText));
        String paramString = URLEncodedUtils.format(params, "utf-8");
        return wsFidBaseUrl + "/profiles?" + paramString;
    }

    public String getSearchUserUrl(String centerId, String searchText, HashMap<String,String> optionalParams){
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("centerId", centerId));
        params.add(new BasicNameValuePair("search", searchText));
        // optionalParams must not be null. Its entries follow centerId and search in hash order,
        // and a key equal to one of those two is sent twice rather than replacing it.
        for (String paramName : optionalParams.keySet()) {
            params.add(new BasicNameValuePair(paramName, optionalParams.get(paramName)));
        }
        String paramString = URLEncodedUtils.format(params, "utf-8");
        return wsFidBaseUrl + "/profiles?" + paramString;
    }

    /*
        Friends
     */
    public String getUserFriendsUrl(String numFid){
        return wsFidBaseUrl + "/friends/" + numFid ;
    }

    public String getFriendRequestUrl(String numFid) {
        // numFid appears twice, once in the path and once as the identifiant query value.
        return wsFidBaseUrl + "/profiles/" +numFid + "/contact_requests/incoming/?identifiant=" +numFid ;
    }
    public String getMyFriendRequestUrl(String numFid) {
        return wsFidBaseUrl + "/profiles/" +numFid + "/contact_requests/outgoing/" ;
    }

    public String getAcceptFriendRequestUrl(String numFid, String initiatorNumFid) {
        return wsFidBaseUrl + "/profiles/" +numFid + "/contact_requests/accept/" + initiatorNumFid ;
    }
    public String getDenyFriendRequestUrl(String numFid, String initiatorNumFid) {
        return wsFidBaseUrl + "/profiles/" +numFid + "/contact_requests/deny/" + initiatorNumFid ;
    }
    public String getFriendshipHistoryUrl(String numFid) {
        return wsFidBaseUrl + "/profiles/" +numFid + "/notifs/?identifiant=" +numFid ;
    }

    public String getSubscriptionUrl() {
        return wsFidBaseUrl + "/ws/customer";
    }
    public String getFidSubscriptionUrl() {
        return wsFidBaseUrl + "/externalDemand";
    }

    public String getFidSubscriptionUrl(String numFid)
    {
        return wsFidBaseUrl + "/ws/customer/"+numFid;
    }

    public String getCustomerUniqueUrl() {
        return wsFidBaseUrl + "/ws/customer/searchUnique";
    }

    public String getCardByNumber(String cardNumber){
        return wsFidBaseUrl + "/ws/card/"+cardNumber+"/check?";
    }

    public String getCardDetail(String cardNumber) {
        return wsFidBaseUrl + "/ws/card/details/"+cardNumber;
    }

    public String getFidCardInfoUrl(String cardNumber) {
        return wsFidBaseUrl + "/ws/card/basics/"+cardNumber;
    }

    public String getPreferencesUrl(String customerId) {
        return wsFidBaseUrl + "/preferences/"+customerId;
    }

    public String getContactActionUrl(String customerId, String contactId, int action) {
        // Starts from getProfilesUrl: customerId 42, ADD_CONTACT and contactId 7 give
        // <fid>/profiles/42/contact_requests/outgoing/7.
        String url = getProfilesUrl(customerId);
        url += "/contact_requests/";
        // Only ADD_CONTACT and DELETE_CONTACT add a segment. Any other value leaves the URL ending
        // in "/contact_requests/".
        switch (action) {
            case Const.ADD_CONTACT: // demander contact
                url += "outgoing/" + contactId;
                break;
            case Const.DELETE_CONTACT: // refuser / annuler contact
                url += "deny/" + contactId;
                break;
        }
        return url;
    }
    public String getPositionUrl(String customerId) {
        return  wsFidBaseUrl + "/positions/"+customerId;
    }

    public String getWebSocketUrl(String customerId) {
        // The customer id is appended unescaped as the only query parameter.
        return wsFidWebSocketUrl + "?customerId="+customerId;
    }


    public String getMediaUrl(String url) {
        // Null input returns null before any prefix or encoding is applied.
        if (url == null) return null;
        String result;
        // Seulement si c'est un lien relatif on associe l'host des visuels
        if(url.startsWith("http://") || url.startsWith("https://")) {
            result =  url;
        } else {
            String wsUrl = sitecoreImageBaseUrl;
            // A slash is inserted only when the path lacks one, so 'media/a.jpg' gives
            // <proxy>/image/media/a.jpg.
            result =  wsUrl + ( (url.startsWith("/"))? url :  "/"+ url );
        }
        // Absolute URLs are escaped too. Because '%' is allowed, existing escapes are kept as they
        // are, while a space becomes %20.
        return getUrlEncode(result);
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * Static and shared by every builder; it should be called before building the URLs that carry
     * deviceId.
     */
    public static void setDeviceId(String deviceId) {
        WebserviceUrlBuilder.deviceId = deviceId;
    }
    private String getUrlEncode(String url)
    {
        String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
        // Uri.encode keeps letters, digits and _-!.~'()* plus the listed characters, and
        // percent-encodes everything else as UTF-8, e.g. a space as %20 and é as %C3%A9.
        return Uri.encode(url, ALLOWED_URI_CHARS);
    }

    public String getLikeRetailerUrl(int retailerId) {
        return wsFidBaseUrl + "/retailers/" +retailerId + "/like";
    }

    public String getUnlikeRetailerUrl(int retailerId) {
        return wsFidBaseUrl + "/retailers/" +retailerId + "/unlike";
    }

    public String getRetailerLikesUrl(String customerId) {
        return wsFidBaseUrl + "/profiles/" + customerId + "/likes?type=RetailerLike";
    }

    public String getLikeProductUrl(int retailerId, int productId) {
        return wsFidBaseUrl + "/retailers/" + retailerId + "/products/" + productId + "/like";
    }

    public String getUnlikeProductrUrl(int retailerId, int productId) {
        return wsFidBaseUrl + "/retailers/" + retailerId + "/products/" + productId + "/unlike";
    }

    public String getProductLikesUrl(String customerId) {
        return wsFidBaseUrl + "/profiles/" + customerId + "/likes?type=ProductLike";
    }

    public String getAllLikesUrl(String customerId) {
        return wsFidBaseUrl + "/profiles/" + customerId + "/likes";
    }

    private String getHeadooBaseUrl() {
        return mHeadooBaseUrl;
    }

    public String getHeadooLoginCheckUrl() {
        return getHeadooBaseUrl() + "/login_check";
    }

    public String getHeadooPostPhotoUrl() {
        return getHeadooBaseUrl() + "/photos/create.json";
    }
    public String getHeadooShareUrl(String photoId) {
        // Uses the fixed host written in the string, not the configured base URL, and inserts
        // photoId as given.
        return String.format("https://headoo.com/photo/%s", photoId);
    }

    public String getProxySitecoreUrl() {
        // The trailing slash lets getWSServiceUrl append serviceName directly.
        return sitecoreBaseUrl + "/rest/v1/center/" + context.getString(R.string.app_scheme) + "/";
    }

    public String getWSServiceUrl(String serviceName, int version) {
        return getWSServiceUrl(serviceName, version, null);
    }

    public String getWSServiceUrl(String serviceName, int version, List<BasicNameValuePair> params) {
        // Build params
        List<BasicNameValuePair> queryParams = new ArrayList<BasicNameValuePair>();
        queryParams.add(new BasicNameValuePair("lang", Utils.getCorrectLanguage()));
        queryParams.add(new BasicNameValuePair("v", String.valueOf(version)));
        // lang and v always come first and the caller's pairs follow in their own order; a null or
        // empty list adds nothing. Service 'stores', version 2 and [id=5] give
        // getProxySitecoreUrl() + stores?lang=<language>&v=2&id=5.
        if (params != null && !params.isEmpty()) {
            queryParams.addAll(params);
        }
        String paramString = URLEncodedUtils.format(queryParams, "utf-8");

        return getProxySitecoreUrl() + serviceName + "?" + paramString;
    }

    public String getInfoTraficUrl() {
        HashMap<String, String> params = new HashMap<>();
        String siteId = context.getString(R.string.conf_centre_id);
        // Id is the centre id prefixed with UNI, so centre 123 gives UNI123.
        params.put("Id", "UNI" + siteId);
        params.put("Mdp", "YOUR_INFOTRAFIC_PASSWORD");
        params.put("Rubrique", "ANDROID");
        // Goes through getCompleteUrl, so the common parameters are added as well and no value is
        // escaped.
        return getCompleteUrl(mconfig.getHostInfoTraffic() + "/source.php", params);
    }
}
