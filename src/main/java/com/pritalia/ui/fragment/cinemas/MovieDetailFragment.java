/*
 * Shows one movie's page: trailer, poster, credits, a duration and category line, the synopsis,
 * and upcoming screenings grouped by day. The movie either arrives as a serialized "MOVIE_KEY"
 * argument or is fetched by "MOVIE_ID" through an Rx subscription, which onDestroyView cancels.
 * The cinema comes from the "CINEMA" argument or from the data manager. showMovie renders
 * everything; it may run more than once and does nothing while movie is null. Future showtimes are
 * grouped into listFutureSessions. That map feeds the inline hour buttons (today, or else the
 * earliest day with showings) and the full schedule dialog. Tapping an hour opens
 * AgendaDialogFragment.
 */
package com.pritalia.ui.fragment.cinemas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Movie;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.VideoFullscreenActivity;
import com.pritalia.ui.component.OptionFooterView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.HoraireUtils;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

public class MovieDetailFragment extends URContainerFragment {

    @BindView(R.id.optionfooter)
    OptionFooterView footer;

    @BindView(R.id.videoWebViewContainer)
    RelativeLayout videoContainer;

    @BindView(R.id.videoWebViewShadow)
    View videoShadow;

    @BindView(R.id.videoWebView)
    WebView videoWebview;

    @BindView(R.id.visualImageView)
    ImageView visual;

    @BindView(R.id.titleTextView)
    TextView title;

    @BindView(R.id.outdateTextView)
    TextView releaseDate;

    @BindView(R.id.authorTextView)
    TextView directors;

    @BindView(R.id.actorsTextView)
    TextView actors;

    @BindView(R.id.descriTextView)
    TextView description;

    @BindView(R.id.nextTextView)
    TextView nextSession;

    @BindView(R.id.schedulesLayout)
    LinearLayout schedulesLayout;

    @BindView(R.id.calendarLayout)
    RelativeLayout calendarLayout;

    @BindView(R.id.schedulesContainer)
    LinearLayout schedulesScrollViewContainer;

    @BindView(R.id.calendarToday)
    TextView calendarDate;

    @BindView(R.id.summaryTextView)
    TextView summary;

    /**
     * Null until it is read from arguments or the fetch delivers it; several methods check this
     * before rendering.
     */
    private Movie movie;
    /**
     * Used only by showMapButton.
     */
    private Store cinema;
    /**
     * Kept so onDestroyView can unsubscribe, which stops a late onNext from rendering into views
     * that no longer exist.
     */
    private Subscription movieSubscription;

    /**
     * Keys are days with the time stripped, and each value holds that day's future showtimes in
     * ascending order. It starts empty, so the schedule dialog gets an empty map until a movie is
     * shown.
     */
    private HashMap<Date, List<Date>> listFutureSessions = new HashMap<>();

    @Override
    protected String getAnalyticsName() {
        // Returns null while the movie is not yet known.
        return movie != null ? GAUtils.getAnalyticsNameWithParams("Cinema/Detail", movie.getGenericName()) : null;
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_film_detail;
    }

