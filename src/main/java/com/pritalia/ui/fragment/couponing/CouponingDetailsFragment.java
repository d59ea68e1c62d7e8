/*
 * Shows one coupon offer taken from the fragment arguments and, when the couponing config turns
 * the timer on, treats leaving the screen as burning the offer. With the timer on, the countdown,
 * the burn button and a confirmed back-press dialog all end in burnAndExit, which sets
 * burnOfferConfirmation and then replays the back press so that overrideBackPressed lets it
 * through. onDestroyView then appends the offer id to the "burntOffers" preference that
 * CouponingFragment reads to mark burnt offers. Without a timer the burn button is hidden and back
 * is not intercepted.
 */
package com.pritalia.ui.fragment.couponing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.Couponing;
import com.pritalia.datas.bean.WSBean;
import com.pritalia.helper.Utils;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponingDetailsFragment extends URContainerFragment {

	@BindView(R.id.couponing_offer_image) ImageView mimage;
	@BindView(R.id.couponing_offer_text) TextView mtext;
	@BindView(R.id.couponing_offer_burn) Button mbutton;
	
	/**
	 * handler and runnable exist only when hasTimer is true; onDestroyView relies on that same
	 * flag before touching them.
	 */
	private Handler handler;
	private Runnable runnable;
	private Couponing offer;
	private SharedPreferences settings;
	private boolean hasTimer;
	/**
	 * Becomes true just before the replayed back press, so that overrideBackPressed stops showing
	 * the dialog and returns false.
	 */
	private boolean burnOfferConfirmation;

	@Override
	protected String getAnalyticsName() {
		// Stays null until afterSetContentView has read the offer; otherwise the path gets each
		// store category name, then the store name and the sticker, in that order.
		String result = null;
		if (offer != null) {
			List<String> params = new ArrayList<>();
			if (Utils.isNotEmptyList(offer.getStoreCategories())) {
				for (WSBean cat : offer.getStoreCategories()) {
					params.add(cat.getGenericName());
				}
			}
			params.add(offer.getStoreGenericName());
			params.add(offer.getSticker());

			result = GAUtils.getAnalyticsNameWithParams("Coupons/Detail", params);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	
		// Read once per fragment instance, so every later branch on hasTimer sees the same value.
		hasTimer = Centre.getInstance().getConfig().getCouponing().hasTimer();
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.couponing_details_fragment;
	}

	@Override
	protected void afterSetContentView() {

		View view = getMainLayout();
		ButterKnife.bind(this, view);

		// Mode 0 is Context.MODE_PRIVATE; the file name must match the one CouponingFragment
		// reads.
		settings = getActivity().getSharedPreferences("couponingPreferences", 0);
		
		// Requires the "COUPONING_KEY" argument set by CouponingFragment; every later use of offer
		// assumes it is present.
		offer = (Couponing) getArguments().getSerializable("COUPONING_KEY");

		Bundle extras = getAnalyticsActivityExtra();
		extras.putString("id", offer.getId());
		extras.putString("title", offer.getName());
		Utils.logEvent(getActivity(), "couponing details", extras);
		
		// The visual wins over the store logo; if both are null the image view keeps whatever the
		// layout gives it.
		if (offer.getVisual() != null) {
			ImageUtils.loadImageIntoView(getActivity(), mimage, offer.getVisual());
		} else if(offer.getStoreLogo() != null) {
			ImageUtils.loadImageIntoView(getActivity(), mimage, offer.getStoreLogo());
		}
		// Content is treated as HTML, so its markup is rendered rather than shown as text.
		mtext.setText(Html.fromHtml(offer.getContent()));
		
		// The countdown starts when the view is built, not when the user first interacts with it.
		if (hasTimer) {
			handler = new Handler();
			runnable = new Runnable() {
				@Override
				public void run() {
					Bundle extras = getAnalyticsActivityExtra();
					extras.putString("id", offer.getId());
					extras.putString("title", offer.getName());
					Utils.logEvent(getActivity(), "couponing burnt timer", extras);

					GAUtils.sendEvent(getGATrackers(), "Coupons", "CloseDetailsTimedOut",
							offer.getAnalyticsDetails());
					burnAndExit();
				}
			};
			// The config value is in seconds, for example 30 becomes a delay of 30000 ms; the
			// runnable runs on the thread that created the Handler.
			handler.postDelayed(
					runnable, Centre.getInstance().getConfig().getCouponing().getTimerValue() * 1000);
		} else {
			// With no timer there is nothing to burn, so the button is removed from the layout.
			mbutton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (menu != null) {
			menu.findItem(R.id.actionbar_search).setVisible(false);
        }
	}

	@OnClick(R.id.couponing_offer_burn)
	void burnClick() {
		Bundle extras = getAnalyticsActivityExtra();
		extras.putString("id", offer.getId());
		extras.putString("title", offer.getName());
		Utils.logEvent(getActivity(), "couponing burnt click", extras);
		GAUtils.sendEvent(getGATrackers(), "Coupons", "CloseDetails",
				offer.getAnalyticsDetails());
		burnAndExit();
	}
	
	/**
	 * The flag must be set before onBackPressed, otherwise the replayed back press would reach
	 * overrideBackPressed and open the dialog again.
	 */
	private void burnAndExit() {
		burnOfferConfirmation = true;
		getActivity().onBackPressed();
	}

	@Override
	public boolean overrideBackPressed() {

		boolean handledBackPress = false;
		// Returns true only while the timer is on and no burn has been confirmed; in every other
		// case the back press goes through.
		if (hasTimer) {
			if (!burnOfferConfirmation) {
				// The deny button has no listener, so it just closes the dialog and the user stays
				// on the offer.
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.couponing_burn_dialog_title)
						.setMessage(R.string.couponing_burn_dialog_message)
						.setNegativeButton(R.string.couponing_burn_dialog_deny, null)
						.setPositiveButton(R.string.couponing_burn_dialog_confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
                                        Bundle extras = getAnalyticsActivityExtra();
                                        extras.putString("id", offer.getId());
                                        extras.putString("title", offer.getName());
                                        Utils.logEvent(getActivity(), "couponing burnt back", extras);
										GAUtils.sendEvent(getGATrackers(), "Coupons", "CloseDetails",
                                                offer.getAnalyticsDetails());
										burnAndExit();
									}
								}).show();
			}
			// Evaluated after show(), which does not block, so a first back press returns true
			// while the dialog is open.
			handledBackPress = !burnOfferConfirmation;
		}

		return handledBackPress;
	}
	
	@Override
	public void onDestroyView() {
		if (hasTimer) {
			// Stops a pending countdown from firing burnAndExit after the view is gone.
			handler.removeCallbacks(runnable);
			String burntOffersIds = settings.getString("burntOffers", "");
			SharedPreferences.Editor editor = settings.edit();
			// Ids are stored ';'-terminated, so "12;" plus id 34 becomes "12;34;"; visiting the
			// same offer again appends it again, which the contains check in CouponingFragment
			// tolerates.
			burntOffersIds += offer.getId() + ";";
			editor.putString("burntOffers", burntOffersIds);
			// commit writes synchronously, so the id is stored before the list screen reloads.
			editor.commit();
		}
		super.onDestroyView();
	}
}
