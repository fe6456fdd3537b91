/*
 * Exercises the More tab of TrackerActivity, which is page 2 of its ViewPager. The page is opened
 * for an account with period 5 and cycle 28. Each row is tapped and its effect is read from
 * Robolectric's shadows: started intents and request codes, a tagged dialog fragment, shown
 * dialogs, and the language stored in PrefsManager. Every tap asserts that the view had a click
 * listener and then runs AppState.idle.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static dallavan.healthy.tracker.menstrual.periodmenstrualtracker.AppState.idle;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.e;
import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.EditInputActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.ProfileActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.RemindsActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.TrackerActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.ItemAccount;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AccountStore;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppConstants;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.PrefsManager;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The More tab: each row's result, and the language choice kept for the next opening. */
@RunWith(RobolectricTestRunner.class)
public class MorePageTest {
    private TrackerActivity activity;

    @Before
    public void openMoreTab() throws Exception {
        AppState.reset();
        AppState.storeAccount(5, 28, System.currentTimeMillis());
        activity = Robolectric.buildActivity(TrackerActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        idle();
    }

    @Test
    public void eachRowShowsItsResult() {
        ShadowActivity shadow = shadowOf(activity);
        String pkg = activity.getPackageName();

        tap(R.id.btn_profile);
        // Profile is opened for a result.
        Intent profile = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());

        tap(R.id.btn_cycle_and_ovulation);
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        assertEquals(EditInputActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The cycle row opens EditInputActivity for a result with request code 18, passing the
        // active account (period 5) as an extra.
        assertEquals(18, edit.requestCode);
        assertEquals(5, ((ItemAccount) edit.intent.getParcelableExtra("EXTRA_ACTIVE_ACCOUNT_USER")).period);

        tap(R.id.btn_reminds);
        assertEquals(RemindsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        tap(R.id.btn_more_apps);
        // More apps adds a dialog fragment under the tag CrsDialogFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("CrsDialogFragment") instanceof e);

        tap(R.id.btn_likeus);
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Like us first tries the market URI for this package.
        assertEquals(Uri.parse("market://details?id=" + pkg), store.getData());

        tap(R.id.btn_feedback);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // Feedback wraps a mailto SENDTO intent, with the subject "<package>: Feedback", in a
        // chooser.
        assertEquals(pkg + ": Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        tap(R.id.btn_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Version: 1.1.299", ((TextView) about.findViewById(android.R.id.message)).getText().toString());

        // Without a store app the market URI is refused and the web page opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // Intents from the earlier taps are cleared, so the next read shows only what this tap
        // starts.
        shadow.clearNextStartedActivities();
        tap(R.id.btn_likeus);
        assertEquals(web.getData(), shadow.getNextStartedActivity().getData());
        // Only the web intent was started; the refused market intent leaves nothing in the queue.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void chosenLanguageIsCheckedOnReopening() {
        // Language codes in dialog order; each row shows its code's display language from Locale.
        String[] codes = activity.getResources().getStringArray(R.array.entries_list_language);
        ListView list = openLanguageDialog();
        assertEquals(codes.length, list.getCount());
        for (int i = 0; i < codes.length; i++) {
            assertEquals(new Locale(codes[i]).getDisplayLanguage(), list.getItemAtPosition(i).toString());
        }
        // Nothing stored yet: the first language is checked.
        assertEquals(0, list.getCheckedItemPosition());

        int pick = codes.length - 1;
        // Picking the last language closes the dialog and stores its code under
        // KEY_PREF_SET_LANGUAGE.
        list.performItemClick(list.getAdapter().getView(pick, null, list), pick, list.getItemIdAtPosition(pick));
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(codes[pick], PrefsManager.getInstance().getString(AppConstants.KEY_PREF_SET_LANGUAGE, null));

        // Reopening the dialog checks the stored language.
        assertEquals(pick, openLanguageDialog().getCheckedItemPosition());
    }

    @Test
    public void withoutAnActiveAccountTheRestoredPageShowsTheDefaultIcon() {
        ActivityController<TrackerActivity> controller = Robolectric.buildActivity(TrackerActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(2, false);
        idle();
        // The active account is removed after the page is shown, so only the recreated page sees
        // no account.
        AccountStore.removeActiveAccount();
        controller.recreate();
        idle();
        ImageView avatar = controller.get().findViewById(R.id.btn_profile);
        // With no active account, the profile button shows the ic_profile drawable.
        assertEquals(R.drawable.ic_profile, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    /**
     * Taps the language row and returns the list of the dialog that is now showing.
     */
    private ListView openLanguageDialog() {
        tap(R.id.btn_language);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getListView();
    }

    private void tap(int id) {
        // performClick returns true only when a click listener is set, so a row with no handler
        // fails here.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }
}
