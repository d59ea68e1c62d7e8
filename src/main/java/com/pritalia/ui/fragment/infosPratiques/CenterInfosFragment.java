/*
 * Shows the mall's practical information screen: a list of navigation buttons, the regular opening
 * hours rendered as HTML, and a pager of exceptional openings or closings that advances on its
 * own. afterSetContentView binds the views, reads config and center info from Centre, builds
 * buttonList, and then calls onCenterInfoLoaded, which fills the hours and pager from
 * mdataManager. List clicks are routed by each button's type string to a launcher, which either
 * opens an external map Intent or pushes a fragment into ContainerActivity. A Timer started by
 * launchCaroussel moves the pager every five seconds and is cancelled in onDestroyView.
 */
package com.pritalia.ui.fragment.infosPratiques;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.CenterInfo;
import com.pritalia.datas.bean.Schedule;
import com.pritalia.datas.bean.UnusualSchedule;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.bean.CenterInfoButtonBean;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.CenterInfoButtonItemView;
import com.pritalia.ui.fragment.account.AboutSettingsFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.utils.AppInfosUtils;
import com.pritalia.ui.utils.ResizeTextView;
import com.pritalia.ui.utils.StringUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CenterInfosFragment extends URContainerFragment {
    private static final Logger LOGGER = Logger.getLogger(CenterInfosFragment.class);
    /**
     * Application info map from AppInfosUtils. It is passed to the about screen, and that screen
     * is opened only when the map is non-empty.
     */
    private LinkedHashMap<String, Integer> applicationInfos;
    /**
     * The hosting activity, cached in afterSetContentView and used later by initButtons and the
     * pager adapter to read resources.
     */
    private Context context;
    private Config mconfig;
    /**
     * Center info read once from Centre. It decides the legal-info button visibility and the
     * transport entry, and supplies the URLs opened from this screen.
     */
    private CenterInfo mcenterInfo;
    @BindView(R.id.btn_infos_legales) ImageButton btnInfosLegales;
    @BindView(R.id.infos_pratiques_lv) ListView listView;
    @BindView(R.id.infos_pratiques_heures) TextView schedule;
    @BindView(R.id.infos_noms_magasins) ResizeTextView infos;
    @BindView(R.id.info_pratiques_dates_exceptionnelles_pager) ViewPager exceptionalDateViewPager;
    @BindView(R.id.info_pratiques_dates_exceptionnelles_indicator) CirclePageIndicator pageIndicator;
    @BindView(R.id.info_pratiques_dates_exceptionnelles_container) LinearLayout exceptionalDateLayout;
    /**
     * Created only when there is at least one exceptional date. launchCaroussel checks it for null
     * before starting the timer.
     */
    private DatesExceptionnellesPagerAdapter datesPagerAdapter;
    /**
     * Its index order is the list row order, because the same list backs the adapter and the click
     * handler looks entries up by position.
     */
    private List<CenterInfoButtonBean> buttonList;
    /**
     * Non-null only while the carousel runs. It also guards against starting a second timer.
     */
    private Timer timer;

    @Override
    protected String getAnalyticsName() {
        return "Pratical_Infos";
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_infos_pratiques;
    }

    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();
        // Must run before any @BindView field is used, because it fills those fields from the
        // inflated main layout.
        ButterKnife.bind(this,view);
        context = getActivity();
        mconfig = Centre.getInstance().getConfig();
        mcenterInfo = Centre.getInstance().getInfos();
        applicationInfos = AppInfosUtils.getApplicationInfos(getActivity());

        infos.setText(getResources().getString(R.string.pritalia_mall_name));
        // Must run before the adapter is built, because the adapter is given buttonList.
        initButtons();
        ListBaseAdapter<CenterInfoButtonItemView, CenterInfoButtonBean> buttonListAdapter = new ListBaseAdapter<CenterInfoButtonItemView, CenterInfoButtonBean>(buttonList) {
            @Override
            public CenterInfoButtonItemView buildElementView(Context context) {
                return new CenterInfoButtonItemView(context);
            }
        };

        listView.setAdapter(buttonListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CenterInfoButtonBean button = buttonList.get(position);
                // Dispatch is by the type string set in initButtons. A type not listed here makes
                // the click do nothing.
                switch (button.getType()) {
                    case "itinary":
                        launchNotUrbanItinerary();
                        break;
                    case "transports":
                        launchUrbanMapList();
                        break;

                    case "traffic_info":
                        launchInfoTrafic();
                        break;

                    case "parking":
                        launchParking();
                        break;

                    case "my_car":
                        launchOuEstMaVoiture();
                        break;

                    case "app_info":
                        launchAppInfos();
                        break;
                }
            }
        });

        // The legal-info button is shown only when a terms-of-use URL exists. Otherwise its
        // visibility is left as the layout sets it.
        if (StringUtils.isNotEmpty(mcenterInfo.getUrlTermsOfUse())) {
            btnInfosLegales.setVisibility(View.VISIBLE);
        }

        onCenterInfoLoaded();
    }

    @OnClick(R.id.btn_infos_legales)
    public void onClickLegalInfos() {
        // Opens the terms-of-use URL in an in-app web view titled with this fragment's title.
        String url = mcenterInfo.getUrlTermsOfUse();
        URContainerFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("Title", getTitle(getActivity()));
        args.putString("URL", url);
        fragment.setArguments(args);

        ((ContainerActivity) getActivity()).changeMainFragment(fragment, true, true);
    }

    @OnClick(R.id.infos_noms_magasins)
    public void getInformations()
    {
        // Opens InformationsFragment when the mall name label is tapped.
        URContainerFragment informationsFrag = new InformationsFragment();
        ((ContainerActivity) getActivity()).changeMainFragment(informationsFrag, true, true);
    }


    /**
     * Fills the opening hours and exceptional-dates pager from the center info held by
     * mdataManager. Each schedule becomes an upper-cased coloured bold title line followed by one
     * line per detail and a blank line. For example, a schedule titled "Mall" with the detail
     * "Mon-Fri 9-20" yields "<p><big><font color='#0f627a'><b>MALL</b></font></big><br/>Mon-Fri
     * 9-20<br/><br/></p>".
     */
    public void onCenterInfoLoaded() {
        CenterInfo centerInfo = mdataManager.getMallInfos();
        List<Schedule> schedules = centerInfo.getTitledSchedules();
        StringBuffer openingHours = new StringBuffer("");
        if (Utils.isNotEmptyList(schedules)) {
            for (Schedule schedule : schedules) {
                openingHours.append("<big><font color='#0f627a'><b>").append(schedule.getTitle().toUpperCase()).append("</b></font></big><br/>");
                for(String detail : schedule.getScheduleDetails()) {
                    openingHours.append(detail).append("<br/>");
                }
                openingHours.append("<br/>");
            }
        }

        // With no schedules this sets an empty paragraph, which clears the text.
        this.schedule.setText(Html.fromHtml("<p>" + openingHours.toString() + "</p>"));


        List<UnusualSchedule> exceptionalDates = centerInfo.getUnusualSchedules();
        // A null or empty list hides the whole exceptional-dates block, so neither the pager nor
        // the timer is set up.
        if (exceptionalDates == null || exceptionalDates.isEmpty()) {
            exceptionalDateLayout.setVisibility(View.GONE);
        } else {
            exceptionalDateLayout.setVisibility(View.VISIBLE);
            datesPagerAdapter = new DatesExceptionnellesPagerAdapter(exceptionalDates);
            // Keeps two pages on each side of the current one alive.
            exceptionalDateViewPager.setOffscreenPageLimit(2);
            exceptionalDateViewPager.setAdapter(datesPagerAdapter);
            this.pageIndicator.setViewPager(exceptionalDateViewPager);
            launchCaroussel();
        }
    }


    /**
     * Builds one centred white TextView per UnusualSchedule. That view is itself the page key, so
     * isViewFromObject compares it by identity and destroyItem removes it from the container.
     */
    private class DatesExceptionnellesPagerAdapter extends PagerAdapter {
        private List<UnusualSchedule>   dates   = null;

        private DatesExceptionnellesPagerAdapter(List<UnusualSchedule> dates) {
            this.dates = dates;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView textView = new TextView(container.getContext());
            UnusualSchedule unusualSchedule = dates.get(position);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);


            StringBuffer stringBuffer = new StringBuffer("");
            // The heading is the closings or openings label, followed by the separator and title
            // only when a title is present, and then the schedule in bold on a new line.
            if (unusualSchedule.isClosing()) {
                stringBuffer.append(context.getResources().getString(R.string.information_exceptional_closings));
            } else {
                stringBuffer.append(context.getResources().getString(R.string.information_exceptional_openings));
            }
            if (StringUtils.isNotEmpty(unusualSchedule.getTitle())){
                stringBuffer.append(context.getResources().getString(R.string.information_exceptional_separator)).append(unusualSchedule.getTitle());
            }
            stringBuffer.append("<br/>").append("<b>").append(unusualSchedule.getSchedule()).append("</b>");

            textView.setText(Html.fromHtml("<p>"+ stringBuffer.toString() + "</p>"));
            container.addView(textView);
            return textView;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return (this.dates != null) ? this.dates.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            if (object != null) {
                container.removeView((View)object);
            }
        }

    }

    /**
     * Rebuilds buttonList in display order. Itinerary always comes first and about always comes
     * last, with transports, traffic, parking and where-is-my-car in between as config allows, so
     * the list holds between two and six entries.
     */
    private void initButtons() {
        buttonList = new ArrayList<CenterInfoButtonBean>();
        buttonList.add(new CenterInfoButtonBean(
                context.getResources().getDrawable(R.drawable.infos_pratiques_bouton_itineraire),
                context.getString(R.string.information_route_title),
                context.getString(R.string.information_route_comment),
                "itinary"));
        if (StringUtils.isNotEmpty(mcenterInfo.getUrlTransport())) {
            buttonList.add(new CenterInfoButtonBean(
                    context.getResources().getDrawable(R.drawable.infos_pratiques_bouton_transport),
                    context.getString(R.string.information_transport_title),
                    "",
                    "transports"));
        }

        if (mconfig.getHasInfosTraffic()) {
            buttonList.add(new CenterInfoButtonBean(
                    context.getResources().getDrawable(R.drawable.infos_pratiques_bouton_info_trafic),
                    context.getString(R.string.information_traffic_title),
                    "",
                    "traffic_info"));
        }

        if(mconfig.getHasParking()) {
            buttonList.add(new CenterInfoButtonBean(
                    context.getResources().getDrawable(R.drawable.infos_pratiques_bouton_parking),
                    context.getString(R.string.timeline_label_parking),
                    "",
                    "parking"));
        }

        // Where-is-my-car is added only when the config has no smartpark.
        if (!mconfig.getHasSmartpark()) {
            buttonList.add(new CenterInfoButtonBean(
                    context.getResources().getDrawable(R.drawable.infos_pratiques_bouton_ou_est_ma_voiture),
                    context.getString(R.string.information_where_is_my_car_title),
                    "",
                    "my_car"));
        }

        // The about entry reuses the traffic info icon.
        buttonList.add(new CenterInfoButtonBean(
                context.getResources().getDrawable(R.drawable.infos_pratiques_bouton_info_trafic),
                context.getResources().getString(R.string.about),
                "",
                "app_info"));
    }

    private void launchOuEstMaVoiture() {
        URContainerFragment detailFrag = new OuEstMaVoitureFragment();
        ((ContainerActivity) getActivity()).changeMainFragment(detailFrag, true, true);
    }

    private void launchParking() {
        URContainerFragment f = new ParkingFragment();
        ((ContainerActivity) getActivity()).changeMainFragment(f, true, true);
    }

    private void launchInfoTrafic() {
        URContainerFragment f = new InfoTraficFragment();
        ((ContainerActivity) getActivity()).changeMainFragment(f, true, true);
    }

    /**
     * Uses the center's transport URL, or the website URL plus the transports path resource when
     * that is empty. Unlike the other launchers, it calls the two-argument changeMainFragment.
     */
    private void launchUrbanMapList() {
        String url = mcenterInfo.getUrlTransport();
        if (StringUtils.isEmpty(url)) {
            url = mconfig.getUrlWebsite() + getString(R.string.conf_cardi_path_webview_transports);
        }

        URContainerFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("Title", getTitle(getActivity()));
        args.putString("URL", url);
        fragment.setArguments(args);

        ((ContainerActivity) getActivity()).changeMainFragment(fragment, true);
    }

    private void launchNotUrbanItinerary() {
        // The latitude and longitude are formatted into the itinerary URL resource as strings, and
        // the URL is opened by any app that handles ACTION_VIEW for it.
        String url = getString(R.string.conf_googlemaps_itinerary_host, String.valueOf(Centre.getInstance().getInfos().getLatitude()), String.valueOf(Centre.getInstance().getInfos().getLongitude()));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void launchAppInfos() {
        // With no application info the about screen is not opened, and the click has no effect.
        if (applicationInfos ==  null || applicationInfos.isEmpty()) return;
        URContainerFragment fragment = new AboutSettingsFragment();
        Bundle argument = new Bundle();
        // The LinkedHashMap is passed as a Serializable under the "appInfo" key.
        argument.putSerializable("appInfo", applicationInfos);
        fragment.setArguments(argument);

        ((ContainerActivity) getActivity()).changeMainFragment(fragment, true, true);
    }

    private void launchCaroussel()
    {
        // Starts only when no timer exists yet and there are at least two pages, because a single
        // page has nothing to rotate to.
        if (timer == null && datesPagerAdapter != null && datesPagerAdapter.getCount() > 1)
        {
            this.timer = new Timer();
            TimerTask carrouselVisuel = new TimerTask()
            {
                @Override
                public void run()
                {
                    // Timer tasks run on the timer's own thread, so the page change is posted to
                    // the pager to run on the UI thread.
                    exceptionalDateViewPager.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            // Advances one page and wraps at the end. With 3 pages, current item 2
                            // gives (2 + 1) % 3 = 0, back to the first page.
                            exceptionalDateViewPager.setCurrentItem((exceptionalDateViewPager.getCurrentItem() + 1) % datesPagerAdapter.getCount(), true);
                        }
                    });
                }
            };
            // The first move comes after 5000 ms, and then one every 5000 ms.
            this.timer.schedule(carrouselVisuel, 5000, 5000);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling the timer here stops moves on a destroyed pager. Nulling it lets
        // launchCaroussel start a new one when the view is rebuilt.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

}
