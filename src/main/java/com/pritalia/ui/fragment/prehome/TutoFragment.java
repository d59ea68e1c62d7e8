/*
 * Runs the pre-home tutorial: a three-page ViewPager of images with a circle indicator, plus three
 * title/subtitle pairs whose text colours crossfade as the user swipes. afterSetContentView picks
 * the image and text set from Centre's config, builds the adapter and wires the indicator's page
 * listener. onResume resets the pager to page 0 with only the first pair opaque. activePage is
 * written by onPageSelected and read by onPageScrolled to decide which pair fades out and which
 * fades in.
 */
package com.pritalia.ui.fragment.prehome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.GAUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class TutoFragment extends URFragment {

	private static final Logger LOGGER = Logger.getLogger(TutoFragment.class);

	private static final int[] resourcesIdWithoutMMF = new int[] { R.drawable.login_tutoriel_without_mmf_01, R.drawable.login_tutoriel_without_mmf_02, R.drawable.login_tutoriel_page3 };

	/**
	 * Static and not final. Once afterSetContentView swaps in the alternative images, every later
	 * instance in the same process uses them, since nothing in this class sets the default array
	 * back.
	 */
	private static int[] resourcesId = new int[] { R.drawable.login_tutoriel_page1, R.drawable.login_tutoriel_page2, R.drawable.login_tutoriel_page3};

	private static final int[] titlesWithoutMMF = new int[] { R.string.prehome_tuto_title_page1_without_mmf, R.string.prehome_tuto_title_page2_without_mmf, R.string.prehome_tuto_title_page3_without_mmf };

	private static final int[] subtitlesWithoutMMF = new int[] { R.string.prehome_tuto_subtitle_page1_without_mmf, R.string.prehome_tuto_subtitle_page2_without_mmf, R.string.prehome_tuto_subtitle_page3_without_mmf };

	/**
	 * Used both as the adapter's count and as the loop bound. It must match the length of each
	 * array and of the bound title and subtitle lists, which all hold three entries.
	 */
	private static final int NUM_OF_PAGE = 3;

	// binders
	@BindViews({ R.id.tuto_title1, R.id.tuto_title2, R.id.tuto_title3 })
	List<TextView> mtitles;

	@BindViews({ R.id.tuto_subtitle1, R.id.tuto_subtitle2, R.id.tuto_subtitle3 })
	List<TextView> msubtitles;

	@BindView(R.id.tuto_pager)
	ViewPager mpager;

	@BindView(R.id.tuto_circles)
	CirclePageIndicator mcircles;

	// privates
	private int activePage;

	/**
	 * On after set content view
	 */
	@Override
	protected void afterSetContentView() {
		View v = getMainLayout();
		ButterKnife.bind(this, v);
		if (!Centre.getInstance().getConfig().hasMeetMyFriend()) {
			resourcesId = resourcesIdWithoutMMF;
			for (int i = 0; i < NUM_OF_PAGE; i++) {
				mtitles.get(i).setText(getString(titlesWithoutMMF[i]));
				msubtitles.get(i).setText(getString(subtitlesWithoutMMF[i]));
			}
			// Replaces the third subtitle that the loop just set with the same text, with the app
			// name inserted through String.format.
			String msg = String.format(getString(R.string.prehome_tuto_subtitle_page3_without_mmf), getString(R.string.pritalia_app_name));
			msubtitles.get(2).setText(msg);
		} else {
			String msg = String.format(getString(R.string.prehome_tuto_subtitle_page3), getString(R.string.pritalia_app_name));
			msubtitles.get(2).setText(msg);
		}
		mpager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return NUM_OF_PAGE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A fresh ImageView is created each time the pager asks for a position, and
				// destroyItem removes it again, so pages are not cached here.
				ImageView img = new ImageView(container.getContext());
				int resourceId = resourcesId[position];
				img.setImageResource(resourceId);
				container.addView(img);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mcircles.setViewPager(mpager);
		mcircles.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				activePage = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg0 is the leftmost visible page and arg1 the offset towards the next one, so
				// arg0 + arg1 is the scroll position. Swiping forward from page 0 with arg1 = 0.3
				// gives nextPage 1 and alpha (int)(0.7 * 255) = 178: page 0's texts at 178, page
				// 1's at 77. Swiping back from page 1 with arg0 = 0, arg1 = 0.7 gives nextPage 0
				// and alpha 178 again, fading page 0 in as the offset falls.
				int nextPage = activePage;
				// When the position equals activePage exactly, the pager is at rest and no colours
				// change.
				if (activePage != (arg0 + arg1)) {
					if (activePage > (arg0 + arg1)) {
						nextPage--;
					} else {
						nextPage++;
					}
					TextView activeTitle = mtitles.get(activePage);
					TextView activeSubtitle = msubtitles.get(activePage);
					TextView nextTitle = mtitles.get(nextPage);
					TextView nextSubtitle = msubtitles.get(nextPage);
					int alpha = (nextPage > activePage) ? (int) ((1 - arg1) * 255) : (int) (arg1 * 255);
					// Titles use RGB (0, 206, 151) and subtitles black. Only the alpha channel
					// varies, and the two pairs' alphas always sum to 255.
					activeTitle.setTextColor(Color.argb(alpha, 0, 206, 151));
					activeSubtitle.setTextColor(Color.argb(alpha, 0, 0, 0));
					nextTitle.setTextColor(Color.argb(255 - alpha, 0, 206, 151));
					nextSubtitle.setTextColor(Color.argb(255 - alpha, 0, 0, 0));
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	/**
	 * Gets the main layout
	 * @return id layout
	 */
	@Override
	public int getMainLayoutId() {
		return R.layout.prehome_tuto;
	}

	/**
	 * On start
	 */
	@Override
	public void onStart() {
		super.onStart();
		LOGGER.d("onStart");
		((PreHomeActivity) getActivity()).hideActionBar();
	}

	/**
	 * On resume
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Returning to the fragment always starts at page 0, with the first pair fully opaque and
		// the others fully transparent, so the crossfade starts from a consistent state.
		mpager.setCurrentItem(0);
		TextView activeTitle = mtitles.get(0);
		TextView activeSubtitle = msubtitles.get(0);
		activeTitle.setTextColor(Color.argb(255, 0, 206, 151));
		activeSubtitle.setTextColor(Color.argb(255, 0, 0, 0));
		for (int i = 1; i < mtitles.size(); i++) {
			TextView activeTitle2 = mtitles.get(i);
			TextView activeSubtitle2 = msubtitles.get(i);
			activeTitle2.setTextColor(Color.argb(0, 0, 0, 0));
			activeSubtitle2.setTextColor(Color.argb(0, 0, 0, 0));
		}
	}

	/**
	 * Get the pager
 	 * @return ViewPager
	 */
	public ViewPager getPager() {
		return mpager;
	}

	@Override
	protected String getAnalyticsName() {
		return "Prehome";
	}

	/**
	 * On click register button
	 */
	@OnClick({ R.id.tuto_btn_register })
	void registerClick() {
		((PreHomeActivity) getActivity()).changeMainFragment(new RegisterFragment(), true);
	}

	/**
	 * On click login button
	 */
	@OnClick({ R.id.tuto_btn_login })
	void loginClick() {
		((PreHomeActivity) getActivity()).changeMainFragment(new LoginFragment(), true);
	}

	/**
	 * On click later button
	 */
	@OnClick(R.id.tuto_btn_later)
	void laterClick() {
		// Skipping sign-in clears the static user and token on ContainerActivity, wipes both the
		// "gigya" and "appPreferences" preference files, and logs the skip event before leaving.
		ContainerActivity.setUser(null);
		ContainerActivity.setToken(null);
		SharedPreferences settings = getActivity().getSharedPreferences("gigya", Context.MODE_PRIVATE);
		settings.edit().clear().apply();
		SharedPreferences preferences = getActivity().getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
		preferences.edit().clear().apply();
		GAUtils.sendEvent(getGATrackers(), "My_Account", "Skip", "Prehome");
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		// CLEAR_TOP together with SINGLE_TOP reuses an existing ContainerActivity in the task: it
		// closes the activities above it and delivers the intent there instead of creating a new
		// instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		getActivity().finish();
	}

}
