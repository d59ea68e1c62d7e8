/*
 * Backs a ViewPager in which each element of the given list becomes a page holding a single image.
 * The element's runtime type picks both the image and the detail screen opened on tap: a Movie
 * opens MovieDetailFragment, a Restaurant opens RestaurantDetailFragment and a Store opens
 * StoreDetailFragment, each through ContainerActivity.changeMainFragment. The image view itself is
 * the page key, which is why isViewFromObject compares by identity and destroyItem removes the
 * object as a view.
 */
package com.pritalia.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritalia.R;
import com.pritalia.datas.bean.Movie;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Store;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.boutiques.StoreDetailFragment;
import com.pritalia.ui.fragment.cinemas.MovieDetailFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantDetailFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.List;

public class GridPagerAdapter<T> extends PagerAdapter {

	private ContainerActivity mactivity;
	private List<T> objects;
	
	
	public GridPagerAdapter(Activity activity, List<T> data){
		// The cast requires the activity to be a ContainerActivity; any other activity fails here
		// with a ClassCastException.
		this.mactivity = (ContainerActivity) activity;
		this.objects = data;
	}
	
	@Override
	public int getCount() {
		return objects != null ? objects.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		final T object = objects.get(position);

		// The view is inflated without attaching, so it is added to the container exactly once
		// below. An element of any other type still gets a page, with no image and no click
		// handler.
		final ImageView img = (ImageView) ((LayoutInflater) mactivity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.movie_poster_imageview, container, false);

		if(object instanceof Movie){
			// Only movie posters are scaled with FIT_CENTER; restaurant and store logos keep the
			// scale type from the layout.
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);

			final Movie movie = (Movie)object;
			ImageUtils.loadImageIntoView(container.getContext(), img, movie.getVisual());

			img.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					launchMovieDetailFragment(movie.getId());
				}
			});

		} else if(object instanceof Restaurant){
			final Restaurant restaurant = (Restaurant)object;
			ImageUtils.loadImageIntoView(container.getContext(), img, restaurant.getLogo());
			img.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					launchRestaurantDetailFrag(restaurant.getId());
				}
			});

		} else if(object instanceof Store){
			final Store store = (Store)object;
			ImageUtils.loadImageIntoView(container.getContext(), img, store.getLogo());
			img.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					launchStoreDetailFragment(store.getId());
				}
			});
		}

		// Returning the added view makes it the key that the pager hands back to isViewFromObject
		// and destroyItem.
		container.addView(img);

		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if(object!=null)
			container.removeView((View) object);
	}
	
	private void launchMovieDetailFragment(String filmId){
		// An empty id opens nothing, so tapping an item like that has no effect.
		if (StringUtils.isNotEmpty(filmId)){
			URContainerFragment detailFrag = new MovieDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString("MOVIE_ID", filmId);
			detailFrag.setArguments(bundle);
			mactivity.changeMainFragment(detailFrag, true,true);
		}
	}
	
	private void launchRestaurantDetailFrag(String restaurantId){
		if (StringUtils.isNotEmpty(restaurantId)){
			URContainerFragment f = new RestaurantDetailFragment();
			Bundle args = new Bundle();
			// The restaurant id is passed under the STORE_ID key, the same key the store detail
			// fragment receives.
			args.putString("STORE_ID",restaurantId);
			f.setArguments(args);
			mactivity.changeMainFragment(f, true, true);
		}
	}
	
	private void launchStoreDetailFragment(String storeId){
		if (StringUtils.isNotEmpty(storeId)){
			URContainerFragment f = new StoreDetailFragment();
			Bundle args = new Bundle();
			args.putString("STORE_ID",storeId);
			f.setArguments(args);
			mactivity.changeMainFragment(f, true, true);
		}
	}
}
