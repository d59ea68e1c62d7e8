/*
 * Fills a movie list row with a poster, the title, a category, director and version line, and
 * today's remaining screenings. bind keeps only schedule times that fall today and are still in
 * the future. It formats these as HH:mm joined by "|" and shows the relative time to the first one
 * kept. When none remain, both screening views are hidden.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.Movie;
import com.pritalia.ui.bean.MovieRowBean;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MovieItemView extends FrameLayout implements GenericListElementView<MovieRowBean> {

    @BindView(R.id.visualImageView)
    ImageView visual;
    @BindView(R.id.titleTextView)
    HtmlTextView title;
    @BindView(R.id.descriptionTextView)
    TextView description;
    @BindView(R.id.nextTextView)
    TextView nextSession;
    @BindView(R.id.scheduleTextView)
    TextView schedule;

    /**
     * The 24-hour time pattern uses the device's default time zone, and each view has its own
     * formatter instance.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

    public MovieItemView(Context ctx) {
        super(ctx);

        final View view = inflate(ctx, R.layout.film_item, this);
        ButterKnife.bind(this, view);
    }

    @Override
    public void bind(MovieRowBean bean, int position, int selectedPosition) {

        final Movie movie = bean.getMovie();

        // An empty visual URL shows the default poster directly; otherwise that same drawable is
        // passed to the image load.
        if (StringUtils.isNotEmpty(movie.getVisual()))
            ImageUtils.loadImageIntoView(getContext(), visual, movie.getVisual(), R.drawable.film_default);
        else
            visual.setImageResource(R.drawable.film_default);

        final List<Date> nextSessions = new ArrayList<>();
        final List<String> nextSessionsString = new ArrayList<>();
        // List order is preserved, so the "next" screening is the first kept entry, not
        // necessarily the earliest. At 15:00, schedules 14:00, 20:00 and 18:00 give "20:00|18:00"
        // with 20:00 as next.
        for (Date d : movie.getSchedules()) {
            if (DateUtils.isDateToday(d) && DateUtils.isDateInTheFuture(d)) {
                nextSessions.add(d);
                nextSessionsString.add(dateFormat.format(d));
            }
        }

        // Both views are toggled together, so a recycled row never keeps a previous movie's times.
        if (!nextSessions.isEmpty()) {
            this.nextSession.setVisibility(VISIBLE);
            this.schedule.setVisibility(VISIBLE);
            this.nextSession.setText(getContext().getString(R.string.movies_next_screening_with_param, DateUtils.getTimeInTheFuture(getContext(), nextSessions.get(0))));
            this.schedule.setText(TextUtils.join("|", nextSessionsString));
        } else {
            this.nextSession.setVisibility(GONE);
            this.schedule.setVisibility(GONE);
        }

        this.title.setText(movie.getName());
        // Missing parts become empty strings while the separators stay. Category "Drama", no
        // director and version "VO" give "Drama - " then "VO" on the next line.
        final String categorie = StringUtils.isNotEmpty(movie.getCategory()) ? movie.getCategory() : "";
        final String director = StringUtils.isNotEmpty(movie.getDirectors()) ? movie.getDirectors() : "";
        final String version = StringUtils.isNotEmpty(movie.getVersion()) ? movie.getVersion() : "";
        this.description.setText(categorie + " - " + director + "\n" + version);
    }
}
