package com.pritalia.ui.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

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
        assertEquals("1 minute", DateUtils.getTimeInThePast(context, now - 90 * 1000L));
        assertEquals("5 minutes", DateUtils.getTimeInThePast(context, now - 5 * 60 * 1000L - 1000L));
    }
}
