/*
 * Common base for the gift finder's screens.
 */
package com.pritalia.ui.fragment.giftfinder;

import com.pritalia.datas.bean.ProduitsMEADatas;
import com.pritalia.ui.fragment.common.URContainerFragment;

/**
 * The gift finder's screens share the products feed and its texts.
 */
public abstract class AbstractGiftFinderFragment extends URContainerFragment {

	/**
	 * Products data shared by those screens; subclasses fill it and read it.
	 */
	protected ProduitsMEADatas produitsMEADatas;
}
