/*
 * Holds one search hit, mapped from JSON by Gson, with display fields, open and close dates kept
 * as text, and a nameMatch flag that the caller sets. The date getters parse that text as
 * day/month/year, returning today when the text is empty and null when it cannot be parsed.
 * compareTo takes its branch from this item's type: stores and restaurants put name matches first
 * and then sort by value ignoring case, and all other types put later open dates first. It
 * compares type against SearchType.toString(), so it depends on those strings.
 */
package com.pritalia.datas.bean;

import com.google.gson.annotations.SerializedName;
import com.pritalia.ui.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SearchResultItem implements Comparable {

    public static final String CATEGORY_NEW_STORE = "New store";
    public static final String CATEGORY_PROMO = "Promo";
    public static final String CATEGORY_CENTER_NEW = "Center news";
    public static final String CATEGORY_CREATORS = "Creators";
    public static final String CATEGORY_FID_CARD_OFFER = "VIP card offer";
    public static final String CATEGORY_CHILDS_ANIMATION = "Childs animation";

	private String id;

	private String zone;

    private String logo;

    private String level;

    /**
     * Gson maps the JSON key logo_boutique here; fields without the annotation use their own names
     * as keys.
     */
    @SerializedName("logo_boutique")
    private String logoBoutique;

    @SerializedName("nom_boutique")
	private String nomBoutique;

	private String sticker;

	private String value;

	private String category;

	private String type;

	private String description;

	private String detail;

	private String emplacement;

	/**
	 * Text in dd/MM/yyyy form, turned into a Date by getTimeOpenDateFormat.
	 */
	private String timeOpen;

	private String timeClose;

	private String director;

	private String version;

	private Times times;

    /**
     * Set by the caller; in compareTo it moves store and restaurant items ahead of items without
     * it.
     */
    private boolean nameMatch;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNomBoutique() {
		return nomBoutique;
	}
	public void setNomBoutique(String nomBoutique) {
		this.nomBoutique = nomBoutique;
	}
	public String getSticker() {
		return sticker;
	}
	public void setSticker(String sticker) {
		this.sticker = sticker;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
    public String getCategory() {
        return category;
    }
    public void setCategory(String category) {
        this.category = category;
    }
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
    public String getLogo() {
        return logo;
    }
    public void setLogo(String logo) {
        this.logo = logo;
    }
    public String getLogoBoutique() {
        return logoBoutique;
    }
    public void setLogoBoutique(String logoBoutique) {
        this.logoBoutique = logoBoutique;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getDetail() {
        return detail;
    }
    public void setDetail(String detail) {
        this.detail = detail;
    }
    public String getTimeOpen() {
        return timeOpen;
    }
    public Date getTimeOpenDateFormat() {
        // Starts as the current moment, so empty or null text yields now rather than null.
        Date dateOpen = new Date();
        // A new formatter on each call keeps no formatter state shared between calls; it is
        // lenient by default, so a day past the month's end rolls into the next month instead of
        // failing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        if (StringUtils.isNotEmpty(timeOpen)){
            try {
                dateOpen = dateFormat.parse(timeOpen);
            } catch (ParseException e) {
                e.printStackTrace();
                // An unparsable string yields null, which compareTo treats as "no ordering"
                // (result 0).
                dateOpen = null;
            }
        }
        return dateOpen;
    }
    public void setTimeOpen(String timeOpen) {
        this.timeOpen = timeOpen;
    }
    public String getTimeClose() {
        return timeClose;
    }
    public Date getTimeCloseDateFormat() {
        // Same rules as getTimeOpenDateFormat: empty gives now, unparsable gives null.
        Date dateClose = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        if (StringUtils.isNotEmpty(timeClose)){
            try {
                dateClose = dateFormat.parse(timeClose);
            } catch (ParseException e) {
                e.printStackTrace();
                dateClose = null;
            }
        }
        return dateClose;
    }
    public void setTimeClose(String timeClose) {
        this.timeClose = timeClose;
    }
    public String getEmplacement() {
        return emplacement;
    }
    public void setEmplacement(String emplacement) {
        this.emplacement = emplacement;
    }
    public String getLevel() {
        return level;
    }
    public void setLevel(String level) {
        this.level = level;
    }
    public String getZone() {
        return zone;
    }
    public void setZone(String zone) {
        this.zone = zone;
    }
    public String getDirector() {
        return director;
    }
    public void setDirector(String director) {
        this.director = director;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }

    public Times getTimes() {
        return times;
    }
    public void setTimes(Times times) {
        this.times = times;
    }

    public boolean isNameMatch() {
        return nameMatch;
    }

    public void setNameMatch(boolean nameMatch) {
        this.nameMatch = nameMatch;
    }

    /**
     * Default comparator for SearchResultItems.
     * Orders by A to Z for stores and restaurants, decreasing order of opening date otherwise
     */
    @Override
    public int compareTo(Object another) {
        int result = 1;
        SearchResultItem anotherItem = (SearchResultItem) another;

        // Only this item's type selects the branch, and type must be non-null; the other item is
        // cast unchecked, so a non-SearchResultItem throws ClassCastException.
        if (this.type.equals(SearchType.STORES.toString()) || this.type.equals(SearchType.RESTAURANTS.toString())) {
            // A name match wins: this matching and the other not gives -1, so this sorts first;
            // when both or neither match, the values are compared case-insensitively.
            if (this.nameMatch && !anotherItem.isNameMatch()) {
                result = -1;
            } else if (!this.nameMatch && anotherItem.isNameMatch()) {
                result = 1;
            } else {
                result = value.compareToIgnoreCase(anotherItem.getValue());
            }
        } else {
            if (getTimeOpenDateFormat() != null && anotherItem.getTimeOpenDateFormat() != null) {
                // Reversed on purpose so newer opening dates come first: if this opens a day after
                // the other, after() holds and the result is -1.
                if (getTimeOpenDateFormat().before(anotherItem.getTimeOpenDateFormat())) {
                    result = 1;
                } else if (getTimeOpenDateFormat().after(anotherItem.getTimeOpenDateFormat())) {
                    result = -1;
                } else {
                    result = 0;
                }
            } else {
                // If either date is null, the items count as equal, so they keep their relative
                // order in a stable sort.
                result = 0;
            }
        }
        return result;
    }
}
