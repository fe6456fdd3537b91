/*
 * Runs the first-launch setup wizard, or goes straight to TrackerActivity when a stored account is
 * already active. The wizard's three steps share one container: period length, then cycle length,
 * then start date. Each picker callback fills currentAccount and calls showStep to move to the
 * next step. The account comes from createDefaultAccount in the period step and gets its start
 * date last; it is then stored with replaceActiveAccount and passed to TrackerActivity, which
 * replaces this activity. Back walks the steps in reverse, and backing out of the first step
 * removes an account this wizard created.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment.BaseFragment;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment.CycleLengthFragment;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment.PeriodLengthFragment;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment.StartDateFragment;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.DayInfo;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.ItemAccount;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.Setting;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AccountStore;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppConstants;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppUtils;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.DateFormatter;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.Logger;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.MonthCalendar;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.PrefsManager;

import com.ads.loader.AdsInitializer;
import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements CycleLengthFragment.CycleLengthListener, PeriodLengthFragment.PeriodLengthListener, StartDateFragment.StartDateListener {
    public static final int STEP_PERIOD     = 1;
    public static final int STEP_CYCLE      = 2;
    public static final int STEP_START_DATE = 3;

    private static final String TAG = MainActivity.class.getSimpleName();

    private BaseFragment periodFragment;
    private BaseFragment cycleFragment;
    private BaseFragment startDateFragment;

    private FragmentManager fragmentManager = null;
    /**
     * Stays -1 until setupFragments shows the first step; after a rotation it is read from the
     * saved state.
     */
    private int currentStep = -1;
    private ItemAccount currentAccount = null;
    /**
     * accountCreated records that createDefaultAccount ran here, so backing out of the first step
     * removes that account.
     */
    private boolean accountCreated = false;
    /**
     * Set when back moves to an earlier step, so the next period or cycle pick edits the existing
     * account instead of creating another.
     */
    private boolean returningFromStep = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Stores the current default locale string under the language-name key on each launch.
        PrefsManager.getInstance().setString(AppConstants.EXTRA_CHANGING_LANGUAGE_NAME, Locale.getDefault().toString());

        AdsInitializer.init(getApplicationContext());

        MonthCalendar.refreshFromAccount();
        List<ItemAccount> accounts = AccountStore.loadAccounts();
        // The first active account wins. The return skips building the wizard on an activity that
        // is finishing. A rotation during setup brings a saved state and stays in the wizard,
        // whose unfinished account is already stored as active.
        if (savedInstanceState == null && accounts.size() > 0) {
            for (int i=0;i<accounts.size();i++) {
                ItemAccount account = accounts.get(i);
                if (account.active) {
                    openTracker(account);
                    return;
                }
            }
        }

        AppConstants.DEFAULT_ENABLED = true;
        if (savedInstanceState != null) {
            // When a key is missing, the step falls back to -1, both flags to false and the
            // account to null.
            currentStep = savedInstanceState.getInt("EXTRA_SETUP_STEP", -1);
            currentAccount = savedInstanceState.getParcelable("EXTRA_SETUP_ACCOUNT");
            accountCreated = savedInstanceState.getBoolean("EXTRA_SETUP_ACCOUNT_CREATED");
            returningFromStep = savedInstanceState.getBoolean("EXTRA_SETUP_RETURNING");
        }
        setupFragments();
    }

    /**
     * Keeps the step and the values picked so far across a rotation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("EXTRA_SETUP_STEP", currentStep);
        outState.putParcelable("EXTRA_SETUP_ACCOUNT", currentAccount);
        outState.putBoolean("EXTRA_SETUP_ACCOUNT_CREATED", accountCreated);
        outState.putBoolean("EXTRA_SETUP_RETURNING", returningFromStep);
    }

    private void setupFragments() {
        fragmentManager = getSupportFragmentManager();
        // After a rotation the pickers the fragment manager restored, shown or hidden as they were,
        // are found by tag and get the listener again instead of being added twice.
        Fragment period = fragmentManager.findFragmentByTag(PeriodLengthFragment.class.getName());
        Fragment cycle = fragmentManager.findFragmentByTag(CycleLengthFragment.class.getName());
        Fragment startDate = fragmentManager.findFragmentByTag(StartDateFragment.class.getName());
        periodFragment = (period != null ? (PeriodLengthFragment) period : new PeriodLengthFragment()).setListener(this);
        cycleFragment = (cycle != null ? (CycleLengthFragment) cycle : new CycleLengthFragment()).setListener(this);
        startDateFragment = (startDate != null ? (StartDateFragment) startDate : new StartDateFragment()).setListener(this);

        if (getBackStackCount(fragmentManager) > 0) {
            clearBackStack(fragmentManager);
        }

        // The first step is shown only when the pickers are attached fresh. Restored pickers keep
        // the visibility the fragment manager saved, and currentStep comes from the saved state.
        if (period == null) {
            addFragment(fragmentManager, startDateFragment);
            addFragment(fragmentManager, cycleFragment);
            addFragment(fragmentManager, periodFragment);

            showStep(STEP_PERIOD);
        }
    }

    /**
     * Each step shows its own picker and the pickers of later steps, and hides earlier ones. For
     * example, STEP_CYCLE shows the cycle and start date pickers and hides the period one.
     * STEP_CYCLE dims the start date picker to DEFAULT_RATIO with the cycle picker fully opaque,
     * STEP_START_DATE sets full opacity again, and STEP_PERIOD leaves alpha as it was.
     */
    private void showStep(int step) {
        switch (step) {
            case STEP_PERIOD:
                showFragment(fragmentManager, startDateFragment);
                showFragment(fragmentManager, cycleFragment);
                showFragment(fragmentManager, periodFragment);
                break;
            case STEP_CYCLE:
                ((StartDateFragment) startDateFragment).setParentAlpha(AppConstants.DEFAULT_RATIO);
                ((CycleLengthFragment) cycleFragment).setParentAlpha(1.0F);
                showFragment(fragmentManager, startDateFragment);
                showFragment(fragmentManager, cycleFragment);
                hideFragment(fragmentManager, periodFragment);
                break;
            case STEP_START_DATE:
                ((StartDateFragment) startDateFragment).setParentAlpha(1.0F);
                showFragment(fragmentManager, startDateFragment);
                hideFragment(fragmentManager, cycleFragment);
                hideFragment(fragmentManager, periodFragment);
                break;
            default:
                break;
        }
        currentStep = step;
    }

    private void addFragment(FragmentManager fragmentManager, Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.input_data_container, fragment, fragment.getClass().getName());
        transaction.commit();
    }

    private void showFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Every show and hide uses slide_up for entering views and slide_down for exiting ones.
        fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                .show(fragment)
                .commit();
    }

    private void hideFragment(FragmentManager fragmentManager, Fragment fragment) {
        fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                .hide(fragment)
                .commit();
    }

    private int getBackStackCount(FragmentManager fragmentManager) {
        return fragmentManager.getBackStackEntryCount();
    }

    private void clearBackStack(FragmentManager fragmentManager) {
        fragmentManager.popBackStack(R.id.input_data_container, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onPeriodSelected(Setting option) {
        if (currentAccount != null) {
            currentAccount = null;
        }

        if (!returningFromStep) {
            currentAccount = AccountStore.createDefaultAccount();
            accountCreated = true;
        } else {
            currentAccount = getCurrentAccount();
            currentAccount.startDate = 0;
            currentAccount.cycle = 0;
            returningFromStep = false;
        }

        if (currentAccount == null) {
            Logger.debug(TAG, "ERROR 2");
            AccountStore.showCreateAccountError(this);
        } else {
            // The option text is trimmed before parsing here, unlike the cycle step.
            currentAccount.period = AppUtils.safeParseInt(option.text.trim());

            if (currentAccount.period == -1) {
                Logger.debug(TAG, "ERROR 3");
                AccountStore.showCreateAccountError(this);
            } else {
                showStep(STEP_CYCLE);
            }
        }
    }

    private ItemAccount getCurrentAccount() {
        return AccountStore.getActiveAccount();
    }

    @Override
    public void onCycleSelected(Setting option) {
        if (returningFromStep) {
            currentAccount.startDate = 0;
        }

        currentAccount.cycle = AppUtils.safeParseInt(option.text);

        // A cycle that parses to -1 shows the error and keeps the cycle step open.
        if (currentAccount.cycle == -1) {
            Logger.debug(TAG, "ERROR 4");
            AccountStore.showCreateAccountError(this);
        } else {
            showStep(STEP_START_DATE);
        }
    }

    @Override
    public void onBackPressed() {
        if (currentStep == STEP_START_DATE) {
            showStep(STEP_CYCLE);
            returningFromStep = true;
        } else if (currentStep == STEP_CYCLE) {
            showStep(STEP_PERIOD);
            returningFromStep = true;
        } else {

            if (accountCreated) {
                AccountStore.removeActiveAccount();
                accountCreated = false;
            }

            super.onBackPressed();
        }
    }

    @Override
    public void onStartDateSelected(DayInfo selectedDate) {
        if (selectedDate == null) {
            Logger.debug(TAG, "ERROR 5");
            AccountStore.showCreateAccountError(this);
        } else {
            currentAccount.startDate = DateFormatter.parse(selectedDate.label, "EEE, d MMM yyyy");
            Logger.debug(TAG, "selectedDate.dateInLong=" + currentAccount.startDate + "_date=" + selectedDate.label);
            if (currentAccount.startDate <= 0) {
                Logger.debug(TAG, "ERROR 6");
                AccountStore.showCreateAccountError(this);
            } else {
                if (selectedDate != null) {
                    long dateInLong = DateFormatter.parse(selectedDate.label, "EEE, d MMM yyyy");
                    Date date = new Date(dateInLong);
                    if (date != null) {
                        MonthCalendar.setCurrentCalendar(MonthCalendar.toCalendar(date));
                        ((StartDateFragment) startDateFragment).refreshCalendar();
                        AccountStore.replaceActiveAccount(currentAccount);
                        openTracker(currentAccount);
                    }
                }
            }
        }
    }

    /**
     * Passes the account as an intent extra and calls finish, so back from the tracker does not
     * return here.
     */
    private void openTracker(ItemAccount account) {
        Intent intent = new Intent(MainActivity.this, TrackerActivity.class);
        intent.putExtra(AppConstants.EXTRA_ACTIVE_ACCOUNT_USER, account);
        startActivity(intent);
        finish();
    }
}
