/*
 * Checks MoodCache in two ways: saves for the same day key merge into one stored entry, and option
 * labels map back to their string resource ids. mood() gives a Mood holding only its date, so each
 * save sets just the fields the test names. The day keys are built in setUp.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.AppState;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.Mood;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoodCacheTest {
    private String dayA, dayB;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // Keys as the day log makes them: the parsed millis of a day label, written as text.
        dayA = String.valueOf(DateFormatter.parse("Mon, 1 Dec 2025", "EEE, d MMM yyyy"));
        dayB = String.valueOf(DateFormatter.parse("Tue, 2 Dec 2025", "EEE, d MMM yyyy"));
    }

    @Test
    public void saveMoodMergesEachDayIntoOneEntry() {
        // The saves go A, B, A, A: the second save for A adds symptoms and temperature without
        // erasing flow, and the third replaces flow.
        Mood flow = mood(dayA);
        flow.flow = R.string.normal;
        MoodCache.saveMood(flow);
        Mood water = mood(dayB);
        water.water = "1.5 L";
        MoodCache.saveMood(water);
        Mood more = mood(dayA);
        more.symptoms = R.string.cramps;
        more.temperature = "36.5 \u00b0C";
        MoodCache.saveMood(more);
        Mood changed = mood(dayA);
        changed.flow = R.string.little;
        MoodCache.saveMood(changed);

        // There are two entries, one per day key, not one per save.
        assertEquals(2, MoodCache.loadMoods().size());
        Mood a = MoodCache.findMoodByDate(dayA);
        assertEquals(R.string.little, a.flow);
        assertEquals(R.string.cramps, a.symptoms);
        assertEquals("36.5 \u00b0C", a.temperature);
        // moods was never set for A and reads -1, as does B's flow, while B's unset temperature is
        // null.
        assertEquals(-1, a.moods);
        Mood b = MoodCache.findMoodByDate(dayB);
        assertEquals("1.5 L", b.water);
        assertEquals(-1, b.flow);
        assertNull(b.temperature);
        // A key that was never saved gives null, not an empty Mood.
        assertNull(MoodCache.findMoodByDate("0"));
    }

    @Test
    public void optionLabelsMapToTheirStringIds() {
        Context context = RuntimeEnvironment.getApplication();
        // Each id is checked by looking up its own text, so the round trip from label back to id
        // must hold for every id listed.
        int[] ids = {R.string.none, R.string.little, R.string.very_much, R.string.text_protected,
                R.string.angry, R.string.sleep_2, R.string.more, R.string.tender_breasts, R.string.bloating};
        for (int id : ids) {
            assertEquals(context.getString(id), id, MoodCache.getMoodResId(context, context.getString(id)));
        }
        // A stored value such as a weight text matches no label and gives -1.
        assertEquals(-1, MoodCache.getMoodResId(context, "52.5 Kg"));
    }

    private static Mood mood(String date) {
        Mood mood = new Mood();
        mood.date = date;
        return mood;
    }
}
