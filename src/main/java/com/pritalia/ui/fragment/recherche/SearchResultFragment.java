/*
 * Base class for search result pages: they keep PagerFragment behaviour and return a null pager
 * title.
 */
package com.pritalia.ui.fragment.recherche;

import android.content.Context;

import com.pritalia.ui.fragment.common.PagerFragment;

public abstract class SearchResultFragment extends PagerFragment {

  @Override
  public String getPagerTitle(Context context) {
    return null;
  }

}
