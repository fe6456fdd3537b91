/*
 * Lets the user change the period length, cycle length and start date of the active account held
 * in AccountStore. onCreate reads that account into three text fields, shows them in rows, and
 * attaches three picker fragments to one container that stays hidden until a row is tapped.
 * Tapping a row calls switchMode, which shows only the matching picker and, for period and cycle,
 * scrolls it to the stored value. Each picker callback writes the new value back through
 * AccountStore.replaceActiveAccount, updates the row text and calls switchMode(-1) to hide the
 * container again.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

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
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.MonthCalendar;

import com.ads.loader.FullAdBuilder;
import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import java.util.Date;

public class EditInputActivity extends AppCompatActivity implements View.OnClickListener, CycleLengthFragment.CycleLengthListener, PeriodLengthFragment.PeriodLengthListener, StartDateFragment.StartDateListener {
    /**
     * Modes passed to switchMode. The value -1, which has no constant here, means no picker is
     * open and the container is hidden.
     */
    public static final int EDIT_PERIOD     = 1;
    public static final int EDIT_CYCLE      = 2;
    public static final int EDIT_START_DATE = 3;

    private View backButton;
    private View periodLayout;
    private View cycleLayout;
    private View startDateLayout;

    private TextView periodValueView;
    private TextView cycleValueView;
    private TextView startDateValueView;

    private BaseFragment periodFragment;
    private BaseFragment cycleFragment;
    private BaseFragment startDateFragment;

    private View dataContainer;

    /**
     * Display strings for the three rows. loadAccount fills them and each picker callback replaces
     * one; they stay null if loadAccount skips its body.
     */
    private String periodText = null;
    private String cycleText = null;
    private String startDateText = null;

    private FragmentManager fragmentManager = null;
    /**
     * Mode last passed to switchMode. onBackPressed compares it with -1 to decide between closing
     * a picker and leaving the screen.
     */
    private int currentMode = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_input);

        // Order matters: loadAccount must run before displayValues reads the text fields, and
        // findViews must run before displayValues and registerClickListeners touch the views, or
        // those calls would hit null fields.
        setupAdMob();
        loadAccount();
        findViews();
        displayValues();
        registerClickListeners();

        // Set to false on this screen; MainActivity sets the same flag to true on its wizard path.
        AppConstants.DEFAULT_ENABLED = false;

        // Pickers are attached first, then switchMode(-1) records that no picker is open and hides
        // the container.
        setupFragments();
        switchMode(-1);
    }

    private void setupAdMob() {
        // Full-screen ad only on roughly every second launch
        if (System.currentTimeMillis() % 2 == 0) {
            FullAdBuilder.with(getApplicationContext())
                    .setAutoLoad(true)
                    .setAdUnitId(getString(R.string.full_admob))
                    .setShowOnLoad(true)
                    .start();
        }
    }

    /**
     * Attaches all three pickers once. Later switches only show and hide them, so each fragment
     * instance survives between openings. After a rotation the pickers the fragment manager
     * restored are found by tag and get the listener again instead of being added twice.
     */
    private void setupFragments() {
        fragmentManager = getSupportFragmentManager();
        Fragment period = fragmentManager.findFragmentByTag(PeriodLengthFragment.class.getName());
        Fragment cycle = fragmentManager.findFragmentByTag(CycleLengthFragment.class.getName());
        Fragment startDate = fragmentManager.findFragmentByTag(StartDateFragment.class.getName());
        // setListener returns the fragment, so each line both wires this activity as the callback
        // and stores the picker, whether it was restored or newly made.
        periodFragment = (period != null ? (PeriodLengthFragment) period : new PeriodLengthFragment()).setListener(this);
        cycleFragment = (cycle != null ? (CycleLengthFragment) cycle : new CycleLengthFragment()).setListener(this);
        startDateFragment = (startDate != null ? (StartDateFragment) startDate : new StartDateFragment()).setListener(this);

        // Leftover back stack entries are popped before the pickers are checked and attached.
        if (getBackStackCount(fragmentManager) > 0) {
            clearBackStack(fragmentManager);
        }

        // Only the period tag is checked. A missing period picker is taken to mean none of the
        // three were restored, so all three are added, start date first and period last.
        if (period == null) {
            addFragment(fragmentManager, startDateFragment);
            addFragment(fragmentManager, cycleFragment);
            addFragment(fragmentManager, periodFragment);
        }
    }

    /**
     * Each case shows one picker and hides the other two, each in its own transaction. For -1 or
     * any other value no fragment is touched, but the mode is still stored and the container
     * hidden.
     */
    private void switchMode(int mode) {
        switch (mode) {
            case EDIT_PERIOD:
                // The picker is scrolled to the stored value minus two. For example, a stored
                // period of 5 scrolls to 3, and in the next case a stored cycle of 28 scrolls to
                // 26.
                int value = AccountStore.getActiveAccount().period - 2;
                ((PeriodLengthFragment) periodFragment).scrollToValue(value);

                showFragment(fragmentManager, periodFragment);
                hideFragment(fragmentManager, startDateFragment);
                hideFragment(fragmentManager, cycleFragment);
                break;
            case EDIT_CYCLE:
                value = AccountStore.getActiveAccount().cycle - 2;
                ((CycleLengthFragment)cycleFragment).scrollToValue(value);

                showFragment(fragmentManager, cycleFragment);
                hideFragment(fragmentManager, startDateFragment);
                hideFragment(fragmentManager, periodFragment);
                break;
            // The start date picker gets no scroll call; it shows whatever month MonthCalendar
            // currently holds.
            case EDIT_START_DATE:
                showFragment(fragmentManager, startDateFragment);
                hideFragment(fragmentManager, cycleFragment);
                hideFragment(fragmentManager, periodFragment);
                break;
            default:
                break;
        }
        currentMode = mode;
        // Visibility follows the mode alone. switchMode(-1) hides the container while the last
        // picker stays shown inside it, and the next switch hides the pickers that are not needed.
        dataContainer.setVisibility(currentMode != -1 ? View.VISIBLE : View.GONE);
    }

    private void loadAccount() {
        // The account is read only when an intent is present. The start date is formatted with the
        // same pattern that onStartDateSelected parses with.
        if (getIntent() != null) {
            ItemAccount account = AccountStore.getActiveAccount();

            periodText = account.period + "";
            cycleText = account.cycle + "";
            startDateText = DateFormatter.format(account.startDate, "EEE, d MMM yyyy");
        }
    }

    private void registerClickListeners() {
        backButton.setOnClickListener(this);
        periodLayout.setOnClickListener(this);
        cycleLayout.setOnClickListener(this);
        startDateLayout.setOnClickListener(this);
        dataContainer.setOnClickListener(this);
    }

    private void displayValues() {
        periodValueView.setText(periodText);
        cycleValueView.setText(cycleText);
        startDateValueView.setText(startDateText);
    }

    private void findViews() {
        backButton = findViewById(R.id.btn_back_edit_input);
        periodLayout = findViewById(R.id.layout_edit_period);
        cycleLayout = findViewById(R.id.layout_edit_cycle);
        startDateLayout = findViewById(R.id.layout_edit_start_date);

        periodValueView = (TextView) findViewById(R.id.tv_period_value);
        cycleValueView = (TextView) findViewById(R.id.tv_cycle_value);
        startDateValueView = (TextView) findViewById(R.id.tv_start_date_value);

        dataContainer = findViewById(R.id.parent_edit_input_data_container);
    }

    /**
     * Taps on dataContainer reach the default branch and change nothing, so the picker stays open
     * until a value is chosen or back is pressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_edit_input:
                // Only this button reports RESULT_OK to the caller. Leaving through the system
                // back key uses the default result.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.layout_edit_period:
                switchMode(EDIT_PERIOD);
                break;
            case R.id.layout_edit_cycle:
                switchMode(EDIT_CYCLE);
                break;
            case R.id.layout_edit_start_date:
                switchMode(EDIT_START_DATE);
                break;
            default:
                break;
        }
    }

    private void addFragment(FragmentManager fragmentManager, Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Each picker is tagged with its class name, which is the tag setupFragments searches for
        // after a rotation.
        transaction.add(R.id.edit_input_data_container, fragment, fragment.getClass().getName());
        transaction.commit();
    }

    private void showFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Show and hide here use no custom animation, so pickers switch at once.
        fragmentManager
                .beginTransaction()
                .show(fragment)
                .commit();
    }

    private void hideFragment(FragmentManager fragmentManager, Fragment fragment) {
        fragmentManager
                .beginTransaction()
                .hide(fragment)
                .commit();
    }

    private int getBackStackCount(FragmentManager fragmentManager) {
        return fragmentManager.getBackStackEntryCount();
    }

    private void clearBackStack(FragmentManager fragmentManager) {
        fragmentManager.popBackStack(R.id.edit_input_data_container, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onPeriodSelected(Setting option) {
        ItemAccount account = AccountStore.getActiveAccount();
        account.period = AppUtils.safeParseInt(option.text);

        periodText = account.period + "";
        AccountStore.replaceActiveAccount(account);
        periodValueView.setText(periodText);
        switchMode(-1);
    }

    @Override
    public void onCycleSelected(Setting option) {
        ItemAccount account = AccountStore.getActiveAccount();
        // Same flow as the period callback, applied to the cycle length.
        account.cycle = AppUtils.safeParseInt(option.text);

        cycleText = account.cycle + "";
        AccountStore.replaceActiveAccount(account);
        cycleValueView.setText(cycleText);
        switchMode(-1);
    }

    @Override
    public void onStartDateSelected(DayInfo selectedDate) {
        if (selectedDate != null) {
            long dateInLong = DateFormatter.parse(selectedDate.label, "EEE, d MMM yyyy");
            Date date = new Date(dateInLong);
            if (date != null) {
                MonthCalendar.setCurrentCalendar(MonthCalendar.toCalendar(date));
                ((StartDateFragment) startDateFragment).refreshCalendar();

                ItemAccount account = AccountStore.getActiveAccount();
                account.startDate = DateFormatter.parse(selectedDate.label, "EEE, d MMM yyyy");

                startDateText = DateFormatter.format(account.startDate, "EEE, d MMM yyyy");
                AccountStore.replaceActiveAccount(account);
                startDateValueView.setText(startDateText);
                switchMode(-1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (currentMode != -1) {
            switchMode(-1);
        } else {
            super.onBackPressed();
        }
    }
}
