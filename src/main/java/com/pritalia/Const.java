/*
 * Holds the app's shared constants as static fields of one class: names of content sets with their
 * integer versions, millisecond durations and cache lifetimes, string keys, in-app link tokens,
 * numeric codes, preference names, and analytics screen and event labels. Many values are built by
 * concatenating earlier fields with +, so the order of declarations matters wherever one field
 * reads another. The nested BuildType enum is the only code with behaviour. It maps each build
 * type to a lower-case label through toString. Nothing here keeps state between calls, and there
 * is no required call order.
 */
package com.pritalia;

/**
 * Every field except REFRESH_LAYOUT_COLORS is static final with a constant initializer, so javac
 * copies each value into the classes that read it. After changing a value, recompile those readers
 * too, or they keep the old text or number.
 */
public class Const {

    public static final String ESTABLISHMENTS = "establishments";
    public static final String MOVIES = "movies";
    public static final String STORES = "stores";
    public static final String CENTER_INFO = "";
    public static final String PARKING_LOTS = "parkingLots";
    /**
     * String matching is case-sensitive, so this "parking" and PARKING_KEY's "PARKING" below are
     * two different keys.
     */
    public static final String PARKING = "parking";
    public static final String SERVICES = "services";
    public static final String PRODUCTS = "products";
    public static final String RESTAURANTS = "restaurants";
    public static final String NEWS = "news";

    /**
     * RESTAURANTS_VERSION is 2, and every other version constant in this group is 1.
     */
    public static final int RESTAURANTS_VERSION = 2;
    public static final int STORES_VERSION = 1;
    public static final int MOVIES_VERSION = 1;
    public static final int SERVICES_VERSION = 1;
    public static final int PRODUCTS_VERSION = 1;
    public static final int ESTABLISHMENTS_VERSION = 1;
    public static final int PARKING_VERSION = 1;
    public static final int LANGUAGES_VERSION = 1;
    public static final int CENTER_INFO_VERSION = 1;
    public static final int CONFIG_VERSION = 1;
    public static final int MENU_VERSION = 1;
    public static final int COUPONING_VERSION = 1;
    public static final int OFFERS_VERSION = 1;
    public static final int SMARTART_VERSION = 1;
    public static final int NEWS_VERSION = 1;
    public static final int SEND_AID_VERSION = 1;

    /**
     * MS_IN_SEC carries the L suffix, so each product below is computed in long arithmetic.
     * MS_IN_MIN = 60 * 1000 = 60,000, and MS_IN_HOUR = 60 * 60,000 = 3,600,000.
     */
    public static final long MS_IN_SEC = 1000L;
    public static final long MS_IN_MIN = 60 * MS_IN_SEC;
    public static final long MS_IN_HOUR = 60 * MS_IN_MIN;

    /**
     * CACHE_MEA_TIMEOUT and CACHE_STYLING_TIMEOUT equal one hour, 3,600,000 ms.
     * CACHE_IMAGE_TIMEOUT is 2 * 3,600,000 = 7,200,000 ms.
     */
    public static final long CACHE_MEA_TIMEOUT = MS_IN_HOUR;
    public static final long CACHE_IMAGE_TIMEOUT = 2 * MS_IN_HOUR;
    public static final long CACHE_INFO_TRAFIC_TIMEOUT = 0 * MS_IN_HOUR;
    public static final long CACHE_STYLING_TIMEOUT = MS_IN_HOUR;

    public static final int ADD_CONTACT = 1;
    public static final int DELETE_CONTACT = 2;
    public static final int MODIFY_SMARTPARK = 3;
    public static final int OPEN_MEETME = 3;

    /**
     * These are numeric text held as String, so matching one takes String.equals against text. The
     * string "1156" never equals the int 1156, and == on strings compares references, not
     * contents.
     */
    public static final String ACTU_TYPE_CONTACT = "1156";
    public static final String ACTU_TYPE_SMARTPARK = "1157";
    public static final String ACTU_TYPE_PARKING = "1155";
    public static final String ACTU_TYPE_SPECIAL = "1154";
    public static final String ACTU_TYPE_FILM = "2051";
    public static final String ACTU_TYPE_RESTO = "2052";

    public static final int ACTU_NB_FILMS_DISPLAYED = 2;
    public static final int ACTU_NB_RESTAURANTS_DISPLAYED = 4;

    public static final int FULL_SCREEN_VIDEO_REQUEST = 22;

    public static final String VIDEO_URL = "videoURL";
    public static final String VIDEO_PROGRESS = "progress";
    public static final String VIDEO_STATE = "state";

