package com.pritalia.ui.common.genericlistadapter.generic;

import android.content.Context;
import android.view.View;

/**
 * A factory for creating GenericListElementView objects.
 *
 * @param <T> the generic type
 */
public interface GenericListElementViewFactory<T extends View & GenericListElementView<?>> {

    /**
     * Builds the element view.
     *
     * @param ctx the ctx
     * @return the t
     */
    public T buildElementView(Context ctx);
}
