/*
 * Supplies one result fragment per search-category tab. For each position, the SearchTypeResult's
 * category code is mapped through SearchType.getByCode to a fragment built with the current search
 * text. updateDataSource swaps the list and the text. Because getItemPosition returns
 * POSITION_NONE, the pager then rebuilds every page, so none keeps the old text.
 */
package com.pritalia.ui.adapter.search;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pritalia.datas.bean.SearchType;
import com.pritalia.datas.bean.SearchTypeResult;
import com.pritalia.ui.fragment.recherche.SearchCommonResultFragment;
import com.pritalia.ui.fragment.recherche.SearchFilmResultFragment;
import com.pritalia.ui.fragment.recherche.SearchNewsCommonResultFragment;
import com.pritalia.ui.fragment.recherche.SearchOffersCommonResultFragment;
import com.pritalia.ui.fragment.recherche.SearchProductResultFragment;
import com.pritalia.ui.fragment.recherche.SearchResultFragment;
import com.pritalia.ui.fragment.recherche.SearchUserResultFragment;

import java.util.List;

public class SearchResultPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Stays null until updateDataSource is first called, so fragments built before that receive a
     * null search text.
     */
    private String searchText;
    private List<SearchTypeResult> list;

    public SearchResultPagerAdapter(FragmentManager fm, List<SearchTypeResult> list) {
        super(fm);
        this.list = list;
    }

    public void updateDataSource(String searchText, List<SearchTypeResult> list) {
        this.list = list;
        this.searchText = searchText;

        notifyDataSetChanged();
    }

    @Override
    public SearchResultFragment getItem(int position) {
        SearchResultFragment result;

        SearchTypeResult item = list.get(position);
        // Stores, restaurants, services and no-result all use SearchCommonResultFragment, told
        // apart only by the SearchType passed in. Offers, events, products, movies and users each
        // have their own fragment class.
        SearchType type = SearchType.getByCode(item.getSearchCategory());

        switch (type) {
            case NO_RESULT:
                result = SearchCommonResultFragment.newInstance(searchText, SearchType.NO_RESULT);
                break;

            case STORES:
                result = SearchCommonResultFragment.newInstance(searchText, SearchType.STORES);
                break;

            case RESTAURANTS:
                result = SearchCommonResultFragment.newInstance(searchText, SearchType.RESTAURANTS);
                break;

            case SERVICES:
                result = SearchCommonResultFragment.newInstance(searchText, SearchType.SERVICES);
                break;

            case OFFERS:
                result = SearchOffersCommonResultFragment.newInstance(searchText);
                break;

            case EVENTS:
                result = SearchNewsCommonResultFragment.newInstance(searchText, SearchType.EVENTS);
                break;

            case PRODUCTS:
                result = SearchProductResultFragment.newInstance(searchText);
                break;

            case MOVIES:
                result = SearchFilmResultFragment.newInstance(searchText);
                break;

            case USERS:
                result = SearchUserResultFragment.newInstance(searchText, SearchType.USERS);
                break;

            // Any category not listed here gets the no-result page.
            default:
                result = SearchCommonResultFragment.newInstance(searchText, SearchType.NO_RESULT);
                break;
        }

        return result;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marking every page as changed makes the pager drop and recreate all fragments on each
        // notifyDataSetChanged, even when the categories are the same.
        return POSITION_NONE;
    }
}