    /**
     * Go by the value, not the field name, when a key must match text stored elsewhere.
     * MOVIE_ID_KEY is "MOVIE_ID", PARKING_KEY is "PARKING", and CARD_KEY is "GIFTCARD", while
     * PRODUIT_TENDANCE_KEY is "TENDANCE_PRODUIT_MAP".
     */
    public static final String MOVIE_KEY = "MOVIE_KEY";
    public static final String NEWS_KEY = "NEWS_KEY";
    public static final String NEWS_TYPE_KEY = "NEWS_TYPE";
    public static final String NEWS_ID_KEY = "NEWS_ID_KEY";
    public static final String MOVIE_ID_KEY = "MOVIE_ID";
    public static final String PARKING_KEY = "PARKING";
    public static final String PRODUCT_KEY = "PRODUCT_KEY";
    public static final String PRODUCT_ID_KEY = "PRODUCT_ID_KEY";
    public static final String PRODUIT_KEY = "PRODUIT";
    public static final String PRODUIT_MEA_KEY = "PRODUIT_MEA";
    public static final String PRODUIT_TENDANCE_KEY = "TENDANCE_PRODUIT_MAP";
    public static final String QUANTITY_KEY = "QUANTITY_KEY";
    public static final String PRICE_KEY = "PRICE_KEY";
    public static final String STACKED_KEY = "STACKED_KEY";
    public static final String CATEGORY_KEY = "CATEGORY_KEY";
    public static final String SCHEDULE_KEY = "SCHEDULE_KEY";
    public static final String STORE_ID_KEY = "STORE_ID";
    public static final String SERVICE_ID_KEY = "SERVICE_ID";
    public static final String CODEBAR = "codeBar";
    public static final String COUPONING_KEY = "COUPONING_KEY";
    public static final String OFFERS_KEY = "OFFERS_KEY";
    public static final String OFFERS_ID_KEY = "OFFERS_ID_KEY";
    /**
     * The two values differ only by the trailing S, "GIFTCARD" against "GIFTCARDS".
     */
    public static final String CARD_KEY = "GIFTCARD";
    public static final String LISTE_CARTE_KEY = "GIFTCARDS";
    public static final String CINEMA_KEY = "CINEMA";
    public static final String LISTE_WISH_KEY = "WISHLIST";
    public static final String USER = "user";
    public static final String SERVICE_FID_KEY = "SERVICE_FID";
    public static final String MENU_KEY = "MENU_KEY";
    public static final String SHARE_APPS_LIST = "SHARE_APPS_LIST";
    public static final String STORE_KEY = "STORE_KEY";
    public static final String STORE_INFO_KEY = "STORE_INFO_KEY";
    public static final String SEARCH_TEXT = "SEARCH_TEXT";
    public static final String MAP_PLACE_KEY = "MAP_PLACE_KEY";
    public static final String MAP_PLACE_NAME = "MAP_PLACE_NAME";
    public static final String MAP_PLACE_PICTO = "MAP_PLACE_PICTO";
    public static final String MAP_CATEGORIES_SELECTED = "MAP_CATEGORIES_SELECTED";
    /**
     * The case here counts. SMARTART_ID is "smartArtId", while URL_INAPP_PARAM_SMARTART_ID further
     * down is "smartartId", so the two never compare equal.
     */
    public static final String SMARTART = "smartart";
    public static final String SMARTART_ID = "smartArtId";
    public static final String SMARTART_PREFERENCES = "smartartPreferences";
    public static final String SMARTPARK_SAVED_POSITION = "smartparkSavedPosition";
    public static final String SMARTPARK_SUGGESTED_POSITION = "smartparkSuggestedPosition";
    public static final String PARKED_TIME = "parkedTime";
    public static final String SMARTART_PUSH_TIMESTAMP = "smartArtPushTimestamp";
    public static final String SMARTART_ALL_PUSH = "smartArtAllPush";
    public static final String MY_OFFERS = "myOffers";
    public static final String SHARE_LINK = "SHARE_LINK";
    public static final String SHARE_IMG = "SHARE_IMG";
    public static final String SHARE_TEXT_FACEBOOK = "SHARE_TEXT_FACEBOOK";
    public static final String SHARE_TEXT_COMMUN = "SHARE_TEXT_COMMUN";
    public static final String SHARE_SUBJECT = "SHARE_SUBJECT";
    public static final String SHARE_ANALYTICS_PARAMS = "SHARE_ANALYTICS_PARAMS";

    public static final String PREHOME_REASON = "prehomeReason";
    public static final String PREHOME_LOGIN = "prehomeLogin";
    public static final String PREHOME_REGISTER = "prehomeRegister";

    /**
     * The values 1, 2 and 4 each set a different single bit, so any OR of them still shows which
     * ones were included.
     */
    public static final int LOGIN_MEET_MY_FRIENDS = 2;
    public static final int LOGIN_SMARTSELFIE = 4;
    public static final int LOGIN_FENVENEX = 1;

    public static final String CONFIG = "config";

    public static final String SEND_AID = "customer";
    public static final String LANGUAGES = "languages";

    public static final String COUPONING = "couponingv2";

    public static final String LINK_HREF = "href=\"";
    public static final String LINK_HTTP = "http://";
    public static final String LINK_W = "/W";
    public static final String LINK_HREF_HTTP = LINK_HREF + LINK_HTTP;
    public static final String LINK_HREF_W = LINK_HREF + LINK_W;

    public static final String MENU = "menu";

    /**
     * The two entries from R.color are kept in this order. This field is neither final nor a
     * compile-time constant, so readers get it from this class at run time instead of an inlined
     * copy.
     */
    public static int[] REFRESH_LAYOUT_COLORS = {R.color.PRITALIA_GREEN, R.color.CYAN};

