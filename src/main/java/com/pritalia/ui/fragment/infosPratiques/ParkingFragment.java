/*
 * Lists parkings in a ListView with swipe-to-refresh. The data comes either from a serializable
 * "PARKING" argument, shown at once with no request, or from mdataManager.getParkings. loadData
 * shows the loader and subscribes. Each emitted list goes to parkingListLoaded, which removes the
 * loader, stops the refresh animation and replaces the adapter's data. An error only removes the
 * loader and stops the animation. A pull-down always reloads from the data manager, even when the
 * screen was opened with arguments.
 */
package com.pritalia.ui.fragment.infosPratiques;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.bean.Parking;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.ParkingItemView;
import com.pritalia.ui.fragment.common.URContainerFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class ParkingFragment extends URContainerFragment {

    @BindView(R.id.parking_listView) ListView listView;
    @BindView(R.id.refresh_layout) SwipeRefreshLayout refreshLayout;

    /**
     * Set only from the arguments; lists loaded later go straight to the adapter.
     */
    private List<Parking> parkings;
    private ListBaseAdapter<ParkingItemView, Parking> adapter;

    private static String ANALYTICS_JOB_NAME = "Refresh Parking";

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_parking;
    }

    @Override
    public String getTitle(Context ctx) {
        return getString(R.string.parking_space_available_title);
    }

    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();
        ButterKnife.bind(this, view);

        // The list starts empty so the ListView has an adapter before any data arrives. The
        // subclass only supplies the row view.
        adapter = new ListBaseAdapter<ParkingItemView, Parking>(new ArrayList<Parking>()) {
            @Override
            public ParkingItemView buildElementView(Context ctx) {
                return new ParkingItemView(ctx);
            }
        };
        listView.setAdapter(adapter);
        Bundle bundle = getArguments();
        if(null != bundle && bundle.containsKey("PARKING")){
            // Unchecked cast: the argument must hold a serializable List of Parking.
            parkings = (List<Parking>) bundle.getSerializable("PARKING");
            adapter.setDatas(parkings);
        }else {
            loadData();
        }

        refreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);
        // Each swipe starts a new subscription through loadData.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

    }

    protected void loadData(){
        // The loader shown here is removed in both onNext and onError.
        showLoader();
        mdataManager.getParkings().subscribe(new Subscriber<List<Parking>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                removeLoader();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onNext(List<Parking> parkings) {
                parkingListLoaded(parkings);
            }
        });
    }

    /**
     * Also callable directly with a ready list; it ends both the loader and the swipe animation
     * before swapping the data.
     */
    public void parkingListLoaded(List<Parking> parkings){
        removeLoader();
        refreshLayout.setRefreshing(false);
        adapter.setDatas(parkings);
    }
}
