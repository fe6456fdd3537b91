/*
 * Computes dates around an ovulation estimate: day 14 of a cycle, with a fertile window from 6
 * days before to 4 days after. Every method starts from an offset of periodDateNumber - 14 days
 * and replaces it with 14 when isOutsideFertileWindow holds for the active account's period. The
 * Back and Forward variants then subtract or add the window margin, and each comes in one form
 * taking a date string in the pattern EEE, d MMM yyyy and one taking epoch milliseconds.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.ItemAccount;

public class PeriodDates {

    public static final int OVULATION_DAY = 14;
    public static final int FERTILE_DAYS_BEFORE = 6;
    public static final int FERTILE_DAYS_AFTER = 4;

    private static final String TAG = PeriodDates.class.getSimpleName();


    /**
     * Example: periodDateNumber 30 with period 5 fails the window test (10 < 5 is false) and
     * shifts by 16 days; with period 12 the test holds and the shift becomes 14.
     */
    public static String shiftDateString(String dateInitial, int periodDateNumber) {

        int shiftDays = periodDateNumber - PeriodDates.OVULATION_DAY;

        ItemAccount acc = AccountStore.getActiveAccount();

        if(acc != null && isOutsideFertileWindow(acc.period, periodDateNumber)) {
           // n - (n - 14) is always 14, whatever periodDateNumber is.
           shiftDays = periodDateNumber - shiftDays;
        }

        long dateInMillis = DateFormatter.parse(dateInitial, "EEE, d MMM yyyy");

        // Adds 24-hour blocks of milliseconds, not calendar days.
        return DateFormatter.format(dateInMillis + (shiftDays*24L*60*60*1000), "EEE, d MMM yyyy");
   }

    public static long shiftDateMillis(long dateInitial, int periodDateNumber) {

        int shiftDays = periodDateNumber - PeriodDates.OVULATION_DAY;

        ItemAccount acc = AccountStore.getActiveAccount();

        if(acc != null && isOutsideFertileWindow(acc.period, periodDateNumber)) {
            shiftDays = periodDateNumber - shiftDays;
        }

        return dateInitial + (shiftDays*24L*60*60*1000);
    }

    public static String shiftDateStringBack(String dateInitial, int periodDateNumber) {

        int shiftDays = periodDateNumber - PeriodDates.OVULATION_DAY;
        int minDays = FERTILE_DAYS_BEFORE;
        ItemAccount acc = AccountStore.getActiveAccount();
        if(acc != null) {
            int days = acc.period;
            if(isOutsideFertileWindow(days, periodDateNumber)) {
                shiftDays = periodDateNumber - shiftDays;
                // Once shiftDays is 14, this tests 8 < period. When that holds, minDays = 14 -
                // period, so the window starts the day after the period (offset = period).
                if((shiftDays - FERTILE_DAYS_BEFORE) <  days)
                    minDays = shiftDays - days;
            }
        }
        long dateInMillis = DateFormatter.parse(dateInitial, "EEE, d MMM yyyy");

        return DateFormatter.format(dateInMillis + (shiftDays*24L*60*60*1000) - minDays*24L*60*60*1000, "EEE, d MMM yyyy");
    }


    /**
     * Example: periodDateNumber 25 and period 10 pass the window test (5 < 10), so the offset is
     * 14, and 8 < 10 sets minDays to 4, giving 14 - 4 = 10 days. Without an account the result is
     * periodDateNumber - 20 days.
     */
    public static long shiftDateMillisBack(long dateInitial, int periodDateNumber) {

        int shiftDays = periodDateNumber - PeriodDates.OVULATION_DAY;
        int minDays = FERTILE_DAYS_BEFORE;

        ItemAccount acc = AccountStore.getActiveAccount();

        if(acc != null) {
            int days = acc.period;

            if(isOutsideFertileWindow(days, periodDateNumber)) {

                shiftDays = periodDateNumber - shiftDays;
                if((shiftDays - FERTILE_DAYS_BEFORE) < days)
                    minDays = shiftDays - days;
            }
        }

        return dateInitial + (shiftDays*24L*60*60*1000) - minDays*24L*60*60*1000;
    }

    /**
     * Outside the window the offset is 14, and when periodDateNumber is below 18 the margin
     * shrinks to periodDateNumber - 14, so the result lands periodDateNumber days ahead; for
     * example, 16 gives 14 + 2.
     */
    public static String shiftDateStringForward(String dateInitial, int periodDateNumber) {

        int shiftDays = periodDateNumber - PeriodDates.OVULATION_DAY;
        int minDays = FERTILE_DAYS_AFTER;
        ItemAccount acc = AccountStore.getActiveAccount();
        if(acc != null) {
            int days = acc.period;
            if(isOutsideFertileWindow(days, periodDateNumber)) {
                shiftDays = periodDateNumber - shiftDays;
                if((shiftDays + FERTILE_DAYS_AFTER) >  periodDateNumber)
                    minDays = periodDateNumber - shiftDays;
            }
        }

        long dateInMillis = DateFormatter.parse(dateInitial, "EEE, d MMM yyyy");

        return DateFormatter.format(dateInMillis + (shiftDays*24L*60*60*1000) + minDays*24L*60*60*1000, "EEE, d MMM yyyy");
    }


    /**
     * Without an account, or inside the window, the result is periodDateNumber - 14 + 4 days
     * ahead; for example, 28 gives 18.
     */
    public static long shiftDateMillisForward(long dateInitial, int periodDateNumber) {

        int shiftDays = periodDateNumber - PeriodDates.OVULATION_DAY;
        int minDays = FERTILE_DAYS_AFTER;

        ItemAccount acc = AccountStore.getActiveAccount();

        if(acc != null) {
            int days = acc.period;

            if(isOutsideFertileWindow(days, periodDateNumber)) {

                shiftDays = periodDateNumber - shiftDays;
                if((shiftDays + FERTILE_DAYS_AFTER) >  periodDateNumber)
                    minDays = periodDateNumber - shiftDays;
            }
        }

        return dateInitial + (shiftDays*24L*60*60*1000) + minDays*24L*60*60*1000;
    }

    /**
     * The second test, periodDateNumber - 14 + 4 > periodDateNumber, reduces to -10 > 0, so the
     * result equals periodDateNumber - 20 < period; for example, 28 with period 5 gives 8 < 5,
     * which is false.
     */
    public static boolean isOutsideFertileWindow(int period, int periodDateNumber) {

        int periodStart = periodDateNumber;
        int periodShiftedStart = periodStart - PeriodDates.OVULATION_DAY;
        int periodPredictedStart = periodShiftedStart - FERTILE_DAYS_BEFORE;
        Logger.debug(TAG, "predictStartFertile=" + periodPredictedStart);
        return  periodPredictedStart < period || (periodShiftedStart + FERTILE_DAYS_AFTER > periodDateNumber);
    }



}