    public static final String SELECTED_COUPONING_OFFERS = "SELECTED_COUPONING_OFFERS";
    public static final String ALL_COUPONING_OFFERS = "ALL_COUPONING_OFFERS";
    public static final String BACK_TO_FAVORITES = "backToFavorites";
    public static final String PARKING_PLACE_NAME = "parkingName";
    public static final String PARKING_PLACE_FLOOR = "parkingSpot1";
    public static final String COMING_FROM_MEETME = "comingFromMeetme";
    public static final String NEVER_ACTIVATE_MEETME = "neverActivateMeetMe";
    public static final String FLOORS_WITH_PARKING = "floorsWithParking";
    public static final String IS_MAP_UPDATED = "isMapUpdated";
    public static final String LOCATION_EMULATION = "locationEmulation";
    public static final String APP_PREFERENCES = "appPreferences";
    public static final String SMARTPARK_PREFERENCES = "smartparkPreferences";
    public static final String OFFERS_PREFERENCES = "offersPreferences";
    public static final String COUPONING_PREFERENCES = "couponingPreferences";
    public static final String POSITION_PREFERENCES = "positionPreferences";
    public static final String STORE_HIDE_LOCATION = "STORE_HIDE_LOCATION";
    public static final String PLACE_UNKNOWN = "unknown";
    public static final String SHOW_FRIENDS = "showFriends";
    public static final String NEXT_URL = "nextURL";
    public static final String URL = "URL";
    public static final String TITLE = "Title";
    public static final String BURNT_OFFERS = "burntOffers";
    public static final String GA_PARAMS = "params";
    public static final String GA_REGISTRATION_BY_EMAIL = "email";
    public static final String SMARTPARK_EMULATION = "smartParkEmulation";
    public static final String LAST_NOTIFICATION_TIME = "lastNotificationTime";

    public static final String SMARTPARK_GO_TO_CAR = "SmartParkGoToCar";
    public static final String SMARTPARK_NOTIFICATION = "openFromNotification";
    public static final String IN_SITE = "insite";
    public static final String OUTSIDE = "outside";
    public static final String PUSH_PLATFORM = "android";
    public static final String ORIGIN = "ORIGIN";
    public static final String PAPERTRAIL_PREFIX_SMARTPARK = "SmartPark";
    public static final String PAPERTRAIL_PREFIX_SMARTMAP = "SmartMap";
    public static final String PAPERTRAIL_PREFIX_SMARTPARK_NOTIFIER = "SmartParkWakeUpNotifier";

    public static final String SETTINGS_APP_INFORMATIONS = "appInfo";

    /**
     * Holds a subject name in distinguished-name form, with one CN attribute. The CN= prefix is
     * part of the stored text.
     */
    public static final String PRITALIA_SSL_CERTIFICATE = "CN=ws.mallservices.example";

    /**
     * None of the link tokens below holds a separator such as /, ? or =. Only the bare words are
     * stored here.
     */
    public static final String URL_INAPP_SCHEME_DEFAULT = "pritalia";
    public static final String URL_INAPP_TYPE_DETAIL = "detail";
    /**
     * "menu" is the same text as MENU above, so String.equals cannot tell the two apart.
     */
    public static final String URL_INAPP_TYPE_MENU = "menu";
    public static final String URL_INAPP_TYPE_LINK = "link";
    public static final String URL_INAPP_TYPE_TEL = "tel";
    public static final String URL_INAPP_DETAIL_RESTAURANT = "restaurant";
    public static final String URL_INAPP_DETAIL_SERVICE = "service";
    public static final String URL_INAPP_DETAIL_FILM = "movie";
    public static final String URL_INAPP_DETAIL_BOUTIQUE = "store";
    public static final String URL_INAPP_DETAIL_PLAN = "map";
    public static final String URL_INAPP_DETAIL_OFFER = "offer";
    public static final String URL_INAPP_DETAIL_ACTU = "timeline";
    public static final String URL_INAPP_DETAIL_SMARTART = "smartArt";
    public static final String URL_INAPP_DETAIL_INFOS_PRATIQUES = "practicalInformation";
    public static final String URL_INAPP_PREHOME = "prehome";
    public static final String URL_INAPP_FENVENEX = "fenvenex";
    public static final String URL_INAPP_PARAM_EVENT_ID = "eventId";
    public static final String URL_INAPP_PARAM_FILM_ID = "movieId";
    public static final String URL_INAPP_PARAM_OFFER_ID = "offerId";
    public static final String URL_INAPP_PARAM_STORE_ID = "storeId";
    public static final String URL_INAPP_PARAM_SMARTART_ID = "smartartId";
    public static final String URL_INAPP_PARAM_ALL_OFFERS = "all";
    public static final String URL_INAPP_PARAM_FID_OFFERS = "fid";
    public static final String URL_INAPP_PARAM_ITEM = "item";
    public static final String URL_INAPP_PARAM_PROMOS = "promos";
    public static final String URL_INAPP_PARAM_OFFERS = "offers";
    public static final String URL_INAPP_PARAM_TARGET = "target";
    public static final String URL_INAPP_PARAM_PRODUCT_ID = "productId";
    public static final String URL_INAPP_PARAM_PLACE_ID = "placeId";
    public static final String URL_INAPP_ESPACE_SERVICES = "espaceservices";
    /**
     * "serviceId" here and URL_INAPP_SERVICES_ID's "serviceid" differ only in the case of the I.
     * Case-sensitive lookups treat them as different parameters.
     */
    public static final String URL_INAPP_ESPACE_SERVICES_ID = "serviceId";
    /**
     * Same text, "services", as the SERVICES content-set name near the top.
     */
    public static final String URL_INAPP_SERVICES = "services";
    public static final String URL_INAPP_SERVICES_ID = "serviceid";

