/*
 * Confirmation dialog that adds a movie screening to the device calendar. It reads the movie and
 * the chosen showtime from its "MOVIE_KEY" and "SCHEDULE_KEY" arguments. The message shows the
 * showtime as HH:mm. Validate launches an ACTION_EDIT intent for a calendar event item, prefilled
 * with a start time, an end time, a title and a location made of the app name and the centre's
 * address. Cancel only closes the dialog.
 */
package com.pritalia.ui.fragment.cinemas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.Movie;
import com.pritalia.ui.utils.HoraireUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AgendaDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        final Movie movie = (Movie) getArguments().getSerializable("MOVIE_KEY");
        final Date selectedDate = (Date) getArguments().getSerializable("SCHEDULE_KEY");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton(getString(R.string.label_validate),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        // Calendar extras take times in epoch milliseconds, which is what
                        // Date.getTime() gives.
                        intent.putExtra("beginTime", selectedDate.getTime());
                        intent.putExtra("allDay", false);
                        intent.putExtra("eventLocation", getActivity()
                                .getString(R.string.pritalia_app_name) + ", "
                                + Centre.getInstance().getInfos().getAddress());
                        try {
                            // End time is start plus duration in minutes converted to ms; for
                            // example, 120 min adds 120 × 60 × 1000 = 7,200,000 ms. If getDuration
                            // throws NumberFormatException, the event is sent without an end time.
                            intent.putExtra("endTime", selectedDate.getTime()
                                    + movie.getDuration() * 60 * 1000);
                        } catch (NumberFormatException e) {
                            // do nothing
                        }
                        intent.putExtra("title", movie.getName());
                        startActivity(intent);

                    }
                });

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", HoraireUtils.getAppLocale());

        builder.setTitle(getString(R.string.movies_alert_calendar_title));
        builder.setMessage(getString(R.string.movies_notify_screening, formatter.format(selectedDate)));
        builder.setNegativeButton(getString(R.string.label_cancel), null);

        return builder.create();
    }

}
