/*
 * Shows the list of services beside the details of the chosen one: video, area level, call and go
 * buttons, and an HTML text of schedules, prices and content. afterSetContentView sizes the video,
 * installs an empty list adapter and subscribes to the data manager's services. The result, or its
 * error, goes through listWithCategoryLoaded, which filters and stores the list before initView
 * picks the starting selection. Row clicks go to onItemClick, which redraws the selection
 * decorations and calls updateServiceInfos to fill the detail pane and record the current service
 * for the two button handlers.
 */
package com.pritalia.ui.fragment.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.Schedule;
import com.pritalia.datas.bean.Service;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.event.EventListServiceWithCategory;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class ServicesFragment extends URContainerFragment implements AdapterView.OnItemClickListener {

    private static final Logger logger = Logger.getLogger(ServicesFragment.class);

    @Override
    protected String getAnalyticsName() {
        return "Services/General";
    }

    /**
     * Set when the arguments hold a SERVICE_FID key, whatever its value; it restricts the list to
     * services with non-zero eligibility.
     */
    private boolean isInFid;

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_services;
    }

    @BindView(R.id.menu_listView)
    ListView listView;

    @BindView(R.id.video_service)
    VideoView video;

    /**
     * Id of the service to preselect; it starts from the SERVICE_ID argument and is then updated
     * to whichever service the details show.
     */
    private String currentServiceId;
    private boolean hideLocationButton;

    @Override
    protected String getAnalyticsActivityName() {
        return "Services List";
    }

    @Override
    public String getTitle(Context ctx) {
        return getString(R.string.menu_services);
    }

    /**
     * Static, so the loaded list is shared by every instance of this fragment and outlives it;
     * onItemClick and findView index into it by list position, so it must match the adapter's
     * data.
     */
    private static List<Service> serviceList;

    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();
        ButterKnife.bind(this, view);

        Bundle args = getArguments();
        if(args != null) {
            if(args.containsKey("SERVICE_ID")) {
                currentServiceId = args.getString("SERVICE_ID");
            }
            if(args.containsKey("SERVICE_FID")) {
                isInFid = true;
            }
            // getBoolean returns false when the key is absent, so the go button stays visible
            // unless asked otherwise.
            hideLocationButton = args.getBoolean("STORE_HIDE_LOCATION");
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // widthPixels is in pixels, and the video takes the screen width less the icon list's
        // width.
        int dpWidth = displayMetrics.widthPixels;

        ViewGroup.LayoutParams params = video.getLayoutParams();
        params.width = dpWidth - (int) getResources().getDimension(R.dimen.service_icon_list_width);
        // Height is the width divided by four thirds, rounded up: a width of 1001 pixels gives
        // 750.75 and so 751.
        params.height = (int) (Math.ceil(params.width / 1.3333333333333333));

        // Starts empty; initView later hands it the loaded list.
        ListBaseAdapter<ServiceIconView, Service> lvAdapter =
                new ListBaseAdapter<ServiceIconView, Service>(
                        new ArrayList<Service>()) {
                    @Override
                    public ServiceIconView buildElementView(Context ctx) {
                        return new ServiceIconView(ctx);
                    }
                };

        listView.setAdapter(lvAdapter);
        listView.setOnItemClickListener(this);

        // The loader stays until listWithCategoryLoaded runs, which both onNext and onError call.
        showLoader();
        mdataManager.getServices().subscribe(new Subscriber<ListWithCategoryResult<Service>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The error is wrapped with a null result so both paths go through the same
                // handler, which then shows the error view.
                listWithCategoryLoaded(new EventListServiceWithCategory(new Exception(e), null));
            }

            @Override
            public void onNext(ListWithCategoryResult<Service> serviceListWithCategoryResult) {
                listWithCategoryLoaded(new EventListServiceWithCategory(null, serviceListWithCategoryResult));
            }
        });

    }

    public void listWithCategoryLoaded(EventListServiceWithCategory event) {
        removeLoader();

        if(event.getError() != null) {
            showErrorView();
        } else {

            // In the eligibility case a new list is filled; otherwise the result's own list is
            // kept as it is.
            serviceList = new ArrayList<>();
            if(isInFid) {
                for(Service service : event.getResult().getItems()) {
                    if(service.getEligibility() != 0) {
                        serviceList.add(service);
                    }
                }
            } else {
                serviceList = event.getResult().getItems();
            }
            initView();
        }
    }

    private void initView() {
        // An empty or missing list hides the whole detail scroll view and selects nothing.
        if(!Utils.isEmptyList(serviceList)){
            ((ListBaseAdapter) listView.getAdapter()).setDatas(serviceList);

                int position = 0;
                int cpt = 0;

                // Finds the index of the service with the requested id. With no id, or no match,
                // position stays 0 and the first service is shown, and only a requested id scrolls
                // the list.
                if(currentServiceId != null) {
                    for(Service service : serviceList) {
                        if(service.getId().equals(currentServiceId)) {
                            position = cpt;
                            break;
                        }
                        cpt++;
                    }
                    listView.setSelection(position);
                }
                ((ListBaseAdapter) listView.getAdapter()).setSelectedPosition(position);
                // Keeps the row views' shared current service in step with the adapter's
                // selection.
                ServiceIconView.setCurrentService(serviceList.get(position));
                updateServiceInfos(serviceList.get(position));

        }
        else{
            findViewById(R.id.scrollView).setVisibility(View.GONE);
        }
    }

    public void updateData(List<Service> list) {
        ServicesFragment.serviceList = list;
    }

    /**
     * Service whose details are shown; both button handlers read it, and only updateServiceInfos
     * sets it.
     */
    private Service _currentService;

    @OnClick(R.id.goButton)
    public void launchPlanFragment() {
        if(_currentService != null) {
            // Does nothing when the service has no locations, the same condition under which
            // updateServiceInfos disables this button.
            if(!Utils.isEmptyList(_currentService.getLocations())) {
                Bundle bundle;
                Bundle params = new Bundle();
                params.putString("Name", _currentService.getName());
                if (_currentService.getCategory() != null) {
                    params.putString("Category", _currentService.getCategory().getName());
                }
                Utils.logEvent(getActivity(), "Click / Y aller", params);

                MeetMeFragment f = new MeetMeFragment();
                bundle = new Bundle();
                // Opens the map fragment on the service's locations joined into one string, with
                // its name as the place label.
                bundle.putString("MAP_PLACE_KEY", StringUtils.getLocationString(_currentService.getLocations()));
                bundle.putString("MAP_PLACE_NAME", _currentService.getName());
                bundle.putBoolean("MAP_PLACE_PICTO", true);

                f.setArguments(bundle);

                ((ContainerActivity) getActivity()).changeMainFragment(f, true, true);
            }
        }

    }

    @OnClick(R.id.callButton)
    public void launchCallDialog() {
        Bundle params = new Bundle();
        params.putString("Name", _currentService.getName());
        params.putString("Category", _currentService.getCategory() != null ?
                _currentService.getCategory().getName(): " ");
        Utils.logEvent(getActivity(),  "Click/ Phone", params);

        // The service's own phone wins, with its dots removed; otherwise the centre's phone is
        // used, and with neither no dialer opens. A number written 01.23.45 becomes tel:012345.
        String url = "";
        if(StringUtils.isNotEmpty(_currentService.getPhone())) {
            url = "tel:" + _currentService.getPhone().replace(".", "");
        } else if(!Utils.isStringEmpty(Centre.getInstance().getInfos().getPhone())) {
            url = "tel:" + Centre.getInstance().getInfos().getPhone();
        }
        if(StringUtils.isNotEmpty(url)) {
            // ACTION_DIAL only fills in the dialer; the user still places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(intent);
        }

    }




    private void updateServiceInfos(Service service) {
        // Skipped while the fragment has no activity, so a result that arrives after detachment
        // changes nothing.
        if (getActivity() != null) {
            _currentService = service;
            currentServiceId = service.getId();

            ((ScrollView) findViewById(R.id.scrollView)).fullScroll(ScrollView.FOCUS_UP);

            Bundle extras = getAnalyticsActivityExtra();
            if (_currentService.getName() != null) {
                extras.putString("Name", _currentService.getName());
            }
            if (_currentService.getCategory() != null) {
                extras.putString("Category", _currentService.getCategory().getName());
            }

            Utils.logEvent(getActivity(), "Service Details", extras);

            String txtNiveauZone = service.getAreaLevel();
            if(!TextUtils.isEmpty(txtNiveauZone)) {
                TextView txtV = (TextView) findViewById(R.id.zoneTextView);
                txtV.setText(txtNiveauZone);
                findViewById(R.id.zoneLayout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.zoneLayout).setVisibility(View.GONE);
            }

            if(StringUtils.isNotEmpty(service.getVideoUrl())) {
                video.setVisibility(View.VISIBLE);
                Uri uri = Uri.parse(service.getVideoUrl());
                video.setVideoURI(uri);
                video.start();
            } else {
                video.setVisibility(View.GONE);
            }

            Button callButton = (Button) findViewById(R.id.callButton);
            // The button is enabled when either the service or the centre has a phone, the same
            // two sources launchCallDialog tries.
            if(!Utils.isStringEmpty(service.getPhone())) {
                callButton.setTextColor(Color.WHITE);
                callButton.setEnabled(true);
            } else if(!Utils.isStringEmpty(Centre.getInstance().getInfos().getPhone())) {
                callButton.setTextColor(Color.WHITE);
                callButton.setEnabled(true);
            } else {
                callButton.setTextColor(Color.GRAY);
                callButton.setEnabled(false);
            }

            Button goButton = (Button) findViewById(R.id.goButton);
            if(Utils.isNotEmptyList(service.getLocations())) {
                goButton.setTextColor(Color.WHITE);
                goButton.setEnabled(true);
            } else {
                goButton.setTextColor(Color.GRAY);
                goButton.setEnabled(false);
            }

            // Hiding overrides whatever enabled state was set just above.
            if(hideLocationButton) {
                goButton.setVisibility(View.GONE);
            }

            ((TextView) findViewById(R.id.titleTextView)).setText(service.getName());
            TextView description = (TextView) findViewById(R.id.descriptionTextView);
            // Html.fromHtml turns the built markup into styled text, and LinkMovementMethod makes
            // any links in it clickable.
            Spanned content = Html.fromHtml(buildHTML(service));
            description.setText(content);
            description.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Builds up to three blocks, for schedules, prices and content, each left out when its data is
     * empty; with none of them the result is an empty string.
     */
    private String buildHTML(Service service) {
        StringBuilder str = new StringBuilder();

        List<Schedule> schedules = service.getTitledSchedules();
        if (Utils.isNotEmptyList(schedules)) {

            str.append("<div class=\"serviceBloc\"><h1 class=\"blueTitle\">" + getString(R.string.label_schedule) + "</h1>" +
                    "<p class=\"service\">");
            for (Schedule schedule : schedules) {
                // Schedule titles are written only when there are several. With two schedules,
                // each gets a bold title and a colon before its detail lines; with one, only the
                // lines appear.
                if(schedules.size() > 1) {
                    str.append("<b>" + schedule.getTitle() + "</b>:");
                }
                for(String scheduleDetails : schedule.getScheduleDetails()) {
                    str.append(scheduleDetails + "<br/>");
                }
            }
            str.append("</p></div>");
        }
        if (Utils.isNotEmptyList(service.getPrices())) {
            str.append("<div class=\"serviceBloc\"><h1 class=\"blueTitle\">" + getString(R.string.label_price) + "</h1>" +
                    "<p class=\"service\">");

            for(String price : service.getPrices()) {
                // Prices are appended one after another with no separator between them.
                str.append(price);
            }
            str.append("</p></div>");
        }
        if (!Utils.isStringEmpty(service.getContent())) {
            str.append("<div class=\"serviceBloc\"><h1 class=\"blueTitle\">" + getString(R.string.label_description) + "</h1>" +
                    "<p class=\"service\">");
            str.append(service.getContent());
            str.append("</p></div>");

        }

        return str.toString();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // First undoes the neighbour shadows of the previous selection, if there is one; a
        // negative selected position means nothing was selected.
        int selectedPos = ((ListBaseAdapter) parent.getAdapter()).getSelectedPosition();

        if(selectedPos >= 0) {
            if(selectedPos > 0) {
                ServiceIconView v = findView(serviceList.get(selectedPos - 1));
                if(v != null) {
                    v.resetViewSelection();
                }
            }
            if(selectedPos + 1 < serviceList.size()) {
                ServiceIconView v = findView(serviceList.get(selectedPos + 1));
                if(v != null) {
                    v.resetViewSelection();
                }
            }
        }
        ((ListBaseAdapter) listView.getAdapter()).setSelectedPosition(selectedPos, false);

        // Then decorates the neighbours of the clicked row. With the old selection at 2 and a
        // click on 5, rows 1 and 3 are reset and rows 4 and 6 take their shadows.
        ServiceIconView v1 = null,
                v2 = null;
        if(position >= 0) {
            if(position > 0) {
                v1 = findView(serviceList.get(position - 1));
            }
            if(position + 1 < serviceList.size()) {
                v2 = findView(serviceList.get(position + 1));
            }
        }
        // findView returns null for a service without a row view among the list's children, so
        // such rows are skipped here.
        if(v1 != null) {
            v1.theOneUnderIsSelected();
        }
        if(v2 != null) {
            v2.theOneAboveIsSelected();
        }
        ((ListBaseAdapter) listView.getAdapter()).setSelectedPosition(position, true);
        ((ServiceIconView) view).thisOneIsSelected();

        updateServiceInfos(serviceList.get(position));
    }

    /**
     * Searches only the list's current child views, matching each Service tag with equals, and
     * returns null when the service has no view among them.
     */
    private ServiceIconView findView(Service service) {
        ViewGroup vg = listView;
        for(int i = 0; i < vg.getChildCount(); i++) {
            if(vg.getChildAt(i).getTag().equals(service)) {
                return ((ServiceIconView) vg.getChildAt(i));
            }
        }
        return null;
    }

}
