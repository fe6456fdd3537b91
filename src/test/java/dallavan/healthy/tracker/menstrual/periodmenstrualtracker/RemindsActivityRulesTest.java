/*
 * Checks the reminder screen's rules against hand-made cache entries instead of a loaded calendar.
 * cache saves one Alert per index, whose period, fertile and ovulation dates are day offsets from
 * today formatted as text. Each test opens RemindsActivity through open, which replaces the shared
 * reminds field that click, text and enterText act on. The scheduled alarms are then read from the
 * AlarmManager shadow, keyed by request code. Ids in the assertions fall in blocks: period 1 +
 * index, fertile 200 + index and ovulation 300 + index.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.ReminderOptionActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.RemindsActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.Alert;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.services.AlarmDayService;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.DateFormatter;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.PrefsManager;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.ReminderCache;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The reminder screen's rules: which cached days get an alarm, the id blocks, text and errors. */
@RunWith(RobolectricTestRunner.class)
public class RemindsActivityRulesTest {
    /**
     * Set by open and read by click, text and enterText, so open must run before any of them and
     * again for each new visit.
     */
    private RemindsActivity reminds;

    @Before
    public void setUp() throws Exception {
        // As in every test here, the expectations assume earlier state is gone after this reset.
        AppState.reset();
    }

    @Test
    public void onlyDaysAfterTodayGetAlarmsFromEachTypesOwnDate() {
        // index:           0      1      2      3
        cache(new int[]{0, 1, -1, 3}, new int[]{1, 10, 0, -1}, new int[]{10, 10, 10, 10});
        // Period offsets 0, 1, -1 and 3 mean a period today, tomorrow, yesterday and in three
        // days.
        open();
        click(R.id.switch_period);
        click(R.id.tv_schedule);
        Intent pick = shadowOf(reminds).getNextStartedActivityForResult().intent;
        ReminderOptionActivity option = Robolectric.buildActivity(ReminderOptionActivity.class, pick).setup().get();
        assertEquals(View.VISIBLE, option.findViewById(R.id.layout_date_selector).getVisibility());
        WheelPicker wheel = option.findViewById(R.id.wheel_picker_date);
        // Index 0 on the date wheel is the same-day choice; the callback gets 1 as the old value,
        // the default of 1 day before.
        wheel.setValue(0);
        wheel.onValueChange(wheel, 1, 0);
        option.findViewById(R.id.btn_ok).performClick();
        shadowOf(reminds).receiveResult(pick, shadowOf(option).getResultCode(), shadowOf(option).getResultIntent());
        assertEquals(reminds.getString(R.string.same_day), text(R.id.tv_schedule));
        // Done schedules from the period dates. Index 0 (today) and index 2 (yesterday) are not
        // after today, so index 1 becomes id 2 and index 3 becomes id 4.
        click(R.id.btn_done_reminder);
        // Same day: today's period is cut, tomorrow's and the one in 3 days ring at the shown time.
        String[] time = text(R.id.tv_time).split(":");
        // Expected trigger times take hour and minute from the displayed time, so the test does
        // not depend on what the default time is.
        Map<Integer, Long> want = new TreeMap<>();
        want.put(2, dayAt(1, time));
        want.put(4, dayAt(3, time));
        assertEquals(want, alarms());

        // The input-period reminder has no date to count from: Done adds nothing.
        click(R.id.switch_input_period);
        click(R.id.btn_done_reminder);
        assertEquals(want.keySet(), alarms().keySet());

        // Fertile, 1 day before, reads the fertile dates: only index 1 (in 10 days) is after today.
        click(R.id.switch_fertile);
        // Fertile dates are 1, 10, 0 and -1 days ahead, so one day before gives 0, 9, -1 and -2.
        // Only the date 9 days ahead qualifies, giving id 200 + 1.
        click(R.id.btn_done_reminder);
        assertEquals(new HashSet<>(Arrays.asList(2, 4, 201)), alarms().keySet());
    }

