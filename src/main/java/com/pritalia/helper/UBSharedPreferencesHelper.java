/*
 * Binds BaseSharedPreferencesHelper to one fixed preferences file and to the context from
 * URApplication.getInstance(), so callers pass only a key and a value. On top of those short
 * overloads sit named accessors for selfie flags, the selfie image path and photo id, a languages
 * string, and Config and CenterInfo objects kept as JSON strings and parsed with Gson on every
 * read. If getInstance() returns null, the base checks make reads give their defaults and writes
 * do nothing.
 */
package com.pritalia.helper;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pritalia.URApplication;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.CenterInfo;

public class UBSharedPreferencesHelper extends BaseSharedPreferencesHelper {

    private static final String TAG = UBSharedPreferencesHelper.class.getSimpleName();
    /**
     * Every key lives in this one file; renaming it would make all stored values read back as
     * their defaults.
     */
    private static final String APP_NAME = "eu.mfi.ruhrparkbochum";
    private static final String SELFIE_PARTICIPATION = "has_participated";
    private static final String SELFIE_REMIND_ME = "selfie_remind_me";
    private static final String SELFIE_POPUP_DISPLAYED = "selfie_popup_displayed";
    private static final String SELFIE_IMAGE_URI = "selfie_image_uri";
    private static final String SELFIE_HEADOO_PHOTO_ID = "selfie_headoo_photo_id";
    private static final String CONFIG_KEY = "config";
    private static final String INFOS_KEY = "infos";
    private static final String LANGUAGES = "languages";

    public static String getLanguages() {
        // Returns null until setLanguages has stored a value.
        return getString(LANGUAGES, null);
    }

    public static void setLanguages(String languages) {
        putString(LANGUAGES, languages);
    }

    public static void setSelfieDoNotRemindMe() {
        // The reminder flag reads true until this stores false; no method here sets it back to
        // true.
        putBoolean(SELFIE_REMIND_ME, false);
    }

    public static boolean doRemindMeSelfie() {
        // The non-null default keeps the unboxing to boolean from throwing.
        return getBoolean(SELFIE_REMIND_ME, true);
    }

    public static void setSelfieParticipation() {
        putBoolean(SELFIE_PARTICIPATION, true);
    }

    public static boolean hasParticiptedSelfie() {
        return getBoolean(SELFIE_PARTICIPATION, false);
    }

    public static boolean selfiePopupDisplayed() {
        return getBoolean(SELFIE_POPUP_DISPLAYED, false);
    }

    public static void setSelfiePopupDisplayed() {
        putBoolean(SELFIE_POPUP_DISPLAYED, true);
    }

    public static void resetSelfiePopupDisplayed() {
        // Clearing the flag lets selfiePopupDisplayed report false again.
        putBoolean(SELFIE_POPUP_DISPLAYED, false);
    }

    public static void setSelfieImageUri(Uri value) {
        // A null Uri throws NullPointerException here.
        putString(SELFIE_IMAGE_URI, value.toString());
    }

    public static Uri getSelfieImageUri() {
        return Uri.parse("file://" + getString(SELFIE_IMAGE_URI, null));
    }

    public static void setSelfieHeadooPhotoId(String value) {
        putString(SELFIE_HEADOO_PHOTO_ID, value);
    }

    public static String getSelfieHeadooPhotoId() {
        return getString(SELFIE_HEADOO_PHOTO_ID, null);
    }

    public static Config getConfig() {
        Config object = null;

        try {
            Gson gson = new Gson();
            // Gson returns null for a null string, so a missing entry yields null; malformed JSON
            // is caught below and also yields null, and nothing is cached between reads.
            object = gson.fromJson(getString(CONFIG_KEY, null), Config.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return object;
    }

    public static void setConfig(String value) {
        // The raw JSON text is stored as given, so it must match Config's fields for getConfig to
        // parse it.
        putString(CONFIG_KEY, value);
    }

    public static CenterInfo getInfos() {
        CenterInfo object = null;

        try {
            Gson gson = new Gson();
            object = gson.fromJson(getString(INFOS_KEY, null), CenterInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return object;
    }

    public static void setInfos(String value) {
        // Stored unparsed, like the config; getInfos parses it with Gson on each read.
        putString(INFOS_KEY, value);
    }

    public static Boolean getBoolean(String key, Boolean defaultValue) {
        // Overloads with no Context resolve to the inherited static methods, and this is the only
        // place the application instance and file name are injected.
        return getBoolean(URApplication.getInstance(), APP_NAME, key, defaultValue);
    }

    public static void putBoolean(String key, Boolean value) {
        putBoolean(URApplication.getInstance(), APP_NAME, key, value);
    }

    public static Float getFloat(String key, Float defaultValue) {
        return getFloat(URApplication.getInstance(), APP_NAME, key, defaultValue);
    }

    public static void putFloat(String key, Float value) {
        putFloat(URApplication.getInstance(), APP_NAME, key, value);
    }

    public static int getInt(String key, int defaultValue) {
        // A primitive default, so no null handling applies.
        return getInt(URApplication.getInstance(), APP_NAME, key, defaultValue);
    }

    public static void putInt(String key, int value) {
        putInt(URApplication.getInstance(), APP_NAME, key, value);
    }

    public static Long getLong(String key, Long defaultValue) {
        return getLong(URApplication.getInstance(), APP_NAME, key, defaultValue);
    }

    public static void putLong(String key, Long value) {
        putLong(URApplication.getInstance(), APP_NAME, key, value);
    }

    public static String getString(String key, String defaultValue) {
        return getString(URApplication.getInstance(), APP_NAME, key, defaultValue);
    }

    public static void putString(String key, String value) {
        putString(URApplication.getInstance(), APP_NAME, key, value);
    }

    public static void remove(String key) {
        remove(URApplication.getInstance(), APP_NAME, key);
    }
}
