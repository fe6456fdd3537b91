/*
 * Checks DateFormatter's day arithmetic in a zone that has daylight-saving changes, with every
 * instant parsed from text through at() using one pattern. setUp saves the JVM default zone and
 * sets New York, and tearDown restores it, because TimeZone.setDefault changes the zone for every
 * later test in the same JVM.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.AppState;

import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Day counting by calendar day, which the ring's cycle day and the reminders rest on. */
@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {
    /**
     * The pattern includes hours and minutes so that a test can place instants a minute either
     * side of midnight.
     */
    private static final String PATTERN = "d MMM yyyy HH:mm";
    private TimeZone saved;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        saved = TimeZone.getDefault();
        // A zone with daylight-saving changes (14 Mar and 7 Nov 2021).
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    private static long at(String text) {
        return DateFormatter.parse(text, PATTERN);
    }

    @Test
    public void countsCalendarDaysWhateverTheTimeOfDayOrDaylightSaving() {
        // Two minutes across midnight count as one day, while almost 24 hours within one day count
        // as zero, so days are counted by calendar date; the reversed order gives -1.
        assertEquals(1, DateFormatter.getDaysBetween(at("10 Mar 2021 23:59"), at("11 Mar 2021 00:01")));
        assertEquals(0, DateFormatter.getDaysBetween(at("11 Mar 2021 00:01"), at("11 Mar 2021 23:59")));
        assertEquals(-1, DateFormatter.getDaysBetween(at("11 Mar 2021 00:01"), at("10 Mar 2021 23:59")));
        // 13 to 15 March spans 47 hours, 6 to 8 November 49.
        assertEquals(2, DateFormatter.getDaysBetween(at("13 Mar 2021 00:00"), at("15 Mar 2021 00:00")));
        assertEquals(2, DateFormatter.getDaysBetween(at("6 Nov 2021 00:00"), at("8 Nov 2021 00:00")));
        // The elapsed time here is 365 days less 11 hours, yet the count is 365.
        assertEquals(365, DateFormatter.getDaysBetween(at("1 Jan 2021 12:00"), at("1 Jan 2022 01:00")));

        Date before = new Date(at("13 Mar 2021 23:00"));
        // One day added across the 14 March change keeps the clock at 23:00, although only 23
        // hours pass.
        Date after = DateFormatter.addDays(before, 1);
        assertEquals("14 Mar 2021 23:00", DateFormatter.format(after.getTime(), PATTERN));
        assertTrue(DateFormatter.isAfterDay(after, before));
        assertFalse(DateFormatter.isAfterDay(before, after));
        // 00:00 and 23:00 on 14 March fall on the same day.
        assertTrue(DateFormatter.isSameDay(new Date(at("14 Mar 2021 00:00")), after));
        assertTrue(DateFormatter.isToday(new Date()));
        // Text that does not match the pattern gives -1 instead of throwing.
        assertEquals(-1, DateFormatter.parse("not a date", PATTERN));
    }
}
