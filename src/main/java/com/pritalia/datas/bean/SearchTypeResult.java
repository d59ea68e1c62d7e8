/*
 * Pairs a search category code with a count of items found. compareTo sorts them by ascending
 * category code and ignores the count, so for example category 1 sorts before category 4 whatever
 * their counts.
 */
package com.pritalia.datas.bean;

public class SearchTypeResult implements Comparable
{

	int SearchCategory;
	int NumberOfItemsFound;

    public SearchTypeResult()
    {
    }

    public int getSearchCategory() {
        return SearchCategory;
    }

    public void setSearchCategory(int searchCategory) {
        SearchCategory = searchCategory;
    }

    public int getNumberOfItemsFound() {
        return NumberOfItemsFound;
    }

    public void setNumberOfItemsFound(int numberOfItemsFound) {
        NumberOfItemsFound = numberOfItemsFound;
    }

    @Override
    public int compareTo(Object another) {
        // The argument is cast unchecked, so any other type throws ClassCastException.
        SearchTypeResult result = (SearchTypeResult)another;
        return Integer.valueOf(this.getSearchCategory()).compareTo(result.getSearchCategory());
    }
}
