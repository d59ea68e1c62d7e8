/*
 * Intro screen shown before the user takes a selfie. While resumed, it turns the toolbar into a
 * transparent, black-tinted overlay and hides the search action. On pause it restores a white,
 * opaque toolbar and shows search again. The menu from onCreateOptionsMenu is kept so pause and
 * resume can toggle the search item. The start button opens the picture dialog, and the terms
 * button scrolls down to the terms section.
 */
package com.pritalia.ui.fragment.selfie;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.pritalia.R;
import com.pritalia.helper.ToolbarColorHelper;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;

public class SelfieIntroFragment extends URContainerFragment
{
	/**
	 * Null until onCreateOptionsMenu runs, hence the null checks in onPause and onResume.
	 */
	private Menu mMenu;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onPause()
	{
		// Reverses every step of onResume: white tint, overlay removed, state flag cleared and
		// transparency back to 255.
		ToolbarColorHelper.colorizeToolbar(((ContainerActivity) getActivity()).getToolbar(), getResources().getColor(R.color.white), getActivity());
		((ContainerActivity) getActivity()).removeToolbarOverlay();
		((ContainerActivity) getActivity()).getToolbarState().isOverlay = false;
		((ContainerActivity) getActivity()).setToolbarTransparency(255);
		
		if(null != mMenu) {
			mMenu.findItem(R.id.actionbar_search).setVisible(true);
		}
		
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Transparency 0 combined with the overlay lets the content show under the toolbar.
		ToolbarColorHelper.colorizeToolbar(((ContainerActivity) getActivity()).getToolbar(), getResources().getColor(android.R.color.black), getActivity());
		((ContainerActivity) getActivity()).setToolbarOverlay();
		((ContainerActivity) getActivity()).getToolbarState().isOverlay = true;
		((ContainerActivity) getActivity()).setToolbarTransparency(0);
		
		if(null != mMenu) {
			mMenu.findItem(R.id.actionbar_search).setVisible(false);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		mMenu = menu;
		// Hidden here as well, because onResume can run before the menu exists, and its null check
		// then skips the item.
		mMenu.findItem(R.id.actionbar_search).setVisible(false);
	}
	
	@Override
	protected String getAnalyticsActivityName()
	{
		return "";
	}
	
	@Override
	protected void afterSetContentView()
	{
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// Both listeners are set only when the start button is found; the terms button is looked
		// up without a check, so it must exist in the same layout.
		if(null != view && null != view.findViewById(R.id.fragment_selfie_intro_start_btn)) {
			view.findViewById(R.id.fragment_selfie_intro_start_btn).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showSelfiePictureDialog();
				}
			});
	
			view.findViewById(R.id.fragment_selfie_intro_terms_of_use_btn).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					scrollDownToCGU();
				}
			});
		}
	}
	
	@Override
	public int getMainLayoutId()
	{
		return R.layout.fragment_selfie_intro;
	}
	
	@Override
	public String getTitle(Context ctx) {
		return getString(R.string.menu_timeline);
	}
	
	public void scrollDownToCGU()
	{
		if(null != getView()) {
			// getTop is relative to the terms view's parent, so this lands on the section only
			// when that parent is the scroll view's direct content.
			getView().findViewById(R.id.fragment_selfie_intro_scroll_view).scrollTo(0, getView().findViewById(R.id.fragment_selfie_intro_terms_of_use).getTop());
		}
	}
}
