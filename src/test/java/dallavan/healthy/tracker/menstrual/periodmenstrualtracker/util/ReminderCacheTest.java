/*
 * Checks ReminderCache with Alerts built by save(). Each Alert carries the key in its date field,
 * one of the three dates, and null for the other two. After the saves, keepActiveReminders runs
 * and the entries are read back with loadReminders and findReminderById. A null kind in a save
 * must not wipe a date stored earlier, while a non-null one replaces it.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.AppState;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.Alert;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The calendar saves the i-th period, fertile and ovulation dates one kind at a time under the key
 * "i"; they must end up in one entry per key.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderCacheTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @Test
    public void saveReminderMergesKindsPerKeyAndKeepActiveKeepsThem() {
        // The saves for keys 0 and 1 alternate, so a merge must find its entry by key, not by
        // which entry was saved last.
        save("0", "Mon, 1 Dec 2025", null, null);
        save("1", "Mon, 29 Dec 2025", null, null);
        save("0", null, "Tue, 9 Dec 2025", null);
        save("1", null, "Tue, 6 Jan 2026", null);
        save("0", null, null, "Mon, 15 Dec 2025");
        save("1", null, null, "Mon, 12 Jan 2026");
        // A second period for key 1 replaces 29 Dec with 30 Dec, while the fertile and ovulation
        // dates saved in between stay.
        save("1", "Tue, 30 Dec 2025", null, null);
        // Both merged entries must still be present after keepActiveReminders.
        ReminderCache.keepActiveReminders();

        List<Alert> reminders = ReminderCache.loadReminders();
        assertEquals(2, reminders.size());
        // Key 0, saved first, comes first in the loaded list.
        assertEquals("0", reminders.get(0).date);
        Alert first = ReminderCache.findReminderById("0");
        assertEquals("Mon, 1 Dec 2025", first.period);
        assertEquals("Tue, 9 Dec 2025", first.fertile);
        assertEquals("Mon, 15 Dec 2025", first.ovulation);
        Alert second = ReminderCache.findReminderById("1");
        assertEquals("Tue, 30 Dec 2025", second.period);
        assertEquals("Tue, 6 Jan 2026", second.fertile);
        assertEquals("Mon, 12 Jan 2026", second.ovulation);
        assertNull(ReminderCache.findReminderById("2"));
        // A kind not yet saved stays unset after a reload.
        save("2", "Mon, 26 Jan 2026", null, null);
        // Key 2 is new with this save, so its entry holds only the period date.
        assertNull(ReminderCache.findReminderById("2").fertile);
    }

    private static void save(String key, String period, String fertile, String ovulation) {
        Alert alert = new Alert();
        alert.date = key;
        alert.period = period;
        alert.fertile = fertile;
        alert.ovulation = ovulation;
        ReminderCache.saveReminder(alert);
    }
}
