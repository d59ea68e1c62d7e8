/*
 * Callback for a click on a single store, given the clicked store.
 */
package com.pritalia.ui.adapter.search;

import com.pritalia.datas.bean.Store;

public interface OnStoreClickListener {

	void onClick(Store store);
 
}
