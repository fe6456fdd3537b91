/*
 * Persists the rate prompt's state (install time, launch count, prompt count, remind time and an
 * enabled flag) through static getters and setters over one SharedPreferences file opened in
 * private mode. The class keeps no state of its own: every call reopens the file through
 * getPreferences. Writes go through apply(), which updates the in-memory values at once and saves
 * to disk later, so a read straight after a write sees the new value. Missing keys read as 0 or
 * true, which is how a first launch and a never-disabled dialog are recognised.
 */
package app.rater;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * Everything RateManager counts, kept in its own private SharedPreferences file.
 */
public final class RatePreferences {
    /**
     * RateManagerTest writes this file name and the install and remind keys directly to back-date
     * values, so renaming the file or a key breaks those tests.
     */
    private static final String PREF_FILE_NAME = "app_rater";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_PROMPT_COUNT = "prompt_count";
    private static final String KEY_REMIND_DATE = "remind_date";
    private static final String KEY_DIALOG_ENABLED = "dialog_enabled";

    private RatePreferences() {
        //prevent instantiation
    }

    /**
     * Each caller's edit opens its own editor from this, so separate setters never share
     * uncommitted changes.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Sets whether the rate dialog may be shown.
     *
     * @param context The current context
     * @param enabled false to never show the dialog again
     */
    public static void setDialogFlag(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(KEY_DIALOG_ENABLED, enabled).apply();
    }

    /**
     * @return false once the dialog has been turned off, true until then.
     */
    public static boolean isDialogEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_DIALOG_ENABLED, true);
    }

    /**
     * @return true while no install date has been stored.
     */
    public static boolean isFirstLaunch(Context context) {
        // A stored 0 can't be told apart from no value, so this relies on setInstallDate always
        // writing the current time.
        return getInstallDate(context) == 0;
    }

    /**
     * Stores the current time as the install date.
     */
    public static void setInstallDate(Context context) {
        // Both dates are epoch milliseconds from Date.getTime(); the tests back-date them by
        // subtracting whole days of milliseconds.
        getPreferences(context).edit().putLong(KEY_INSTALL_DATE, new Date().getTime()).apply();
    }

    /**
     * @return the install date in UTC milliseconds, or 0 before the first launch.
     */
    public static long getInstallDate(Context context) {
        return getPreferences(context).getLong(KEY_INSTALL_DATE, 0);
    }

    /**
     * Counts are stored exactly as given: nothing here increments, clamps or rejects negative
     * values.
     */
    public static void setLaunchCount(Context context, int count) {
        getPreferences(context).edit().putInt(KEY_LAUNCH_COUNT, count).apply();
    }

    public static int getLaunchCount(Context context) {
        return getPreferences(context).getInt(KEY_LAUNCH_COUNT, 0);
    }

    public static void setPromptCount(Context context, int count) {
        getPreferences(context).edit().putInt(KEY_PROMPT_COUNT, count).apply();
    }

    public static int getPromptCount(Context context) {
        return getPreferences(context).getInt(KEY_PROMPT_COUNT, 0);
    }

    /**
     * Stores the current time as the date the user asked to be reminded later.
     */
    public static void setRemindDate(Context context) {
        getPreferences(context).edit().putLong(KEY_REMIND_DATE, new Date().getTime()).apply();
    }

    /**
     * @return the remind date in UTC milliseconds, or 0 if the user never asked to be reminded.
     */
    public static long getRemindDate(Context context) {
        return getPreferences(context).getLong(KEY_REMIND_DATE, 0);
    }
}
