/*
 * Checks the time helpers in HoraireUtils: whether a timestamp still belongs to the current
 * opening day, the elapsed-time label, and the birthday test against a server-format birth date.
 */
package com.pritalia.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritalia.datas.bean.User;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HoraireUtilsTest {

    @Test
    public void openingDayEndsAtSixTheNextMorning() {
        Calendar lastNight = Calendar.getInstance();
        lastNight.add(Calendar.HOUR_OF_DAY, -1);
        assertTrue(HoraireUtils.stillToday(lastNight.getTimeInMillis()));

        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_YEAR, -2);
        assertFalse(HoraireUtils.stillToday(twoDaysAgo.getTimeInMillis()));
    }

    @Test
    public void elapsedTimeShowsHoursAndMinutesWithAtLeastOneMinute() {
        long now = System.currentTimeMillis();
        // 125 minutes 10 seconds gives 02h05', with the seconds dropped.
        assertEquals("02h05'", HoraireUtils.getDuration(new Date(now - (125 * 60 + 10) * 1000L)));
        // 30 seconds still shows one minute, the lowest value the label gives.
        assertEquals("00h01'", HoraireUtils.getDuration(new Date(now - 30 * 1000L)));
    }

    @Test
    public void birthdayComparesMonthAndDayOfTheServerDate() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -30);
        User user = new User();
        user.setBirthDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()) + "T00:00:00.000Z");
        assertTrue(HoraireUtils.isBirthdayOf(user));

        // A date one day later no longer matches today's month and day, whatever the year.
        day.add(Calendar.DAY_OF_YEAR, 1);
        user.setBirthDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()) + "T00:00:00.000Z");
        assertFalse(HoraireUtils.isBirthdayOf(user));
        assertFalse(HoraireUtils.isBirthdayOf(null));
    }
}
