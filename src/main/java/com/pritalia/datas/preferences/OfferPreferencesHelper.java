/*
 * Keeps offer bookmarks as one semicolon-joined string of ids in a private preferences file, along
 * with a flag that says whether to return to favorites. Callers read the list, edit it and write
 * the whole list back, while isOfferFavorite rereads and splits the stored string on every call.
 * Writes use apply, which updates memory at once and saves to disk in the background.
 */
package com.pritalia.datas.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pritalia.injection.ApplicationContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class OfferPreferencesHelper {
    private static final String PREF_FILE_NAME = "offersPreferences";
    private static final String OFFERS_BOOKMARKED = "myOffers";
    private static final String BACK_TO_FAVORITES = "backToFavorites";

    private final SharedPreferences mPref;

    @Inject
    public OfferPreferencesHelper(@ApplicationContext Context context) {
        mPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }


    public boolean isOfferFavorite(String offerId) {
        return getBookmarkedOffersId().contains(offerId);
    }


    public ArrayList<String> getBookmarkedOffersId() {
        // An empty stored value yields an empty list. Returns a fresh mutable list, so callers
        // may edit it before passing it back.
        String stored = mPref.getString(OFFERS_BOOKMARKED, "");
        if (TextUtils.isEmpty(stored)) {
            return new ArrayList<>();
        }
        // split drops trailing empty parts, so "a;b;" gives [a, b], and an id that itself contains
        // ';' comes back as two ids.
        return new ArrayList<>(Arrays.asList(stored.split(";")));
    }

    public void updateBookmarkedOffersId(List<String> lst) {
        // An empty list joins to "", which getBookmarkedOffersId reads back as an empty list.
        mPref.edit().putString(OFFERS_BOOKMARKED, TextUtils.join(";", lst)).apply();
    }

    public void updateGoBackToFavorite(boolean status){
        mPref.edit().putBoolean(BACK_TO_FAVORITES,status).apply();
    }
    public boolean shouldGoBackToFavorite(){
        return mPref.getBoolean(BACK_TO_FAVORITES,false);
    }
    public void removeShouldGoBackToFavorite(){
        remove(BACK_TO_FAVORITES);
    }



    public void clear() {
        mPref.edit().clear().apply();
    }

    public void remove(String key) {
        mPref.edit().remove(key).apply();
    }

}
