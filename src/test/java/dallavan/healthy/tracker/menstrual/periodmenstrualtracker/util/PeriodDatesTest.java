/*
 * Checks PeriodDates' three shifts from a period start against the active account's period and
 * cycle, measuring each shift in whole days from the start with getDaysBetween. storeAccount saves
 * an account with a start date of 1 ms, because the shifts are measured from the test's own start.
 * offsets() runs the three shifts for one cycle length, and assertOffsets compares them in the
 * order fertile start, fertile end, ovulation.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

import static org.junit.Assert.assertEquals;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The fertile start, fertile end and ovulation offsets from a period start, as CircularPeriodView
 * and the calendar turn them into cycle days.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodDatesTest {
    /**
     * An exact 24-hour day, used only in the 14-day check, which assumes no clock change between 3
     * and 17 January 2022.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private long start;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        start = DateFormatter.parse("Mon, 3 Jan 2022", "EEE, d MMM yyyy");
    }

    private static void storeAccount(int period, int cycle) {
        AppState.storeAccount(period, cycle, 1);
    }

    /** {fertile start, fertile end, ovulation} as whole days after the start. */
    private int[] offsets(int cycle) {
        return new int[]{
                DateFormatter.getDaysBetween(start, PeriodDates.shiftDateMillisBack(start, cycle)),
                DateFormatter.getDaysBetween(start, PeriodDates.shiftDateMillisForward(start, cycle)),
                DateFormatter.getDaysBetween(start, PeriodDates.shiftDateMillis(start, cycle))};
    }

    private void assertOffsets(int fertileStart, int fertileEnd, int ovulation, int cycle) {
        int[] got = offsets(cycle);
        assertEquals("fertile start", fertileStart, got[0]);
        assertEquals("fertile end", fertileEnd, got[1]);
        assertEquals("ovulation", ovulation, got[2]);
    }

    @Test
    public void ovulationIsFourteenDaysBeforeTheNextPeriodWithSixDaysBeforeAndFourAfter() {
        // Without an account, and with one whose period ends before that window.
        assertOffsets(8, 18, 14, 28);
        storeAccount(5, 28);
        // For cycle 28, ovulation is 28 - 14 = 14, fertile start is 14 - 6 = 8 and fertile end is
        // 14 + 4 = 18; for cycle 35 the same rule gives 21, 15 and 25.
        assertOffsets(8, 18, 14, 28);
        assertOffsets(15, 25, 21, 35);
        // For cycle 28, shiftDateMillis moves the start by exactly 14 times 24 hours.
        assertEquals(14 * DAY, PeriodDates.shiftDateMillis(start, 28) - start);
    }

    @Test
    public void aWindowThatWouldReachIntoThePeriodIsPlacedFromDayFourteen() {
        // Period 10, cycle 28: n - 20 = 8 < 10, so the window starts the day after the period.
        storeAccount(10, 28);
        // Only the fertile start moves, to 10; the fertile end of 18 and ovulation on day 14 stay
        // as they were for cycle 28.
        assertOffsets(10, 18, 14, 28);
        // Period 5, cycle 22: n - 20 = 2 < 5, so ovulation falls 14 days after the start.
        storeAccount(5, 22);
        // With ovulation moved to day 14, the window is rebuilt around it as days 8 to 18.
        assertOffsets(8, 18, 14, 22);
        // isOutsideFertileWindow(period, cycle) changes between cycles 24 and 25 for period 5: 24
        // - 20 = 4 is below 5, while 25 - 20 = 5 is not.
        assertEquals(true, PeriodDates.isOutsideFertileWindow(5, 24));
        assertEquals(false, PeriodDates.isOutsideFertileWindow(5, 25));
    }
}
