/*
 * Stateless string helpers: blank checks the others build on, e-mail and regex validation, HTML to
 * text, title case, euro prices, URL encoding of bookmark ids, and labels for map places from the
 * Config singleton's place-id regex. The parking and share helpers tolerate a missing Config and
 * fall back to the raw id or the plain sentence.
 */
package com.pritalia.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Html;

import com.pritalia.R;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.News;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers shared by the screens: emptiness and format checks, HTML to text, prices,
 * bookmark ids in the bookmarks tag format, map places and share texts.
 */
public class StringUtils {

    /**
     * Anchored at both ends: a local part of letters, digits and ._%+-, an @, a domain with dots
     * and hyphens, then a final label of at least two letters.
     */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

    public static boolean isEmpty(String s) {
        // Whitespace-only counts as empty: "  " is empty, " a " is not.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isEmailValid(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isEmailInvalid(String email) {
        return !isEmailValid(email);
    }

    /** A missing regex accepts every value. */
    public static boolean matchesRegex(String value, String regex) {
        if (isEmpty(regex)) {
            return true;
        }
        // matches() needs the whole value to fit the regex, not just a part; the regex is compiled
        // on every call.
        return value != null && Pattern.compile(regex).matcher(value).matches();
    }

    /** The text of an HTML fragment (tags dropped, entities decoded). */
    public static String filterHtml(String html) {
        if (html == null) {
            return null;
        }
        return Html.fromHtml(html).toString().trim();
    }

    /** First letter of each word upper case, the rest lower case. */
    public static String capitalizeString(String s) {
        if (s == null) {
            return null;
        }
        // Lower-cased first, so "jean-PAUL o'neil" becomes "Jean-Paul O'Neil"; a word starts only
        // after whitespace, '-' or an apostrophe, so "3rd" stays "3rd".
        char[] chars = s.toLowerCase(Locale.getDefault()).toCharArray();
        boolean wordStart = true;
        for (int i = 0; i < chars.length; i++) {
            if (Character.isLetter(chars[i])) {
                if (wordStart) {
                    chars[i] = Character.toUpperCase(chars[i]);
                }
                wordStart = false;
            } else {
                wordStart = Character.isWhitespace(chars[i]) || chars[i] == '-' || chars[i] == '\'';
            }
        }
        return new String(chars);
    }

    /** A price as the search service gives it ("12.5") shown in euros; other text is kept. */
    public static String getFormattedPrice(String price) {
        if (isEmpty(price)) {
            return "";
        }
        try {
            // A decimal comma is accepted: "12,5" and "12.5" both give "12,50 €" with the French
            // comma and always two decimals; text that doesn't parse, like "free", is returned
            // unchanged.
            double value = Double.parseDouble(price.trim().replace(',', '.'));
            NumberFormat format = NumberFormat.getNumberInstance(Locale.FRANCE);
            format.setMinimumFractionDigits(2);
            format.setMaximumFractionDigits(2);
            return format.format(value) + " \u20ac";
        } catch (NumberFormatException e) {
            return price;
        }
    }

    /** An id as written in the bookmarks tag format: encoded so that it can't break the tags. */
    public static String formatBookmarkId(String id) {
        try {
            // Form encoding: a space becomes '+' and ':' becomes "%3A"; null becomes the empty
            // string, while parseBookmarkId keeps null as null.
            return id == null ? "" : URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return id;
        }
    }

    /** The id back from the bookmarks tag format. */
    public static String parseBookmarkId(String id) {
        try {
            return id == null ? null : URLDecoder.decode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return id;
        }
    }

    /** The map place to show for a list of locations: the first one, or null. */
    public static String getLocationString(List<String> locations) {
        if (locations != null) {
            // The first entry that is neither null nor blank: ["", "B12"] gives "B12".
            for (String location : locations) {
                if (isNotEmpty(location)) {
                    return location;
                }
            }
        }
        return null;
    }

    /** Whether a map place is a car-park place: its id matches the centre's smartParkPlaceIdRegex. */
    public static boolean isParkingId(String placeId) {
        Config config = Config.getInstance();
        // False when the id, the Config or its regex is missing; otherwise the whole id must
        // match.
        return placeId != null && config != null && isNotEmpty(config.getMapVisioRegexPlaceid())
                && Pattern.compile(config.getMapVisioRegexPlaceid()).matcher(placeId).matches();
    }

    /** The label of a car-park place: the first group of the centre's regex when it has one, else the id. */
    public static String getParkingPlaceName(Activity activity, String placeId) {
        Config config = Config.getInstance();
        if (config != null && isNotEmpty(config.getMapVisioRegexPlaceid())) {
            Matcher m = Pattern.compile(config.getMapVisioRegexPlaceid()).matcher(placeId);
            // Only a regex with a group that took part in the match yields a label: a regex
            // PK_(\w+) turns "PK_A12" into "A12"; any other case keeps the id.
            if (m.matches() && m.groupCount() > 0 && m.group(1) != null) {
                return m.group(1);
            }
        }
        return placeId;
    }

    public static String getShareTitle(Context context, News news) {
        // Only the news name counts, with its HTML removed.
        return filterHtml(news.getName());
    }

    /**
     * The text shared for a news item: the app's share sentence with the news name and the centre,
     * the store links when the config has them, then the given suffix.
     */
    public static String getShareText(Context context, News news, String suffix) {
        String text = context.getString(R.string.android_share_text, "", filterHtml(news.getName()),
                context.getString(R.string.centre_name_de)).trim();
        Config config = Config.getInstance();
        // The stores sentence is added only when its resource and both store URLs are non-blank.
        if (config != null && isNotEmpty(context.getString(R.string.android_share_text_stores))
                && isNotEmpty(config.getUrlAppStore()) && isNotEmpty(config.getUrlPlayStore())) {
            text += " " + context.getString(R.string.android_share_text_stores, config.getUrlAppStore(), config.getUrlPlayStore());
        }
        // A null or empty suffix leaves the text as it is; otherwise it follows after one space.
        return suffix != null && suffix.length() > 0 ? text + " " + suffix : text;
    }
}
