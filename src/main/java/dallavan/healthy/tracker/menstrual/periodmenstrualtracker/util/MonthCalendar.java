/*
 * Builds month grids of dates for a calendar view. A shared static Calendar holds the displayed
 * month: refreshFromAccount seeds it from the active account's start date or from now,
 * previousMonth and nextMonth step it (doing nothing while it is null), and reset discards it so
 * the next getMonthCells reseeds it. getMonthCells lays that month out as 42 Sunday-first cells
 * padded with null, and getCurrentMonthCells does the same for today's month without touching the
 * shared state.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.ItemAccount;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MonthCalendar {

    /**
     * Six weeks of seven days fit any month: at most 6 leading blanks plus 31 days is 37 cells.
     */
    private static final int GRID_SIZE = 42;
    private static final String TAG = MonthCalendar.class.getSimpleName();
    
    /** current month calendar  */
    private static Calendar currentCalendar = null;


    /**
     * Falls back to the current time when no account is active, so currentCalendar is non-null
     * afterwards.
     */
    public static void refreshFromAccount() {

        ItemAccount acc = AccountStore.getActiveAccount();
        if(acc == null) {
            currentCalendar = Calendar.getInstance();
        }
        else {
            currentCalendar = toCalendar(new Date(acc.startDate));
        }

    }

    public static Calendar toCalendar(Date date) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        return cal;
    }

    public static ArrayList<Date> getMonthCells() {

        ArrayList<Date> cells = new ArrayList<>();

        if(currentCalendar == null)
            refreshFromAccount();

        if(currentCalendar == null)
            return cells;

        // Works on a clone so that setting the day to 1 and stepping through the grid leave the
        // shared month untouched.
        Calendar cal = (Calendar)currentCalendar.clone();
        cal.set(Calendar.DATE, 1);

        int numOfDaysInMonth = cal.getActualMaximum(Calendar.DATE);
        // Sunday-first column of the 1st: DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so a month
        // starting on Wednesday gets 3 leading nulls.
        int monthBeginningCell = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // move calendar backwards to the beginning of the week
        cal.add(Calendar.DAY_OF_MONTH, -monthBeginningCell);
        Logger.debug(TAG, "numOfDaysInMonth=" + numOfDaysInMonth + "_monthBeginningCell=" + monthBeginningCell);
        // fill cells
        while (cells.size() < GRID_SIZE) {
         if(cells.size() >= monthBeginningCell && cells.size() < (monthBeginningCell + numOfDaysInMonth)) {
            cells.add(cal.getTime());
         }
            else {
                cells.add(null);
         }
            // Advances for null cells too, so each date stays matched to its grid position; a
            // 30-day month starting on Wednesday fills cells 3 to 32.
            cal.add(Calendar.DAY_OF_MONTH, 1);

        }

        return cells;
    }

    public static void setCurrentCalendar(Calendar currentCalendar) {
        MonthCalendar.currentCalendar = currentCalendar;
    }

    public static ArrayList<Date> getCurrentMonthCells() {

        ArrayList<Date> cells = new ArrayList<>();

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, 1);

        int numOfDaysInMonth = cal.getActualMaximum(Calendar.DATE);
        int monthBeginningCell = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // move calendar backwards to the beginning of the week
        cal.add(Calendar.DAY_OF_MONTH, -monthBeginningCell);
        Logger.debug(TAG, "numOfDaysInMonth=" + numOfDaysInMonth + "_monthBeginningCell=" + monthBeginningCell);
        // fill cells
        while (cells.size() < GRID_SIZE) {
            if(cells.size() >= monthBeginningCell && cells.size() < (monthBeginningCell + numOfDaysInMonth)) {
                cells.add(cal.getTime());
            }
            else {
                cells.add(null);
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);

        }

        return cells;
    }


    /**
     * Needs currentCalendar to be set, and reads the weekday of the stored date itself rather than
     * of the month's first day, with 0 for Sunday.
     */
    public static int getFirstWeekdayIndex() {
        Calendar cal = (Calendar)currentCalendar.clone();
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Monday-first mapping from Monday 0 through Sunday 6; any other value falls through to 0.
     */
    private static int weekdayToColumn(int day) {
        
    	int column = 0;
        switch (day) {
            case Calendar.MONDAY:
            column = 0;
            break;
            case Calendar.TUESDAY:
            column = 1;
            break;
            case Calendar.WEDNESDAY:
            column = 2;
            break;
            case Calendar.THURSDAY:
            column = 3;
            break;
            case Calendar.FRIDAY:
            column = 4;
            break;
            case Calendar.SATURDAY:
            column = 5;
            break;
            case Calendar.SUNDAY:
            column = 6;
            break;
        }
        return column;
    }

    /**
     * Compares day, month and year in the default time zone through Date's deprecated fields,
     * ignoring the time of day.
     */
    public static boolean isToday(Date date) {

        int day = date.getDate();
        int month = date.getMonth();
        int year = date.getYear();

        Date now = new Date();
        return now.getDate() == day && now.getMonth() == month && now.getYear() == year;
    }

    public static void previousMonth () {
        if(currentCalendar != null)
            currentCalendar.add(Calendar.MONTH, -1);
    }

    public static void nextMonth () {

        if(currentCalendar != null)
            currentCalendar.add(Calendar.MONTH, 1);
    }
    
    public static void reset() {
    	// Requires a non-null calendar; afterwards getMonthCells reloads the month from the
    	// account.
    	currentCalendar.clear();
    	currentCalendar = null;
    }

}