    /**
     * "parking" equals the PARKING constant near the top, while "findMyCar" and "infoTraffic" are
     * camel-case.
     */
    public static final String URL_INAPP_SOUS_MENU_INFOS_PRATIQUES_PARKING = "parking";
    public static final String URL_INAPP_SOUS_MENU_INFOS_PRATIQUES_FINDMYCAR = "findMyCar";
    public static final String URL_INAPP_SOUS_MENU_INFOS_PRATIQUES_INFO_TRAFIC = "infoTraffic";

    /**
     * One general code, 100, followed by nine specific codes 101 to 109, each distinct.
     */
    public static final int UR_WEBSERVICE_ERROR = 100;
    public static final int UR_WEBSERVICE_ERROR_GET_TOKEN = 101;
    public static final int UR_WEBSERVICE_ERROR_GET_PROFILE = 102;
    public static final int UR_WEBSERVICE_ERROR_GET_CUSTOMER = 103;
    public static final int UR_WEBSERVICE_ERROR_PATCH_CUSTOMER = 104;
    public static final int UR_WEBSERVICE_ERROR_GET_CARD_DETAILS = 105;
    public static final int UR_WEBSERVICE_ERROR_GET_CARD_BY_NUMBER = 106;
    public static final int UR_WEBSERVICE_ERROR_SEARCH_UNIQUE = 107;
    public static final int UR_WEBSERVICE_ERROR_POST_CUSTOMER = 108;
    public static final int UR_WEBSERVICE_ERROR_POST_PROFILE = 109;

    public static final int SETTINGS_HEADER = 0;
    public static final int SETTINGS_CONTENT = 1;

    /**
     * The two longer names repeat this value in full and append "_AUTHORIZATION" or "_USER". They
     * are not built from FID_SHARED_PREF, so editing this one leaves them unchanged.
     */
    public static final String FID_SHARED_PREF = "com.pritalia.fidelite.SHARED_PREF";
    public static final String FID_SHARED_PREF_AUTHORIZATION = "com.pritalia.fidelite.SHARED_PREF_AUTHORIZATION";
    public static final String FID_SHARED_PREF_USER = "com.pritalia.fidelite.SHARED_PREF_USER";

    /**
     * Each build type is paired with a lower-case label. String concatenation or
     * String.valueOf(PROD) yields "release", but name() still yields "PROD". BuildType.valueOf
     * matches only constant names, so valueOf("release") throws IllegalArgumentException rather
     * than returning PROD.
     */
    public enum BuildType {
        PROD("release"),
        RECETTE("recette"),
        PO("po"),
        DEV("debug");

        /**
         * Set once by the constructor. Each of the four constants passes a literal, so it is never
         * null for them.
         */
        private final String text;

        BuildType(final String text) {
            this.text = text;
        }

        /**
         * Replaces Enum.toString, which would otherwise return the constant's name, for example
         * "DEV" instead of "debug".
         */
        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Same text as PLACE_UNKNOWN, so either field matches the other under String.equals.
     */
    public static final String UNKNOWN = "unknown";

    /**
     * Nine distinct codes: 0 to 6, then 8 and 9. No constant in this group has the value 7.
     */
    public static final int ACCOUNT_CONTACTS = 0;
    public static final int ACCOUNT_LIKES_STORE = 1;
    public static final int ACCOUNT_INFO = 2;
    public static final int ACCOUNT_LOYALTY_CARD = 3;
    public static final int ACCOUNT_CONTACTS_FOOTER = 4;
    public static final int ACCOUNT_NON_CONTACT = 5;
    public static final int ACCOUNT_SEARCH_HEADER = 6;
    public static final int ACCOUNT_OFFERS = 8;
    public static final int ACCOUNT_LOADER = 9;

    // Analytics
    public static final String GA_SPLASH_SCREEN = "SplashScreen";

    /**
     * Analytics labels are slash-separated paths. A field may name another by simple name only if
     * that field is declared above it, or javac reports an illegal forward reference.
     * GA_PREHOME_LOGIN_HOME folds to "My_Account/Login/Home".
     */
    public static final String GA_PREHOME_LOGIN = "My_Account/Login";
    public static final String GA_PREHOME_LOGIN_HOME = GA_PREHOME_LOGIN + "/Home";
    public static final String GA_PREHOME_SIGNUP = "My_Account/Sign_Up/Home";
    public static final String GA_PREHOME_FORM = "My_Account/Sign_Up/Form";
    public static final String GA_PREHOME_CONFIRMATION = "My_Account/Sign_Up/Confirmation";
    public static final String GA_PREHOME_PASSWORD_RECOVERY = "My_Account/Password_Recovery";

