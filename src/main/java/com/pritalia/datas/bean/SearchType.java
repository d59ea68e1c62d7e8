/*
 * Lists the search categories, each with a numeric code, and turns a code back into its constant.
 * Each constant has three text forms: toString for matching types in code, getTranslatedString for
 * labels read from Android string resources, and toStringGA for another fixed label set.
 * SearchResultItem.compareTo matches item types against toString, so changing those strings
 * changes how search results sort.
 */
package com.pritalia.datas.bean;

import android.content.Context;

import com.pritalia.R;

public enum SearchType
{
	NO_RESULT(-1),
	PRODUCTS(0),
	STORES(1),
	EVENTS(2),
	OFFERS(3),
    SERVICES(4),
	MOVIES(5),
	RESTAURANTS(6),
	USERS(7);

	private final int code;

	SearchType(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	/**
	 * Linear scan over all constants; an unknown code such as 9 falls through to NO_RESULT, just
	 * as -1 does.
	 */
	public static SearchType getByCode(int code)
	{
		for (SearchType s : values())
		{
			if (s.getCode() == code)
				return s;
		}

		return NO_RESULT;
	}

	@Override
	public String toString()
	{
		// PRODUCTS and NO_RESULT both give the empty string, since neither sets s.
		String s="";
		switch (this)
		{
		case PRODUCTS:
			break;
		case STORES:
			s = "Stores";
			break;
		case EVENTS:
			s = "Events";
			break;
		case OFFERS:
			s = "Offers";
			break;
		case MOVIES:
			s = "Movies";
			break;
		case SERVICES:
			s = "Services";
			break;
		case RESTAURANTS:
			s = "Restaurants";
			break;
		case USERS:
			s = "Users";
			break;
		}

		return s;
	}

    public String getTranslatedString(Context context) {
        String result = "";
        // A null context gives an empty string instead of a resource lookup, and NO_RESULT also
        // gives the empty string.
        if (context == null) {
            return result;
        }
        switch (this)
        {
            case PRODUCTS:
                result = context.getString(R.string.menu_products);
                break;
            case STORES:
                result = context.getString(R.string.menu_stores);
                break;
            case EVENTS:
                result = context.getString(R.string.menu_timeline);
                break;
            case OFFERS:
                result = context.getString(R.string.search_best_deals);
                break;
            case MOVIES:
                result = context.getString(R.string.menu_movies);
                break;
            case SERVICES:
                result = context.getString(R.string.menu_services);
                break;
            case RESTAURANTS:
                result = context.getString(R.string.menu_restaurants);
                break;
            case USERS:
                result = context.getString(R.string.label_friends);
                break;
        }
        return result;
    }

	public String toStringGA()
	{
		// Only NO_RESULT gives the empty string here; PRODUCTS has a label, unlike in toString.
		String s="";
		switch (this)
		{
		case PRODUCTS:
			s = "Products";
			break;
		case STORES:
			s = "Shops";
			break;
		case EVENTS:
			s = "Events";
			break;
		case OFFERS:
			s = "Promos";
			break;
		case MOVIES:
			s = "Films";
			break;
		case SERVICES:
			s = "Services";
			break;
		case RESTAURANTS:
			s = "Restaurants";
			break;
		case USERS:
			s = "Users";
			break;
		}

		return s;
	}
}
