/*
 * Shows the news matching a search text for one SearchType in a list with a result-count header,
 * and opens a news detail when a row is tapped. onCreate reads the arguments written by
 * newInstance. afterSetContentView binds the views, sets up the adapter and header, then starts
 * the search, which returns a list of ids. searchLoaded turns those ids into News objects through
 * mdataManager, pushes them into the adapter and updates the header count. mSearchText and mType
 * are used by the search, by the event filter and by the analytics label.
 */
package com.pritalia.ui.fragment.recherche;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.pritalia.R;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.NewsItemView;
import com.pritalia.ui.fragment.actus.NewsDetailFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.webservice.event.EventWSSearch;
import com.pritalia.webservice.service.ServiceSearch;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class SearchNewsCommonResultFragment extends SearchResultFragment implements AdapterView.OnItemClickListener{


    private static final Logger logger = Logger.getLogger(SearchNewsCommonResultFragment.class);

    /**
     * Bundle key for the SearchType, stored as its int code and rebuilt with SearchType.getByCode
     * in onCreate.
     */
    private static final String ARG_PARAM_TYPE = "type";

    @BindView(R.id.search_promos_list)
    ListView mList;

    /**
     * Header text view, found when the header is inflated in afterSetContentView and given the
     * result count in searchLoaded.
     */
    private TextView tv;

    /**
     * Last News list received; each reply replaces it rather than adding to it.
     */
    private List<News> mItems;
    private ListBaseAdapter<NewsItemView, News> mAdapter;
    private ContainerActivity mActivity;
    private String mSearchText;
    private SearchType mType;

    /**
     * type must be non-null, since its code is read here to fill the arguments.
     */
    public static SearchNewsCommonResultFragment newInstance(String searchText, SearchType type)
    {
        SearchNewsCommonResultFragment fragment = new SearchNewsCommonResultFragment();
        Bundle args = new Bundle();
        args.putString("SEARCH_TEXT", searchText);
        args.putInt(ARG_PARAM_TYPE, type.getCode());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Without arguments both fields stay null, and the search in afterSetContentView then runs
        // with a null text and type.
        if (getArguments() != null)
        {
            mSearchText = getArguments().getString("SEARCH_TEXT");
            mType = SearchType.getByCode(getArguments().getInt(ARG_PARAM_TYPE));
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterSetContentView() {

        View v = getMainLayout();
        ButterKnife.bind(this, v);
        // The cast requires the host to be a ContainerActivity; it is used later for the inflater,
        // the strings and navigation.
        mActivity = (ContainerActivity) getActivity();

        // The adapter starts empty and gets data only through setDatas in searchLoaded; each row
        // is a NewsItemView.
        mAdapter = new ListBaseAdapter<NewsItemView, News>(new ArrayList<News>())
        {

            @Override
            public NewsItemView buildElementView(Context ctx)
            {
                return new NewsItemView(ctx);
            }

        };

        mList.setOnItemClickListener(this);
        // The header is inflated against mList without attaching and is added before setAdapter,
        // which older Android versions require for list headers.
        View header = mActivity.getLayoutInflater().inflate( R.layout.search_common_list_header,mList,false);
        tv = (TextView)header.findViewById(R.id.search_common_header);
        mList.addHeaderView(header);

        mList.setAdapter(mAdapter);

        // Both outcomes of the id search are wrapped in an EventWSSearch and passed to
        // searchLoaded, so one method handles direct calls and bus delivery.
        ServiceSearch.searchByType(mActivity, mSearchText, mType)
                .subscribe(new Subscriber<List<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The Toast is shown only while the fragment is attached; the error event
                        // is still passed on, and searchLoaded ignores it.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), R.string.label_error_service_unavailable, Toast.LENGTH_SHORT).show();
                        searchLoaded(new EventWSSearch(new Exception(e),null, mType));
                    }

                    @Override
                    public void onNext(List<String> strings) {
                        searchLoaded(new EventWSSearch(null, strings, mType));
                    }
                });

    }

    @Subscribe
    public void searchLoaded(EventWSSearch event)
    {

        // Only an error-free event of this fragment's own type is handled, so results meant for
        // another SearchType cause no change.
        if (event.getError() == null && event.getType() == mType)
        {
            List<String> ids = event.getResult();
            // The ids are resolved to News objects here; a failure at this step is only logged and
            // leaves the list as it was.
            mdataManager.getNewsByIds(ids)
                    .subscribe(new Subscriber<List<News>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            logger.e("Retrofit error : " + e);
                        }

                        @Override
                        public void onNext(List<News> newsList) {
                            logger.d("Retrofit NewsList response : 200");
                            mItems = newsList;

                            // An empty or missing reply leaves the header and the adapter
                            // untouched. Three items give "3 " plus the plural label, and one item
                            // gives the singular label.
                            if (Utils.isNotEmptyList(mItems))
                            {
                                if (mItems.size() > 1)
                                    tv.setText(mItems.size() + " " +  mActivity.getString(R.string.search_results) );
                                else
                                    tv.setText(mItems.size() + " " + mActivity.getString(R.string.search_result) );
                                mAdapter.setDatas(mItems);
                            }
                        }

                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        // On Récupère l'élément sur lequel l'utilisateur à cliquer à partir de
        // son layout
        Object o = mList.getItemAtPosition(position);

        // getItemAtPosition counts the header row, and the header was added with null data, so the
        // null and type checks stop a header tap from opening a detail.
        if (o != null && o instanceof News)
        {
            URContainerFragment detailFrag = new NewsDetailFragment();
            Bundle bundle = new Bundle();
            // Only the news id goes into the detail fragment's arguments, under NEWS_ID_KEY.
            bundle.putSerializable("NEWS_ID_KEY", ((News) o).getId());
            detailFrag.setArguments(bundle);
            // After navigation the analytics label joins the search text, the type's GA name and
            // the news name with slashes.
            mActivity.changeMainFragment(detailFrag, true, true);
            // Tracking Google Analytics
            GAUtils.sendEvent(getGATrackers(), "Search", "Results/Detail/result",mSearchText + "/" + mType.toStringGA() + "/" + ((News) o).getGenericName());
        }
    }

    /**
     * The layout must contain search_promos_list, because the required binding of mList looks it
     * up.
     */
    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_search_promos_result;
    }

}