    public static final String GA_NOTIFICATIONS = "My_Account/Notifications";
    public static final String GA_NEWS = "Timeline";
    public static final String GA_NEWS_DETAILS = GA_NEWS + "/Detail";
    /**
     * GA_SETTINGS builds on this value as "My_Account/Settings", and the settings labels further
     * down extend it a second time.
     */
    public static final String GA_ACCOUNT = "My_Account";
    public static final String GA_SETTINGS = GA_ACCOUNT + "/Settings";
    public static final String GA_LOYALTY = "Loyalty/All";
    /**
     * Holds just "Back" with no slash, unlike the path constants around it, so appending it to a
     * path needs a separator added.
     */
    public static final String GA_LOYALTY_CARD_SUFFIX = "Back";
    public static final String GA_LOYALTY_CARD = "Loyalty/Card";
    public static final String GA_LOYALTY_OFFER = "Loyalty/Detail";
    public static final String GA_SEARCH = "Search";
    /**
     * GA_SMARTPARK becomes "Map/Smart_Park", the same text as GA_EVENT_SMARTPARK_CATEGORY. GA_MAP,
     * "Map", equals GA_EVENT_MAP_CATEGORY.
     */
    public static final String GA_MAP = "Map";
    public static final String GA_SMARTPARK = GA_MAP + "/Smart_Park";
    public static final String GA_SMART_ART = "Digital_Walk/All";
    public static final String GA_SMART_ART_DETAILS = "Digital_Walk/Detail";

    public static final String GA_MOVIES = "Cinema/All";
    public static final String GA_MOVIE_DETAILS = "Cinema/Detail";
    public static final String GA_RESTAURANTS_CATEGORY = "Restaurant/Categories";
    public static final String GA_RESTAURANTS = "Restaurant/All";
    public static final String GA_RESTAURANT_DETAILS = "Restaurant/Detail";
    public static final String GA_STORES_CATEGORY = "Shop/Categories";
    public static final String GA_STORES = "Shop/All";
    public static final String GA_STORE_DETAILS = "Shop/Detail";
    public static final String GA_COUPONING = "Coupons/All";
    public static final String GA_COUPONING_DETAILS = "Coupons/Detail";
    /**
     * GA_APP_INFORMATIONS and GA_CONTACT_INFORMATIONS below extend this exact text, giving
     * "Pratical_Infos/Info_App" and "Pratical_Infos/Contact".
     */
    public static final String GA_PRACTICAL_INFORMATIONS = "Pratical_Infos";
    public static final String GA_APP_INFORMATIONS = GA_PRACTICAL_INFORMATIONS + "/Info_App";
    public static final String GA_SERVICES = "Services/General";
    public static final String GA_CLICK_AND_SERVICES = "Services/Click";
    /**
     * Folds to "Services/Click/Detail". GA_CLICK_AND_EAT holds the same text as
     * GA_EVENT_CLICK_AND_EAT_CATEGORY at the end of the class.
     */
    public static final String GA_CLICK_AND_SERVICES_DETAILS = GA_CLICK_AND_SERVICES + "/Detail";
    public static final String GA_CLICK_AND_EAT = "Services/Click_Eat";
    /**
     * Event action names are relative paths with no category segment, so the same action string
     * can appear under several categories.
     */
    public static final String GA_EVENT_VIEW_ACTION = "View";
    public static final String GA_EVENT_SHARE_ACTION = "Share";
    public static final String GA_EVENT_INFORMATION_ACTION = "Information";
    public static final String GA_EVENT_INFORMATION_CLOSE_ACTION = "Information/Close";
    public static final String GA_EVENT_ORDER_ACTION = "Order";
    public static final String GA_EVENT_NAVIGATE_ACTION = "Navigate";
    public static final String GA_EVENT_NAVIGATE_SETUP_ACTION = "Navigate/Set_Up";
    public static final String GA_EVENT_NAVIGATE_SETUP_SELECT_ACTION = "Navigate/Set_Up/Select";
    public static final String GA_EVENT_NAVIGATE_SETUP_CANCEL_ACTION = "Navigate/Set_Up/Cancel";
    public static final String GA_EVENT_NAVIGATE_SETUP_SEARCH_ACTION = "Navigate/Set_Up/Search";
    public static final String GA_EVENT_NAVIGATE_SETUP_SEARCH_CLEAR_ACTION = "Navigate/Set_Up/Search/Clear";
    public static final String GA_EVENT_NAVIGATE_PREVIOUS_STEP_ACTION = "Navigate/Previous_Step/Select";
    public static final String GA_EVENT_NAVIGATE_NEXT_STEP_ACTION = "Navigate/Next_Step/Select";
    public static final String GA_EVENT_NAVIGATE_CONFIRM_ACTION = "Navigate/Confirm";
    public static final String GA_EVENT_NAVIGATE_CLOSE_ACTION = "Navigate/Close";
    public static final String GA_EVENT_ENTER_PARK_ALERT_ACTION = "Sense/EnterParking";
    public static final String GA_EVENT_ENTER_PARK_PUSH_ACTION = "Sense/EnterParking/Notification";
    public static final String GA_EVENT_ENTER_PARK_PUSH_CLICKED_ACTION = "Sense/EnterParking/Notification/Click";

