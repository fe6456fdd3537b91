/*
 * Walks one period reminder from setup to delivery under Robolectric. An account whose period
 * began ten days ago is stored, and TrackerActivity is started with its main looper drained.
 * RemindsActivity is then driven by clicks, and ReminderOptionActivity is built from the intent
 * RemindsActivity launched, with its result fed back by hand. After Done, the alarms held by the
 * AlarmManager shadow are compared with times the test computes on its own. The earliest alarm's
 * service intent is then run through AlarmDayService to inspect the notification it posts.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.ReminderOptionActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.RemindsActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.TrackerActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.services.AlarmDayService;

import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Reminders as a user sets them: a stored account, the calendar loaded (it caches the reminder
 * dates), the period switch on, a time picked on the wheels, Done; the alarms then start the
 * service, which posts the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test; the expectations below assume nothing stored by another test
        // survives this reset.
        AppState.reset();
    }

    @Test
    public void periodReminderAtPickedTimeSchedulesAlarmsThatPostTheNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // Midnight ten days back makes today cycle day 11 and the next period 28 - 10 = 18 days
        // away. Starting at midnight also keeps each later period date on a midnight, as the
        // expected alarm times assume.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        start.add(Calendar.DAY_OF_MONTH, -10);
        AppState.storeAccount(5, 28, start.getTimeInMillis());
        Robolectric.buildActivity(TrackerActivity.class).setup();
        // Idling the main looper runs the work TrackerActivity posted, so the reminder dates are
        // cached before RemindsActivity opens.
        shadowOf(Looper.getMainLooper()).idle();

        RemindsActivity reminds = Robolectric.buildActivity(RemindsActivity.class).setup().get();
        reminds.findViewById(R.id.switch_period).performClick();
        assertEquals(View.VISIBLE, reminds.findViewById(R.id.layout_reminder_setup).getVisibility());
        assertEquals("1 " + app.getString(R.string.day_before), text(reminds, R.id.tv_schedule));
        assertEquals(expected(app, 28 - 10, R.string.days), text(reminds, R.id.tv_describe_1));
        String noti = expected(app, 1, R.string.day);
        assertEquals(noti, text(reminds, R.id.tv_notifications));

        reminds.findViewById(R.id.tv_time).performClick();
        // The option screen is built from the very intent RemindsActivity started, and that same
        // intent is passed back with the result, so request code and extras match.
        Intent pick = shadowOf(reminds).getNextStartedActivityForResult().intent;
        ReminderOptionActivity option = Robolectric.buildActivity(ReminderOptionActivity.class, pick).setup().get();
        assertEquals(View.VISIBLE, option.findViewById(R.id.layout_time_selector).getVisibility());
        // Hour 7 and minute 5 give the "07:05" checked once the result is back.
        turn(option, R.id.wheel_picker_hour, 7);
        turn(option, R.id.wheel_picker_minute, 5);
        option.findViewById(R.id.btn_ok_time).performClick();
        assertTrue(option.isFinishing());
        // Robolectric does not deliver results by itself; this hands the option screen's result
        // code and data to RemindsActivity.
        shadowOf(reminds).receiveResult(pick, shadowOf(option).getResultCode(), shadowOf(option).getResultIntent());
        assertEquals("07:05", text(reminds, R.id.tv_time));

        reminds.findViewById(R.id.btn_done_reminder).performClick();
        assertEquals(View.GONE, reminds.findViewById(R.id.layout_reminder_setup).getVisibility());

        // Periods start every 28 days from the start date (365 / 28 = 13 of them); each one whose
        // day before (the code steps back 24 hours from its midnight) lies after today gets an
        // alarm at 07:05 on that day, id 1 + its index.
        Set<String> want = new TreeSet<>();
        // Index 0 is the period that began ten days ago, whose day before is already past, so k
        // runs from 1 to 12. For example, k = 1 is 18 days ahead, so it rings at 07:05 seventeen
        // days from today with id 2.
        for (int k = 1; k < 13; k++) {
            Calendar period = (Calendar) start.clone();
            period.add(Calendar.DAY_OF_MONTH, 28 * k);
            Calendar at = Calendar.getInstance();
            // Subtracting exactly 24 hours mirrors the arithmetic described above, so the
            // expectation matches even where a clock change makes a calendar day longer or
            // shorter.
            at.setTimeInMillis(period.getTimeInMillis() - 24L * 60 * 60 * 1000);
            at.set(Calendar.HOUR_OF_DAY, 7);
            at.set(Calendar.MINUTE, 5);
            // Joining trigger time and id into strings kept in TreeSets compares both sets
            // whatever order the alarms were scheduled in.
            want.add(at.getTimeInMillis() + "#" + (1 + k));
        }
        Set<String> got = new TreeSet<>();
        ScheduledAlarm first = null;
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            got.add(alarm.getTriggerAtMs() + "#" + shadowOf(alarm.operation).getRequestCode());
            // Keeps the alarm that fires first, which is the k = 1 alarm with request code 2.
            first = first == null || alarm.getTriggerAtMs() < first.getTriggerAtMs() ? alarm : first;
        }
        assertEquals(want, got);

        Intent fired = shadowOf(first.operation).getSavedIntent();
        // The PendingIntent must start a service, and its saved intent is what the alarm would
        // deliver.
        assertTrue(shadowOf(first.operation).isServiceIntent());
        // Runs the service with that intent, flags 0 and start id 1, as the alarm firing would.
        Robolectric.buildService(AlarmDayService.class, fired).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        // The notification is posted under id 2, the same number as the alarm's request code.
        Notification posted = shadowOf(nm).getNotification(2);
        // The notification uses a RemoteViews layout; applying it into a FrameLayout inflates real
        // views so the shown text can be read.
        View shown = posted.contentView.apply(app, new FrameLayout(app));
        assertEquals(noti, ((TextView) shown.findViewById(R.id.txt_content)).getText().toString());
        assertEquals(TrackerActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Sets the wheel, then calls its change callback with the old and new values the way a user's
     * scroll reports a change, so the option screen records the picked value.
     */
    private static void turn(ReminderOptionActivity option, int wheelId, int to) {
        WheelPicker wheel = option.findViewById(wheelId);
        int from = wheel.getValue();
        wheel.setValue(to);
        wheel.onValueChange(wheel, from, to);
    }

    private static String text(RemindsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the line the screen shows. For example, 18 with R.string.days gives the period text,
     * the expected text, 18 and the days text, joined by single spaces.
     */
    private static String expected(Application app, int days, int unit) {
        return app.getString(R.string.period) + " " + app.getString(R.string.menstrual_expected) + " " + days + " "
                + app.getString(unit);
    }
}
