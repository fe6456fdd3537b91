/*
 * Checks MonthCalendar's 42-cell grid with assertMonth, which works out from the index of the 1st
 * which cells must be null and which date each other cell must hold. setCurrentCalendar picks the
 * month and nextMonth and previousMonth step it. Passing null makes getMonthCells fall back on the
 * active account's start date or on today. date() builds each calendar on a cleared Calendar at
 * 10:30, so only the chosen fields are set.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.AppState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start-date grid's cells: 42 Sunday-first cells, blank outside the month, for the month held
 * (set, stepped, or taken from the active account's start date, else today).
 */
@RunWith(RobolectricTestRunner.class)
public class MonthCalendarTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @Test
    public void cellsOfTheHeldMonthAndItsNeighbours() {
        // The 15th is used to show that any day inside a month selects that whole month.
        MonthCalendar.setCurrentCalendar(date(2024, Calendar.FEBRUARY, 15));
        // 1 Feb 2024 is a Thursday; 29 days.
        assertMonth(MonthCalendar.getMonthCells(), 2024, Calendar.FEBRUARY, 4, 29);
        // A step forward from February must land on March 2024, with March's own offset for the
        // 1st.
        MonthCalendar.nextMonth();
        // 1 Mar 2024 is a Friday; 31 days.
        assertMonth(MonthCalendar.getMonthCells(), 2024, Calendar.MARCH, 5, 31);

        // 1 Mar 2025 is a Saturday: 31 days reach the sixth row.
        MonthCalendar.setCurrentCalendar(date(2025, Calendar.MARCH, 31));
        // The 1st is at index 6 and the 31st at index 36, inside the sixth row, which starts at
        // index 35; five rows, indices 0 to 34, would lose the last two days.
        assertMonth(MonthCalendar.getMonthCells(), 2025, Calendar.MARCH, 6, 31);
        MonthCalendar.setCurrentCalendar(date(2025, Calendar.JANUARY, 10));
        // A step back from January must cross into the previous year.
        MonthCalendar.previousMonth();
        // 1 Dec 2024 is a Sunday.
        assertMonth(MonthCalendar.getMonthCells(), 2024, Calendar.DECEMBER, 0, 31);
    }

    @Test
    public void withNoMonthHeldTheActiveAccountsStartDateOrTodayDecides() {
        // No account has been stored in this test yet, so the grid must contain today.
        MonthCalendar.setCurrentCalendar(null);
        assertTrue(containsToday(MonthCalendar.getMonthCells()));

        AppState.storeAccount(5, 28, date(2024, Calendar.JULY, 20).getTimeInMillis());
        // null is passed again after the account is stored, so the fallback is checked with the
        // account present and its July start date decides the month.
        MonthCalendar.setCurrentCalendar(null);
        // 1 Jul 2024 is a Monday.
        assertMonth(MonthCalendar.getMonthCells(), 2024, Calendar.JULY, 1, 31);
    }

    /**
     * firstCell is the index of the 1st (0 for Sunday) and days is the month's length, so cell i
     * holds day i - firstCell + 1. For example, with firstCell 4 cell 4 is the 1st and cell 32 the
     * 29th. Dates are compared as single yyyymmdd-style integers using the 0-based month, so a
     * mismatch shows as one number.
     */
    private static void assertMonth(ArrayList<Date> cells, int year, int month, int firstCell, int days) {
        assertEquals(42, cells.size());
        for (int i = 0; i < cells.size(); i++) {
            int day = i - firstCell + 1;
            if (day < 1 || day > days) {
                assertNull("cell " + i, cells.get(i));
            } else {
                // toCalendar turns the cell's Date into a Calendar, so that year, month and day
                // can be read.
                Calendar cal = MonthCalendar.toCalendar(cells.get(i));
                assertEquals("cell " + i, year * 10000 + month * 100 + day,
                        cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DATE));
            }
        }
    }

    private static boolean containsToday(ArrayList<Date> cells) {
        for (Date cell : cells) {
            if (cell != null && DateFormatter.isToday(cell)) {
                return true;
            }
        }
        return false;
    }

    private static Calendar date(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, day, 10, 30);
        return cal;
    }
}
