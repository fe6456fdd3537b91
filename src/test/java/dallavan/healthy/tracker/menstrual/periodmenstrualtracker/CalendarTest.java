/*
 * Robolectric tests of the tracker's Calendar tab, run against a TrackerActivity whose
 * CalendarFragment view is found once in setUp. Each test taps grid cells or mood rows, drains the
 * main looper with idle, then checks what the fragment shows. mark reads a cell's background
 * shape, tint and icons as words; cell maps a day of a month to its adapter position; label builds
 * the expected day text. The account is stored before the activity is built, so the fragment draws
 * from it on creation.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static dallavan.healthy.tracker.menstrual.periodmenstrualtracker.AppState.idle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.MoodOptionActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.TrackerActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.adapter.MarkedDateAdapter;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment.CalendarFragment;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.Alert;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.DayInfo;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AccountStore;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.ReminderCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The Calendar tab from an account whose period (5 days, cycle 28) starts on the 1st of this
 * month: with those lengths the fertile window starts 8 days after the period start, ovulation
 * is 14 days after it and the next cycle (the fertile end) 18 days after it.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * Noon on the 1st of the current month, the stored period start; label, cell and month all
     * work from clones of it.
     */
    private Calendar first;
    private TrackerActivity tracker;
    private View root;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // getInstance gives now in the default zone; only the day and the hour change, so the
        // month stays the current one.
        first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 12);
        // Stored before the activity is built, so the calendar shows this account from its first
        // layout.
        AppState.storeAccount(5, 28, first.getTimeInMillis());

        tracker = Robolectric.buildActivity(TrackerActivity.class).setup().get();
        CalendarFragment calendar = null;
        // Found by type among the support fragments; if none matches, calendar stays null and
        // getView throws.
        for (Fragment f : tracker.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalendarFragment) calendar = (CalendarFragment) f;
        }
        root = calendar.getView();
        // Runs queued work so the grid's view holders exist before they are looked up by position.
        idle();
    }

    @Test
    public void marksTheMonthAndLogsFlowOnAPeriodDay() {
        // Today may fall on a listed day; that cell also carries the today ring, so " today" is
        // added to its expected mark.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Day 9 is the 1st plus 8 (fertile start), day 15 the 1st plus 14 (ovulation inside the
        // fertile range) and day 19 the 1st plus 18 (fertile end); days 8 and 20 lie just outside
        // and carry no mark.
        String[][] expected = {{"1", "start period"}, {"2", "mid period"}, {"5", "end period"},
                {"8", ""}, {"9", "start fertile"}, {"10", "mid fertile"},
                {"15", "mid fertile ovulation"}, {"19", "end fertile"}, {"20", ""}};
        for (String[] e : expected) {
            int day = Integer.parseInt(e[0]);
            // trim drops the leading space when the mark is empty, so "" plus " today" becomes
            // "today".
            String want = (e[1] + (day == today ? " today" : "")).trim();
            assertEquals("day " + day, want, mark(cell(day)));
        }
        assertTrue(mark(cell(today)).endsWith("today"));

        // The dates also went to the reminders: entry i holds the i-th cycle's three days.
        List<Alert> reminders = ReminderCache.loadReminders();
        // One reminder per whole cycle in a year: 365 / 28 is 13 by integer division.
        assertEquals(365 / 28, reminders.size());
        // Ids are the cycle index as text, so "0" is the first cycle.
        Alert firstCycle = ReminderCache.findReminderById("0");
        assertEquals(label(0), firstCycle.period);
        assertEquals(label(8), firstCycle.fertile);
        assertEquals(label(14), firstCycle.ovulation);

        // Day 2 is a period day, so its record opens and the flow row should show.
        cell(2).findViewById(R.id.itemview_clicked).performClick();
        idle();
        // label(1) is the 1st plus one day, the tapped 2nd, followed by the record string.
        assertEquals(label(1) + " " + tracker.getString(R.string.record), text(R.id.tv_date_record));
        View flowRow = moodRow(0);
        assertEquals(View.VISIBLE, flowRow.getVisibility());
        flowRow.performClick();

        Intent started = shadowOf(tracker).getNextStartedActivity();
        assertEquals(MoodOptionActivity.class.getName(), started.getComponent().getClassName());
        // The captured intent is used to build the mood screen, so it gets exactly the extras the
        // calendar sent.
        MoodOptionActivity mood = Robolectric.buildActivity(MoodOptionActivity.class, started).setup().get();
        assertEquals(tracker.getString(R.string.normal),
                ((TextView) mood.findViewById(R.id.tv_label_3)).getText().toString());
        // Option 3 is the one labelled Normal, as checked above; picking it sets RESULT_OK.
        mood.findViewById(R.id.btn_option_3).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(mood).getResultCode());

        // The result is delivered to the tracker explicitly, then idle lets the fragment refresh
        // its rows.
        shadowOf(tracker).receiveResult(started, Activity.RESULT_OK, null);
        idle();
        flowRow = moodRow(0);
        assertEquals(View.VISIBLE, flowRow.findViewById(R.id.item_contain_value).getVisibility());
        assertEquals("Normal", ((TextView) flowRow.findViewById(R.id.tv_mood_value)).getText().toString());
        ImageView icon = flowRow.findViewById(R.id.iv_mood_opt);
        // The icon is identified by the resource it was created from, as recorded by the
        // drawable's shadow.
        assertEquals(R.drawable.ic_flow_normal, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void navigationAndRowsFollowThePickedDay() {
        // A row tapped before any day is picked only asks for a day.
        moodRow(3).performClick();
        // With no day picked, the tap only shows this toast and starts nothing.
        assertEquals(tracker.getString(R.string.have_to_choose_a_day), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tracker).getNextStartedActivity());

        // Flow and symptoms rows show only on days with a period mark.
        cell(9).findViewById(R.id.itemview_clicked).performClick();
        idle();
        // Day 9 is the fertile start, not a period day, so rows 0 and 1 hide while row 2 stays
        // visible.
        assertEquals(View.GONE, moodRow(0).getVisibility());
        assertEquals(View.GONE, moodRow(1).getVisibility());
        assertEquals(View.VISIBLE, moodRow(2).getVisibility());
        cell(5).findViewById(R.id.itemview_clicked).performClick();
        idle();
        assertEquals(View.VISIBLE, moodRow(0).getVisibility());
        assertEquals(View.VISIBLE, moodRow(1).getVisibility());

        // Next month carries the following cycles' period starts; today and "return today" come back.
        String thisMonth = month(first);
        assertEquals(thisMonth, text(R.id.tv_date));
        root.findViewById(R.id.btn_next).performClick();
        idle();
        Calendar next = (Calendar) first.clone();
        next.add(Calendar.MONTH, 1);
        assertEquals(month(next), text(R.id.tv_date));
        // Cycles 1 to 3 start 28, 56 and 84 days after the 1st; only those that land in the next
        // month are checked, because which ones do depends on the month's length.
        for (int k = 1; k <= 3; k++) {
            Calendar start = (Calendar) first.clone();
            start.add(Calendar.DAY_OF_MONTH, 28 * k);
            if (start.get(Calendar.MONTH) == next.get(Calendar.MONTH)) {
                assertEquals("start period", mark(cell(start.get(Calendar.DAY_OF_MONTH), next)));
            }
        }
        // btn_today returns from one month ahead and tv_return_today from two months back, and
        // both end on the current month.
        root.findViewById(R.id.btn_today).performClick();
        idle();
        assertEquals(thisMonth, text(R.id.tv_date));
        root.findViewById(R.id.btn_previous).performClick();
        root.findViewById(R.id.btn_previous).performClick();
        idle();
        root.findViewById(R.id.tv_return_today).performClick();
        idle();
        assertEquals(thisMonth, text(R.id.tv_date));
        // startsWith, because when today is the 1st the mark ends in " today".
        assertTrue(mark(cell(1)).startsWith("start period"));
    }

    @Test
    public void blankCellsIgnoreTapsAfterTheMonthChanges() {
        // Picking day 3 sets the header that every later tap on a blank cell must leave unchanged.
        cell(3).findViewById(R.id.itemview_clicked).performClick();
        idle();
        String header = text(R.id.tv_date_record);
        RecyclerView grid = root.findViewById(R.id.rv_canlendar);
        // Forward then back over a year: each grid reuses holders that showed real days before.
        for (int step = 0; step < 26; step++) {
            root.findViewById(step < 13 ? R.id.btn_next : R.id.btn_previous).performClick();
            idle();
            for (int p = 0; p < grid.getAdapter().getItemCount(); p++) {
                View cell = grid.findViewHolderForAdapterPosition(p).itemView;
                // Blank padding cells have empty date text; only those are tapped.
                if (((TextView) cell.findViewById(R.id.tv_date)).getText().length() == 0) {
                    cell.findViewById(R.id.itemview_clicked).performClick();
                    idle();
                    // The message names the shown month and the position, so a failure points at
                    // one cell.
                    assertEquals(text(R.id.tv_date) + " cell " + p, header, text(R.id.tv_date_record));
                }
            }
        }
    }

    @Test
    public void aDayTappedWithoutAnAccountStillOpensItsRecord() {
        // The account is removed after the grid was drawn, so the tap runs with no account
        // present.
        AccountStore.removeActiveAccount();
        cell(5).findViewById(R.id.itemview_clicked).performClick();
        idle();
        // label(4) is the 1st plus four days, the tapped 5th.
        assertEquals(label(4) + " " + tracker.getString(R.string.record), text(R.id.tv_date_record));
    }

    @Test
    public void aShorterListDropsASelectionPastItsEnd() {
        // Selects day 20, a position that an empty list no longer has.
        cell(20).findViewById(R.id.itemview_clicked).performClick();
        idle();
        MarkedDateAdapter adapter = (MarkedDateAdapter) ((RecyclerView) root.findViewById(R.id.rv_canlendar)).getAdapter();
        // The list is empty, so any earlier selection lies past its end and the selection must
        // drop to -1.
        adapter.setItems(new ArrayList<DayInfo>(), -1);
        assertEquals(-1, adapter.getSelectedPosition());
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The pattern matches the tv_date header text, which the equality checks rely on.
     */
    private static String month(Calendar c) {
        return new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(c.getTime());
    }

    /** The "EEE, d MMM yyyy" day label of the period start plus days. */
    private String label(int days) {
        Calendar c = (Calendar) first.clone();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault()).format(c.getTime());
    }

    private View cell(int day) {
        return cell(day, first);
    }

    /** The grid is Sunday-first, so the 1st sits in the column of its weekday. */
    private View cell(int day, Calendar month) {
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        RecyclerView grid = root.findViewById(R.id.rv_canlendar);
        // If the 1st is a Wednesday (DAY_OF_WEEK 4), three blanks come first and day 5 sits at 4 -
        // 1 + 5 - 1 = 7.
        int position = c.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private View moodRow(int position) {
        RecyclerView rows = root.findViewById(R.id.rv_opt_moods);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Shape ("start", "mid", "end"), tint, then the ovulation icon and today's ring. */
    private String mark(View cell) {
        String s = "";
        Drawable bg = cell.getBackground();
        // A ColorDrawable or no background means an unmarked cell, so there are no shape or tint
        // words.
        if (bg != null && !(bg instanceof ColorDrawable)) {
            int res = shadowOf(bg).getCreatedFromResId();
            // An unknown shape gives "shape" and its resource id, so a failing assertion shows
            // which one.
            s = res == R.drawable.left_rounded_rectangle ? "start"
                    : res == R.drawable.rectangle ? "mid"
                    : res == R.drawable.right_rounded_rectangle ? "end" : "shape " + res;
            int period = ContextCompat.getColor(tracker, R.color.colorPeriod);
            int fertile = ContextCompat.getColor(tracker, R.color.colorFertile);
            Object tint = bg.getColorFilter();
            // The tint is compared by equality with fresh SRC_IN filters of each colour; any other
            // tint gives "?".
            s += tint.equals(new PorterDuffColorFilter(period, PorterDuff.Mode.SRC_IN)) ? " period"
                    : tint.equals(new PorterDuffColorFilter(fertile, PorterDuff.Mode.SRC_IN)) ? " fertile" : " ?";
        }
        if (cell.findViewById(R.id.ic_ovulation).getVisibility() == View.VISIBLE) s += " ovulation";
        if (cell.findViewById(R.id.parent_today).getVisibility() == View.VISIBLE) s += " today";
        // trim removes the leading space when no shape was found, so a bare today cell gives
        // "today".
        return s.trim();
    }
}
