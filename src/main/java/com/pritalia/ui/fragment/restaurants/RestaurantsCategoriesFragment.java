/*
 * Lists the restaurant categories that hold at least one item, as one page of the restaurant
 * pager. afterSetContentView binds the list and attaches an empty adapter. For connected users it
 * also ties the arc menu to the scroll state. It then installs a click handler that opens the
 * alphabetical fragment for the tapped category, shows a loader and subscribes to the restaurant
 * stream. Each result or error is wrapped in an EventListRestaurantWithCategory and handed to
 * categoryListLoaded, which removes the loader and, on success, replaces the adapter data.
 */
package com.pritalia.ui.fragment.restaurants;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.CategoryItemView;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ArcMenuUtils;
import com.pritalia.webservice.event.EventListRestaurantWithCategory;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class RestaurantsCategoriesFragment extends PagerFragment
{
	private static Logger LOGGER = Logger.getLogger(RestaurantsCategoriesFragment.class);
	
	@BindView(R.id.restos_list_cat_lv)        ListView                                         listView;
	
	private ListBaseAdapter<CategoryItemView, Category> adapter;
	
	
	@Override
	public int getMainLayoutId()
	{
		return R.layout.fragment_restaurants_list_cat;
	}
	
	@Override
	public String getPagerTitle(Context ctx)
	{
		return ctx.getString(R.string.restaurant_menu_categories);
	}
	
	@Override
	protected String getAnalyticsActivityName()
	{
		return "Restaurant List / Category";
	}
	
	
	@Override
	protected void afterSetContentView()
	{
		View view = getMainLayout();
		ButterKnife.bind(this, view);
	
		// The adapter starts with an empty list so it can be attached before any data arrives;
		// categoryListLoaded fills it later through setDatas.
		adapter = new ListBaseAdapter<CategoryItemView, Category>(new ArrayList<Category>()) {
			
			@Override
			public CategoryItemView buildElementView(Context ctx)
			{
				return new CategoryItemView(ctx);
			}
		};
		
		listView.setAdapter(adapter);
		
		// Only connected users get the arc menu, so both the initial fade-in and the scroll
		// listener that hides it are installed only in that case.
		if(ContainerActivity.isUserConnected()) {
			ArcMenuUtils.fadeIn();
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// The menu reappears once scrolling stops and fades out during any touch scroll or
				// fling.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					ArcMenuUtils.fadeIn();
				}
				else {
					ArcMenuUtils.fadeOut();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
		}
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes the adapter data, which holds only the filtered categories, so
				// it matches the row that is shown.
				final Category category = adapter.getItem(position);
				
				Bundle params = new Bundle();
				params.putString("Name", category.getName());
				Utils.logEvent(listView.getContext(), "Click category", params);
				
				final URContainerFragment fragment = new RestaurantsAlphabeticalFragment();
				Bundle args = new Bundle();
				// The whole Category is passed as a Serializable under "CATEGORY_KEY"; the opened
				// fragment must read it back with the same key.
				args.putSerializable("CATEGORY_KEY", category);
				fragment.setArguments(args);
				
				((ContainerActivity)getActivity()).changeMainFragment(fragment, true, true);
			}
		});
		
		// The loader stays up until categoryListLoaded runs, which happens for both a result and
		// an error.
		showLoader();
		
		mdataManager.getRestaurants().subscribe(new Subscriber<ListWithCategoryResult<Restaurant>>()
		{
			@Override
			public void onCompleted()
			{
			
			}
			
			@Override
			public void onError(Throwable e)
			{
				// An error becomes an event with a non-null exception, so categoryListLoaded still
				// removes the loader but leaves the current list untouched.
				categoryListLoaded(new EventListRestaurantWithCategory(new Exception(""), null));
			}
			
			@Override
			public void onNext(ListWithCategoryResult<Restaurant> restaurant)
			{
				categoryListLoaded(new EventListRestaurantWithCategory(null, restaurant));
			}
		});
	}
	
	
	/**
	 * The loader is removed before the error check so it disappears in both cases. Categories
	 * whose items fail Utils.isNotEmptyList are dropped: three categories with 4, 0 and 2 items
	 * give a list of two.
	 */
	public void categoryListLoaded(EventListRestaurantWithCategory event)
	{
		removeLoader();
		
		if(event.getError() == null) {
			List<Category> categories = new ArrayList<>();
			for(Category category : (List<Category>)(((ListWithCategoryResult)event.getResult()).getCategories())) {
				if(Utils.isNotEmptyList(category.getItems())) {
					categories.add(category);
				}
			}
			
			adapter.setDatas(categories);
		}
	}
}
