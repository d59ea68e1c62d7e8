/*
 * Checks the relative-time phrases in DateUtils and its birth-date handling. That covers
 * conversion between the dd/MM/yyyy form and the server's ISO timestamp, and the rule that a valid
 * birth date lies at least 18 years back.
 */
package com.pritalia.ui.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void pastTimeIsSingularForOneMinuteAndPluralAfter() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        assertEquals("Less than a minute ago", DateUtils.getTimeInThePast(context, now));
        // 90 seconds gives 1 minute, not 2, and 5 minutes plus 1 second gives 5.
        assertEquals("1 minute", DateUtils.getTimeInThePast(context, now - 90 * 1000L));
        assertEquals("5 minutes", DateUtils.getTimeInThePast(context, now - 5 * 60 * 1000L - 1000L));
    }

    @Test
    public void birthDateGoesToTheServerAndBackAndMustBeEighteenYearsAgo() {
        // The input is day/month/year without padding, so 5/1/2015 is 5 January, sent as midnight
        // UTC.
        assertEquals("2015-01-05T00:00:00.000Z", DateUtils.formatDate("5/1/2015"));
        assertEquals("05/01/2015", DateUtils.reverseFormatDate("2015-01-05T00:00:00.000Z"));
        assertArrayEquals(new int[]{5, 1, 2015}, DateUtils.getDateValues("05/01/2015"));

        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        Calendar minor = (Calendar) adult.clone();
        // Exactly 18 years ago counts as adult, while one day later is still a minor. Both dates
        // are formatted with the default locale.
        minor.add(Calendar.DAY_OF_YEAR, 1);
        SimpleDateFormat form = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        assertTrue(DateUtils.isValidDate(form.format(adult.getTime())));
        assertFalse(DateUtils.isValidDate(form.format(minor.getTime())));
        assertFalse(DateUtils.isValidDate("not a date"));
    }
}
