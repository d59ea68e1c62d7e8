/*
 * Base for a screen shown as one page of a pager, adding a page title to the container fragment.
 */
package com.pritalia.ui.fragment.common;

import android.content.Context;

/**
 * A page of a tabbed screen: it gives its tab title and leaves the action bar title to the screen
 * that holds the pager.
 */
public abstract class PagerFragment extends URContainerFragment {

	/**
	 * Called with a Context, so the title can come from string resources.
	 */
	public abstract String getPagerTitle(Context context);
}
