package app.rater;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Date;

/**
 * Singleton that decides when to show the rate dialog from launch count, install age, time since
 * the last reminder and a prompt counter, all read through RatePreferences.
 */
public class RateManager {
    private Context appContext;

    private static RateManager instance;

    private int installDays;
    private int minLaunchCount;
    private int minDaysBetweenPrompts;
    private int maxPromptCount;
    private boolean showTitle;
    private boolean showCancelButton;
    private boolean forceShow;
    private View parentView;
    private RateCallback callback;

    /**
     * Defaults: eligible after 10 launches and 10 days installed, at most one reminder a day, and
     * no prompt-count limit (-1).
     */
    private RateManager(Context context) {
        this.installDays = 10;
        this.minLaunchCount = 10;
        this.minDaysBetweenPrompts = 1;
        this.maxPromptCount = -1;
        this.showTitle = true;
        this.showCancelButton = true;
        this.forceShow = false;
        // Only the application context is kept, so the singleton never holds on to an activity.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Gets the RateManager instance.
     *
     * @param context The current context
     * @return The instance of RateManager
     */
    public static RateManager getInstance(Context context) {
        // Only the first caller's context is used. Later calls return the existing instance
        // whatever context they pass.
        if (instance == null) {
            synchronized (RateManager.class) {
                if (instance == null) {
                    instance = new RateManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Sets the minimum launches of the app before the rate dialog becomes eligible.
     *
     * @param launches The number of launches
     * @return An instance of RateManager
     */
    public RateManager setMinLaunchCount(int launches) {
        minLaunchCount = launches;
        return this;
    }

    /**
     * Sets how many days the app has to be installed before the rate dialog becomes eligible.
     *
     * @param days The number of days
     * @return An instance of RateManager
     */
    public RateManager setInstallDays(int days) {
        installDays = days;
        return this;
    }

    /**
     * Sets how many days to wait in between rate prompts.
     *
     * @param days The number of days
     * @return An instance of RateManager
     */
    public RateManager setMinDaysBetweenPrompts(int days) {
        minDaysBetweenPrompts = days;
        return this;
    }

    /**
     * Sets whether to show the rate dialog cancel button.
     *
     * @param showNeutralButton true to show, false to hide.
     * @return An instance of RateManager
     */
    public RateManager setShowCancelButton(boolean showNeutralButton) {
        showCancelButton = showNeutralButton;
        return this;
    }

    /**
     * Sets the prompt count that has to be exceeded before the rate prompt dialog is shown
     * by {@link #promptIfCountExceeded(Activity)}. Use -1 to disable this check.
     *
     * @param maxNumber The prompt count to exceed, or -1.
     *                  (Default: -1)
     * @return The instance of RateManager
     * @see #promptIfCountExceeded(Activity)
     */
    public RateManager setMaxPromptCount(int maxNumber) {
        maxPromptCount = maxNumber;
        return this;
    }

    /**
     * Set whether or not a title will be shown in the alert dialog. Should be set before
     * promptIfReady is called, or the dialog won't reflect this setting.
     *
     * @param showTitle true to show, false to hide.
     * @return An instance of RateManager
     */
    public RateManager setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    /**
     * Sets the user to never show the rate dialog again.
     *
     * @return An instance of RateManager
     */
    public RateManager neverShowAgain() {
        RatePreferences.setDialogFlag(appContext, false);
        return this;
    }

    /**
     * Forces the prompt dialog to show.
     *
     * @param value true to force show, false otherwise.
     * @return An instance of RateManager
     */
    public RateManager setForceShow(boolean value) {
        forceShow = value;
        return this;
    }

    /**
     * Sets the parent view that is passed to the rate dialog.
     *
     * @param view The parent view.
     * @return An instance of RateManager
     */
    public RateManager setParentView(View view) {
        parentView = view;
        return this;
    }

    /**
     * Sets the callback interface used to know when the alert dialog button is clicked
     *
     * @param callback Callback for the dialog
     * @return An instance of RateManager
     */
    public RateManager setCallback(RateCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Tells RateManager that a user has launched the app. This allows RateManager to track how many times
     * the user launches the app.
     */
    public void onAppLaunched() {
        // The install date is written only on the first launch, so later launches never move it.
        if (RatePreferences.isFirstLaunch(appContext)) {
            RatePreferences.setInstallDate(appContext);
        }

        // Increment launch count.
        RatePreferences.setLaunchCount(appContext, RatePreferences.getLaunchCount(appContext) + 1);
    }

    /**
     * Checks if the rate dialog should be shown based on the launches and time since install.
     *
     * @param activity The current activity.
     * @return Whether or not the rate dialog is shown.
     */
    public static boolean promptIfReady(Activity activity) {
        // The static prompt methods read the singleton directly, so getInstance must have run
        // before any of them is called.
        boolean showDialog = instance.forceShow || instance.shouldPrompt();
        if (showDialog) instance.showDialog(activity);
        return showDialog;
    }

    /**
     * Shows the rate dialog if it is forced or the prompt count is exceeded. Otherwise the
     * prompt counter is increased.
     *
     * @param activity The activity
     * @return true if the rate dialog was shown.
     */
    public static boolean promptIfCountExceeded(Activity activity) {
        // With the default limit of -1 the limit is never reached, so unless forced this call only
        // increments the counter.
        boolean showDialog = instance.forceShow || instance.isPromptLimitReached();
        if (showDialog) {
            instance.showDialog(activity);
        } else {
            // The counter grows only while the dialog is not shown. Showing it leaves the stored
            // count unchanged.
            Context context = activity.getApplicationContext();
            RatePreferences.setPromptCount(context, RatePreferences.getPromptCount(context) + 1);
        }
        return showDialog;
    }

    /**
     * Shows the rate dialog if it is forced, or if the prompt count is exceeded and all other
     * criteria are met. Otherwise the prompt counter is increased.
     *
     * @param activity The activity
     * @return true if the rate dialog was shown.
     * @see #neverShowAgain()
     * @see #setMaxPromptCount(int)
     * @see #promptIfReady(Activity)
     */
    public static boolean promptIfCountOrReady(Activity activity) {
        // The count limit and every shouldPrompt rule must both hold. shouldPrompt is not
        // evaluated while the limit is not reached.
        boolean showDialog = instance.forceShow || (instance.isPromptLimitReached() && instance.shouldPrompt());
        if (showDialog) {
            instance.showDialog(activity);
        } else {
            Context context = activity.getApplicationContext();
            RatePreferences.setPromptCount(context, RatePreferences.getPromptCount(context) + 1);
        }
        return showDialog;
    }

    /**
     * Shows the rate dialog.
     *
     * @param activity The activity used to show the dialog
     */
    public void showDialog(Activity activity) {
        // A finishing activity's window is going away and cannot host a new dialog.
        if (activity.isFinishing()) return;
        RateDialogBuilder.buildRateDialog(activity, showCancelButton, showTitle, callback, parentView).show();
    }

    /**
     * Checks if the prompt limit has been exceeded.
     *
     * @return true if limit is exceeded.
     * @see #setMaxPromptCount(int)
     */
    public boolean isPromptLimitReached() {
        // The comparison is strictly greater: with a limit of 3, the dialog is due once the stored
        // count reaches 4.
        return maxPromptCount != -1 && RatePreferences.getPromptCount(appContext) > maxPromptCount;
    }

    /**
     * Checks if the dialog is enabled, the app has been launched enough times, installed for enough days
     * and enough days have passed since the last prompt.
     *
     * @return If the prompt should show or not.
     */
    public boolean shouldPrompt() {
        // The checks run in order and stop at the first one that fails.
        return RatePreferences.isDialogEnabled(appContext)
                && hasEnoughLaunches()
                && isInstallOldEnough()
                && isLastPromptOldEnough();
    }

    /**
     * Checks if the app has been launched enough times.
     *
     * @return If the app can be prompted based on launch count.
     */
    private boolean hasEnoughLaunches() {
        return RatePreferences.getLaunchCount(appContext) >= minLaunchCount;
    }

    /**
     * Checks if the app has been installed (x) days.
     *
     * @return If app has been installed for (x) days.
     */
    private boolean isInstallOldEnough() {
        return hasElapsedDays(RatePreferences.getInstallDate(appContext), installDays);
    }

    /**
     * Checks if it's been more than (days) days since last prompt.
     *
     * @return If enough time has passed since last prompting the user.
     */
    private boolean isLastPromptOldEnough() {
        // The remind date is set by the dialog's cancel button, so this spaces out prompts after
        // the user postpones.
        return hasElapsedDays(RatePreferences.getRemindDate(appContext), minDaysBetweenPrompts);
    }

    /**
     * Checks if (days) days have elapsed.
     *
     * @param dateLastSet   The date previously set, specified in UTC Milliseconds
     * @param daysRequired  The number of days required to pass
     * @return If the required amount of time has passed.
     */
    private boolean hasElapsedDays(long dateLastSet, int daysRequired) {
        // 24L forces long arithmetic; in int, any span above 24 days would overflow. Example: 10
        // days = 864,000,000 ms.
        return new Date().getTime() - dateLastSet >= daysRequired * 24L * 60 * 60 * 1000;
    }
}
