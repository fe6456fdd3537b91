/*
 * Covers the first-run flow in MainActivity: the period-length, cycle-length and start-date steps,
 * each a fragment hidden once it is answered. Each test launches a fresh MainActivity after
 * AppState.reset, taps cells, Done or Not sure through the helpers, and checks the account
 * AccountStore holds, the steps' hidden state and the activity that is started next. Not sure
 * answers 4 for the period, 28 for the cycle and today at midnight for the start date. Every
 * interaction is followed by AppState.idle so the fragment transactions run before the assertions.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static dallavan.healthy.tracker.menstrual.periodmenstrualtracker.AppState.idle;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.MainActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.TrackerActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment.CycleLengthFragment;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment.PeriodLengthFragment;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment.StartDateFragment;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.ItemAccount;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AccountStore;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * First run: period length, cycle length and start date steps store an active account and open
 * the tracker; back walks the steps; a later launch with an active account skips the steps.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * Replaced on every launch() and on recreate, so the helpers always act on the current
     * instance.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Every test starts with no stored accounts, so MainActivity shows the steps rather than
        // forwarding to the tracker.
        AppState.reset();
    }

    @Test
    public void threeStepsStoreTheAccountAndOpenTheTracker() {
        // Captured before the launch, so it names the month the start-date grid opens on;
        // btn_previous later moves the grid one month back.
        Calendar shown = Calendar.getInstance();
        launch();
        // Tapping a value in the strip centres it and the highlight follows the scroll.
        tapText(step(PeriodLengthFragment.class), R.id.rv_canlendar, "6");
        assertEquals("6", text(step(PeriodLengthFragment.class), R.id.tv_highlight_date));
        click(step(PeriodLengthFragment.class), R.id.btn_done);
        // Done hides the answered step; the fragment stays in the manager, which is why step()
        // still finds it.
        assertTrue(step(PeriodLengthFragment.class).isHidden());

        tapText(step(CycleLengthFragment.class), R.id.rv_canlendar, "30");
        assertEquals("30", text(step(CycleLengthFragment.class), R.id.tv_highlight_date));
        click(step(CycleLengthFragment.class), R.id.btn_done);
        assertTrue(step(CycleLengthFragment.class).isHidden());

        // One month back, then day 10, so the expected start is the 10th of the previous month at
        // midnight.
        click(step(StartDateFragment.class), R.id.btn_previous);
        tapText(step(StartDateFragment.class), R.id.rv_canlendar, "10");
        click(step(StartDateFragment.class), R.id.btn_done);

        shown.add(Calendar.MONTH, -1);
        ItemAccount stored = AccountStore.getActiveAccount();
        assertEquals(6, stored.period);
        assertEquals(30, stored.cycle);
        assertEquals(midnight(shown, 10), stored.startDate);
        // A finished setup starts TrackerActivity and finishes MainActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWalksTheStepsAndReusesOrRemovesTheAccount() {
        // Captured once so the expected Not sure start date is today's midnight.
        Calendar today = Calendar.getInstance();
        // Back from the first step removes the account this screen made, then leaves.
        launch();
        // Answering the first step already creates the account: the store holds one.
        click(step(PeriodLengthFragment.class), R.id.tv_not_sure);
        assertEquals(1, AccountStore.loadAccounts().size());
        // The first back returns from the cycle step to the period step; the second, from the
        // first step, removes the account and leaves.
        back();
        back();
        assertTrue(AccountStore.loadAccounts().isEmpty());
        assertTrue(activity.isFinishing());

        launch();
        click(step(PeriodLengthFragment.class), R.id.tv_not_sure);
        // Back from the cycle step shows the period step again.
        back();
        assertFalse(step(PeriodLengthFragment.class).isHidden());
        // The period step again: the account made on the first pass is reused, not a new one.
        click(step(PeriodLengthFragment.class), R.id.tv_not_sure);
        click(step(CycleLengthFragment.class), R.id.tv_not_sure);
        // Each answered step is hidden and the next is shown; back from the start-date step
        // restores the cycle step and keeps the period step hidden.
        assertTrue(step(CycleLengthFragment.class).isHidden());
        back();
        assertFalse(step(CycleLengthFragment.class).isHidden());
        assertTrue(step(PeriodLengthFragment.class).isHidden());
        click(step(CycleLengthFragment.class), R.id.tv_not_sure);
        click(step(StartDateFragment.class), R.id.tv_not_sure);
        List<ItemAccount> accounts = AccountStore.loadAccounts();
        // A new account would be "Default user 2" (the unfinished one, period 0, is dropped).
        assertEquals(1, accounts.size());
        assertEquals("Default user 1", accounts.get(0).name);
        assertTrue(accounts.get(0).active);
        assertEquals(4, accounts.get(0).period);
        assertEquals(28, accounts.get(0).cycle);
        // The start date from Not sure is today at midnight: day today.get(DATE) of the current
        // month with the time fields zeroed.
        assertEquals(midnight(today, today.get(Calendar.DATE)), accounts.get(0).startDate);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadableValueShowsTheErrorAndStays() {
        launch();
        ((TextView) step(PeriodLengthFragment.class).getView().findViewById(R.id.tv_highlight_date)).setText("");
        click(step(PeriodLengthFragment.class), R.id.btn_done);
        // Done shows the create_account_user_error toast and the step stays visible, so nothing
        // advances.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.create_account_user_error), ShadowToast.getTextOfLatestToast());
        assertFalse(step(PeriodLengthFragment.class).isHidden());
    }

    @Test
    public void launchWithAnActiveAccountOpensTheTracker() {
        // An active account already stored makes the launch skip the steps.
        AppState.storeAccount(5, 30, System.currentTimeMillis());
        launch();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackerActivity.class.getName(), started.getComponent().getClassName());
        // The tracker receives the active account as a parcelable extra; cycle 30 shows it is the
        // stored one.
        assertEquals(30, ((ItemAccount) started.getParcelableExtra("EXTRA_ACTIVE_ACCOUNT_USER")).cycle);
        assertTrue(activity.isFinishing());
        // No step fragment is ever added when the account already exists.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void aRotationKeepsTheStepWithOnePickerOfEach() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        // Answer the first step before rotating, so the restore has to keep the progress.
        click(step(PeriodLengthFragment.class), R.id.tv_not_sure);
        controller.recreate();
        activity = controller.get();
        idle();
        assertFalse(activity.isFinishing());
        // After recreate there is still one fragment per step, and the period step stays hidden:
        // the flow resumes on the cycle step.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(step(PeriodLengthFragment.class).isHidden());
        click(step(CycleLengthFragment.class), R.id.tv_not_sure);
        assertTrue(step(CycleLengthFragment.class).isHidden());
        click(step(StartDateFragment.class), R.id.tv_not_sure);
        // Answers given on both sides of the rotation end up in the same active account.
        assertEquals(4, AccountStore.getActiveAccount().period);
        assertEquals(28, AccountStore.getActiveAccount().cycle);
        assertTrue(activity.isFinishing());
    }

    private void launch() {
        // setup() runs the activity to resumed; idle then lets the fragment transactions complete.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Returns the first fragment of the given type, or fails the test when the activity holds
     * none.
     */
    private Fragment step(Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Clicks a view inside the fragment's layout and then drains queued work.
     */
    private void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        idle();
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Clicks the cell of the list that shows the text. */
    private void tapText(Fragment fragment, int listId, String text) {
        RecyclerView list = fragment.getView().findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            // Only the cells the list has laid out are searched; the match is on each cell's
            // tv_date text.
            if (text.equals(((TextView) cell.findViewById(R.id.tv_date)).getText().toString())) {
                cell.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no cell " + text);
    }

    /**
     * Midnight of the given day in the month of the passed Calendar; it works on a clone, so the
     * caller's Calendar is left unchanged.
     */
    private static long midnight(Calendar month, int day) {
        Calendar cal = (Calendar) month.clone();
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
