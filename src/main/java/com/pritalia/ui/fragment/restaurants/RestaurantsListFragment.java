/*
 * Builds the restaurant pager and binds a tab indicator to it. For connected users the arc menu is
 * shown while this fragment's view exists. Each page selection maps the page's title back to a
 * string resource to pick an analytics event.
 */
package com.pritalia.ui.fragment.restaurants;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.pageradapter.URFragmentPagerAdapter;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.GAUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts three tabs: restaurants by name, by category, then by budget.
 */
public class RestaurantsListFragment extends URContainerFragment
{
	@BindView(R.id.restos_list_pager)       ViewPager viewPager;
	
	@Override
	protected String getAnalyticsName()
	{
		return "Restaurant/All";
	}
	
	@Override
	public int getMainLayoutId()
	{
		return R.layout.fragment_restaurants_list;
	}
	
	
	@Override
	protected void afterSetContentView()
	{
		View view = getMainLayout();
		ButterKnife.bind(this, view);
		
		// Paired with hideArcMenu in onDestroyView, and gated on the same connection check.
		if(ContainerActivity.isUserConnected()) {
			showArcMenu();
		}
		
		// This list fixes the tab order, and onPageSelected indexes into the same list, so the
		// position it receives matches the adapter's pages.
		final List<PagerFragment> list = new ArrayList<>();
		list.add(new RestaurantsAlphabeticalFragment());
		list.add(new RestaurantsCategoriesFragment());
		list.add(new RestaurantsBudgetFragment());
		
		viewPager.setAdapter(new URFragmentPagerAdapter(getChildFragmentManager(), list, getActivity()));
		final TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.restos_list_pager_indicator);
		
		indicator.setViewPager(viewPager);
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}
			
			@Override
			public void onPageSelected(int position)
			{
				final String title = list.get(position).getPagerTitle(getActivity());
				
				// Events are chosen by comparing titles with string resources. A page whose title
				// matches neither string sends no event.
				if(title.equals(getString(R.string.restaurant_menu_restaurants))) {
					GAUtils.sendEvent(getGATrackers(),"Restaurant", "All", "");
				}
				else if(title.equals(getString(R.string.restaurant_menu_categories))) {
					GAUtils.sendEvent(getGATrackers(),"Restaurant", "Categories", "");
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		
	}
	
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if(ContainerActivity.isUserConnected()) {
			hideArcMenu();
		}
	}

}
