/*
 * Test support shared by the Robolectric tests. reset returns static app state to what a new
 * process starts with, storeAccount puts an active account in place, and idle drains the main
 * looper so that queued work runs before assertions. CalendarTest and RateManagerTest call reset
 * first in @Before, then build their activities.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker;

import app.rater.RateManager;

import android.os.Looper;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.ItemAccount;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AccountStore;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppConstants;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.MonthCalendar;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.PrefsManager;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps static fields from one test to the next: this points the app's singletons at
 * the current test's application, as a fresh process would have them. Call it in @Before.
 */
public final class AppState {
    private AppState() {
    }

    public static void reset() throws Exception {
        // The flag is cleared before init is called again with the current test's application and
        // true.
        PrefsManager.initialized = false;
        PrefsManager.init(RuntimeEnvironment.getApplication(), true);
        // The field is reached by reflection with setAccessible and set to null, so the next
        // RateManager.getInstance builds a new manager; renaming the field throws
        // NoSuchFieldException here at run time.
        Field rater = RateManager.class.getDeclaredField("instance");
        rater.setAccessible(true);
        rater.set(null, null);
        // Passing null clears the calendar a previous test left in MonthCalendar.
        MonthCalendar.setCurrentCalendar(null);
        AppConstants.DEFAULT_ENABLED = true;
    }

    /**
     * Stores the active account as MainActivity does: a default account, then the picked values.
     */
    public static ItemAccount storeAccount(int period, int cycle, long startDate) {
        // Starting from the default account keeps every other field at its default value; only
        // period, cycle and start date change.
        ItemAccount account = AccountStore.createDefaultAccount();
        account.period = period;
        account.cycle = cycle;
        account.startDate = startDate;
        AccountStore.replaceActiveAccount(account);
        return account;
    }

    /** Runs what is queued on the main looper (clicks, fragment transactions). */
    public static void idle() {
        // Every test calls this after a click or after building an activity, before it checks the
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
