/*
 * Shows the back of the loyalty card. It builds a card number from the current user with
 * EAN13CodeUtils, leaves this screen if no number comes out, logs an analytics event carrying the
 * number, and prints the full code in a font loaded from the app assets. getAnalyticsName tags the
 * screen "workers" for a connected VIP user and "classic" otherwise.
 */
package com.pritalia.ui.fragment.fidelite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.actus.NewsFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.EAN13CodeUtils;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Class pour l'affichage de la carte fidélité
 * 
 * 
 */
public class FidCardFragment extends URContainerFragment {

	private static final Logger logger = Logger.getLogger(FidCardFragment.class);

	private String numeroCarte;
	private TextView cardVersoNumber;

	@Override
	protected String getAnalyticsName() {
		String loyaltyType = "classic";
		// The connection check runs first, so isVIP is only asked of a connected user; a connected
		// VIP gives the params [workers, Back].
		if (ContainerActivity.isUserConnected() && ContainerActivity.getCurrentUser().isVIP()) {
			loyaltyType = "workers";
		}
		List<String> params = new ArrayList<String>();
		params.add(loyaltyType);
		params.add("Back");
		return GAUtils.getAnalyticsNameWithParams("Loyalty/Card", params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	protected void afterSetContentView() {
		User user = ContainerActivity.getCurrentUser();
		numeroCarte = EAN13CodeUtils.generateCodeFromUser(user);
		// Navigating away does not end the method: the analytics event and the text setup below
		// still run with the empty number.
		if (StringUtils.isEmpty(numeroCarte)) {
			// With a Gigya key in the centre config, PreHomeActivity is opened; without one, the
			// news fragment replaces this one.
			if (StringUtils.isNotEmpty(Centre.getInstance().getConfig().getGigyaKey())) {
				// afficher le PreHomeActivity
				Intent intent = new Intent(getActivity(), PreHomeActivity.class);
				// FLAG_ACTIVITY_NEW_TASK starts PreHomeActivity in a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				// Afficher l'home par défaut
				((ContainerActivity) getActivity()).changeMainFragment(new NewsFragment(), false, false);
			}
		}

		Bundle extras = getAnalyticsActivityExtra();
		// The card number goes into the analytics extras under "serial" before the event is
		// logged.
		extras.putString("serial", numeroCarte);
		Utils.logEvent(getActivity(), getAnalyticsActivityName(), extras);

		cardVersoNumber = (TextView) findViewById(R.id.cardVersoNumber);
		// The typeface is created from the asset file on each call and set before the text, so the
		// code is drawn in it.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/EanP72Tt Normal.Ttf");
		cardVersoNumber.setTypeface(font);
		cardVersoNumber.setText(EAN13CodeUtils.getFullCode(numeroCarte));

	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_fid_card;
	}

	@Override
	public String getTitle(Context ctx) {
		return getString(R.string.menu_loyaltyCard);
	}
}
