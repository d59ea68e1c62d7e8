package com.pritalia.ui.common.genericlistadapter.generic;

import android.content.Context;
import android.view.View;

/**
 * A factory for creating section header views.
 *
 * @param <N> the section view type
 */
public interface GenericListSectionViewFactory<N extends View & GenericListElementView<?>> {

    /**
     * Builds the section view.
     *
     * @param ctx the ctx
     * @return the section view
     */
    public N buildSectionView(Context ctx);
}
