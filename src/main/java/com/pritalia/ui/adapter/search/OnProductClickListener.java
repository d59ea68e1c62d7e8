/*
 * Callback for a click on a product, given together with its store.
 */
package com.pritalia.ui.adapter.search;

import com.pritalia.datas.bean.Product;
import com.pritalia.datas.bean.Store;

public interface OnProductClickListener {

	void OnClick(Store store, Product product);
 
}
