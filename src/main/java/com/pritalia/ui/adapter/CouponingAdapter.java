/*
 * Lists the non-burnt coupon offers of a CouponingFragment: either the offers the user has starred
 * or the offers not yet starred. Tapping the star moves an offer between the two lists. Starred
 * ids are kept as one semicolon-terminated string under myOffers in the couponingPreferences file.
 * Rows only read displayedOffers, which the Filter from getFilter refills from allOffers. Each
 * star tap updates the preference and the offer's selected flag, then reruns the last filter so
 * the list shrinks at once.
 */
package com.pritalia.ui.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Couponing;
import com.pritalia.helper.Utils;
import com.pritalia.service.AnalyticsLocationProvider;
import com.pritalia.ui.fragment.couponing.CouponingFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CouponingAdapter extends BaseAdapter implements Filterable {
	/**
	 * Holds the list reference given to the constructor; the adapter never adds to it or removes
	 * from it, and only flips the offers' selected flags.
	 */
	private List<Couponing> allOffers = new ArrayList<>();
    /**
     * Stays empty until a filter result is published, so getCount is 0 until getFilter().filter
     * has run.
     */
    private List<Couponing> displayedOffers = new ArrayList<>();
	private CouponingFragment mfragment;
	private Activity mactivity;
	private SharedPreferences settings;
	/**
	 * Each id is followed by a semicolon, as in "12;45;"; a select appends to the string and an
	 * unselect cuts the id out with a regex.
	 */
	private String myOffersIds;
	/**
	 * Set during filtering and true only for "SELECTED_COUPONING_OFFERS"; it decides both the star
	 * icon and what a tap does.
	 */
	private boolean onlySelectedMode;
	/**
	 * The constraint of the latest filtering, reused after a star tap.
	 */
	private String lastFilter;
	
	public CouponingAdapter(CouponingFragment couponingFragment, List<Couponing> data) {
		this.mfragment = couponingFragment;
		this.mactivity = couponingFragment.getActivity();
		
		this.settings = mactivity.getSharedPreferences("couponingPreferences", 0);
		myOffersIds = settings.getString("myOffers", "");
		this.allOffers = data;
	}
	
	public List<Couponing> getDisplayedOffers() {
		return displayedOffers;
	}
	
	@Override
	public int getCount() {
		return displayedOffers != null ? displayedOffers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Couponing offer = displayedOffers.get(position);

		View item = convertView;
		if (item == null) item = mactivity.getLayoutInflater().inflate(R.layout.couponing_item, parent, false);
		
		ImageView logo = (ImageView) item.findViewById(R.id.actu_item_iv);
		TextView storeName = (TextView) item.findViewById(R.id.actu_item_txtType);
		ImageView selectionnable = (ImageView) item.findViewById(R.id.actu_item_star);
		TextView offerLabel = (TextView) item.findViewById(R.id.actu_item_txtTitle);
		
		ImageUtils.loadImageIntoView(mactivity, logo, offer.getStoreLogo());
		storeName.setText(offer.getName());
		offerLabel.setText(offer.getSticker());

		// The star shows the mode, not the offer. The filter only keeps offers whose selected flag
		// equals the mode, so every row in the selected list is starred and every other row is
		// not.
		if (!onlySelectedMode){
			// SELECTIONNABLE
            selectionnable.setImageResource(R.drawable.etoile_vide_big);
		}else{
			// SELECTIONNÉ - FAVORITES UNIQUEMENT
            selectionnable.setImageResource(R.drawable.etoile_pleine_big);
		}
        selectionnable.setVisibility(View.VISIBLE);


		selectionnable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor edit = settings.edit();

				if (!onlySelectedMode){
					// AJOUT A LA SELECTION
					Bundle bundle = AnalyticsLocationProvider.getInstance().getGeolocBundle();
					bundle.putString("id", offer.getId());
					bundle.putString("title", offer.getName());
					Utils.logEvent(mactivity,"couponing details", bundle);
					myOffersIds += offer.getId()+";";
					edit.putString("myOffers", myOffersIds);
					offer.setIsSelected(true);
					GAUtils.sendEvent(
							mfragment.getGATrackers(),
							"Coupons",
							"Favorite",
							offer.getAnalyticsDetails());
				}else{
					// SUPPRESSION DE LA SELECTION
					myOffersIds = myOffersIds.replaceAll("(?<![^;])" + Pattern.quote(offer.getId()) + ";", "");
					// In the replacement just above, the lookbehind lets an id match only at the
					// start of the string or right after a semicolon. Removing "2" from "12;2;"
					// therefore leaves "12;" and does not touch 12. Pattern.quote makes regex
					// characters in an id match literally.
					edit.putString("myOffers", myOffersIds);
					offer.setIsSelected(false);
					GAUtils.sendEvent(
							mfragment.getGATrackers(),
							"Coupons",
							"UnFavorite",
							offer.getAnalyticsDetails());
				}
				// After saving, the same constraint is filtered again. The toggled offer then
				// drops out of the current list, because its selected flag no longer equals the
				// mode.
				edit.apply();
				// ON RÉAPPLIQUE LE FILTRE, LA LISTE SE TRONQUE DYNAMIQUEMENT 
				getFilter().filter(lastFilter);
			}
		});
		return item;
	}

    @Override
	public Filter getFilter() {

		// getFilter builds a new Filter on each call. Its two lists are filled in
		// performFiltering, off the UI thread, and read in publishResults on the UI thread after
		// performFiltering returns.
		Filter filter = new Filter(){
			List<Couponing> allValidOffers;
            List<Couponing> filteredOffers;

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				displayedOffers.clear();
				if(results.values != null){
                    displayedOffers.addAll((List<Couponing>) results.values);
				}
				notifyDataSetChanged();

                // A non-empty result leaves the empty-list message as it was. With no non-burnt
                // offers at all, the generic message is shown; otherwise the message chosen by the
                // constraint is shown.
                if(filteredOffers.size() == 0) {
                    if(allValidOffers.size() == 0) {
                        mfragment.changeEmptyTextValue(mactivity.getString(R.string.couponing_no_offers));
                    }
                    else {
                        if(constraint.equals("SELECTED_COUPONING_OFFERS"))
                            mfragment.changeEmptyTextValue(mactivity.getString(R.string.couponing_empty_favorite_offers));
                        else if(constraint.equals("ALL_COUPONING_OFFERS"))
                            mfragment.changeEmptyTextValue(mactivity.getString(R.string.couponing_empty_offers));
                    }
                }

			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults result = new FilterResults();

                allValidOffers = new ArrayList<>();
                filteredOffers = new ArrayList<>();

				lastFilter = constraint.toString();
				onlySelectedMode = constraint.equals("SELECTED_COUPONING_OFFERS");

				for (Couponing offer: allOffers) {
					if (!offer.isBurnt()) { 
						allValidOffers.add(offer);
						// An offer passes when its selected flag equals the mode. With
						// "SELECTED_COUPONING_OFFERS" only selected offers pass, and with any
						// other constraint only unselected ones pass; burnt offers never pass.
						if (onlySelectedMode == offer.isSelected()) 
							filteredOffers.add(offer);
					}
				}
				
				result.count = filteredOffers.size();
                result.values = filteredOffers;

				return result;
			}

		};
		return filter;
	}
}
