/*
 * Exercises TrackerActivity against accounts written straight to AccountStore. storeAccount sets
 * period, cycle and a start date some days back, and launch builds the activity and drains the
 * main looper. ringTexts draws the CircularPeriodView onto a canvas and reads back every text it
 * drew, in order; LEGACY graphics mode is what makes ShadowCanvas record those text draws. The
 * tests cover the Today ring and avatar, the tabs and back key, the edit round trip through
 * EditInputActivity, dragging the marker, recreation, and restarting through MainActivity when the
 * stored language differs.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;


import com.ads.helper.ExitDialogFragment;
import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.EditInputActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.MainActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.TrackerActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.ItemAccount;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.ui.CircularPeriodView;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AccountStore;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.DateFormatter;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.PrefsManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

/** The tracker: tabs, the Today ring, back to Today, the rate prompt and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class TrackerTest {
    @Before
    public void setUp() throws Exception {
        // Same reset as the other tests; the assertions assume no account or preference survives
        // from earlier.
        AppState.reset();
    }

    /** Stores the active account as the first run does; its period started daysAgo days back. */
    private static long storeAccount(int period, int cycle, int daysAgo) {
        // The start is midnight daysAgo days back, so 9 gives cycle day 10 today. The active
        // account is reused when present, so a second call changes the account the tracker already
        // reads.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        start.add(Calendar.DAY_OF_MONTH, -daysAgo);
        ItemAccount account = AccountStore.getActiveAccount();
        if (account == null) account = AccountStore.createDefaultAccount();
        account.period = period;
        account.cycle = cycle;
        account.startDate = start.getTimeInMillis();
        AccountStore.replaceActiveAccount(account);
        return account.startDate;
    }

    private static TrackerActivity launch() {
        TrackerActivity activity = Robolectric.buildActivity(TrackerActivity.class).setup().get();
        // Runs the work TrackerActivity posts during setup before the test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts the ring draws, in order. */
    private static List<String> ringTexts(CircularPeriodView ring) {
        // The bitmap matches the ring's laid-out size, so the ring draws as it would on screen.
        Canvas canvas = new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888));
        ring.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        // The history holds every drawText call on this canvas, so the list is in drawing order
        // and may repeat a text.
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void todayShowsTheCycleDayAndBackRatesThenOffersExit() {
        // Started nine days ago, today is cycle day 10, which lies inside the fertile days 9 to 19
        // of a 5 / 28 account.
        storeAccount(5, 28, 9);
        TrackerActivity tracker = launch();
        CircularPeriodView ring = tracker.findViewById(R.id.circular_period_view);
        List<String> texts = ringTexts(ring);
        assertTrue(texts.toString(), texts.contains(tracker.getString(R.string.cycle_day) + " 10"));
        assertTrue(texts.contains(tracker.getString(R.string.today)));
        assertTrue(texts.contains(tracker.getString(R.string.fertile)));
        assertFalse(tracker.isFinishing());
        Drawable avatar = ((ImageView) tracker.findViewById(R.id.iv_circle)).getDrawable();
        // With no avatar stored, the default profile drawable is shown.
        assertEquals(R.drawable.ic_profile, shadowOf(avatar).getCreatedFromResId());

        // The first back press on Today brings up the rate prompt, and its neutral button finishes
        // the tracker.
        tracker.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(rate);
        assertEquals(tracker.getString(R.string.rate_dialog_message), shadowOf(rate).getMessage().toString());
        rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tracker.isFinishing());

        // On a second tracker, back shows the exit fragment under the tag "CrsDialogFragment"
        // instead of the rate prompt, and its positive button finishes the activity.
        TrackerActivity again = launch();
        again.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("CrsDialogFragment") instanceof ExitDialogFragment);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        ((android.support.v7.app.AlertDialog) exit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
    }

    private static TextView label(TabLayout tabs, int i) {
        // Each tab's custom view holds the nav_label whose text colour marks the selected tab.
        return tabs.getTabAt(i).getCustomView().findViewById(R.id.nav_label);
    }

    /** Drags the marker from its day to the middle of day's slot on the ring. */
    private static void drag(CircularPeriodView ring, int fromDay, int toDay, int cycle) {
        // The marker runs on a circle of radius r inside the ring's stroke. Day 1 starts at 270
        // degrees, the top of the view, and each day spans 360 / cycle degrees. The press lands at
        // the start of fromDay and the release at the middle of toDay; with cycle 28, day 3 starts
        // near 295.7 degrees and day 7's middle is near 353.6.
        float c = ring.getWidth() / 2f;
        float stroke = ring.getResources().getDimension(R.dimen.icon_size_xxsmall);
        float r = c - stroke / 2 - stroke * 5 / 6;
        double from = Math.toRadians(270 + (fromDay - 1) * 360f / cycle);
        double to = Math.toRadians(270 + (toDay - 0.5) * 360f / cycle);
        float fx = (float) (c + r * Math.cos(from)), fy = (float) (c + r * Math.sin(from));
        float tx = (float) (c + r * Math.cos(to)), ty = (float) (c + r * Math.sin(to));
        // One gesture of down, a single move and up at the target, 10 ms apart, all sharing the
        // down time.
        long t = SystemClock.uptimeMillis();
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fx, fy, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, tx, ty, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, tx, ty, 0));
    }

    @Test
    public void tabsShortcutsEditAndDraggingShowOtherDays() throws Exception {
        storeAccount(5, 28, 9);
        // An 8 by 8 PNG written to a temporary file gives the account a real image path to load.
        File png = File.createTempFile("avatar", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        ItemAccount withAvatar = AccountStore.getActiveAccount();
        withAvatar.avatar = png.getPath();
        AccountStore.replaceActiveAccount(withAvatar);
        TrackerActivity tracker = launch();
        Drawable avatar = ((ImageView) tracker.findViewById(R.id.iv_circle)).getDrawable();
        // The avatar is a bitmap decoded from that path, not the default drawable.
        assertEquals(png.getPath(), shadowOf(((BitmapDrawable) avatar).getBitmap()).getCreatedFromPath());
        ViewPager pager = tracker.findViewById(R.id.viewpager);
        TabLayout tabs = tracker.findViewById(R.id.tabs);
        // The selected tab's label uses this colour and the other labels must not.
        int selected = ContextCompat.getColor(tracker, R.color.tabSelectedIconColor);
        assertEquals(3, tabs.getTabCount());
        assertEquals(tracker.getString(R.string.more), label(tabs, 2).getText().toString());
        assertEquals(selected, label(tabs, 0).getCurrentTextColor());
        assertNotEquals(selected, label(tabs, 1).getCurrentTextColor());

        // The calendar shortcut switches the pager to page 1 and moves the selected colour to that
        // tab.
        tracker.findViewById(R.id.btn_calendar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(selected, label(tabs, 1).getCurrentTextColor());
        assertNotEquals(selected, label(tabs, 0).getCurrentTextColor());
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // Back from another page only returns to page 0; no dialog appears.
        tracker.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(selected, label(tabs, 0).getCurrentTextColor());
        assertNull(ShadowDialog.getLatestDialog());

        // An edit saved in EditInputActivity reloads the ring from the store.
        tracker.findViewById(R.id.btn_edit_input).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(tracker).getNextStartedActivityForResult();
        assertEquals(EditInputActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The tracker waits for request code 18 from the edit screen.
        assertEquals(18, edit.requestCode);
        // The store changes before the result arrives: a start two days back makes the reloaded
        // ring show cycle day 3, a period day.
        long start = storeAccount(5, 28, 2);
        shadowOf(tracker).receiveResult(edit.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        CircularPeriodView ring = tracker.findViewById(R.id.circular_period_view);
        List<String> texts = ringTexts(ring);
        assertTrue(texts.toString(), texts.contains(tracker.getString(R.string.cycle_day) + " 3"));
        assertTrue(texts.toString(), texts.contains(tracker.getString(R.string.period)));
        // The next edit starts from the saved account.
        tracker.findViewById(R.id.btn_edit_input).performClick();
        Intent again = shadowOf(tracker).getNextStartedActivityForResult().intent;
        // The next edit's extra carries the account just saved, start date included.
        assertEquals(start, ((ItemAccount) again.getParcelableExtra("EXTRA_ACTIVE_ACCOUNT_USER")).startDate);

        // Period 5, cycle 28: fertile days 9 to 19, ovulation on day 15.
        int[] days = {3, 7, 8, 12, 15, 20, 28};
        // Expected status per day: 3 is in the period and 7 is before fertility with days left.
        // Day 8 is the day before fertile day 9, 12 is fertile and 15 is ovulation. Day 20 has
        // days left to the next period, and 28 is the day before the next cycle's day 1.
        int[] status = {R.string.period, R.string.days_left_next_fertile, R.string.tomorrow_is_fertile,
                R.string.fertile, R.string.ovulation, R.string.days_left_next_period, R.string.tomorrow_is_period};
        // The marker starts on today, cycle day 3, and each drag begins where the previous one
        // ended.
        int at = 3;
        for (int i = 0; i < days.length; i++) {
            drag(ring, at, days[i], 28);
            at = days[i];
            texts = ringTexts(ring);
            assertTrue(days[i] + ": " + texts, texts.contains(tracker.getString(R.string.cycle_day) + " " + days[i]));
            // Drawn in order: the marker's weekday and day, the date line, the cycle day, the status.
            assertEquals(tracker.getString(status[i]), String.join(" ", texts.subList(4, texts.size())));
        }
        // Day 28 shows the date start + 27 days; with the marker away from today, the Today label
        // is not drawn.
        assertTrue(texts.contains(DateFormatter.format(start + 27 * 24L * 60 * 60 * 1000, "d MMM")));
        assertFalse(texts.contains(tracker.getString(R.string.today)));
        // Each day crossed vibrates, which the manifest has to allow.
        PackageInfo info = tracker.getPackageManager().getPackageInfo(tracker.getPackageName(), PackageManager.GET_PERMISSIONS);
        // The permission is read from the package info the manifest produces.
        assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.VIBRATE));
    }

    @Test
    public void aRecreatedTrackerKeepsItsShortcutsAndRefreshesAfterAnEdit() {
        storeAccount(5, 28, 9);
        // Recreation replaces the activity instance, and the test uses the new instance from the
        // controller.
        ActivityController<TrackerActivity> controller = Robolectric.buildActivity(TrackerActivity.class).setup();
        controller.recreate();
        TrackerActivity tracker = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        tracker.findViewById(R.id.btn_edit_input).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(tracker).getNextStartedActivityForResult();
        assertNotNull(edit);
        // Storing before the result is delivered makes the recreated tracker reload and show cycle
        // day 3.
        storeAccount(5, 28, 2);
        shadowOf(tracker).receiveResult(edit.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = ringTexts(tracker.findViewById(R.id.circular_period_view));
        assertTrue(texts.toString(), texts.contains(tracker.getString(R.string.cycle_day) + " 3"));
    }

    @Test
    public void aStoredLanguageOtherThanTheCurrentOneRestartsThroughMain() {
        storeAccount(5, 28, 9);
        // A stored language equal to the default locale leaves the tracker running, with nothing
        // started.
        PrefsManager.getInstance().setString("EXTRA_CHANGING_LANGUAGE_NAME", Locale.getDefault().toString());
        TrackerActivity same = launch();
        assertFalse(same.isFinishing());
        assertNull(shadowOf(same).getNextStartedActivity());

        // Any other value, here the locale with "xx_" in front, makes the tracker finish and start
        // MainActivity.
        PrefsManager.getInstance().setString("EXTRA_CHANGING_LANGUAGE_NAME", "xx_" + Locale.getDefault());
        TrackerActivity other = launch();
        assertTrue(other.isFinishing());
        Intent next = shadowOf(other).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
