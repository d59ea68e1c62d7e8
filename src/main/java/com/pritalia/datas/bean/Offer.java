/*
 * Represents an offer from the web service: display content, store details, eligibility and the
 * commercial operation it belongs to. Operation(List<Offer>) reads that commercial operation from
 * the first offer to take its identity and icon. Validity bounds are kept as strings and parsed on
 * demand with the same pattern as News. The favorite flag is the only value with a setter, so it
 * can be changed after loading.
 */
package com.pritalia.datas.bean;

import com.pritalia.ui.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Offer extends WSBean {

    protected String content;
    protected String sticker;
    protected String teaser;
    protected String visual;
    protected String video;
    protected boolean mIsFavorite;
    protected List<Category> storeCategories;
    protected String storeId;
    protected String storeName;
    protected String storeGenericName;
    protected String storeLogo;
    protected String validityFrom;
    protected String validityTo;
    protected Eligibility eligibility;
    protected CommercialOperation commercialOperation;
    /**
     * Shared by both validity getters; the pattern must match the strings the service sends, or
     * the getters return null.
     */
    protected SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());

    public void setIsFavorite(boolean favorite) {
        this.mIsFavorite = favorite;
    }

    public String getContent() {
        return content;
    }

    public String getTeaser() {
        return teaser;
    }

    public String getSticker() {
        return sticker;
    }

    public String getVisual() {
        return visual;
    }

    public String getVideo() {
        return video;
    }

    public Date getValidityFrom() {
        Date date = null;
        // An empty value or a ParseException gives null, so callers cannot tell a missing bound
        // from a malformed one.
        if (StringUtils.isNotEmpty(validityFrom))
            try {
                date = format.parse(validityFrom);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        return date;
    }

    public Date getValidityTo() {
        Date date = null;
        // Behaves the same way as getValidityFrom, for the upper bound.
        if (StringUtils.isNotEmpty(validityTo))
            try {
                date = format.parse(validityTo);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        return date;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreGenericName() {
        return storeGenericName;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public List<Category> getStoreCategories() {
        return storeCategories;
    }

    public Eligibility getEligibility() {
        return eligibility;
    }

    public CommercialOperation getCommercialOperation() {
        return commercialOperation;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }
}
