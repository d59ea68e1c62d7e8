package com.pritalia.ui.common.genericlistadapter.generic;

/**
 * Gives the section an item belongs to.
 *
 * @param <M> the item type
 * @param <O> the section type
 */
public interface GenericSectionResolver<M, O> {

    /**
     * Gets the section of an item.
     *
     * @param obj the item
     * @return the section
     */
    public O getSection(M obj);
}
