/*
 * Holds the per-centre settings that Gson reads from JSON, where each @SerializedName gives the
 * JSON key that fills the field beside it. The flags are primitive booleans that stay false when
 * their key is absent, while the Long and Double fields stay null. Nested objects map to the inner
 * classes ClickAndEat, VisioConfig, Azure and Couponing. The no-argument constructor records each
 * new instance in a static slot, so getInstance returns whichever Config was constructed last.
 * Most getters return the stored value as it is; the two position getters parse strings, and
 * getAzureEndpoint walks the nested Azure object.
 */
package com.pritalia.datas;

import com.google.gson.annotations.SerializedName;

public class Config {

    /**
     * Set by the constructor, not by getInstance. It is null until the first Config is constructed
     * and is replaced by every later one.
     */
    private static Config sInstance;

    @SerializedName("phoneNumberRegex")
    private String mPhoneNumberRegex;
    @SerializedName("postcodeRegex")
    private String mPostcodeRegex;
    @SerializedName("currencyPattern")
    private String mCurrencyPattern;
    /**
     * The JSON key defaultLanguage fills mLanguageCms, read back through getLanguageCms. The field
     * can be renamed, but the annotation string must keep the key.
     */
    @SerializedName("defaultLanguage")
    private String mLanguageCms;
    @SerializedName("hasAddressField")
    private boolean mHasAddressField;
    @SerializedName("hasSmartpark")
    private boolean mHasSmartpark;
    @SerializedName("fenvenexBusinessid")
    private String mFenvenexBusinessid;
    @SerializedName("fenvenexApiKey")
    private String mFenvenexApiKey;
    @SerializedName("fenvenexApiSecret")
    private String mFenvenexApiSecret;
    /**
     * The key hasNumberPlate fills mHasCarPlateField, so the JSON name and the Java name differ.
     */
    @SerializedName("hasNumberPlate")
    private boolean mHasCarPlateField;
    @SerializedName("gigyaKey")
    private String mGigyaKey;
    @SerializedName("fidPro")
    private boolean mFidXebiaVip;
    @SerializedName("fidCentreId")
    private String mFidXebiaCentreId;
    @SerializedName("hasParking")
    private boolean mHasParking;
    @SerializedName("hasInfosTraffic")
    private boolean mHasInfosTraffic;
    @SerializedName("hasMeetMyFriends")
    private boolean mHasMeetMyFriends;
    @SerializedName("hasPapertrailDebug")
    private boolean mHasPapertrailDebug;
    @SerializedName("telmenoApiKey")
    private String mGeolocTelmenoApiKey;
    @SerializedName("smartParkDisplay")
    private String mSmartParkDisplay;
    /**
     * The key smartParkPlaceIdRegex fills mMapVisioRegexPlaceid even though the field name
     * differs.
     */
    @SerializedName("smartParkPlaceIdRegex")
    private String mMapVisioRegexPlaceid;
    /**
     * A boxed Long, so it is null rather than 0 when the key is absent.
     */
    @SerializedName("mapRenlevexSecret")
    private Long mMapRenlevexSecret;
    @SerializedName("mapVisioPitchForGlobalView")
    private String mMapVisioPitchforglobalview;
    /**
     * Stored as a string and parsed to int only in getMapinitialposition.
     */
    @SerializedName("mapInitialPosition")
    private String mMapinitialposition;
    @SerializedName("mapVisioName")
    private String mMapVisionName;
    @SerializedName("smartParkInitialPosition")
    private String mSmartParkInitialPosition;
    @SerializedName("goldenTicketGameId")
    private String mGoldenTicketGameId;
    @SerializedName("goldenTicketCguUrl")
    private String mGoldenTicketCguUrl;
    @SerializedName("mapVisioLayerMaxSizeForGlobalView")
    private String mMapVisioLayermaxsizeforglobalview;
    @SerializedName("hasSmartart")
    private boolean mHasSmartart;
    @SerializedName("urlPlayStore")
    private String mUrlPlayStore;
    @SerializedName("urlAppStore")
    private String mUrlAppStore;
    @SerializedName("hasDynamicForm")
    private boolean mHasDynamicForm;
    @SerializedName("hostImg")
    private String mHostImg;
    /**
     * A boxed Long that stays null when the key is absent.
     */
    @SerializedName("dateModification")
    private Long mDateModification;
    @SerializedName("gigyaDomain")
    private String mGigyaDomain;
    /**
     * A boxed Double that stays null when the key is absent.
     */
    @SerializedName("mapVisioGeolocAltitude")
    private Double mMapVisioGeolocAltitude;
    @SerializedName("facebookApiKey")
    private String mFacebookApiKey;
    @SerializedName("facebookApiSecret")
    private String mFacebookApiSecret;
    @SerializedName("postcodeDefault")
    private String mPostCodeDefault;
    @SerializedName("hostImgCardiweb")
    private String mHostImgCardiweb;
    @SerializedName("hostWebsocket")
    private String mHostWebsocket;
    @SerializedName("hostLegacyMobileSite")
    private String mHostLegacyMobileSite;
    @SerializedName("hostGiftCard")
    private String mHostGiftCard;
    @SerializedName("hostInfoTraffic")
    private String mHostInfoTraffic;
    @SerializedName("hostFidCompanies")
    private String mHostFidCompanies;
    @SerializedName("hostFid")
    private String mHostFid;
    @SerializedName("hostSearch")
    private String mHostSearch;
    @SerializedName("urlWebsite")
    private String mUrlWebsite;
    @SerializedName("hasItineraryInstructions")
    private boolean mHasItineraryInstructions;
    @SerializedName("hasClickAndEat")
    private boolean mHasClickAndEat;
    /**
     * A nested object that is null when the clickAndEat key is absent, so callers of
     * getClickAndEat must check for null.
     */
    @SerializedName("clickAndEat")
    private ClickAndEat mClickAndEat;
    /**
     * No getter returns it; only getAzureEndpoint reads it, with null guards.
     */
    @SerializedName("azure")
    private Azure mAzure;
    @SerializedName("couponing")
    private Couponing mCouponing;
    @SerializedName("hasCustomerPositionRecording")
    private boolean mhasCustomerPositionRecording;
    /**
     * The key renlevex fills this VisioConfig object, which is null when the key is absent.
     */
    @SerializedName("renlevex")
    private VisioConfig mVisioConfig;