    @Override
    public String getTitle(Context ctx) {
        // The title depends on isNew once a movie is known; otherwise it falls back to the
        // parent's title.
        return movie != null ? (movie.isNew() ? getString(R.string.movies_release) : getString(R.string.movies_shown)) : super.getTitle(ctx);
    }

    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();
        ButterKnife.bind(this, view);
        footer.showShareButton();

        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("MOVIE_ID")) {
                // The loader is removed in showMovie; on failure, onError shows the error view
                // instead.
                showLoader();
                movieSubscription = mdataManager.getMovieById(arguments.getString("MOVIE_ID"))
                        .subscribe(new Subscriber<Movie>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                showErrorView();
                            }

                            @Override
                            public void onNext(Movie m) {
                                movie = m;
                                showMovie();
                            }
                        });
            } else if (arguments.containsKey("MOVIE_KEY")) {
                movie = (Movie) arguments.getSerializable("MOVIE_KEY");
                showMovie();
            }

            if (arguments.containsKey("CINEMA")) {
                cinema = (Store) arguments.getSerializable("CINEMA");
                // Runs a second render, so the directions button can appear once the cinema is
                // known.
                showMovie();
            } else {
                mdataManager.getCinema().subscribe(new Subscriber<Store>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Store store) {
                        // Only stores the cinema and does not render again, so the directions
                        // button shows only if this arrives before showMovie runs.
                        cinema = store;
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (movieSubscription != null) {
            movieSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void showMovie() {
        removeLoader();

        if (movie != null) {
            showMapButton();

            // display share options
            String shareText = getString(R.string.android_share_text, getString(R.string.android_share_text_movie), movie.getName(), getString(R.string.centre_name_de));
            // The app store links are added only when the share template and both store URLs are
            // non-empty.
            if (!Utils.isStringEmpty(getString(R.string.android_share_text_stores)) && !Utils.isStringEmpty(Config.getInstance().getUrlAppStore()) && !Utils.isStringEmpty(Config.getInstance().getUrlPlayStore())) {
                shareText += " " + getString(R.string.android_share_text_stores, Config.getInstance().getUrlAppStore(), Config.getInstance().getUrlPlayStore());
            }

            // The Runnable logs a "Share Movie" event with the movie's name and category when a
            // share happens.
            footer.setShareClickInfos(shareText, shareText, movie.getName(), movie.getVisual(), Centre.getInstance().getConfig().getUrlWebsite(), new Runnable() {
                @Override
                public void run() {
                    Bundle params = new Bundle();
                    params.putString("Name", movie.getName());
                    params.putString("Category", movie.getCategory());
                    Utils.logEvent(footer.getContext(), "Share Movie", params);
                }
            });

            // page video
            if (!Utils.isStringEmpty(movie.getVideo())) {
                // webview
                videoWebview.setWebViewClient(new WebViewClient());
                // JavaScript and a plain WebChromeClient are set before loadUrl, so the embedded
                // player page can run.
                videoWebview.setWebChromeClient(new WebChromeClient());
                videoWebview.getSettings().setJavaScriptEnabled(true);
                videoWebview.loadUrl(movie.getVideo());

            } else {
                // With no video URL, the player area and its shadow are hidden.
                videoContainer.setVisibility(View.GONE);
                videoShadow.setVisibility(View.GONE);
            }

            if (StringUtils.isNotEmpty(movie.getVisual())) {
                // Loads the poster only when there is a visual URL, using a blank drawable as the
                // placeholder.
                ImageUtils.loadImageIntoView(getActivity(), visual, movie.getVisual(), R.drawable.blank);
            }

            title.setText(movie.getName().toUpperCase());
            releaseDate.setText(movie.getReleaseDate());

            addInBold(directors, getString(R.string.movies_from), movie.getDirectors());
            addInBold(actors, getString(R.string.movies_with), movie.getActors());

            int duration = movie.getDuration();
            String durationText;
            // Duration is in minutes. For example, 135 gives "2h 15min" and 45 gives "45min".
            if (duration > 60) {
                durationText = (duration / 60) + "h " + (duration % 60) + "min";
            } else {
                durationText = (duration % 60) + "min";
            }

            description.setText(durationText + " - " + movie.getCategory() + " - " + movie.getReleaseYear() + " " + movie.getProductionCountry());

            listFutureSessions = regroupFutureSchedulesByDay(movie.getSchedules());

            if (!listFutureSessions.isEmpty()) {
                // The time is stripped the same way as the map keys, so equal days give equal Date
                // keys.
                Date today = DateUtils.getDateWithoutTime(new Date());
                List<Date> todaySchedules = listFutureSessions.get(today);
                // display next schedule for today in the future
                if (todaySchedules != null && !todaySchedules.isEmpty()) {
                    // Each day list is kept in ascending order, so element 0 is today's earliest
                    // showing that has not started yet.
                    nextSession.setText(getString(R.string.movies_next_screening_with_param, DateUtils.getTimeInTheFuture(getActivity(), todaySchedules.get(0))));
                }

                schedulesLayout.setVisibility(View.VISIBLE);

                // display schedules for today or for the next day with schedules
                if (todaySchedules != null && !todaySchedules.isEmpty()) {
                    updateScheduleList(todaySchedules);
                } else {
                    // Sorting the day keys in ascending order makes element 0 the nearest day with
                    // showings; the map is non-empty here, so that element exists.
                    List<Date> listDaysWithSessions = new ArrayList<>(listFutureSessions.keySet());
                    Collections.sort(listDaysWithSessions);
                    updateScheduleList(listFutureSessions.get(listDaysWithSessions.get(0)));
                }
            } else {
                // With no future showings, the whole schedule block is hidden.
                calendarLayout.setVisibility(View.GONE);
            }

            summary.setText(movie.getContent());
        }
    }

    private void showMapButton() {
        // The directions button appears only when the cinema has at least one location; the first
        // location is used.
        if (cinema != null && cinema.getLocations() != null && !cinema.getLocations().isEmpty()) {
            footer.showDirectionsButton();
            footer.setDirectionClickInfos(cinema.getLocations().get(0), null, new Runnable() {
                @Override
                public void run() {
                    GAUtils.sendEvent(mGATrackers, "Cinema", "Detail/Navigate", movie.getGenericName());
                }
            });
        }
    }

    /**
     * Keeps only showtimes in the future and groups them by calendar day, skipping any day that
     * getDateWithoutTime returns as null. Example: today 14:00 and 20:30 plus tomorrow 18:00 give
     * two keys, holding [14:00, 20:30] and [18:00].
     */
    private HashMap<Date, List<Date>> regroupFutureSchedulesByDay(List<Date> schedules) {
        HashMap<Date, List<Date>> regroupedSchedule = new HashMap<>();

        for (Date schedule : schedules) {
            if (DateUtils.isDateInTheFuture(schedule)) {
                // identification du jour pour le regroupement et suppression des heures,
                // minutes, secondes et mS
                Date dateWithoutTime = DateUtils.getDateWithoutTime(schedule);
                if (dateWithoutTime != null) {

                    // le jour n'existe pas encore dans la table
                    if (!regroupedSchedule.containsKey(dateWithoutTime)) {

                        List<Date> schedulesOfThisDate = new ArrayList<Date>();
                        schedulesOfThisDate.add(schedule);

                        regroupedSchedule.put(dateWithoutTime, schedulesOfThisDate);
                    } else {
                        regroupedSchedule.get(dateWithoutTime).add(schedule);
                        // The list is sorted again after every insert, which keeps each day
                        // ascending whatever order the input has.
                        Collections.sort(regroupedSchedule.get(dateWithoutTime));
                    }
                }
            }
        }

        return regroupedSchedule;

    }

    /**
     * Updates the screenings (schedules.)
     */
    public void updateScheduleList(List<Date> schedules) {

        // The header shows the weekday, day and month of the first showtime; a null or empty list
        // leaves it blank.
        String todayDate = "";
        if (schedules != null && !schedules.isEmpty()) {
            SimpleDateFormat formatter1 = new SimpleDateFormat("EEEE dd MMMM", HoraireUtils.getAppLocale());
            todayDate = formatter1.format(schedules.get(0));
        }

        calendarDate.setText(todayDate);

        View.OnClickListener scheduleListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Each button carries its own Date in its tag, so one listener serves every
                // button.
                Date date = (Date) v.getTag();
                launchAgendaDialog(date);
            }
        };

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", HoraireUtils.getAppLocale());

        // Clearing first means repeated calls replace the hour buttons instead of adding more.
        schedulesScrollViewContainer.removeAllViews();

        if (schedules != null) {
            for (int i = 0; i < schedules.size(); i++) {
                ViewGroup scheduleButton = (ViewGroup) View.inflate(getActivity(), R.layout.film_schedule, null);
                scheduleButton.setTag(schedules.get(i));
                TextView scheduleText = (TextView) scheduleButton.findViewById(R.id.hourTxt);

                scheduleText.setText(formatter.format(schedules.get(i)));

                scheduleButton.setOnClickListener(scheduleListener);
                schedulesScrollViewContainer.addView(scheduleButton);

            }
        }
    }

    /**
     * Hides the view when the bold part is empty. Otherwise it renders the label followed by the
     * value in bold through HTML.
     */
    private static void addInBold(TextView txtView, String regularText, String boldText) {
        if (StringUtils.isNotEmpty(boldText)) {
            String text = regularText + " <b>" + boldText + "</b>";
            txtView.setText(Html.fromHtml(text));
        } else {
            txtView.setVisibility(View.GONE);
        }
    }

    private void launchAgendaDialog(Date date) {
        // Passes the movie and the tapped time under the keys AgendaDialogFragment reads.
        AgendaDialogFragment agendaFrag = new AgendaDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("MOVIE_KEY", movie);
        bundle.putSerializable("SCHEDULE_KEY", date);
        agendaFrag.setArguments(bundle);
        agendaFrag.show(getFragmentManager(), "");
    }

    @OnClick(R.id.videoOverlayImageView)
    public void videoOverlayClicked() {
        Intent intent = new Intent(getActivity(), VideoFullscreenActivity.class);
        // Opens the same video URL as the embedded player, in a fullscreen activity.
        intent.putExtra("videoURL", movie.getVideo());
        startActivityForResult(intent, 0);
    }

    @OnClick(R.id.grayLayout)
    public void launchScheduleDialog() {
        ScheduleDialogFragment agendaFrag = new ScheduleDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("MOVIE_KEY", movie);
        // Passes the whole day-to-showtimes map, which HashMap's Serializable support allows.
        bundle.putSerializable("SCHEDULE_KEY", listFutureSessions);
        agendaFrag.setArguments(bundle);
        agendaFrag.show(getFragmentManager(), "");
    }

}