    public static final String GA_LOYALTY_TYPE_PRO = "workers";
    public static final String GA_LOYALTY_TYPE_CLASSIC = "classic";

    public static final String GA_ENTER_LOYALTY_NUMBER = "My_Account/Enter_loyalty_number";

    public static final String GA_CINEMA = "Cinema";
    /**
     * Folds to "My_Account/Other_User".
     */
    public static final String GA_OTHER_USER = GA_ACCOUNT + "/Other_User";

    /**
     * Two levels of concatenation, GA_ACCOUNT then GA_SETTINGS then "/Location", give
     * "My_Account/Settings/Location".
     */
    public static final String GA_LOCATION_SETTINGS = GA_SETTINGS + "/Location";

    public static final String GA_CONTACT_SETTINGS = GA_SETTINGS + "/Contact";

    public static final String GA_CONTACT_INFORMATIONS = GA_PRACTICAL_INFORMATIONS + "/Contact";

    public static final String GA_PROFILE_SETTINGS = GA_SETTINGS + "/Personal_Information";

    public static final String GA_PASSWORD_SETTINGS = GA_SETTINGS + "/Password";

    /**
     * These fold to "My_Account/Settings/Disconnect" and "My_Account/Settings/Delete_Account".
     */
    public static final String GA_MY_ACCOUNT_DISCONNECT = GA_SETTINGS + "/Disconnect";
    public static final String GA_MY_ACCOUNT_DELETE_ACCOUNT = GA_SETTINGS + "/Delete_Account";

    public static final String GA_PREHOME = "Prehome";

    public static final String GA_CONFIRM_IDENTITY = GA_ACCOUNT + "/Identity";

    public static final String GA_WEBVIEW = "Webview";

    /**
     * Neither geolocate label names the cinema. Each holds only "All/Navigate" or
     * "Detail/Navigate".
     */
    public static final String GA_GEOLOCATE_MOVIE_EVENT = "All/Navigate";

    public static final String GA_GEOLOCATE_MOVIE_DETAIL_EVENT = "Detail/Navigate";

    /**
     * GA_EVENT_MENU_SELECT and GA_EVENT_LOGIN_SELECT below both hold "Select", so the value alone
     * does not show which screen an event came from.
     */
    public static final String GA_EVENT_MENU = "Menu";
    public static final String GA_EVENT_MENU_SELECT = "Select";
    public static final String GA_EVENT_MENU_CONNECT = "Connect";
    public static final String GA_EVENT_ACCOUNT_SOCIAL_MEDIA_CONNECTION_SELECT = "Friends/SM_Connection/Select";

    public static final String GA_EVENT_LOGIN_SELECT = "Select";
    public static final String GA_EVENT_LOGIN_VALIDATE = "Validate";
    public static final String GA_EVENT_LOGIN_CONFIRM = "Confirm";
    public static final String GA_EVENT_LOGIN_EMAIL = "email";
    public static final String GA_EVENT_LOGIN_PASSWORD = "password";

    public static final String GA_EVENT_FILTER_MAIN_SELECT_ACTION = "Filter/Main/Select";
    public static final String GA_EVENT_FILTER_SUB_SELECT_ACTION = "Filter/Sub/Select";
    public static final String GA_EVENT_FILTER_CONFIRM_ACTION = "Filter/Confirm";
    public static final String GA_EVENT_FILTER_CANCEL_ACTION = "Filter/Cancel";
    public static final String GA_EVENT_FILTER_RESET_ACTION = "Filter/Reset";
    public static final String GA_EVENT_FILTER_SELECT_ACTION = "Filter/Select";
    public static final String GA_EVENT_FILTER_EDIT_ACTION = "Filter/Edit";

    public static final String GA_EVENT_MAP_MMF_CATEGORY = "Map/MMF";
    /**
     * This is a java.util.Formatter pattern, in which %1$s takes the first argument as a string.
     * String.format(GA_EVENT_RESULTS_VIEW_TAB_CLICK, "Shops") gives
     * "Results/View/Tab/Shops/Click".
     */
    public static final String GA_EVENT_RESULTS_VIEW_TAB_CLICK = "Results/View/Tab/%1$s/Click";
    public static final String GA_EVENT_RESULTS_VIEW = "Results/View";
    public static final String GA_EVENT_LOCALIZE_ACTION = "Localize";
    public static final String GA_EVENT_OPENING_HOURS_ACTION = "Opening_hours";
    public static final String GA_EVENT_RESULTS_DETAIL_SUGGESTION = "Results/Detail/suggestion";
    public static final String GA_EVENT_RESULTS_DETAIL_RESULT = "Results/Detail/result";
    public static final String GA_EVENT_RESULTS_MAP_VIEW = "Results/Map/View";
    public static final String GA_EVENT_RESULTS_FRIEND_ADD = "Results/Friend/Add";
    public static final String GA_EVENT_MAP_CATEGORY = "Map";
    public static final String GA_EVENT_SMARTPARK_CATEGORY = "Map/Smart_Park";
    public static final String GA_EVENT_SENSE_PARKED_ACTION = "Sense/Parked";

