/*
 * Loads the full store list once and shows the categories that have at least one item. A tap on a
 * category logs an event, then opens StoreAlphabeticalFragment with that category under
 * CATEGORY_KEY, which puts it into category mode. The loader is shown before the request and
 * removed by categoryListLoaded for both success and error.
 */
package com.pritalia.ui.fragment.boutiques;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.pritalia.R;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.CategoryItemView;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ArcMenuUtils;
import com.pritalia.webservice.event.EventListStoreWithCategory;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * Fragment to display categories list
 */
public class StoreCategoriesFragment extends PagerFragment {

    private static Logger logger = Logger.getLogger(StoreCategoriesFragment.class);

    private ListBaseAdapter<CategoryItemView, Category> adapter;
    @BindView(R.id.boutiques_list_cat_lv)
    ListView listView;

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_boutiques_list_cat;
    }

    @Override
    public String getPagerTitle(Context context) {
        return context.getString(R.string.stores_menu_categories);
    }

    @Override
    protected String getAnalyticsActivityName() {
        return "Shop List / Category";
    }

    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();
        ButterKnife.bind(this, view);

        // A generic list adapter whose rows are CategoryItemView instances and whose data starts
        // empty.
        adapter = new ListBaseAdapter<CategoryItemView, Category>(new ArrayList<Category>()) {
            @Override
            public CategoryItemView buildElementView(Context ctx) {
                return new CategoryItemView(ctx);
            }
        };

        listView.setAdapter(adapter);
        // For connected users the arc menu fades out while scrolling and back in when the list
        // goes idle.
        if (ContainerActivity.isUserConnected()) {
            ArcMenuUtils.fadeIn();
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        ArcMenuUtils.fadeIn();
                    } else {
                        ArcMenuUtils.fadeOut();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the category from the adapter at the tapped position.
                Category c = adapter.getItem(position);

                Bundle params = new Bundle();
                params.putString("Name", c.getName());
                Utils.logEvent(listView.getContext(), "Click category", params);

                URContainerFragment f = new StoreAlphabeticalFragment();
                Bundle args = new Bundle();
                // Must use the key StoreAlphabeticalFragment reads; without it that fragment loads
                // the full list instead.
                args.putSerializable("CATEGORY_KEY", c);
                f.setArguments(args);
                ((ContainerActivity) getActivity()).changeMainFragment(f, true, true);
            }
        });

        showLoader();

        // Only the categories of the result are used here; its store items are ignored.
        mdataManager.getStores()
                .subscribe(new Subscriber<ListWithCategoryResult<Store>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The original Throwable is replaced by a new Exception; it only marks the
                        // event as an error.
                        StoreCategoriesFragment.this.categoryListLoaded(new EventListStoreWithCategory(new Exception(""), null));
                    }

                    @Override
                    public void onNext(ListWithCategoryResult<Store> storeListWithCategoryResult) {
                        StoreCategoriesFragment.this.categoryListLoaded(new EventListStoreWithCategory(null, storeListWithCategoryResult));
                    }
                });
    }

    @Subscribe
    public void categoryListLoaded(EventListStoreWithCategory event) {
        removeLoader();

        // On error the list keeps its previous content and no error view is shown.
        if (event.getError() == null) {
            List<Category> categories = new ArrayList<>();
            for (Category c : event.getResult().getCategories()) {
                // Categories with no items are left out so a tap never opens an empty store list.
                if (Utils.isNotEmptyList(c.getItems()))
                    categories.add(c);
            }
            adapter.setDatas(categories);
        }
    }
}