    public String getMapVisionName() {
        return mMapVisionName;
    }

    public String getMapVisioLayermaxsizeforglobalview() {
        return mMapVisioLayermaxsizeforglobalview;
    }

    public String getGoldenTicketGameId() {
        return mGoldenTicketGameId;
    }

    public String getGoldenTicketCguUrl() {
        return mGoldenTicketCguUrl;
    }

    /**
     * Integer.valueOf parses the stored string and the result is unboxed: "3" gives 3, while a
     * null or non-numeric value throws NumberFormatException instead of returning a default.
     */
    public int getMapinitialposition() {
        return Integer.valueOf(mMapinitialposition);
    }

    /**
     * Parses the same way as getMapinitialposition and throws the same NumberFormatException on
     * null or non-numeric input.
     */
    public int getSmartParkInitialPosition() {
        return Integer.valueOf(mSmartParkInitialPosition);
    }

    public String getMapVisioPitchforglobalview() {
        return mMapVisioPitchforglobalview;
    }

    public Long getMapRenlevexSecret() {
        return mMapRenlevexSecret;
    }

    public String getMapVisioRegexPlaceid() {
        return mMapVisioRegexPlaceid;
    }

    public String getSmartParkDisplay() {
        return mSmartParkDisplay;
    }

    public String getGeolocTelmenoApiKey() {
        return mGeolocTelmenoApiKey;
    }

    public boolean getHasPapertrailDebug() {
        return mHasPapertrailDebug;
    }

    public boolean hasMeetMyFriend() {
        return mHasMeetMyFriends;
    }

    /**
     * Boxes a primitive field, so the result is never null and unboxing it at a call site cannot
     * throw.
     */
    public Boolean getHasInfosTraffic() {
        return mHasInfosTraffic;
    }

    public Boolean getHasParking() {
        return mHasParking;
    }

    public String getFidXebiaCentreId() {
        return mFidXebiaCentreId;
    }

    public Boolean getFidXebiaVip() {
        return mFidXebiaVip;
    }

    public String getGigyaKey() {
        return mGigyaKey;
    }

    public Boolean getHasCarPlateField() {
        return mHasCarPlateField;
    }

    public String getFenvenexApiKey() {
        return mFenvenexApiKey;
    }

    public String getFenvenexApiSecret() {
        return mFenvenexApiSecret;
    }

    public String getFenvenexBusinessid() {
        return mFenvenexBusinessid;
    }

    public Boolean getHasSmartpark() {
        return mHasSmartpark;
    }

    public Boolean getHasAddressField() {
        return mHasAddressField;
    }

    public String getLanguageCms() {
        return mLanguageCms;
    }

    public String getCurrencyPattern() {
        return mCurrencyPattern;
    }

    public String getPostcodeRegex() {
        return mPostcodeRegex;
    }

