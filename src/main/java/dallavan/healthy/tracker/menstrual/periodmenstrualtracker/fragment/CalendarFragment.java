/*
 * Drives a month calendar screen for the active account. loadCycleData turns the account's start
 * date, cycle length and period length into a year of period, fertile, ovulation and next-cycle
 * dates, and saves period, fertile and ovulation reminders through ReminderCache along the way.
 * buildCalendarDays or rebuildCalendarDays fills calendarDays from MonthCalendar's current month,
 * then updateDayMarkers sets DayStatus flags on each cell by matching its label against those date
 * lists before MarkedDateAdapter draws them. Clicking a day writes its label into recordDateText,
 * which updateMoodList and onMoodSelected later read back to look up cached moods and to report
 * picks to OnMoodPickListener.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.adapter.MarkedDateAdapter;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.adapter.MoodAdapter;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.Alert;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.CycleSettings;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.DayInfo;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.DayStatus;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.Mood;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AccountStore;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppUtils;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.DateFormatter;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.Logger;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.MonthCalendar;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.MoodCache;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.PeriodDates;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.ReminderCache;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves as the click listener for its own navigation buttons, for both MarkedDateAdapter
 * instances (the month grid and the weekday header) and for the mood grid.
 */
public class CalendarFragment extends BaseAccountFragment
        implements View.OnClickListener, MarkedDateAdapter.OnMarkedDayClickListener, MoodAdapter.OnMoodClickListener {

    private static final String TAG = CalendarFragment.class.getSimpleName();

    private TextView dateText, returnTodayView, recordDateText;
    private View previousButton, nextButton;
    private RecyclerView calendarRecycler, weekdaysRecycler, moodsRecycler;
    private MarkedDateAdapter calendarAdapter;
    private View cannotAddMoodsParent;
    private View todayButton;

    /**
     * One entry per MonthCalendar cell; null entries are padding cells with no date, which readers
     * such as updateDayMarkers and updateMonthTitle skip.
     */
    private ArrayList<DayInfo> calendarDays = new ArrayList<>();

    /**
     * Rows of the mood grid in moodKeys order; index 0 is flow and index 1 is symptoms, which
     * onDayClick shows or hides by index.
     */
    private ArrayList<CycleSettings> moodItems = new ArrayList<>();
    private MoodAdapter moodsAdapter;

    private OnMoodPickListener listener = null;
    private String[] moodLabels = null;
    /**
     * Parallel to moodKeys and moodLabels by index; resetMoodItems restores icons from here by
     * position, so reordering one array means reordering the others.
     */
    private int[] moodIcons = new int[]{R.drawable.ic_flow, R.drawable.ic_symptoms, R.drawable.ic_intercourse
            , R.drawable.ic_moods, R.drawable.ic_temperature, R.drawable.ic_sleep
            , R.drawable.ic_weight, R.drawable.ic_water};

    /**
     * Keys matched by the switch statements in moodIconFor and moodValueFor; a key missing there
     * leaves its row with no value.
     */
    private String[] moodKeys = new String[]{"flow", "symptoms", "intercourse", "moods"
            , "temperature", "sleep", "weight", "water"};


    // Calendar condition
    private ArrayList<Date> startDatesOfPeriod = new ArrayList<>();
    /**
     * Like startDatesOfPeriod above, these hold one date per cycle across 365 days, built by
     * repeatDates; the is...Day checks scan them for every calendar cell.
     */
    private ArrayList<Date> startDatesOfFertile = new ArrayList<>();
    private ArrayList<Date> startDatesOfOvulation = new ArrayList<>();
    private ArrayList<Date> endDatesOfPeriod = new ArrayList<>();
    private ArrayList<Date> datesOfNextCycle = new ArrayList<>();

    /**
     * Unlike the start lists, these hold every day of each period or fertile span, repeated per
     * cycle, built by datesBetween.
     */
    private ArrayList<Date> datesInPeriod = new ArrayList<>();
    private ArrayList<Date> datesInFertile = new ArrayList<>();

    /**
     * Millisecond timestamps; nowInLong decides which cell gets the today marker and is renewed by
     * refreshCalendar.
     */
    private long startDateInLong = 0, startFertileDateInLong = 0;
    private long nowInLong = 0, startOvulationDateInLong = 0;
    private int durationOfCycle = 0, durationOfPeriod = 0;
    private int durationOfCalendar = 0;

    /**
     * Index into calendarDays of the clicked cell, or -1 when none; month navigation resets it so
     * a new month opens with no selection.
     */
    private int currentSelectedPosition = -1;
    /**
     * Selects which Alert field scheduleReminders fills; loadCycleData sets it before each call.
     */
    private String idValueOfReminder = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before setupRecyclers, which touches returnTodayView, dateText and
        // the recyclers.
        bindViews(view);
        setupRecyclers();
        bindClickListeners();
    }

    /**
     * Drops the mood listener, then empties and nulls the five start, end and next-cycle lists;
     * datesInPeriod and datesInFertile are left as they are. The nulled lists are assigned again
     * only when loadCycleData finds an account with positive cycle and period.
     */
    public void clearDates() {
        listener = null;
        if (startDatesOfPeriod != null) {
            startDatesOfPeriod.clear();
            startDatesOfPeriod = null;
        }

        if (startDatesOfFertile != null) {
            startDatesOfFertile.clear();
            startDatesOfFertile = null;
        }

        if (startDatesOfOvulation != null) {
            startDatesOfOvulation.clear();
            startDatesOfOvulation = null;
        }

        if (endDatesOfPeriod != null) {
            endDatesOfPeriod.clear();
            endDatesOfPeriod = null;
        }

        if (datesOfNextCycle != null) {
            datesOfNextCycle.clear();
            datesOfNextCycle = null;
        }
    }

    private void bindClickListeners() {
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        todayButton.setOnClickListener(this);
        returnTodayView.setOnClickListener(this);
    }

    private void setupRecyclers() {
        // SRC_IN with white keeps the rounded drawable's shape but paints all of it solid white.
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.bg_rounded);
        int colorValue = Color.parseColor("#FFFFFF");
        drawable.setColorFilter(new PorterDuffColorFilter(colorValue, PorterDuff.Mode.SRC_IN));
        returnTodayView.setBackgroundDrawable(drawable);

        dateText.setText(AppUtils.getCurrentDateText(activity));

        // MonthCalendar must point at the current month before buildCalendarDays asks it for
        // cells, and cycle data must be loaded before updateDayMarkers reads the lists.
        MonthCalendar.setCurrentCalendar(Calendar.getInstance());
        loadCycleData();
        int todayPosition = buildCalendarDays();

        GridLayoutManager glm = new GridLayoutManager(activity, MarkedDateAdapter.GRID_COLUMNS);
        calendarRecycler.setLayoutManager(glm);
        calendarAdapter = new MarkedDateAdapter(activity, calendarDays, todayPosition)
                .setOnDayClickListener(this);
        // Flags are set on calendarDays before the adapter is attached, so the first bind already
        // shows the markers.
        updateDayMarkers();
        calendarRecycler.setAdapter(calendarAdapter);

        // setup weekdays
        LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        weekdaysRecycler.setLayoutManager(llm);
        ArrayList<DayInfo> weekdayItems = new ArrayList<>();
        // Header cells reuse DayInfo with visible false and the weekday name as note; their empty
        // label is never parsed because updateDayMarkers only walks calendarDays.
        for (String weekday : new String[]{"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"}) {
            DayInfo item = new DayInfo();
            item.selected = false;
            item.visible = false;
            item.note = weekday;
            item.label = "";
            weekdayItems.add(item);
        }
        // Integer.MIN_VALUE is passed where the month grid passes today's index; no list index can
        // equal it.
        MarkedDateAdapter weekdayAdapter = new MarkedDateAdapter(activity, weekdayItems, Integer.MIN_VALUE)
                .setOnDayClickListener(this);
        weekdaysRecycler.setAdapter(weekdayAdapter);

        // mood
        initMoods();
        GridLayoutManager glmOptMoods = new GridLayoutManager(activity, 2);
        moodsRecycler.setLayoutManager(glmOptMoods);
        moodsAdapter = new MoodAdapter(activity, moodItems)
                .setMoodSelectionListener(this);
        moodsRecycler.setAdapter(moodsAdapter);

        setMoodsVisible(true);
    }


    //-----------------------------------
    // calendar - condition
    //-----------------------------------
    private void loadCycleData() {
        // Fills the inherited account field. With no account, or a cycle or period of zero or
        // less, every list and reminder keeps its previous contents, which also keeps repeatDates
        // and datesBetween from dividing by zero.
        account = AccountStore.getActiveAccount();
        if (account != null) {
            Logger.debug(TAG, account.toString());
            startDateInLong = account.startDate;
            durationOfCycle = account.cycle;
            durationOfPeriod = account.period;
            durationOfCalendar = 11;
            if (durationOfCycle <= 0 || durationOfPeriod <= 0) {
                return;
            }

            // Captured here so the first updateDayMarkers call can find today; refreshCalendar
            // renews it later.
            nowInLong = Calendar.getInstance().getTimeInMillis();
            // total day = durationOfPeriod -1 (startDate duration 1 day)
            long endDateInLong = startDateInLong + ((durationOfPeriod - 1) * 24L * 60L * 60L * 1000L);
            Logger.debug(TAG, "endDateInLong day=" + new Date(endDateInLong));

            // Fertile start, next-cycle start and ovulation come from PeriodDates relative to the
            // period start and cycle length; each becomes the first date of its own yearly list
            // below.
            startFertileDateInLong = PeriodDates.shiftDateMillisBack(startDateInLong, durationOfCycle);
            long startNextCycleInLong = PeriodDates.shiftDateMillisForward(startDateInLong, durationOfCycle);
            startOvulationDateInLong = PeriodDates.shiftDateMillis(startDateInLong, durationOfCycle);


            startDatesOfPeriod = repeatDates(startDateInLong, durationOfCycle);
            logRepeatDates("period", startDatesOfPeriod);
            // scheduleReminders branches on idValueOfReminder, so the id is set immediately before
            // each of the three calls.
            idValueOfReminder = ReminderCache.KEY_START_PERIOD;
            scheduleReminders(startDatesOfPeriod);
            ReminderCache.logReminders(true);

            startDatesOfFertile = repeatDates(startFertileDateInLong, durationOfCycle);
            idValueOfReminder = ReminderCache.KEY_START_FERTILE;
            scheduleReminders(startDatesOfFertile);


            startDatesOfOvulation = repeatDates(startOvulationDateInLong, durationOfCycle);
            idValueOfReminder = ReminderCache.KEY_OVULATION;
            scheduleReminders(startDatesOfOvulation);

            // Runs once, after period, fertile and ovulation reminders have all been saved in this
            // pass.
            ReminderCache.keepActiveReminders();

            // End and next-cycle lists only drive calendar markers; no reminders are saved for
            // them.
            endDatesOfPeriod = repeatDates(endDateInLong, durationOfCycle);
            datesOfNextCycle = repeatDates(startNextCycleInLong, durationOfCycle);

            // With a 5-day period and a 28-day cycle this yields 5 days times 13 repeats, 65
            // dates.
            datesInPeriod = datesBetween(startDateInLong, endDateInLong, durationOfCycle);
            datesInFertile = datesBetween(startFertileDateInLong, startNextCycleInLong, durationOfCycle);


        }
    }

    /**
     * Saves one Alert per date, with the formatted date in the field chosen by idValueOfReminder;
     * any other id skips every date. idValueOfReminder must be non-null when this runs.
     */
    private void scheduleReminders(ArrayList<Date> dates) {
        for (int i = 0; i < dates.size(); i++) {
            Date date = dates.get(i);
            Logger.debug(TAG, "XXX reminder exp=" + i + "_" + date);
            if (date != null) {
                String formatStartDate = DateFormatter.format(date.getTime(), "EEE, d MMM yyyy");

                Alert model = new Alert();
                // The list index, not the date, goes into the date field, so the n-th reminder of
                // each kind gets the same date value.
                model.date = String.valueOf(i);
                Logger.debug(TAG, "XXX idValueOfReminder=" + idValueOfReminder);
                if (idValueOfReminder.equals(ReminderCache.KEY_START_PERIOD)) {
                    model.period = formatStartDate;
                } else if (idValueOfReminder.equals(ReminderCache.KEY_START_FERTILE)) {
                    model.fertile = formatStartDate;
                } else if (idValueOfReminder.equals(ReminderCache.KEY_OVULATION)) {
                    model.ovulation = formatStartDate;
                } else {
                    continue;
                }
                Logger.debug(TAG, "XXX reminder " + i + " :containsFullValue()=" + model.isComplete());

                ReminderCache.saveReminder(model);
            }
        }

    }


    /**
     * Walks day by day from startMillis and, for each day, adds that day plus every later cycle
     * within a year, so the result is grouped by day rather than sorted by time. The end day is
     * included, and the walk stops only when it reaches the same day as endMillis, so the end must
     * not be earlier than the start. durationOfCycle must be positive.
     */
    private ArrayList<Date> datesBetween(long startMillis, long endMillis, int durationOfCycle) {

        Date dateStart = new Date(startMillis);
        Date dateEnd = new Date(endMillis);
        ArrayList<Date> ret = new ArrayList<>();
        // A 28-day cycle gives 13 repeats at offsets 0 through 336 days; a cycle longer than 365
        // days gives 0 repeats and adds no dates.
        int numOfRepeats = 365 / durationOfCycle;
        Logger.debug(TAG, "numOfRepeats=" + numOfRepeats);

        Date date = (Date) dateStart.clone();

        while (true) {
            for (int i = 0; i < numOfRepeats; i++) {
                ret.add(DateFormatter.addDays(date, i * durationOfCycle));
            }

            if (DateFormatter.isSameDay(date, dateEnd)) {
                break;
            }
            // add 1 day to start
            date = DateFormatter.addDays(date, 1);
        }

        return ret;
    }

    /**
     * Each cell's label is parsed back to millis so the date lists can be compared by day. Checks
     * run in a fixed order and each style setter clears its sibling flags, so later matches win.
     * With a 1-day period the end date equals the start date and the end style replaces the start
     * style; a day that is both next-cycle and ovulation ends with ovulation and midFertile set
     * and endFertile cleared.
     */
    private void updateDayMarkers() {
        int todayFlag = 0;
        Date today = new Date(nowInLong);
        for (int i = 0; i < calendarDays.size(); i++) {
            DayInfo currentItem = calendarDays.get(i);
            if (currentItem != null) {
                DayStatus status = currentItem.flags;

                long dateInLong = DateFormatter.parse(currentItem.label, "EEE, d MMM yyyy");
                Date date = new Date(dateInLong);

                // todayFlag limits the today marker to the first cell that falls on nowInLong's
                // day.
                if (todayFlag == 0 && DateFormatter.isSameDay(date, today)) {
                    todayFlag = 1;
                    setTodayStyle(status);
                }

                // Period start wins over mid-period on the same day; the end check below still
                // runs and can override both.
                if (isPeriodStartDay(date)) {
                    setPeriodStartStyle(status);
                } else if (isPeriodDay(date)) {
                    setPeriodStyle(status);
                }

                if (isPeriodEndDay(date)) {
                    setPeriodEndStyle(status);
                }

                if (isFertileStartDay(date)) {
                    setFertileStartStyle(status);
                } else if (isFertileDay(date)) {
                    setFertileStyle(status);
                }

                if (isNextCycleDay(date)) {
                    setNextCycleStyle(status);
                }

                if (isOvulationDay(date)) {
                    setOvulationStyle(status);
                }
            }
        }
    }

    /**
     * Linear scan over every day of every repeated period; updateDayMarkers calls it once per
     * cell, so the cost grows with cells times list size.
     */
    private boolean isPeriodDay(Date date) {
        boolean has = false;
        for (int q = 0; q < datesInPeriod.size(); q++) {
            if (DateFormatter.isSameDay(datesInPeriod.get(q), date)) {
                has = true;
                break;
            }
        }
        return has;
    }

    private boolean isFertileDay(Date date) {
        boolean has = false;
        for (int q = 0; q < datesInFertile.size(); q++) {
            if (DateFormatter.isSameDay(datesInFertile.get(q), date)) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Matches days in datesOfNextCycle; the matching style reuses the endFertile flag.
     */
    private boolean isNextCycleDay(Date date) {
        boolean has = false;
        for (int k = 0; k < datesOfNextCycle.size(); k++) {
            if (DateFormatter.isSameDay(datesOfNextCycle.get(k), date)) {
                has = true;
                break;
            }
        }
        return has;
    }

    private boolean isPeriodEndDay(Date date) {
        boolean has = false;
        for (int j = 0; j < endDatesOfPeriod.size(); j++) {
            if (DateFormatter.isSameDay(endDatesOfPeriod.get(j), date)) {
                has = true;
                break;
            }
        }
        return has;
    }

    private boolean isOvulationDay(Date date) {
        boolean has = false;
        for (int k = 0; k < startDatesOfOvulation.size(); k++) {
            if (DateFormatter.isSameDay(startDatesOfOvulation.get(k), date)) {
                has = true;
                break;
            }
        }
        return has;
    }

    private boolean isFertileStartDay(Date date) {
        boolean has = false;
        for (int j = 0; j < startDatesOfFertile.size(); j++) {
            if (DateFormatter.isSameDay(startDatesOfFertile.get(j), date)) {
                has = true;
                break;
            }
        }
        return has;
    }

    private boolean isPeriodStartDay(Date date) {
        boolean has = false;
        for (int i = 0; i < startDatesOfPeriod.size(); i++) {
            if (DateFormatter.isSameDay(startDatesOfPeriod.get(i), date)) {
                has = true;
                break;
            }
        }
        return has;
    }

    private void logRepeatDates(String name
            , ArrayList<Date> dates) {
        for (int i = 0; i < dates.size(); i++) {
            Logger.debug(TAG, name + " REPEATE AT " + i + "=" + dates.get(i));
        }
    }

    /**
     * Calculate duration 365 days
     *
     * @param startMillis     start date in millis
     * @param durationOfCycle cycle days
     * @return repeated dates
     */
    private ArrayList<Date> repeatDates(long startMillis, int durationOfCycle) {
        Date dateStart = new Date(startMillis);
        ArrayList<Date> dates = new ArrayList<>();
        // Integer division: a 28-day cycle gives 13 dates at offsets 0 to 336 days from the start.
        // durationOfCycle must be positive, which loadCycleData checks first.
        int numOfRepeats = 365 / durationOfCycle;
        Logger.debug(TAG, "numOfRepeats=" + numOfRepeats);
        for (int i = 0; i < numOfRepeats; i++) {
            dates.add(DateFormatter.addDays(dateStart, i * durationOfCycle));
        }
        return dates;
    }

    private void setPeriodStartStyle(DayStatus status) {
        status.startPeriod = true;
        status.midPeriod = false;
        status.endPeriod = false;
    }

    /**
     * Next-cycle days are drawn with the endFertile flag, and the other two fertile flags are
     * cleared.
     */
    private void setNextCycleStyle(DayStatus status) {
        status.endFertile = true;
        status.startFertile = false;
        status.midFertile = false;
    }

    private void setFertileStyle(DayStatus status) {
        status.midFertile = true;
        status.startFertile = false;
        status.endFertile = false;
    }

    private void setFertileStartStyle(DayStatus status) {
        status.startFertile = true;
        status.midFertile = false;
        status.endFertile = false;
    }

    private void setPeriodEndStyle(DayStatus status) {
        status.endPeriod = true;
        status.startPeriod = false;
        status.midPeriod = false;
    }

    private void setPeriodStyle(DayStatus status) {
        status.midPeriod = true;
        status.startPeriod = false;
        status.endPeriod = false;
    }

    /**
     * Ovulation also sets midFertile and clears start and end fertile. It runs last in
     * updateDayMarkers, so it overrides fertile-start and next-cycle styling on the same day.
     */
    private void setOvulationStyle(DayStatus status) {
        status.ovulation = true;
        status.midFertile = true;
        status.startFertile = false;
        status.endFertile = false;
    }

    /**
     * Sets only today and clears no other flag, so a today cell can still carry cycle markers.
     */
    private void setTodayStyle(DayStatus status) {
        status.today = true;
    }

    //-----------------------------------
    // moods
    //-----------------------------------

    private void initMoods() {
        // Cleared first so that calling this again rebuilds the eight rows instead of appending a
        // second set.
        moodItems.clear();
        // Labels come from string resources at run time and must line up with moodKeys and
        // moodIcons by index.
        moodLabels = new String[]{
                activity.getString(R.string.flow),
                activity.getString(R.string.symptoms),
                activity.getString(R.string.intercourse),
                activity.getString(R.string.moods),
                activity.getString(R.string.temperature),
                activity.getString(R.string.sleep),
                activity.getString(R.string.weight),
                activity.getString(R.string.water)
        };


        // Each row gets its key, drawable id and label here. value and hasValue are filled later by
        // updateMoodList.
        for (int i = 0; i < moodLabels.length; i++) {
            CycleSettings item = new CycleSettings();
            item.key = moodKeys[i];
            item.iconResId = moodIcons[i];
            item.title = moodLabels[i];

            moodItems.add(item);
        }
    }

    /**
     * Returns the last index whose date is today, or -1 when the shown month has no such cell.
     */
    private int buildCalendarDays() {
        calendarDays.clear();
        ArrayList<Date> days = MonthCalendar.getMonthCells();
        int todayPosition = -1;
        for (int i = 0; i < days.size(); i++) {
            Date date = days.get(i);
            if (date == null) {
                calendarDays.add(null);
            } else {
                DayInfo item = new DayInfo();
                item.selected = DateFormatter.isToday(date);
                item.visible = true;
                // note holds the day-of-month number drawn in the cell; label is the full date
                // text in the pattern that every other method parses back.
                item.note = "" + date.getDate();

                if (item.selected) {
                    todayPosition = i;
                }

                item.label = DateFormatter.format(
                        date.getTime(), "EEE, d MMM yyyy");

                calendarDays.add(item);
            }
        }

        Logger.debug(TAG, "today position=" + todayPosition);
        updateMonthTitle(todayPosition);
        return todayPosition;
    }

    /**
     * Same as buildCalendarDays, except the highlighted cell is the clicked index in
     * currentSelectedPosition rather than today; after month navigation that index is -1, so no
     * cell is selected and -1 is returned.
     */
    private int rebuildCalendarDays() {
        calendarDays.clear();
        ArrayList<Date> days = MonthCalendar.getMonthCells();
        Logger.debug(TAG, "calendar: pos=" + currentSelectedPosition + "_size=" + days.size());
        int todayPosition = -1;
        for (int i = 0; i < days.size(); i++) {
            Date date = days.get(i);
            if (date == null) {
                calendarDays.add(null);
            } else {
                DayInfo item = new DayInfo();
                item.selected = (i == currentSelectedPosition);
                item.visible = true;
                item.note = "" + date.getDate();

                if (item.selected) {
                    todayPosition = i;
                }

                item.label = DateFormatter.format(
                        date.getTime(), "EEE, d MMM yyyy");

                calendarDays.add(item);
            }
        }

        Logger.debug(TAG, "today position=" + todayPosition);
        updateMonthTitle(todayPosition);
        return todayPosition;
    }

    /**
     * Shows the month and year of the cell at startPosition; -1 or an index past the end falls
     * back to cell 6, the seventh cell. A null cell there leaves the title unchanged, and so does
     * a parse or format failure, which is caught and printed.
     */
    private void updateMonthTitle(int startPosition) {
        // limit available indexes
        int indexText = startPosition;
        if (startPosition == -1 || startPosition >= calendarDays.size()) {
            indexText = 6;
        }

        DayInfo item = calendarDays.get(indexText);
        if (item != null && item.label != null) {
            try {
                long dateInLong = DateFormatter.parse(item.label, "EEE, d MMM yyyy");
                Date date = new Date(dateInLong);
                String monthOnly = DateFormatter.format(date.getTime(), "MMM yyyy");
                Logger.debug(TAG, "monthOnly=" + monthOnly);
                dateText.setText(monthOnly);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until setupRecyclers has created calendarAdapter, so calls made before view
     * setup have no effect. After that it renews nowInLong so the today marker follows the clock,
     * rebuilds cells for MonthCalendar's current month, marks them and hands both the list and the
     * selection to the adapter.
     */
    public void refreshCalendar() {
        if (calendarAdapter != null) {

            Calendar calendar = Calendar.getInstance();
            nowInLong = calendar.getTimeInMillis();

            rebuildCalendarDays();
            updateDayMarkers();
            calendarAdapter.setItems(calendarDays, currentSelectedPosition);
        }
    }


    //-----------------------------------
    // views
    //-----------------------------------
    private void bindViews(View root) {
        dateText = (TextView) root.findViewById(R.id.tv_date);
        recordDateText = (TextView) root.findViewById(R.id.tv_date_record);

        previousButton = root.findViewById(R.id.btn_previous);
        nextButton = root.findViewById(R.id.btn_next);
        calendarRecycler = (RecyclerView) root.findViewById(R.id.rv_canlendar);
        weekdaysRecycler = (RecyclerView) root.findViewById(R.id.rv_weekdays);
        moodsRecycler = (RecyclerView) root.findViewById(R.id.rv_opt_moods);

        cannotAddMoodsParent = root.findViewById(R.id.parent_cannot_add_moods);

        returnTodayView = (TextView) root.findViewById(R.id.tv_return_today);

        todayButton = root.findViewById(R.id.btn_today);
    }

    //-----------------------------------
    // Events
    //-----------------------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_previous: {
                // reset select + calculate new dates
                currentSelectedPosition = -1;
                MonthCalendar.previousMonth();
                refreshCalendar();
            }
            break;

            case R.id.btn_next: {
                // reset select + calculate new dates
                currentSelectedPosition = -1;
                MonthCalendar.nextMonth();
                refreshCalendar();
            }
            break;

            // Both today controls build a DayInfo for now and parse its label back, which drops
            // the time of day, then move MonthCalendar to that date. currentSelectedPosition is
            // kept, so a previously clicked index stays selected in the rebuilt month.
            case R.id.btn_today:
            case R.id.tv_return_today: {
                DayInfo item = createTodayItem();
                if (item != null) {
                    long dateInLong = DateFormatter.parse(item.label, "EEE, d MMM yyyy");

                    Date date = new Date(dateInLong);
                    MonthCalendar.setCurrentCalendar(MonthCalendar.toCalendar(date));
                    refreshCalendar();
                }
            }
            break;
        }
    }

    /**
     * onClick reads only the label of the returned item.
     */
    private DayInfo createTodayItem() {
        Calendar today = Calendar.getInstance();
        Date date = today.getTime();
        if (date == null) {
            return null;
        }

        DayInfo item = new DayInfo();
        item.selected = DateFormatter.isToday(date);
        item.visible = true;
        item.note = "" + date.getDate();
        item.label = DateFormatter.format(today.getTimeInMillis(), "EEE, d MMM yyyy");
        return item;
    }

    /**
     * Returns this so the call can be chained; clearDates drops the listener again.
     */
    public CalendarFragment setListener(OnMoodPickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onDayClick(int position) {
        // Stored so rebuildCalendarDays keeps this cell highlighted after the next refresh.
        currentSelectedPosition = position;
        DayInfo date = calendarDays.get(position);
        // Stores the label plus " " and the record string. onMoodSelected and updateMoodList strip
        // that suffix to get the label back, so all three must stay in step.
        recordDateText.setText(date.label + " " + getString(R.string.record));
        account = AccountStore.getActiveAccount();
        long dateInLong = DateFormatter.parse(date.label, "EEE, d MMM yyyy");
        Date dateDate = new Date(dateInLong);
        Date start = new Date(account == null ? 0 : account.startDate);
        Logger.debug(TAG, "dateInLong=" + dateDate + "_start=" + start);
        boolean isTodayInCycle = false;

        // Without an active account no day is in the period.
        for (int i = 1; account != null && i <= account.period; i++) {
            // if in cycle
            if (DateFormatter.isSameDay(dateDate, start)) {
                isTodayInCycle = true;
                break;
            }

            long time = account.startDate;
            time += (i * 24L * 60L * 60L * 1000L);
            start.setTime(time);
        }
        Logger.debug(TAG, "position=" + position + "_start=" + calendarAdapter.largeTextSize
                + "_end=" + calendarAdapter.extraLargeTextSize + "_all=" + isTodayInCycle);
        Logger.debug(TAG, "date1=" + calendarAdapter.getSelectedDate());

        // Looks up cached values for the label just written into recordDateText, so it must follow
        // the setText above.
        updateMoodList();

        DayStatus flag = date.flags;
        // Flow and symptoms (rows 0 and 1) are visible only on days carrying a period flag.
        // updateMoodList leaves the visible flag alone.
        if (flag.startPeriod || flag.midPeriod || flag.endPeriod) {
            moodItems.get(0).visible = true;
            moodItems.get(1).visible = true;
        } else {
            moodItems.get(0).visible = false;
            moodItems.get(1).visible = false;
        }

        // Refreshes the grid after the visibility change; updateMoodList has already sent one
        // refresh for the values.
        moodsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMoodSelected(int position, String tagMood) {
        Logger.debug(TAG, "onItemModeClicked:listener=" + listener + "_position=" + position + "_tagMood=" + tagMood);
        // Picks are dropped when no listener is set. The label is recovered by removing the suffix
        // that onDayClick appended.
        if (listener != null) {
            String dateText = recordDateText.getText().toString()
                    .replace(" " + getString(R.string.record), "");

            listener.onMoodPicked(dateText, tagMood);
        }
    }

    /**
     * Shows either the mood grid or the cannot-add panel, never both.
     */
    private void setMoodsVisible(boolean visibility) {
        moodsRecycler.setVisibility(visibility ? View.VISIBLE : View.GONE);
        cannotAddMoodsParent.setVisibility(visibility ? View.GONE : View.VISIBLE);
    }

    //-----------------------------------
    // Mood Event
    //-----------------------------------

    public void updateMoodList() {
        // Every row is cleared first, so a day with no cached Mood ends with all rows empty.
        resetMoodItems();

        String selectedDate = recordDateText.getText().toString();
        Logger.debug(TAG, "updateListMoods: " + selectedDate);

        // Empty text means no day has been chosen yet.
        if (selectedDate.equals("")) {
            return;
        }

        selectedDate = selectedDate.replace(" " + getString(R.string.record), "");

        // The cache is searched by the parsed millis written as a decimal string, so cached
        // entries must use the same key form.
        String date = String.valueOf(DateFormatter.parse(selectedDate, "EEE, d MMM yyyy"));
        if (date == null || date.isEmpty()) {
            return;
        }
        Mood itemCached = MoodCache.findMoodByDate(date);
        Logger.debug(TAG, "itemCached=" + itemCached);

        if (itemCached != null) {

            for (int i = 0; i < moodItems.size(); i++) {
                CycleSettings item = moodItems.get(i);
                if (item != null) {
                    item.value = moodValueFor(item, itemCached);
                    // The literal text "null" counts as no value, as does a null return from
                    // moodValueFor.
                    item.hasValue = item.value != null && !item.value.equals("null");

                    if (item.hasValue) {
                        // Only rows with a value get a value-specific icon; moodIconFor returns -1
                        // when the text matches none of its cases for that key.
                        item.iconResId = moodIconFor(item);
                    }
                    Logger.debug(TAG, "mood " + i + "=" + item.value
                            + "_has=" + item.hasValue);
                }
            }

            moodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores icons and labels by index from the parallel arrays, so moodItems must keep the
     * order initMoods gave it. The visible flag is left as it is.
     */
    private void resetMoodItems() {
        for (int i = 0; i < moodItems.size(); i++) {
            CycleSettings item = moodItems.get(i);
            if (item != null) {
                item.iconResId = moodIcons[i];
                item.title = moodLabels[i];
                item.value = null;
                item.hasValue = false;
            }
        }

        moodsAdapter.notifyDataSetChanged();
    }

    /**
     * Picks a drawable by comparing the row's value with localized strings from getString, so
     * values must be texts from the same resources, which is what moodValueFor produces for
     * resource-id fields. Temperature, water and weight map to one fixed icon whatever the value.
     * item.value must be non-null; updateMoodList calls this only when hasValue is set.
     */
    private int moodIconFor(CycleSettings item) {
        String mode = item.key;
        String subMode = item.value;
        switch (mode) {
            case "flow":
                if (subMode.equals(getString(R.string.none))) {
                    return R.drawable.ic_none;
                } else if (subMode.equals(getString(R.string.little))) {
                    return R.drawable.ic_flow_little;
                } else if (subMode.equals(getString(R.string.normal))) {
                    return R.drawable.ic_flow_normal;
                } else if (subMode.equals(getString(R.string.very_much))) {
                    return R.drawable.ic_flow_verymuch;
                }
                break;

            case "intercourse":
                if (subMode.equals(getString(R.string.withdrawal))) {
                    return R.drawable.ic_none;
                } else if (subMode.equals(getString(R.string.high_sex_drive))) {
                    return R.drawable.ic_intercourse_high_sex_drive;
                } else if (subMode.equals(getString(R.string.text_protected))) {
                    return R.drawable.ic_intercourse_protected;
                } else if (subMode.equals(getString(R.string.unprotected))) {
                    return R.drawable.ic_intercourse_unprotected;
                }
                break;

            case "moods":
                if (subMode.equals(getString(R.string.normal))) {
                    return R.drawable.ic_moods_normal;
                } else if (subMode.equals(getString(R.string.happy))) {
                    return R.drawable.ic_moods_happy;
                } else if (subMode.equals(getString(R.string.frisky))) {
                    return R.drawable.ic_moods_frisky;
                } else if (subMode.equals(getString(R.string.angry))) {
                    return R.drawable.ic_moods_angry;
                }
                break;

            case "sleep":
                if (subMode.equals(getString(R.string.sleep_1))) {
                    return R.drawable.ic_sleep_0_3h;
                } else if (subMode.equals(getString(R.string.sleep_2))) {
                    return R.drawable.ic_sleep_3_6h;
                } else if (subMode.equals(getString(R.string.sleep_3))) {
                    return R.drawable.ic_sleep_6_9h;
                } else if (subMode.equals(getString(R.string.more))) {
                    return R.drawable.ic_sleep_more;
                }
                break;

            case "temperature":
                return R.drawable.ic_temperature;

            case "symptoms":
                if (subMode.equals(getString(R.string.everything_is_fine))) {
                    return R.drawable.ic_sy_every;
                } else if (subMode.equals(getString(R.string.cramps))) {
                    return R.drawable.ic_sy_cramps;
                } else if (subMode.equals(getString(R.string.tender_breasts))) {
                    return R.drawable.ic_sy_tenderbreasts;
                } else if (subMode.equals(getString(R.string.headache))) {
                    return R.drawable.ic_sy_headache;
                } else if (subMode.equals(getString(R.string.cravings))) {
                    return R.drawable.ic_sy_cravings;
                } else if (subMode.equals(getString(R.string.insomnia))) {
                    return R.drawable.ic_sy_insomnia;
                } else if (subMode.equals(getString(R.string.acne))) {
                    return R.drawable.ic_sy_acne;
                } else if (subMode.equals(getString(R.string.diarrhea))) {
                    return R.drawable.ic_sy_diarrhea;
                } else if (subMode.equals(getString(R.string.constipation))) {
                    return R.drawable.ic_sy_constipation;
                } else if (subMode.equals(getString(R.string.ovulation))) {
                    return R.drawable.ic_sy_ovulation;
                } else if (subMode.equals(getString(R.string.backache))) {
                    return R.drawable.ic_sy_backache;
                } else if (subMode.equals(getString(R.string.nausea))) {
                    return R.drawable.ic_sy_nausea;
                } else if (subMode.equals(getString(R.string.fatigue))) {
                    return R.drawable.ic_sy_fatigue;
                } else if (subMode.equals(getString(R.string.bloating))) {
                    return R.drawable.ic_sy_bloating;
                }
                break;

            case "water":
                return R.drawable.ic_water;

            case "weight":
                return R.drawable.ic_weight;

            default:
                break;
        }
        return -1;
    }

    /**
     * Resource-id fields (flow, intercourse, moods, sleep, symptoms) use -1 for unset and are
     * turned into text with getString. Temperature, water and weight are stored as text and count
     * as unset when null or "-1". Unknown keys return null.
     */
    private String moodValueFor(CycleSettings item, Mood cached) {
        switch (item.key) {
            case "flow":
                if (cached.flow != -1) {
                    return getString(cached.flow);
                }
                break;
            case "intercourse":
                if (cached.intercourse != -1) {
                    return getString(cached.intercourse);
                }
                break;
            case "moods":
                if (cached.moods != -1) {
                    return getString(cached.moods);
                }
                break;
            case "sleep":
                if (cached.sleep != -1) {
                    return getString(cached.sleep);
                }
                break;


            case "symptoms":
                if (cached.symptoms != -1) {
                    return getString(cached.symptoms);
                }
                break;

            case "temperature":
                if (cached.temperature != null && !cached.temperature.equals("-1")) {
                    return cached.temperature;
                }
                break;
            case "water":
                if (cached.water != null && !cached.water.equals("-1")) {
                    return cached.water;
                }
                break;
            case "weight":
                if (cached.weight != null && !cached.weight.equals("-1")) {
                    return cached.weight;
                }
                break;

            default:
                break;
        }
        return null;
    }

    @Override
    public void onResume() {
        refreshCalendar();
        super.onResume();
    }

    /**
     * Recomputes the cycle lists and saves all reminders again from the active account, then
     * redraws; loadCycleData runs only here and in setupRecyclers.
     */
    public void reloadData() {
        loadCycleData();
        refreshCalendar();
    }


    /**
     * date is the cell label in the "EEE, d MMM yyyy" pattern without the record suffix; tagMood
     * is passed on unchanged from MoodAdapter.
     */
    public interface OnMoodPickListener {
        void onMoodPicked(String date, String tagMood);
    }
}