    public static final String GA_EVENT_WELCOME_ACTION = "Set_up/Welcome";
    /**
     * Folds to "Set_up/Welcome/OK".
     */
    public static final String GA_EVENT_WELCOME_OK_ACTION = GA_EVENT_WELCOME_ACTION + "/OK";
    public static final String GA_EVENT_PREHOME_ACTION = "Set_Up/Prehome";
    /**
     * The prehome actions fold to "Set_Up/Prehome/Login", "Set_Up/Prehome/Sign_Up" and
     * "Set_Up/Prehome/Cancel".
     */
    public static final String GA_EVENT_PREHOME_LOGIN_ACTION = GA_EVENT_PREHOME_ACTION + "/Login";
    public static final String GA_EVENT_PREHOME_SIGNUP_ACTION = GA_EVENT_PREHOME_ACTION + "/Sign_Up";
    public static final String GA_EVENT_PREHOME_CANCEL_ACTION = GA_EVENT_PREHOME_ACTION + "/Cancel";

    public static final String GA_EVENT_PERMISSIONS_ACTION = "Set_Up/Permissions";
    /**
     * For example, the accept action becomes "Set_Up/Permissions/accept" and the terms-open action
     * "Set_Up/Permissions/Terms/open".
     */
    public static final String GA_EVENT_PERMISSIONS_ACCEPT_ACTION = GA_EVENT_PERMISSIONS_ACTION + "/accept";
    public static final String GA_EVENT_PERMISSIONS_REFUSE_ACTION = GA_EVENT_PERMISSIONS_ACTION + "/refuse";
    public static final String GA_EVENT_PERMISSIONS_TERMS_OPEN_ACTION = GA_EVENT_PERMISSIONS_ACTION + "/Terms/open";
    public static final String GA_EVENT_PERMISSIONS_TERMS_CLOSE_ACTION = GA_EVENT_PERMISSIONS_ACTION + "/Terms/close";

    public static final String GA_EVENT_FRIENDREQUEST_ACTION = "Friend_Request";
    /**
     * The list actions fold to "Friend_Request/accept" and "Friend_Request/refuse". The detail
     * pair below adds "/Detail" between the two parts.
     */
    public static final String GA_EVENT_FRIENDREQUEST_ACCEPT_ACTION = GA_EVENT_FRIENDREQUEST_ACTION + "/accept";
    public static final String GA_EVENT_FRIENDREQUEST_REFUSE_ACTION = GA_EVENT_FRIENDREQUEST_ACTION + "/refuse";

    public static final String GA_EVENT_FRIENDREQUEST_DETAIL_ACCEPT_ACTION = GA_EVENT_FRIENDREQUEST_ACTION + "/Detail/accept";
    public static final String GA_EVENT_FRIENDREQUEST_DETAIL_REFUSE_ACTION = GA_EVENT_FRIENDREQUEST_ACTION + "/Detail/refuse";

    public static final String GA_EVENT_SHOWFRIENDS_OTHERUSERS_SELECT_ACTION = "Show_Friends/Other_Users/Select";
    public static final String GA_EVENT_SHOWFRIENDS_CONNECTED_SELECT_ACTION = "Show_Friends/Connected/Select";
    public static final String GA_EVENT_SHOWFRIENDS_CONNECTED_ACTION = "Show_Friends/Connected";
    public static final String GA_EVENT_SHOWFRIENDS_SELECT_ACTION = "Show_Friends/Select";

    public static final String GA_EVENT_FRIENDS_FOLLOW_ACTION = "Friend/Follow";
    public static final String GA_EVENT_FRIENDS_DETAILS_OPEN_ACTION = "Friend/View_Details/Open";
    public static final String GA_EVENT_FRIENDS_DETAILS_CLOSE_ACTION = "Friend/View_Details/Close";
    public static final String GA_EVENT_FRIENDS_NAVIGATE_ACTION = "Friend/Navigate";

    public static final String GA_EVENT_NEWS_ACTION = "News";
    public static final String GA_EVENT_PROMOS_ACTION = "Promos";
    public static final String GA_EVENT_ALL_ACTION = "All";

    public static final String GA_EVENT_INITIALISATION_CONFIRMATION_ACTION = "Set_up/Confirmation";
    public static final String GA_EVENT_INITIALISATION_FINISHED_ACTION = "Set_up/OK";
    public static final String GA_EVENT_INITIALISATION_CANCEL_ACTION = "Set_up/Click/Cancel";

    /**
     * The coupon and offer groups share action values such as "Favorite", "UnFavorite",
     * "SeeAllTab" and "SeeFavoritesTab". Among those shared names, only the category strings,
     * "Coupons" and "Offers", differ.
     */
    public static final String GA_EVENT_COUPONING_CATEGORY = "Coupons";

