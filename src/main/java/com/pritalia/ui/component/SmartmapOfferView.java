/*
 * Builds a compact map card from either a news item or an offer, with both constructors inflating
 * the same smartmap_offer layout and looking up the same five views. The news version shows the
 * visual and removes the sticker. The offer version shows a sticker text and removes the image. A
 * click builds a detail fragment, puts its argument in a Bundle and hands it to the hosting
 * activity, which must be a ContainerActivity or the cast in the listener fails. After
 * construction, two setters let the caller change the layout params of the outer and inner
 * containers.
 */
package com.pritalia.ui.component;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.Offer;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.actus.NewsDetailFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.offers.OffersDetailFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

public class SmartmapOfferView extends LinearLayout
{	
	// Views
	private ImageView img = null;
	private TextView sticker = null;
	private TextView txt = null;
	private LinearLayout linearLayout = null;
	private LinearLayout linearLayoutContent = null;
	
	public SmartmapOfferView(final Activity activity, final News news)
	{
		super(activity);
		inflate(activity, R.layout.smartmap_offer, this);
		
		// Init View
		img 				= (ImageView)findViewById(R.id.offer_img);
		sticker 			= (TextView)findViewById(R.id.offer_sticker);
		txt 				= (TextView)findViewById(R.id.offer_txt);
		linearLayout 		= (LinearLayout)findViewById(R.id.offer_smartmap);
		linearLayoutContent = (LinearLayout)findViewById(R.id.offer_smartmap_content);
		
		// Set texts
		ImageUtils.loadImageIntoView(activity, img, news.getVisual());
		// News has no sticker, so the slot is set to GONE rather than left blank, which frees its
		// space in the layout.
		sticker.setVisibility(View.GONE);
		txt.setText(news.getName());
		
		// Permet de lancer les actualités quand on click
		setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View v) 
				{
					NewsDetailFragment fragment = new NewsDetailFragment();
					Bundle bundle = new Bundle();
					// The whole News object goes into the bundle under "NEWS_KEY", so News must be
					// Serializable; the offer path passes only an id.
					bundle.putSerializable("NEWS_KEY", news);
					fragment.setArguments(bundle);
					// The activity captured by the listener is cast on every click, so a host that
					// is not a ContainerActivity throws ClassCastException only when the card is
					// tapped.
					ContainerActivity ca = (ContainerActivity)activity;
					ca.changeMainFragment(fragment, true, true); 
				}
			}
		);
	}
	
	public SmartmapOfferView(final Activity activity, final Offer offer)
	{
		super(activity);
		inflate(activity, R.layout.smartmap_offer, this);
	
		// Init View
		img = (ImageView)findViewById(R.id.offer_img);
		sticker = (TextView)findViewById(R.id.offer_sticker);
		txt = (TextView)findViewById(R.id.offer_txt);
		linearLayout = (LinearLayout)findViewById(R.id.offer_smartmap);
		linearLayoutContent = (LinearLayout)findViewById(R.id.offer_smartmap_content);
		
		// Set texts
		String offerSticker = offer.getSticker();
		// When StringUtils.isEmpty reports the offer's sticker empty, the generic search_offer
		// string is shown instead, so the sticker slot does not render blank.
		if (StringUtils.isEmpty(offerSticker))
		{
			offerSticker = activity.getString(R.string.search_offer);
		}
		sticker.setText(offerSticker);
		img.setVisibility(View.GONE);
		txt.setText(offer.getName());
		
		// Permet de lancer les offres quand on click
		setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View v) 
				{
					URContainerFragment fragment = new OffersDetailFragment();
					Bundle bundle = new Bundle();
					// Only the offer id is stored, under "OFFERS_ID_KEY", not the Offer object
					// itself.
					bundle.putSerializable("OFFERS_ID_KEY", offer.getId());
					fragment.setArguments(bundle);
					ContainerActivity ca = (ContainerActivity)activity;
					ca.changeMainFragment(fragment, true, true); 
				}
			}
		);
	}
	
	// Permet de changer les paramètres de mise en page des conteneurs de la vue
	public void setLinearLayoutParams(final LinearLayout.LayoutParams layoutParams)
	{
		// Both constructors assign linearLayout, so this is only safe after construction, which is
		// always the case for an external caller.
		linearLayout.setLayoutParams(layoutParams);
	}
	
	public void setLinearLayoutContentParams(final LinearLayout.LayoutParams layoutParams)
	{
		linearLayoutContent.setLayoutParams(layoutParams);
	}
}
