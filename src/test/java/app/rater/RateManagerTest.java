/*
 * Robolectric tests of RateManager against a real Activity. Each test clears the static singleton
 * through AppState.reset, configures the manager through its chained setters, calls the static
 * prompt methods, then inspects the latest AlertDialog, any started intent and the values
 * RatePreferences stored. Button clicks are queued on the main looper, so each click is followed
 * by idle() before its effects are checked. Stored dates are moved into the past by writing the
 * preference file directly, so the day rules can be met without waiting.
 */
package app.rater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static dallavan.healthy.tracker.menstrual.periodmenstrualtracker.AppState.idle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.AppState;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** RateManager's rules, kept through RatePreferences, and the rate dialog's buttons. */
@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {
    /**
     * Milliseconds in 24 hours, kept as a long so that days * DAY is computed in long; 10 days
     * gives 864000000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clears RateManager's static instance first, so getInstance in each test builds a fresh
        // manager for this test's activity.
        AppState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Moves a stored date (install or remind) the given number of days into the past. */
    private void daysAgo(String key, int days) {
        // Writes the same file and keys RatePreferences uses, bypassing it so a date can be set in
        // the past.
        activity.getSharedPreferences("app_rater", Context.MODE_PRIVATE).edit()
                .putLong(key, new Date().getTime() - days * DAY).apply();
    }

    @Test
    public void rateOpensTheStorePageAndStopsLaterPrompts() {
        // Registers the store app's package so the rate click can find it; the assertion on
        // getPackage below checks that it is targeted.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        final List<Integer> clicks = new ArrayList<>();
        RateManager manager = RateManager.getInstance(activity).setInstallDays(0).setMinLaunchCount(1)
                .setMinDaysBetweenPrompts(99).setCallback(new RateCallback() {
                    @Override
                    public void onButtonClicked(int which) {
                        clicks.add(which);
                    }
                });
        // No launch is counted yet, so the minimum of 1 is not met and nothing is shown.
        assertFalse(RateManager.promptIfReady(activity));
        manager.onAppLaunched();
        // With install days 0 and one launch counted, the dialog is shown and true is returned.
        assertTrue(RateManager.promptIfReady(activity));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rate_dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.rate_dialog_ok_star), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.rate_dialog_cancel), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is queued; idle runs it before the started intent and the stored flag
        // are checked.
        idle();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), opened.getDataString());
        assertEquals("com.android.vending", opened.getPackage());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        assertFalse(dialog.isShowing());
        // Rating turns the dialog flag off, which is why the last promptIfReady returns false.
        assertFalse(RatePreferences.isDialogEnabled(activity));
        assertFalse(RateManager.promptIfReady(activity));
    }

    @Test
    public void rateWithNoAppForTheStoreLinkKeepsThePrompt() {
        // With checkActivities on, starting an activity that nothing resolves fails, so the store
        // link cannot open; the prompt must then stay enabled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Force show lets the dialog appear with no launches or days counted.
        RateManager.getInstance(activity).setForceShow(true);
        assertTrue(RateManager.promptIfReady(activity));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(RatePreferences.isDialogEnabled(activity));
    }

    @Test
    public void promptsWaitForLaunchesInstallAgeAndTheRemindDate() {
        RateManager manager = RateManager.getInstance(activity);
        // Defaults: 10 launches and 10 days installed.
        for (int i = 0; i < 10; i++) manager.onAppLaunched();
        assertEquals(10, RatePreferences.getLaunchCount(activity));
        // Ten launches alone are not enough, because the install date is recent and the 10-day
        // rule is not met yet.
        assertFalse(manager.shouldPrompt());
        // Back-dating by exactly 10 days meets the day rule, so the boundary itself counts as
        // reached.
        daysAgo("install_date", 10);
        assertTrue(manager.shouldPrompt());
        manager.onAppLaunched();
        assertTrue("a later launch keeps the install date", manager.shouldPrompt());
        // Eleven launches have been counted so far, so a minimum of 12 blocks the prompt.
        manager.setMinLaunchCount(12);
        assertFalse(manager.shouldPrompt());
        manager.setMinLaunchCount(10);

        // "Later" starts the wait between prompts (default one day).
        assertTrue(RateManager.promptIfReady(activity));
        // Neutral is the Later button; it stores the remind date as now, which blocks the prompt
        // until the gap has passed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(manager.shouldPrompt());
        // Back-dated one day, the remind gap equals the one-day default and the prompt is allowed;
        // a two-day gap blocks it again.
        daysAgo("remind_date", 1);
        assertTrue(manager.shouldPrompt());
        manager.setMinDaysBetweenPrompts(2);
        assertFalse(manager.shouldPrompt());

        // neverShowAgain blocks both shouldPrompt and promptIfReady even though every count is
        // met.
        manager.setMinDaysBetweenPrompts(1).neverShowAgain();
        assertFalse(manager.shouldPrompt());
        assertFalse(RateManager.promptIfReady(activity));
        manager.setForceShow(true);
        // Clears the dialogs recorded so far, so the check below sees the one shown by the forced
        // prompt, not an earlier one.
        ShadowDialog.reset();
        // Force show wins over neverShowAgain.
        assertTrue(RateManager.promptIfReady(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void promptCountersAndDialogOptions() {
        // The title and the cancel button are turned off here and checked later on the dialog the
        // count prompt shows.
        RateManager manager = RateManager.getInstance(activity).setShowTitle(false).setShowCancelButton(false);
        // No limit (-1): never shown, only counted.
        assertFalse(RateManager.promptIfCountExceeded(activity));
        assertFalse(RateManager.promptIfCountExceeded(activity));
        // Each call is counted even though nothing is shown.
        assertEquals(2, RatePreferences.getPromptCount(activity));
        manager.setMaxPromptCount(2);
        // At a max of 2 the stored 2 is not above it, so the call returns false and the count
        // becomes 3.
        assertFalse(RateManager.promptIfCountExceeded(activity));
        assertEquals(3, RatePreferences.getPromptCount(activity));
        // None of the false returns opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // The stored 3 now exceeds the max of 2, so the dialog is shown, and the count stays at 3
        // for this call.
        assertTrue(RateManager.promptIfCountExceeded(activity));
        assertEquals(3, RatePreferences.getPromptCount(activity));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TextUtils.isEmpty(shadowOf(dialog).getTitle()));
        // With the cancel button off, the neutral button exists but is not visible.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE);
        dialog.dismiss();

        // promptIfCountOrReady also needs shouldPrompt (defaults: 10 launches, 10 days).
        assertFalse(RateManager.promptIfCountOrReady(activity));
        // The refused call still raised the count from 3 to 4.
        assertEquals(4, RatePreferences.getPromptCount(activity));
        manager.setMinLaunchCount(0).setInstallDays(0);
        // With both limits at 0, shouldPrompt holds and 4 exceeds the max of 2, so the dialog
        // shows and the count stays at 4.
        assertTrue(RateManager.promptIfCountOrReady(activity));
        assertEquals(4, RatePreferences.getPromptCount(activity));
        manager.setMaxPromptCount(4);
        // At a max of 4 the stored 4 no longer exceeds it, so nothing is shown even though
        // shouldPrompt holds.
        assertFalse(RateManager.promptIfCountOrReady(activity));
    }
}
