/*
 * Drives the edit-input screen under Robolectric against one stored account (period 6, cycle 33,
 * start 40 days back). Each test clicks rows, picker cells and buttons, then reads the values back
 * from AccountStore and from the row labels. The helpers find pickers through the activity's
 * fragment manager and find cells among the rows the picker's list has laid out. Every click is
 * followed by AppState.idle before anything is read back, and each test relies on setUp having
 * reset the app state first.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static dallavan.healthy.tracker.menstrual.periodmenstrualtracker.AppState.idle;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.EditInputActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.adapter.MonthGridAdapter;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment.CycleLengthFragment;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment.PeriodLengthFragment;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment.StartDateFragment;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.DayInfo;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AccountStore;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Edit input: each row opens its picker (the first-run pickers) on the stored value, Done stores
 * the new value through AccountStore and shows it on the row; back closes an open picker first.
 */
@RunWith(RobolectricTestRunner.class)
public class EditInputTest {
    /**
     * Set in setUp; the rotation test replaces it with the recreated instance so the helpers read
     * the new screen.
     */
    private EditInputActivity activity;
    /**
     * Start date stored in setUp, taken with its time of day; the start-date row label and the
     * day-15 expectation are both built from it.
     */
    private long startDate;

    @Before
    public void setUp() throws Exception {
        // The reset comes before the store so that every test starts with exactly this one active
        // account and no state from an earlier test.
        AppState.reset();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -40);
        startDate = start.getTimeInMillis();
        AppState.storeAccount(6, 33, startDate);
        // setup() takes the activity through create, start and resume, so the rows are already
        // filled from the stored account when the test begins.
        activity = Robolectric.buildActivity(EditInputActivity.class).setup().get();
        idle();
    }

    @Test
    public void editingTheCycleLengthStoresItAndShowsItOnTheRow() {
        // Before any picker is opened, the rows show the stored values and the shared picker
        // container is GONE.
        assertEquals("6", text(R.id.tv_period_value));
        assertEquals("33", text(R.id.tv_cycle_value));
        assertEquals(DateFormatter.format(startDate, "EEE, d MMM yyyy"), text(R.id.tv_start_date_value));
        View picker = container();
        assertEquals(View.GONE, picker.getVisibility());

        // All three pickers sit in one container; a row click makes the container visible and
        // shows only that row's picker.
        click(activity.findViewById(R.id.layout_edit_cycle));
        View cycle = pickerOf(CycleLengthFragment.class);
        assertEquals(View.VISIBLE, picker.getVisibility());
        assertTrue(cycle.isShown());
        assertFalse(pickerOf(PeriodLengthFragment.class).isShown());
        // The picker opens on the stored length.
        assertEquals("33", highlight(cycle));

        // item searches only the rows the list has laid out, so the target label has to be among
        // them; 35 is two past the opening value of 33.
        click(item(cycle, "35"));
        assertEquals("35", highlight(cycle));
        // Done writes only the cycle length; the period stays 6 and the container is hidden again.
        click(cycle.findViewById(R.id.btn_done));

        assertEquals(35, AccountStore.getActiveAccount().cycle);
        assertEquals(6, AccountStore.getActiveAccount().period);
        assertEquals("35", text(R.id.tv_cycle_value));
        assertEquals(View.GONE, picker.getVisibility());
    }

    @Test
    public void periodAndStartDatePickersAndBack() {
        // The period picker opens on the stored 6.
        click(activity.findViewById(R.id.layout_edit_period));
        View period = pickerOf(PeriodLengthFragment.class);
        assertEquals("6", highlight(period));
        // A value turned to and left with back is not kept: the picker opens on the stored one.
        click(item(period, "4"));
        assertEquals("4", highlight(period));
        // Back with a picker open closes it without saving, so reopening it shows 6 again and not
        // the 4 turned to.
        activity.onBackPressed();
        click(activity.findViewById(R.id.layout_edit_period));
        assertEquals("6", highlight(period));
        // Not sure picks 4.
        click(period.findViewById(R.id.tv_not_sure));
        // Not sure stores 4 and closes the picker in a single tap, with no Done.
        assertEquals(4, AccountStore.getActiveAccount().period);
        assertEquals("4", text(R.id.tv_period_value));

        // The start-date grid shows the stored start's month; a tapped day is what Done saves.
        click(activity.findViewById(R.id.layout_edit_start_date));
        View grid = pickerOf(StartDateFragment.class);
        click(item(grid, "15"));
        click(grid.findViewById(R.id.btn_done));
        // Expected date: the stored start's month with day 15. It is formatted to the row label
        // and parsed back, so the compared millis carry the time of day the parse yields, not
        // startDate's own.
        Calendar expected = Calendar.getInstance();
        expected.setTimeInMillis(startDate);
        expected.set(Calendar.DAY_OF_MONTH, 15);
        String label = DateFormatter.format(expected.getTimeInMillis(), "EEE, d MMM yyyy");
        assertEquals(DateFormatter.parse(label, "EEE, d MMM yyyy"), AccountStore.getActiveAccount().startDate);
        assertEquals(label, text(R.id.tv_start_date_value));
        // Saving the start date leaves the cycle length at 33.
        assertEquals(33, AccountStore.getActiveAccount().cycle);

        // System back closes an open picker first and leaves without RESULT_OK.
        click(activity.findViewById(R.id.layout_edit_cycle));
        // The first back only closes the cycle picker: the container is GONE and the activity is
        // not finishing.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, container().getVisibility());
        assertFalse(activity.isFinishing());
        // With no picker open, back finishes the activity with RESULT_CANCELED, unlike the header
        // button below.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void theBackButtonReturnsOk() {
        // The header back button finishes with RESULT_OK, which is the result a caller sees after
        // edits.
        click(activity.findViewById(R.id.btn_back_edit_input));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aHolderRecycledIntoABlankStartDateCellIgnoresTaps() {
        // Position 0 holds null, a blank cell; position 1 holds a visible day.
        ArrayList<DayInfo> days = new ArrayList<>();
        days.add(null);
        DayInfo day = new DayInfo();
        day.visible = true;
        day.note = "1";
        days.add(day);
        List<Integer> tapped = new ArrayList<>();
        // Every value handed to the day-click listener lands in tapped, so an empty list proves no
        // tap was reported.
        MonthGridAdapter adapter = new MonthGridAdapter(activity, days, -1).setOnDayClickListener(tapped::add);
        MonthGridAdapter.GridViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        // The holder is bound to the real day first and then rebound to the blank cell, so it
        // carries state from the earlier binding; the tap must still be ignored and nothing
        // selected.
        adapter.onBindViewHolder(holder, 1);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.performClick();
        assertTrue(tapped.isEmpty());
        assertEquals(null, adapter.getSelectedItem());
    }

    @Test
    public void aRotatedScreenKeepsOnePickerOfEachThatStillSaves() {
        // A fresh controller, separate from setUp's activity; recreate() runs a configuration
        // change such as a rotation.
        ActivityController<EditInputActivity> controller = Robolectric.buildActivity(EditInputActivity.class).setup();
        controller.recreate();
        activity = controller.get();
        idle();
        // Exactly three fragments after restore: one of each picker, none added twice.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        click(activity.findViewById(R.id.layout_edit_cycle));
        // Not sure on the restored cycle picker still saves (28) and closes the container.
        click(pickerOf(CycleLengthFragment.class).findViewById(R.id.tv_not_sure));
        assertEquals(28, AccountStore.getActiveAccount().cycle);
        assertEquals(View.GONE, container().getVisibility());
    }

    /**
     * Container that hosts all the pickers; its visibility tells whether any picker is open.
     */
    private View container() {
        return activity.findViewById(R.id.parent_edit_input_data_container);
    }

    /**
     * Returns the view of the first fragment of the given type, or fails the test if the activity
     * holds none.
     */
    private View pickerOf(Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The centred value the picker currently shows, which Done saves.
     */
    private static String highlight(View picker) {
        return ((TextView) picker.findViewById(R.id.tv_highlight_date)).getText().toString();
    }

    /**
     * Looks only at children the list has laid out, comparing each row's tv_date text; fails the
     * test if none matches.
     */
    private static View item(View picker, String label) {
        RecyclerView list = picker.findViewById(R.id.rv_canlendar);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView day = list.getChildAt(i).findViewById(R.id.tv_date);
            if (label.equals(day.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + label);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks and then lets queued work run, so later reads see the click's effects.
     */
    private static void click(View view) {
        view.performClick();
        idle();
    }
}