    @Test
    public void switchingOffOrBackCancelsOnlyThatTypesIdBlock() {
        // All three alerts lie 10 or more days ahead, so every index gets an alarm for every type.
        cache(new int[]{10, 11, 12}, new int[]{20, 21, 22}, new int[]{30, 31, 32});
        open();
        // Each switch opens the panel with its defaults, and Done schedules that type's three ids.
        for (int id : new int[]{R.id.switch_period, R.id.switch_fertile, R.id.switch_ovulation}) {
            click(id);
            click(R.id.btn_done_reminder);
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 200, 201, 202, 300, 301, 302)), alarms().keySet());

        // Turning fertile off removes ids 200 to 202 and leaves the other blocks alone.
        click(R.id.switch_fertile);
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 300, 301, 302)), alarms().keySet());
        // The lookup's default is true, so reading false shows the preference was actually
        // written.
        assertFalse(PrefsManager.getInstance().getBoolean("EXTRA_FERTILE_REMINDER", true));

        // Back with the panel open turns that reminder off (its own block, 100+) and closes it.
        click(R.id.switch_input_period);
        assertEquals(View.VISIBLE, reminds.findViewById(R.id.layout_reminder_setup).getVisibility());
        // Back is consumed by the open panel: the activity keeps running and the input-period
        // switch goes off.
        reminds.onBackPressed();
        assertEquals(View.GONE, reminds.findViewById(R.id.layout_reminder_setup).getVisibility());
        assertFalse(((Switch) reminds.findViewById(R.id.switch_input_period)).isChecked());
        assertFalse(reminds.isFinishing());

        // Switching period off likewise drops only ids 1 to 3.
        click(R.id.switch_period);
        assertEquals(new HashSet<>(Arrays.asList(300, 301, 302)), alarms().keySet());

        // A new visit restores each switch from its preference, with the panel closed.
        open();
        assertFalse(((Switch) reminds.findViewById(R.id.switch_period)).isChecked());
        assertFalse(((Switch) reminds.findViewById(R.id.switch_input_period)).isChecked());
        assertFalse(((Switch) reminds.findViewById(R.id.switch_fertile)).isChecked());
        // Only ovulation was left on, so only its switch is checked.
        assertTrue(((Switch) reminds.findViewById(R.id.switch_ovulation)).isChecked());
        assertEquals(View.GONE, reminds.findViewById(R.id.layout_reminder_setup).getVisibility());
    }

    @Test
    public void blankNotificationTextKeepsTheOldOneAndNewTextIsWhatTheAlarmCarries() {
        cache(new int[]{10}, new int[]{20}, new int[]{30});
        open();
        click(R.id.switch_ovulation);
        String before = text(R.id.tv_notifications);
        // Whitespace-only input is rejected and the displayed text stays as it was.
        enterText("   ");
        assertEquals(before, text(R.id.tv_notifications));
        enterText("Take the pill");
        assertEquals("Take the pill", text(R.id.tv_notifications));
        click(R.id.btn_done_reminder);
        // Only ovulation was switched on and there is one alert, so this is the single alarm, id
        // 300.
        ScheduledAlarm alarm = alarmManager().getScheduledAlarms().get(0);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's intent carries both the id and the text the service posts with.
        assertEquals(300, fired.getIntExtra("EXTRA_NOTIFICATION_ID", -1));
        assertEquals("Take the pill", fired.getStringExtra("EXTRA_NOTIFICATION_CONTENT"));
    }

    @Test
    public void missingExtrasShowNothing() {
        // Started with no extras, the option screen only shows a toast.
        Robolectric.buildActivity(ReminderOptionActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cannot_show_wheel_picker),
                ShadowToast.getTextOfLatestToast());

        // Without EXTRA_NOTIFICATION_ID the service posts nothing, even though content is given.
        Intent noId = new Intent(RuntimeEnvironment.getApplication(), AlarmDayService.class)
                .putExtra("EXTRA_NOTIFICATION_CONTENT", "text");
        Robolectric.buildService(AlarmDayService.class, noId).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    /** Caches alert i with its period, fertile and ovulation days, counted from today. */
    private static void cache(int[] period, int[] fertile, int[] ovulation) {
        for (int i = 0; i < period.length; i++) {
            Alert alert = new Alert();
            alert.date = String.valueOf(i);
            alert.period = label(period[i]);
            alert.fertile = label(fertile[i]);
            alert.ovulation = label(ovulation[i]);
            ReminderCache.saveReminder(alert);
        }
    }

    private static String label(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        // The pattern keeps only the day, so the time of day at which the label was made is
        // dropped.
        return DateFormatter.format(day.getTimeInMillis(), "EEE, d MMM yyyy");
    }

    /**
     * Builds an expected trigger time: the day daysFromToday ahead at the shown hh:mm, with
     * seconds and milliseconds zeroed. For example, 1 and "07:05" give tomorrow at 07:05:00.000.
     */
    private static long dayAt(int daysFromToday, String[] time) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        day.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    private void open() {
        reminds = Robolectric.buildActivity(RemindsActivity.class).setup().get();
    }

    private void click(int id) {
        reminds.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) reminds.findViewById(id)).getText().toString();
    }

    private void enterText(String value) {
        click(R.id.tv_notifications);
        // Clicking the text opens an input dialog whose positive button applies the entered text;
        // idling the looper lets the dialog finish closing before the check.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static org.robolectric.shadows.ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** Scheduled alarms by request code, with their trigger times. */
    private static Map<Integer, Long> alarms() {
        // Keyed by request code in a TreeMap, so the key set lists ids in order; two alarms with
        // the same code would collapse into the later one.
        Map<Integer, Long> byId = new TreeMap<>();
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            byId.put(shadowOf(alarm.operation).getRequestCode(), alarm.getTriggerAtMs());
        }
        return byId;
    }
}