    public String getPhoneNumberRegex() {
        return mPhoneNumberRegex;
    }

    public Boolean getHasSmartart() {
        return mHasSmartart;
    }

    public String getUrlPlayStore() {
        return mUrlPlayStore;
    }

    public String getUrlAppStore() {
        return mUrlAppStore;
    }

    public Boolean getHasDynamicForm() {
        return mHasDynamicForm;
    }

    public String getHostImg() {
        return mHostImg;
    }

    public Long getDateModification() {
        return mDateModification;
    }

    public boolean hasItineraryInstructions() {
        return mHasItineraryInstructions;
    }

    public String getGigyaDomain() {
        return mGigyaDomain;
    }

    public Double getMapVisioGeolocAltitude() {
        return mMapVisioGeolocAltitude;
    }

    public String getFacebookApiKey() {
        return mFacebookApiKey;
    }

    public String getFacebookApiSecret() {
        return mFacebookApiSecret;
    }

    public String getPostCodeDefault() {
        return mPostCodeDefault;
    }

    public String getHostImgCardiweb() {
        return mHostImgCardiweb;
    }

    public String getHostWebsocket() {
        return mHostWebsocket;
    }

    public String getHostLegacyMobileSite() {
        return mHostLegacyMobileSite;
    }

    public String getHostGiftCard() {
        return mHostGiftCard;
    }

    public String getHostInfoTraffic() {
        return mHostInfoTraffic;
    }

    public String getHostFidCompanies() {
        return mHostFidCompanies;
    }

    public String getHostFid() {
        return mHostFid;
    }

    public String getHostSearch() {
        return mHostSearch;
    }

    public String getUrlWebsite() {
        return mUrlWebsite;
    }

    public boolean hasClickAndEat() {
        return mHasClickAndEat;
    }

    public ClickAndEat getClickAndEat() {
        return mClickAndEat;
    }

    /**
     * Returns the endpoint only when both the azure block and its android child exist. If either
     * is missing the result is null, and the endpoint itself may also be null.
     */
    public String getAzureEndpoint() {
        if (mAzure != null && mAzure.getAndroid() != null) {
            return mAzure.getAndroid().getEndpoint();
        }
        return null;
    }

    public Couponing getCouponing() {
        return mCouponing;
    }

    public boolean hasCustomerPositionRecording() {
        return mhasCustomerPositionRecording;
    }

    public VisioConfig getVisioConfig() {
        return mVisioConfig;
    }

    /**
     * Each construction overwrites the static instance. Gson uses an available no-argument
     * constructor, so every Config it deserializes becomes the one returned by getInstance.
     */
    public Config() {
        sInstance = this;
    }

    /**
     * Returns the most recently constructed Config, or null if none has been built; it never
     * creates one.
     */
    public static Config getInstance() {
        return sInstance;
    }

    public class ClickAndEat {
        private String label;
        private String image;
        private String logo;
        private String intro;
        private String colorCode;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getColorCode() {
            return colorCode;
        }

        public void setColorCode(String colorCode) {
            this.colorCode = colorCode;
        }
    }

    /**
     * Holds the map settings from the renlevex object, with keys given by the annotations; for
     * example, mapHash fills mMapHash.
     */
    public class VisioConfig {
        @SerializedName("mapName")
        private String mMapName;
        @SerializedName("mapHash")
        private String mMapHash;
        @SerializedName("mapHost")
        private String mMapHost;
        @SerializedName("hashSlotIndexFilename")
        private String mHashSlotIndexFilename;

        public String getHashSlotIndexFilename() {
            return mHashSlotIndexFilename;
        }

        public String getMapName() {
            return mMapName;
        }

        public String getMapHost() {
            return mMapHost;
        }

        public String getMapHash() {
            return mMapHash;
        }
    }

    /**
     * Mirrors a two-level JSON shape, azure then android then endpoint, matched by field name
     * because no annotations are present.
     */
    public class Azure {
        private AndroidAzureConfig android;

        public AndroidAzureConfig getAndroid() {
            return android;
        }

        public void setAndroid(AndroidAzureConfig android) {
            this.android = android;
        }

        public class AndroidAzureConfig {
            private String endpoint;

            public String getEndpoint() {
                return endpoint;
            }

            public void setEndpoint(String endpoint) {
                this.endpoint = endpoint;
            }
        }

    }

    /**
     * Both fields take defaults when absent, hasTimer false and timerValue 0, and are matched by
     * field name.
     */
    public class Couponing {
        private boolean hasTimer;
        private int timerValue;

        public boolean hasTimer() {
            return hasTimer;
        }

        public int getTimerValue() {
            return timerValue;
        }
    }
}
