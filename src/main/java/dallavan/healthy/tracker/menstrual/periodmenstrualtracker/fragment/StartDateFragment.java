/*
 * Shows a month grid where the user picks the first day of the last period, and reports the choice
 * through StartDateListener. The month on show is kept by MonthCalendar through static calls. The
 * previous and next buttons move that month, and buildDays then turns its cells into DayInfo
 * entries, marks today or a fallback cell as selected, and updates the date header. Done passes on
 * whatever the adapter reports as selected, while Not sure builds a new entry for the current day.
 * Every label uses the pattern EEE, d MMM yyyy, so showDateAt and hasSelectedDate can parse labels
 * back into dates.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.adapter.MonthGridAdapter;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.DayInfo;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppConstants;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppUtils;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.DateFormatter;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.Logger;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.MonthCalendar;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class StartDateFragment extends BaseFragment implements View.OnClickListener, MonthGridAdapter.OnDayClickListener {
    private final static String TAG = StartDateFragment.class.getSimpleName();
    private TextView titleView;
    private TextView dateView;
    private View previousButton;
    private View nextButton;
    private View doneButton;
    private View notSureButton;
    private View parentLayout;
    private RecyclerView calendarGrid;
    private RecyclerView weekdaysList;
    private MonthGridAdapter gridAdapter;
    /**
     * One entry per grid cell; blank cells are null, so code that reads them must check for null.
     */
    private ArrayList<DayInfo> days = new ArrayList<>();
    /**
     * Null until setListener is called; until then Done and Not sure do nothing.
     */
    private StartDateListener listener = null;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_calendar_grid, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come first, because setupViews and bindClicks read the bound views.
        bindViews(view);
        setupViews();
        bindClicks();
    }

    private void bindClicks() {
        doneButton.setOnClickListener(this);
        notSureButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    private void setupViews() {
        if (AppConstants.DEFAULT_ENABLED) {
            setParentAlpha(AppConstants.DEFAULT_RATIO);
            // Needs a FrameLayout parent. Each side margin is twice margin_small, and
            // requestLayout applies the edited params.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) parentLayout.getLayoutParams();
            int margin = (int) activity.getResources().getDimension(R.dimen.margin_small) * 2;
            layoutParams.setMargins(margin, 0, margin, 0);
            parentLayout.requestLayout();
        }

        titleView.setText(activity.getString(R.string.start_date_last_period));
        Logger.debug(TAG, "GETnOEWDATE=" + AppUtils.getCurrentDateText(activity));
        // Sets a first header text; buildDays below replaces it when the selected cell has a
        // label.
        dateView.setText(AppUtils.getCurrentDateText(activity));

        // buildDays fills days and returns the selected index, which the adapter takes at
        // construction.
        int curIndex = buildDays();
        // The column count comes from MonthGridAdapter.DAYS_IN_WEEK, so cells wrap into rows of
        // that length.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, MonthGridAdapter.DAYS_IN_WEEK);
        calendarGrid.setLayoutManager(layoutManager);
        gridAdapter = new MonthGridAdapter(activity, days, curIndex).setOnDayClickListener(this);
        calendarGrid.setAdapter(gridAdapter);
    }

    private int buildDays() {
        days.clear();
        int curIndex = -1;
        // Cells come from the month MonthCalendar currently holds. A null Date marks a blank cell
        // and is kept as a null entry, so positions in days match grid positions.
        ArrayList<Date> list = MonthCalendar.getMonthCells();
        for (int i = 0; i < list.size(); i++) {
            Date date = list.get(i);
            if (date == null) {
                days.add(null);
            } else {
                DayInfo dayInfo = new DayInfo();
                // Only the cell for today is selected, and its index is remembered.
                if (DateFormatter.isToday(date)) {
                    dayInfo.selected = true;
                }
                dayInfo.visible = true;
                // note holds the day of the month from Date.getDate.
                dayInfo.note = date.getDate() + "";
                if (dayInfo.selected) {
                    curIndex = i;
                }
                // This label pattern is shared with showDateAt, hasSelectedDate and
                // createTodayItem.
                dayInfo.label = DateFormatter.format(date.getTime(), "EEE, d MMM yyyy");
                days.add(dayInfo);
            }
        }
        // no today in this month: fall back to the last cell of the first week
        if (curIndex == -1 || curIndex >= days.size()) {
            curIndex = 6;
            // Index 6 must hold a non-null cell here, or the field write throws.
            days.get(curIndex).selected = true;
        }
        // Updates the header before the index is returned.
        showDateAt(curIndex);
        return curIndex;
    }

    private void showDateAt(final int index) {
        // A null blank cell or a missing label leaves the header unchanged.
        DayInfo dayInfo = days.get(index);
        if (dayInfo != null && dayInfo.label != null) {
            // Scans the whole grid, so each call costs one parse per cell.
            if (hasSelectedDate()) {
                dateView.setText(dayInfo.label);
            } else {
                // The label is parsed and formatted again with the same pattern. A parse failure
                // is printed by DateFormatter and gives -1, and the header shows that instant.
                try {
                    long time = DateFormatter.parse(dayInfo.label, "EEE, d MMM yyyy");
                    Date date = new Date(time);
                    String monthOnly = DateFormatter.format(date.getTime(), "EEE, d MMM yyyy");
                    Logger.debug(TAG, "monthOnly=" + monthOnly);
                    dateView.setText(monthOnly);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true when any cell of the grid is today. A null cell throws inside the try and is
     * skipped, and an unreadable label parses to -1, never today, so the loop goes on.
     */
    private boolean hasSelectedDate() {
        boolean hasToday = false;
        for (DayInfo dayInfo : days) {
            try {
                long time = DateFormatter.parse(dayInfo.label, "EEE, d MMM yyyy");
                Date date = new Date(time);
                if (DateFormatter.isToday(date)) {
                    hasToday = true;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hasToday;
    }

    /**
     * Call this after MonthCalendar has moved to another month; the adapter then gets the rebuilt
     * list and the new selected index.
     */
    public void refreshCalendar() {
        int curIndex = buildDays();
        gridAdapter.setItems(days, curIndex);
    }

    /**
     * Needs parentLayout from bindViews.
     */
    public void setParentAlpha(final float alpha) {
        parentLayout.setAlpha(alpha);
    }

    private void bindViews(final View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title);
        dateView = (TextView) view.findViewById(R.id.tv_date);
        previousButton = view.findViewById(R.id.btn_previous);
        nextButton = view.findViewById(R.id.btn_next);
        calendarGrid = (RecyclerView) view.findViewById(R.id.rv_canlendar);
        weekdaysList = (RecyclerView) view.findViewById(R.id.rv_weekdays);
        doneButton = view.findViewById(R.id.btn_done);
        notSureButton = view.findViewById(R.id.tv_not_sure);
        parentLayout = view.findViewById(R.id.layout_parent);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_previous:
                // The month moves before refreshCalendar so that buildDays reads the new month's
                // cells.
                MonthCalendar.previousMonth();
                refreshCalendar();
                break;
            case R.id.btn_next:
                MonthCalendar.nextMonth();
                refreshCalendar();
                break;
            case R.id.btn_done:
                if (listener != null) {
                    // Sends the adapter's own selection, which onDayClick here does not change.
                    listener.onStartDateSelected(gridAdapter.getSelectedItem());
                }
                break;
            case R.id.tv_not_sure:
                if (listener != null) {
                    // Not sure answers with the current day, built new instead of taken from the
                    // grid, so it does not depend on which month is shown.
                    DayInfo dayInfo = createTodayItem();
                    listener.onStartDateSelected(dayInfo);
                }
                break;
        }
    }

    private DayInfo createTodayItem() {
        DayInfo dayInfo;
        // Calendar.getInstance gives the current moment in the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();

        if (date == null) {
            dayInfo = null;
        } else {
            dayInfo = new DayInfo();
            // selected is set from isToday for that current moment.
            dayInfo.selected = DateFormatter.isToday(date);
            dayInfo.visible = true;
            dayInfo.note = date.getDate() + "";
            // Uses the same label pattern as the grid cells, so this label parses the same way.
            dayInfo.label = DateFormatter.format(calendar.getTimeInMillis(), "EEE, d MMM yyyy");
        }
        return dayInfo;
    }

    /**
     * Returns this so the call can be chained.
     */
    public StartDateFragment setListener(StartDateListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onDayClick(final int position) {
        // Only the header changes. position must point to a non-null cell, or reading label
        // throws.
        DayInfo dayInfo = days.get(position);
        dateView.setText(dayInfo.label);
    }

    /**
     * Called with a DayInfo whose label holds the chosen date.
     */
    public interface StartDateListener {
        void onStartDateSelected(DayInfo day);
    }
}
