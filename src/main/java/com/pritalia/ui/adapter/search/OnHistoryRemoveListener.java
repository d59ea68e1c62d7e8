/*
 * Callback that SearchHistoryAdapter fires with the history string whose remove icon was tapped.
 */
package com.pritalia.ui.adapter.search;

public interface OnHistoryRemoveListener {

	void onRemove(String item);

}
