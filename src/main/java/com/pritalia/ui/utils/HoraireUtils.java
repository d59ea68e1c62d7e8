/*
 * Static time helpers: fixed lunch and dinner windows, whether a timestamp's day still runs until
 * 06:00 the next morning, an elapsed-time label and a birthday test. initWithLocale stores the
 * locale and builds two day-name formatters, and until it runs those fields and getAppLocale
 * return null.
 */
package com.pritalia.ui.utils;

import com.pritalia.datas.bean.User;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class HoraireUtils {

    private static SimpleDateFormat jourCompletEcrit = null;
    private static SimpleDateFormat dateCompleteEcrite = null;

    private static Locale appLocale = null;

    public static void initWithLocale(Locale appLocale) {
        jourCompletEcrit = new SimpleDateFormat("EEEE", appLocale);
        dateCompleteEcrite = new SimpleDateFormat("EEEE dd MMMM", appLocale);
        HoraireUtils.appLocale = appLocale;
    }

    public static Locale getAppLocale() {
        return appLocale;
    }

    public static boolean isLunchOrDinnerHours(){
        return isLunchHours() || isDinnerHours();
    }

    public static boolean isLunchHours(){
        Date now = new Date();

        // The window uses today's date with minutes and seconds zeroed but milliseconds kept from
        // now, and both bounds are exclusive, so 12:30 gives true and 14:00 gives false.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        calendar.set(Calendar.HOUR_OF_DAY, 11);
        Date beforeLunch = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 14);
        Date afterLunch = calendar.getTime();

        return now.after(beforeLunch) && now.before(afterLunch);
    }

    public static boolean isDinnerHours(){
        Date now = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // The same construction as isLunchHours, with an 18:00 to 21:00 window.
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        Date beforeDinner = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 21);
        Date afterDinner = calendar.getTime();

        return now.after(beforeDinner) && now.before(afterDinner);
    }

    public static boolean stillToday(Long timestamp) {
        Calendar today = Calendar.getInstance();

        Calendar nextOpeningDay = Calendar.getInstance();
        nextOpeningDay.setTimeInMillis(timestamp);
        // Moves the timestamp to 06:00 of the following day, with seconds left as they were, so a
        // Monday 23:00 timestamp counts as still today until Tuesday 06:00. The timestamp must be
        // non-null because it is unboxed.
        nextOpeningDay.set(Calendar.HOUR_OF_DAY, 6);
        nextOpeningDay.set(Calendar.MINUTE, 0);
        nextOpeningDay.add(Calendar.DAY_OF_YEAR, 1);

        return today.before(nextOpeningDay);
    }

    public static String getDuration(Date date) {
        long millisec = System.currentTimeMillis() - date.getTime();

        // Hours are the full elapsed count and are not capped at 24.
        long hours = TimeUnit.MILLISECONDS.toHours(millisec);
        millisec -= TimeUnit.HOURS.toMillis(hours);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisec);
        // The minute part never shows below 1, so 125 minutes gives "02h05'" and 20 seconds gives
        // "00h01'".
        if (minutes < 1) {
            minutes = 1;
        }

        return String.format("%02dh%02d\'", hours, minutes);
    }

    public static boolean isBirthdayOf(User user) {

        boolean isBirthDay = false;

        try {
            String dateString = user != null ? user.getBirthDate() : "";

            if (user != null) {
                // Strips the time suffix so "1990-05-17T00:00:00.000Z" becomes "1990-05-17"; only
                // month and day are compared below. A null user or an unparseable date returns
                // false.
                dateString = dateString.replace("T00:00:00.000Z", "");
                DateFormat formatter;
                Date date;
                formatter = new SimpleDateFormat("yyyy-MM-dd");
                date = formatter.parse(dateString);

                Calendar birtDay = Calendar.getInstance();
                birtDay.setTime(date);

                Calendar today = Calendar.getInstance();

                if (today.get(Calendar.MONTH) == birtDay.get(Calendar.MONTH)
                        && today.get(Calendar.DAY_OF_MONTH) == birtDay.get(Calendar.DAY_OF_MONTH)) {
                    isBirthDay = true;
                }
            }
        } catch (ParseException e) {

        }

        return isBirthDay;
    }
}
