/*
 * Shows the services space screen: a header picture and subtitle, a list of services, action bars,
 * an optional four-row carousel of stores and a footer button to the full services list.
 * afterSetContentView drives the load. The first time, it fetches the services space and caches it
 * in ContainerActivity statics, along with a map of its services by id, and then
 * servicesSpaceLoaded runs. On later visits it reuses the cache and runs the same steps inline.
 * Both paths fetch stores for the area's category when it has one and pass them to storesLoaded,
 * then call updateList, which needs the cached service map to be filled.
 */
package com.pritalia.ui.fragment.services;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.OnClick;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.bean.ServicesSpace;
import com.pritalia.datas.bean.ServicesSpaceArea;
import com.pritalia.datas.bean.ServicesSpaceService;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.GridPagerAdapter;
import com.pritalia.ui.adapter.search.GridPagerListener;
import com.pritalia.ui.bean.LoginIncitationPageBean;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.fenvenex.FenvenexFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.LoginIncitationPageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class ServicesSpaceFragment extends ServicesSpaceAbstractFragment {

    @Override
    protected String getAnalyticsName() {
        return "Services/Click";
    }

    @Override
    protected void afterSetContentView() {
        super.afterSetContentView();
        View mfooter = getActivity().getLayoutInflater().inflate(R.layout.services_space_footer, null);
        mfooter.findViewById(R.id.services_space_see_all_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServicesFragment fragment = new ServicesFragment();
                // Only the "polygone" app scheme gives the services fragment a SERVICE_ID
                // argument; every other scheme opens it with no arguments.
                if (getResources().getString(R.string.app_scheme).equals("polygone")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("SERVICE_ID", 102451);
                    fragment.setArguments(bundle);
                }
                mactivity.changeMainFragment(fragment, true, true);
            }
        });
        mlist.addFooterView(mfooter);

        // The services space is cached in ContainerActivity, so it is fetched only while that
        // cache is empty. An error shows the error view and leaves the cache empty, so the next
        // visit fetches again.
        if (ContainerActivity.getServicesSpace() == null) {
            mdataManager.getServicesSpace().subscribe(new Subscriber<ServicesSpace>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    showErrorView();
                }

                @Override
                public void onNext(ServicesSpace servicesSpace) {
                    // The space and an id-to-service map are cached before servicesSpaceLoaded
                    // runs, because updateList resolves the area's service ids through that map.
                    ContainerActivity.setServicesSpace(servicesSpace);
                    // If two services share an id, the later one overwrites the earlier one in the
                    // map.
                    Map<Integer, ServicesSpaceService> services = new HashMap<>();
                    for (ServicesSpaceService service : servicesSpace.getServices()) {
                        services.put(service.getServiceId(), service);
                    }
                    ContainerActivity.setServicesSpaceServices(services);
                    servicesSpaceLoaded(servicesSpace);
                }
            });
        }
        else {
            // This branch repeats the steps of servicesSpaceLoaded against the cached space:
            // stores fetch, header image, then list.
            servicesSpace = ContainerActivity.getServicesSpace();
            // Stores are requested only when the area names a category; with an empty category the
            // carousel stays hidden.
            if (StringUtils.isNotEmpty(servicesSpace.getServicesArea().getCategoryId())) {
                mdataManager.getStoresByCategory(servicesSpace.getServicesArea().getCategoryId()).subscribe(new Subscriber<List<Store>>() {
                    @Override
                    public void onCompleted() {
                    }
    
                    @Override
                    public void onError(Throwable e) {
                        showErrorView();
                    }
    
                    @Override
                    public void onNext(List<Store> stores) {
                        storesLoaded(stores);
                    }
                });
            }
            ImageView mheaderImage;
            mheaderImage = (ImageView) mheader.findViewById(R.id.services_space_header_image);
            ImageUtils.loadImageIntoView(getActivity(), mheaderImage, servicesSpace.getServicesArea().getPicture(), R.drawable.place_service_header);
            updateList();
        }

        // The hint is formatted with the signed-in user's first name, or with an empty string in
        // the same placeholder for guests.
        if (ContainerActivity.isUserConnected()) {
            minstaplyEditText.setHint(getString(R.string.services_space_fenvenex, ContainerActivity.getCurrentUser().getFirstName()));
        } else {
            minstaplyEditText.setHint(getString(R.string.services_space_fenvenex, ""));
        }
    }

    /**
     * Stores the loaded space as the fragment's servicesSpace, which the header reads and
     * updateList depend on. The stores request is asynchronous, so the list is normally built
     * before the carousel appears.
     */
    public void servicesSpaceLoaded(ServicesSpace services) {
        servicesSpace = services;

        if (StringUtils.isNotEmpty(servicesSpace.getServicesArea().getCategoryId())) {
            mdataManager.getStoresByCategory(servicesSpace.getServicesArea().getCategoryId()).subscribe(new Subscriber<List<Store>>() {
                @Override
                public void onCompleted() {
                    
                }

                @Override
                public void onError(Throwable e) {
                    showErrorView();
                }

                @Override
                public void onNext(List<Store> stores) {
                    storesLoaded(stores);
                }
            });
        }
        ImageView mheaderImage = (ImageView) mheader.findViewById(R.id.services_space_header_image);
        ImageUtils.loadImageIntoView(getActivity(), mheaderImage, servicesSpace.getServicesArea().getPicture(), R.drawable.place_service_header);
        updateList();
    }

    /**
     * Builds the store carousel from four ViewPagers, one per row, only when the list is not
     * empty; a null or empty list leaves the carousel stub uninflated.
     */
    public void storesLoaded(List<Store> stores) {
        if (Utils.isNotEmptyList(stores)) {

            // The shuffle reorders the caller's list in place, so each load shows the stores in a
            // random order.
            Collections.shuffle(stores);

            View carousel =((ViewStub) findViewById(R.id.services_space_carousel_import)).inflate();

            // Split the stores into four rows; leftovers go to the first rows, the others get an empty store
            int nb = stores.size() / 4;
            // For 10 stores, nb is 2 and rest is 2. The rows take indices 0-1, 2-3, 4-5 and 6-7.
            // Stores 8 and 9 then go to rows one and two, and rows three and four each get an
            // empty Store, so every row holds 3 items.
            int rest = stores.size() % 4;
            int cpt = 0;

            // Each row is a subList of its own copy of the list, so the adds below grow that copy
            // and never the shuffled list. cpt moves the start index through 0, nb, 2nb and 3nb.
            // With fewer than four stores nb is 0, so every row starts empty and only the
            // leftovers fill it.
            List<Store> stores1 = new ArrayList<>(stores).subList(nb * cpt++, nb * 1);
            List<Store> stores2 = new ArrayList<>(stores).subList(nb * cpt++, nb * 2);
            List<Store> stores3 = new ArrayList<>(stores).subList(nb * cpt++, nb * 3);
            List<Store> stores4 = new ArrayList<>(stores).subList(nb * cpt++, nb * 4);

            // Padding with empty Store objects keeps all four rows the same length, one more than
            // nb.
            if (rest > 0) {
                switch (rest) {
                    case 1:
                        stores1.add(stores.get(nb * 4));
                        stores2.add(new Store());
                        stores3.add(new Store());
                        stores4.add(new Store());
                        break;
                    case 2:
                        stores1.add(stores.get(nb * 4));
                        stores2.add(stores.get(nb * 4 + 1));
                        stores3.add(new Store());
                        stores4.add(new Store());
                        break;
                    case 3:
                        stores1.add(stores.get(nb * 4));
                        stores2.add(stores.get(nb * 4 + 1));
                        stores3.add(stores.get(nb * 4 + 2));
                        stores4.add(new Store());
                        break;
                }
            }

            GridPagerAdapter gridPagerAdapter1 = new GridPagerAdapter(getActivity(), stores1);
            GridPagerAdapter gridPagerAdapter2 = new GridPagerAdapter(getActivity(), stores2);
            GridPagerAdapter gridPagerAdapter3 = new GridPagerAdapter(getActivity(), stores3);
            GridPagerAdapter gridPagerAdapter4 = new GridPagerAdapter(getActivity(), stores4);

            ViewPager viewPager1 = (ViewPager) carousel.findViewById(R.id.grid_1);
            ViewPager viewPager2 = (ViewPager) carousel.findViewById(R.id.grid_2);
            ViewPager viewPager3 = (ViewPager) carousel.findViewById(R.id.grid_3);
            ViewPager viewPager4 = (ViewPager) carousel.findViewById(R.id.grid_4);
            viewPager1.setAdapter(gridPagerAdapter1);
            viewPager2.setAdapter(gridPagerAdapter2);
            viewPager3.setAdapter(gridPagerAdapter3);
            viewPager4.setAdapter(gridPagerAdapter4);

            List<ViewPager> storesViewPagers = new ArrayList<>();
            storesViewPagers.add(viewPager1);
            storesViewPagers.add(viewPager2);
            storesViewPagers.add(viewPager3);
            storesViewPagers.add(viewPager4);

            // Each listener receives its own pager and the list of all four pagers, which
            // GridPagerListener works with when that row changes page.
            viewPager1.setOnPageChangeListener(new GridPagerListener(getActivity(), viewPager1, storesViewPagers));
            viewPager2.setOnPageChangeListener(new GridPagerListener(getActivity(), viewPager2, storesViewPagers));
            viewPager3.setOnPageChangeListener(new GridPagerListener(getActivity(), viewPager3, storesViewPagers));
            viewPager4.setOnPageChangeListener(new GridPagerListener(getActivity(), viewPager4, storesViewPagers));

            carousel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_services_space_list;
    }

    @OnClick(R.id.services_space_fenvenex_edittext)
    void fenvenexClick() {
        // The tap is handled only when the fenvenex layout is visible.
        if (minstaplyLayout.getVisibility() == View.VISIBLE) {

            // Signed-in users open the fenvenex screen directly.
            if (ContainerActivity.isUserConnected()) {
                ((ContainerActivity) this.getActivity()).changeMainFragment(new FenvenexFragment(), true, true);
            }
            else {
                List<LoginIncitationPageBean> pages = LoginIncitationPageUtils.createFenvenexPages(getActivity());
                // The cast requires the activity's current fragment to be a URContainerFragment,
                // since that fragment shows the login incitation.
                URContainerFragment fragment = (URContainerFragment) mactivity.getCurrentFragment();

                // Guests see the login incitation pages instead of the fenvenex screen.
                fragment.showLoginIncitation(pages, Const.LOGIN_FENVENEX);
            }
        }
    }

    /**
     * Rebuilds the header subtitle, the service list and both action bars from servicesSpace. It
     * needs servicesSpace to be set and the ContainerActivity service map to be filled first.
     */
    public void updateList() {
        TextView msubtitle = (TextView) mheader.findViewById(R.id.services_space_header_subtitle);
        msubtitle.setText(servicesSpace.getServicesArea().getSubtitle());

        final List<ServicesSpaceService> services = new ArrayList<>();

        // The area lists service ids in display order. Ids with no entry in the cached map are
        // skipped, so no blank rows appear.
        for (Integer service : servicesSpace.getServicesArea().getServices()) {
            ServicesSpaceService s = ContainerActivity.getServicesSpaceServices().get(service);
            if (s != null) {
                services.add(s);
            }
        }

        // getItem and getItemId return placeholders; each row reads its service from the captured
        // list by position.
        mlist.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return services.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = convertView;
                // A recycled row is reused, and every field below is reset on each call, including
                // the icon visibility, so no values from another service remain.
                if (item == null) {
                    item = getActivity().getLayoutInflater().inflate(R.layout.services_space_item, null);
                }

                TextView title = (TextView) item.findViewById(R.id.services_space_item_title);
                TextView subtitle = (TextView) item.findViewById(R.id.services_space_item_subtitle);
                ImageView timeIco = (ImageView) item.findViewById(R.id.services_space_item_time_button);
                TextView action = (TextView) item.findViewById(R.id.services_space_item_time_text);


                final ServicesSpaceService service = services.get(position);

                title.setText(service.getTitle());
                subtitle.setText(service.getSubtitle());
                action.setText(service.getActionTitle());

                if (service.hasLeftIcon()) {
                    timeIco.setVisibility(View.VISIBLE);
                } else {
                    timeIco.setVisibility(View.GONE);
                }

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 0 opens the info page, type 1 the buttons page and type 3 the
                        // service URL; a tap on any other type does nothing.
                        if (service.getType() == 0) {
                            mactivity.changeMainFragment(new ServicesSpaceInfoFragment(service), true, true);
                        } else if (service.getType() == 1){
                            mactivity.changeMainFragment(new ServicesSpaceButtonsFragment(service), true, true);
                        } else if (service.getType() == 3) {
                            mactivity.goToURL(service.getUrl(), true);
                        }
                    }
                });

                return item;
            }
        });

        // The same actions fill both the regular bar and the sticky bar.
        List<ServicesSpaceArea.ServicesSpaceActions> actions = servicesSpace.getServicesArea().getActions();
        setActionsBar(actions, mactionsBarContainer);
        setActionsBar(actions, mstickyActionsBarContainer);
    }

}
