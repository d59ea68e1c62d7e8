/*
 * Turns the serializable map passed under "appInfo" into settings rows and shows them with the
 * shared settings layout and adapter. Each key becomes a row's text and each value its row type.
 * Row order follows the map's own iteration order, and missing arguments or a missing map give an
 * empty list.
 */
package com.pritalia.ui.fragment.account;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.pritalia.R;
import com.pritalia.ui.adapter.AccountSettingsAdapter;
import com.pritalia.ui.bean.AccountSettingsRowBean;
import com.pritalia.ui.fragment.common.URContainerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * About the app: the "appInfo" argument's rows (text → 0 for a header, 1 for a detail), in order.
 */
public class AboutSettingsFragment extends URContainerFragment {

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_account_settings;
	}

	@Override
	public String getTitle(Context ctx) {
		return getString(R.string.about);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void afterSetContentView() {
		List<AccountSettingsRowBean> rows = new ArrayList<>();
		Bundle args = getArguments();
		if (args != null && args.getSerializable("appInfo") != null) {
			// The map is cast unchecked, so each value is unboxed into the row type as it is read.
			for (Map.Entry<String, Integer> info : ((Map<String, Integer>) args.getSerializable("appInfo")).entrySet()) {
				rows.add(new AccountSettingsRowBean(info.getValue(), info.getKey()));
			}
		}
		((ListView) findViewById(R.id.settingsList)).setAdapter(new AccountSettingsAdapter(getActivity(), rows));
	}
}
