/*
 * Shows the Gift Finder results in a ViewPager, one page per trend. The trend-to-products map and
 * the MEA data come from the fragment arguments that GiftFinderFragment sets. The map is copied
 * into a TreeMap so the pages follow the sorted trend order. A GiftFinderListFragment is built for
 * each trend, and the pager opens on the middle page. A page listener finds the trend of the page
 * where scrolling stopped by walking the sorted keys, and it logs an analytics event when that
 * trend's label differs from lastTendance.
 */
package com.pritalia.ui.fragment.giftfinder;

import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pritalia.R;
import com.pritalia.datas.bean.Produit;
import com.pritalia.datas.bean.ProduitsMEADatas;
import com.pritalia.datas.bean.Tendance;
import com.pritalia.helper.Utils;
import com.pritalia.ui.common.pageradapter.URFragmentPagerAdapter;
import com.pritalia.ui.fragment.common.PagerFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 
 * Class de container pour Gift Finder (affiche les produits par tendance dans
 * un ViewPager)
 * 
 * 
 */
public class GiftFinderContainerFragment extends AbstractGiftFinderFragment {

	private ViewPager _vp = null;

	/**
	 * After sorting, this holds the TreeMap; the page listener relies on its key order matching
	 * the page order.
	 */
	Map<Tendance, List<Produit>> produits = null;
	/**
	 * Label of the last trend logged; null until the first idle scroll state, so the first settle
	 * is always logged.
	 */
	private String lastTendance = null;

	@Override
	protected void afterSetContentView() {
		_vp = (ViewPager) findViewById(R.id.gift_pager);
		PagerTabStrip _vpIndicator = (PagerTabStrip) findViewById(R.id.gift_pager_indicator);
		_vpIndicator.setTabIndicatorColor(0xff4489a6);

		Bundle args = getArguments();

		// The key must match the one GiftFinderFragment uses when it builds the arguments.
		produits = (Map<Tendance, List<Produit>>) args.getSerializable("TENDANCE_PRODUIT_MAP");

		trierMapTendanceProduit();

		produitsMEADatas = (ProduitsMEADatas) args.getSerializable("PRODUIT_MEA");

		if (produits != null) {
			// Si plusieurs page, on affiche le header
			if (produits.keySet().size() < 2) {
				// The tab strip is hidden when there are fewer than two trends.
				_vpIndicator.setVisibility(View.GONE);
			}
			List<PagerFragment> list = new ArrayList<PagerFragment>();
			for (Tendance t : produits.keySet()) {
				list.add(new GiftFinderListFragment(t, produits.get(t), produitsMEADatas));
			}
			_vp.setAdapter(new URFragmentPagerAdapter(getChildFragmentManager(), list, getActivity()));
			// Picks the middle page: 4 pages give scroll 2, which opens item 1, and 5 pages give
			// scroll 3, which opens item 2, the centre. A single page opens item 0.
			int nbPage = produits.size();
			int scroll;
			if (nbPage % 2 == 0) {
				scroll = nbPage / 2;
			} else {
				scroll = (nbPage / 2) + 1;
			}
			_vp.setCurrentItem(scroll - 1);
			// Log quand l'utilisateur change de tendance
			_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				public void onPageScrollStateChanged(int state) {
					// Only the idle state is handled, so the event is logged once the page has
					// settled and not during a drag.
					if(state == ViewPager.SCROLL_STATE_IDLE){
						Set<Tendance> setTendance = produits.keySet();
						Iterator<Tendance> tendanceIterator = setTendance.iterator();
						Tendance tendance = null;
						// Advances the key iterator getCurrentItem times past the first key;
						// current item 2 gives the third trend in sorted order.
						if(tendanceIterator.hasNext()){
							tendance = tendanceIterator.next();
						}
						for(int i = 0; i < _vp.getCurrentItem(); i++){
							if(tendanceIterator.hasNext()){
								tendance = tendanceIterator.next();
							}
						}

						// Logs when nothing has been logged yet or when the settled trend's label
						// differs from the last one; swiping back to the same trend logs nothing.
						if (lastTendance == null || (tendance != null && lastTendance.equals(tendance.getLibelle()) == false)) {

							Bundle params = new Bundle();
							params.putString("Category", tendance != null ? tendance.getLibelle() : "");
							Utils.logEvent(getActivity(), "Gift Finder / Change category", params);

							lastTendance = tendance != null ? tendance.getLibelle() : "";
						}


					}
				}
				public void onPageScrolled(int positionOffsetPixels, float positionOffset, int position) {}
				public void onPageSelected(int position) {}
			});
		}
	}

	/**
	 * Trie les tendances selon leur code (T1, T2, ...)
	 */
	private void trierMapTendanceProduit() {
		// A TreeMap with no comparator orders keys by their natural ordering, so Tendance must be
		// Comparable or putAll throws ClassCastException.
		Map<Tendance, List<Produit>> produits2 = new TreeMap<Tendance, List<Produit>>();
		// The tree map keeps the trends in code order, whichever codes the filters left.
		produits2.putAll(produits);
		produits = produits2;
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_giftfindercontainer;
	}

}