    public static final String GA_EVENT_COUPONING_ADD_FAVORITE_ACTION = "Favorite";
    public static final String GA_EVENT_COUPONING_REMOVE_FAVORITE_ACTION = "UnFavorite";
    public static final String GA_EVENT_COUPONING_SEE_ALL_TAB_ACTION = "SeeAllTab";
    public static final String GA_EVENT_COUPONING_SEE_FAVORITES_TAB_ACTION = "SeeFavoritesTab";
    public static final String GA_EVENT_COUPONING_CLOSE_DETAILS_ACTION = "CloseDetails";
    public static final String GA_EVENT_COUPONING_CLOSE_DETAILS_TIMED_OUT_ACTION = "CloseDetailsTimedOut";
    public static final String GA_EVENT_DETAIL_ACTION = "Detail";

    public static final String GA_EVENT_OFFERS_CATEGORY = "Offers";
    public static final String GA_EVENT_OFFERS_FAVORITE = "Favorite";
    public static final String GA_EVENT_OFFERS_UNFAVORITE = "UnFavorite";
    public static final String GA_EVENT_OFFERS_NO_OFFERS = "No_Offers";
    public static final String GA_EVENT_OFFERS_SEE_FAVORITES = "SeeFavoritesTab";
    public static final String GA_EVENT_OFFERS_SEE_ALL_TAB = "SeeAllTab";

    public static final String GA_EVENT_VIEWDETAILS_OPEN_ACTION = "View_Details/Open";
    public static final String GA_EVENT_VIEWINFO_CLOSE_ACTION = "View_Info/Close";
    public static final String GA_EVENT_VIEWINFO_NAVIGATE_ACTION = "View_Info/Navigate";
    public static final String GA_EVENT_VIEWINFO_MOREDETAILS_ACTION = "View_Info/More_Details";
    public static final String GA_EVENT_FLOOR_EDIT_ACTION = "Set_up/Floor/Edit";
    public static final String GA_EVENT_FLOOR_CANCEL_ACTION = "Set_up/Floor/Cancel";
    public static final String GA_EVENT_FLOOR_CHOOSE_ACTION = "Set_up/Floor/Choose";
    public static final String GA_EVENT_DRAG_ACTION = "Set_up/Drag";
    public static final String GA_EVENT_SKIP = "Skip";
    public static final String GA_EVENT_CALL_ACTION = "Call";
    public static final String GA_EVENT_CATEGORIES_ACTION = "Categories";

    public static final String GA_EVENT_PASSWORD_REINIT_CONFIRM = "Password_Reinitiate/Confirm";
    public static final String GA_EVENT_PASSWORD_REINIT_CANCEL = "Password_Reinitiate/Cancel";

    public static final String GA_EVENT_RESTAURANT_CATEGORY = "Restaurant";

    public static final String GA_EVENT_NOFRIENDS_VIEW_ACTION = "No_Other_Friends_Connected/CTA/View";

    public static final String GA_EVENT_NOFRIENDS_RESPONSE_ACTION = "No_Other_Friends_Connected/CTA/Response";
    public static final String GA_EVENT_GEOLOCATE_ACTION = "Geolocate";
    /**
     * These fold to "Geolocate/Fail" and "Geolocate/Success".
     */
    public static final String GA_EVENT_GEOLOCATE_FAILED_ACTION = GA_EVENT_GEOLOCATE_ACTION + "/Fail";
    public static final String GA_EVENT_GEOLOCATE_SUCCESS_ACTION = GA_EVENT_GEOLOCATE_ACTION + "/Success";

    public static final String GA_EVENT_RESTAURANT_DETAILS_ORDER_ACTION = "Restaurant_Details/Order";

    public static final String GA_EVENT_SHOP_CATEGORY = "Shop";
    public static final String GA_EVENT_VISIBILITY_SET_ACTION = "Visibility/Set";

    public static final String GA_GIFT_CARD = "Gift_Card/Home";
    public static final String GA_EVENT_QUICK_ACCESS = "Quickaccess";
    public static final String GA_EVENT_QUICK_ACCESS_OPEN = "Open";
    public static final String GA_EVENT_QUICK_ACCESS_CHOOSE = "Choose";

    public static final String GA_SMART_ART_NAVIGATE = "Digital_Walk/Navigate";

    public static final String GA_GIFT_FINDER = "Gift_finder";

    public static final String GA_GIFT_CARD_BUY = "Gift_Card/Buy";

    public static final String GA_SCAN_CARD = "My_Account/Sign_Up/Scan";
    public static final String GA_FENVENEX = "Question/Chat";
    public static final String GA_SIGN_IN_FENVENEX = "Question/Prehome";

    /**
     * Folds to "My_Account/Promo".
     */
    public static final String GA_MY_ACCOUNT_PROMO = GA_ACCOUNT + "/Promo";

    /**
     * Like GA_LOYALTY_CARD_SUFFIX, these hold a bare word with no slash.
     */
    public static final String GA_EDIT_SUFFIX = "Edit";
    public static final String GA_OK_SUFFIX = "OK";

    /**
     * Same text as GA_CLICK_AND_EAT, so the two fields are interchangeable by value.
     */
    public static final String GA_EVENT_CLICK_AND_EAT_CATEGORY = "Services/Click_Eat";
}
