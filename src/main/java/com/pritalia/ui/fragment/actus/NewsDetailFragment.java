/*
 * Displays one news item as the list header and fills the list below with other news of the same
 * category, leaving out items already visited. afterSetContentView binds the views and reads the
 * arguments. It then either fetches the news by id or takes it from a serialized argument, and
 * calls showNews once the news is known. The static stackedNews stack links successive instances
 * of this fragment: each recommendation click opens a new instance carrying the current news as
 * STACKED_KEY. showNews sets up the analytics event, header binding, loyalty button, share footer,
 * recommendations and item clicks.
 */
package com.pritalia.ui.fragment.actus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.databinding.FragmentActudetailheaderBinding;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.NewsItemView;
import com.pritalia.ui.component.OptionFooterView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.MenuUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import rx.Subscriber;

/**
 * Actualités détail fragment
 */
public class NewsDetailFragment extends URContainerFragment {

	private static final Logger logger = Logger.getLogger(NewsDetailFragment.class);

	/**
	 * Static, so it is shared by every instance: it is cleared when a fragment opens without
	 * STACKED_KEY and pushed when one opens from a recommendation, and the recommendations filter
	 * excludes its contents.
	 */
	public static Stack<News> stackedNews = new Stack<>();

	/**
	 * Both views are assigned by ButterKnife.bind in afterSetContentView, so they are null before
	 * that call.
	 */
	@BindView(R.id.actudetailfrag) ListView listView;

	@BindView(R.id.optionfooter) OptionFooterView footerView;

	/**
	 * Stays null until the argument is read or getNewsById delivers a non-null result, and
	 * getAnalyticsName returns null while it is null.
	 */
	private News news;

	/**
	 * Created empty in showNews and filled only by the getNewsByCategory callback.
	 */
	private ListBaseAdapter<NewsItemView, News> adapter;

	/**
	 * Kept as a field so the category callback can reach the recommendations title inside the
	 * header.
	 */
	private FragmentActudetailheaderBinding headerBinding;

