/*
 * Dialog that lets the user pick a day and shows that day's session times for one film. Its
 * arguments carry the film and a map from each day to its session times. The days are sorted into
 * a spinner, and each selection rebuilds the row of time buttons and pushes the same times to the
 * movie detail screen behind the dialog. Tapping a time opens an AgendaDialogFragment for that
 * film and session. If either argument is missing, the spinner and list stay empty.
 */
package com.pritalia.ui.fragment.cinemas;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.Movie;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.utils.HoraireUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScheduleDialogFragment extends DialogFragment {

    @BindView(R.id.dayspinner)
    Spinner spinner;
    @BindView(R.id.schedulesContainer)
    LinearLayout schedulesContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View mainView = inflater.inflate(R.layout.dialog_movie_schedule, container, false);
        ButterKnife.bind(this, mainView);

        Bundle args = getArguments();
        if (args != null) {
            final Movie movie = (Movie)args.getSerializable("MOVIE_KEY");

            // The unchecked cast relies on the caller having stored a HashMap of Date to
            // List<Date> under this key.
            final HashMap<Date, List<Date>> schedulesMap = (HashMap)args.getSerializable("SCHEDULE_KEY");
            if (schedulesMap != null && movie != null) {
                // Map keys are unordered, so the days are copied and sorted to list them
                // chronologically, earliest first.
                List<Date> daysWithSessions = new ArrayList<>(schedulesMap.keySet());
                Collections.sort(daysWithSessions);

                spinner.setAdapter(new MySpinnerAdapter(new ArrayList<>(daysWithSessions)));
                // Selecting the first day also fires onItemSelected once the spinner is laid out,
                // which fills the time list initially.
                spinner.setSelection(0);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // Reading the date back from the adapter works because its list is a copy
                        // of the sorted days in the same order.
                        Date selectedDate = (Date)spinner.getAdapter().getItem(position);
                        fillSchedulesListView(movie, schedulesMap.get(selectedDate));

                        // update schedules in the detail screen
                        MovieDetailFragment movieDetailFragment = ((MovieDetailFragment)((ContainerActivity) getActivity()).getCurrentFragment());
                        if (movieDetailFragment != null) {
                            movieDetailFragment.updateScheduleList(schedulesMap.get(selectedDate));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        }

        return mainView;
    }

    private void fillSchedulesListView(final Movie movie, List<Date> schedules) {
        // Cleared first so that switching days replaces the buttons rather than appending to them.
        schedulesContainer.removeAllViews();

        SimpleDateFormat df = new SimpleDateFormat("HH:mm", HoraireUtils.getAppLocale());

        // One listener serves every button; each button's tag holds its own session Date, which
        // tells the listener which time was tapped.
        View.OnClickListener scheduleListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Date dateToPass = (Date) view.getTag();
                AgendaDialogFragment agendaFrag = new AgendaDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("MOVIE_KEY", movie);
                bundle.putSerializable("SCHEDULE_KEY", dateToPass);
                agendaFrag.setArguments(bundle);
                agendaFrag.show(getFragmentManager(), "");
            }
        };

        for (int i = 0; i < schedules.size(); i++) {
            ViewGroup scheduleButton = (ViewGroup) View.inflate(getActivity(), R.layout.film_schedule, null);
            // Example: a session at 18:30 gets that Date as its tag and "18:30" as its text
            // through the HH:mm format in the app locale.
            scheduleButton.setTag(schedules.get(i));
            // fill hour text
            ((TextView) scheduleButton.findViewById(R.id.hourTxt)).setText(df.format(schedules.get(i)));
            scheduleButton.setOnClickListener(scheduleListener);

            // add button in scroll view linear layout
            schedulesContainer.addView(scheduleButton);
        }
    }

    private static String getDayName(Context ctx, Date date) {
        String text;

        // Today and tomorrow use localized words; any other day shows the full weekday name, the
        // two-digit day and the full month name in the app locale.
        if (Utils.isToday(date)) {
            text = ctx.getString(R.string.movies_today);
        } else if (Utils.isTomorrow(date)) {
            text = ctx.getString(R.string.movies_tomorrow);
        } else {
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE dd MMMM", HoraireUtils.getAppLocale());
            text = dayFormat.format(date);
        }

        return text;
    }

    /**
     * Spinner adapter over the sorted days: the item id is the position, and each row is a fresh
     * black 20sp TextView, so convertView is never reused.
     */
    public static class MySpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<Date> dates;

        public MySpinnerAdapter(List<Date> dates) {
            this.dates = dates;
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Object getItem(int position) {
            return dates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = new TextView(parent.getContext());
            if (!dates.isEmpty()) {
                text.setText(getDayName(parent.getContext(), dates.get(position)));
            }

            text.setTextColor(Color.BLACK);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            return text;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView text = new TextView(parent.getContext());
            if (!dates.isEmpty()) {
                text.setText(getDayName(parent.getContext(), dates.get(position)));
            }

            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // Only the dropdown rows get 20 pixels of padding on every side; the collapsed view
            // has none.
            text.setPadding(20, 20, 20, 20);
            text.setTextColor(Color.BLACK);
            return text;
        }

    }
}