    @Override
    protected String getAnalyticsName() {
        // For the two fidelity codes the name is built from "Loyalty/Detail" plus params; for
        // example, a VIP offer with store categories A and B and store S gives params [workers, A,
        // B, S]. Any other category uses "Timeline/Detail" with the category generic name.
        String analyticsName = null;
        if (news != null && news.getCategory() != null) {
            if (news.getCategory().getCode() == NewsType.FIDELITY_OFFERS.getCode() || news.getCategory().getCode() == NewsType.VIP_FIDELITY_OFFERS.getCode()) {
                List<String> params = new ArrayList<>();
                // "classic" is the default and is replaced by "workers" only for the VIP fidelity
                // code.
                String workers = "classic";
                if (news.getCategory().getCode() == NewsType.VIP_FIDELITY_OFFERS.getCode()) {
                    workers = "workers";
                }
                params.add(workers);
                // Empty store-category names and an empty store name are skipped, so params hold
                // only non-empty values after the tier label.
                if (Utils.isNotEmptyList(news.getStoreCategories())) {
                    for (Category category : news.getStoreCategories()) {
                        if (StringUtils.isNotEmpty(category.getGenericName()))
                            params.add(category.getGenericName());
                    }
                }
                if (StringUtils.isNotEmpty(news.getStoreGenericName()))
                    params.add(news.getStoreGenericName());

                analyticsName = GAUtils.getAnalyticsNameWithParams("Loyalty/Detail", params);

            } else {
                String title = news.getCategory().getGenericName();
                analyticsName = GAUtils.getAnalyticsNameWithParams("Timeline/Detail", title);
            }
        }
        return analyticsName;
    }

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_actudetail;
	}

	@Override
	public String getTitle(Context context) {
		return getString(R.string.menu_timeline);
	}

	@Override
	protected String getAnalyticsActivityName() {
		return "News details";
	}

	@Override
	protected void afterSetContentView() {

		View view = getMainLayout();

		// Init the ButterKnife
		ButterKnife.bind(this, view);
		
		Bundle bundle = getArguments();

		if (bundle != null) {

		    // STACKED_KEY is set only by the item click in showNews. Opening the fragment any
		    // other way clears the stack, so older navigation no longer filters the
		    // recommendations.
		    News previousNews = (News) bundle.getSerializable("STACKED_KEY");

		    if(previousNews == null){
                stackedNews.clear();
            }else{
                stackedNews.push(previousNews);
            }

			// NEWS_ID_KEY is checked first, so it wins when both keys are present; with neither
			// key the fragment shows nothing beyond the stack update.
			if (bundle.containsKey("NEWS_ID_KEY")) {

				String newsId = bundle.getString("NEWS_ID_KEY");

				// The loader stays up until the request answers, and both onError and onNext
				// remove it.
				showLoader();

				mdataManager.getNewsById(newsId).subscribe(
						new Subscriber<News>() {
							@Override
							public void onCompleted() {

							}

							@Override
							public void onError(Throwable e) {
								// On error the loader is removed and the error view is shown.
								String errorMsg = "Retrofit error : " + e;
								logger.e(errorMsg);

								removeLoader();
								showErrorView();
							}

							@Override
							public void onNext(News userCard) {
								String successMsg = "Retrofit NewsList response : " + 200;
								logger.d(successMsg);

								removeLoader();

								// A null result is handled like a failed request and shows the
								// error view.
								if( userCard == null ){
                                    showErrorView();
                                }else{
                                    // Get the news
                                    news = userCard;

                                    showNews();
                                }
							}
						}
				);
			}
			else if (bundle.containsKey("NEWS_KEY")) {

				// Get the news
				news = (News) bundle.getSerializable("NEWS_KEY");

				// Here showNews runs at once, whereas the id path waits for the network response.
				showNews();
			}
		}
	}

	private void showNews() {

        // The event carries the base analytics extras plus the news name.
        Bundle bundleEvent = getAnalyticsActivityExtra();
        bundleEvent.putString("Name", news.getName());
        Utils.logEvent(getActivity(), getAnalyticsActivityName(), bundleEvent);

        headerBinding = FragmentActudetailheaderBinding.inflate(LayoutInflater.from(listView.getContext()));
		headerBinding.setNews(news);
		headerBinding.setUser(ContainerActivity.getCurrentUser());
        // The header takes list position 0, which is why the item click listener ignores position
        // 0.
        listView.addHeaderView(headerBinding.getRoot());
        // Applies the news and user values to the header right away instead of at the next frame.
        headerBinding.executePendingBindings();

        adapter = new ListBaseAdapter<NewsItemView, News>(new ArrayList<News>()) {
			@Override
			public NewsItemView buildElementView(Context context) {
				return new NewsItemView(context);
			}
		};

		listView.setAdapter(adapter);

// Bouton fid
		if(news.getCategory() != null && (news.getCategory().getCode() == NewsType.FIDELITY_OFFERS.getCode() || news.getCategory().getCode() == NewsType.VIP_FIDELITY_OFFERS.getCode())
				&& MenuUtils.getMapMenuItem(getActivity()).get("loyaltyCard") != null) {

			// Reached only for the two fidelity categories when the menu map has a "loyaltyCard"
			// entry; in every other case this code leaves the button's visibility unchanged.
			Button actuFidButton = (Button) findViewById(R.id.actu_fid_button);
			actuFidButton.setVisibility(View.VISIBLE);
			if(news.getCategory().getCode() == NewsType.VIP_FIDELITY_OFFERS.getCode()) { // Bouton noir pour les VIP fid
				actuFidButton.setBackgroundColor(Color.BLACK);
			}
			actuFidButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Connected users go to the loyalty menu item, and everyone else goes through
					// showFidForm.
					if( ContainerActivity.isUserConnected() ){
						showOffers();
					}else{
						showFidForm();
					}
				}
			});
		}

        footerView.showShareButton();
        // The same text is passed as both share contents; the Runnable logs the share with the
        // category name, or an empty string when there is no category.
        String shareContent = StringUtils.getShareText(getActivity(), news, "");
        footerView.setShareClickInfos(
                shareContent,
                shareContent,
                news.getName(),
                news.getVisual(),
                Centre.getInstance().getConfig().getUrlWebsite(),
                new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString("Name", news.getName());
                        bundle.putString("Category", news.getCategory() != null ? news.getCategory().getName() : "");
                        Utils.logEvent(getContext(), "Share News", bundle);
                    }
                });

		// Without a category no recommendations are requested, and the list keeps only its header.
		if( news.getCategory() != null ) {

            NewsType type = NewsType.getByCode(news.getCategory().getCode());

            mdataManager.getNewsByCategory(type).subscribe(
                    new Subscriber<List<News>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            String errorMsg = "Retrofit error : " + e;
                            logger.e(errorMsg);
                        }

                        @Override
                        public void onNext(List<News> newsList) {
                            String successMsg = "Retrofit NewsList response : " + 200;
                            logger.d(successMsg);

                            // The title is hidden first and shown again only when the filtered
                            // list is non-empty, so an empty result keeps it hidden; onError
                            // leaves it untouched.
                            headerBinding.getRoot().findViewById(R.id.recommendationsTitleTextView).setVisibility(View.GONE);
                            if (Utils.isNotEmptyList(newsList)) {

                                // Si la liste contient la news, on la supprime
                                List<News> newsFilteredList = new ArrayList<>();
                                // Pop removes the top entry, not necessarily the entry equal to
                                // news: with stack [A] while A is shown, the stack becomes [] and
                                // A is then excluded only by the equals check below.
                                if (stackedNews.contains(news)) {
                                    stackedNews.pop();
                                }

                                for (News aNews : newsList) {
                                    // Uses News.equals; for example, results [A, B, C] while
                                    // showing B with stack [A] give [C].
                                    if (!stackedNews.contains(aNews) && !aNews.equals(news)) {
                                        newsFilteredList.add(aNews);
                                    }
                                }

                                // Called even when the filtered list is empty, which replaces any
                                // earlier items with nothing.
                                adapter.setDatas(newsFilteredList);
                                if (!newsFilteredList.isEmpty()) {
                                    headerBinding.getRoot().findViewById(R.id.recommendationsTitleTextView).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
            );
        }

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header added in showNews, which is not a News item.
				if (position > 0) {
                    News clickedNews = (News) parent.getItemAtPosition(position);

                    Bundle bundle = new Bundle();
                    bundle.putString("Name", clickedNews.getName());
                    bundle.putString("Category", clickedNews.getCategory() != null ? clickedNews.getCategory().getName() : "");
                    Utils.logEvent(getActivity(), "Click / Similar news", bundle);

                    URContainerFragment detailFragment = new NewsDetailFragment();
					Bundle bundle2 = new Bundle();
					bundle2.putSerializable("NEWS_KEY", clickedNews);
					// Passing the current news as STACKED_KEY makes the new instance push it onto
					// the shared stack.
					bundle2.putSerializable("STACKED_KEY", news);

					detailFragment.setArguments(bundle2);
					((ContainerActivity) getActivity()).changeMainFragment(detailFragment, true, true);
                }
            }
        });
	}

	/**
	 * Show My offers if user is connected
	 */
	private void showOffers() {

        // Uses the same "loyaltyCard" key that decided whether the button was shown.
        MenuItem item = MenuUtils.getMapMenuItem(getActivity()).get("loyaltyCard");

		((ContainerActivity) getActivity()).clickAndSelectMenuItem(item);

	}

	/**
	 * Show fid. form
	 */
	private void showFidForm(){
		// A non-empty Gigya key starts PreHomeActivity; otherwise a NewsFragment replaces this one
		// in the container.
		if( StringUtils.isNotEmpty(Centre.getInstance().getConfig().getGigyaKey()) ){
			Intent preHomeIntent = new Intent(getActivity(), PreHomeActivity.class);
			startActivity(preHomeIntent);
		}else{
			((ContainerActivity) getActivity()).changeMainFragment(new NewsFragment(), true, true);
		}
	}
}
