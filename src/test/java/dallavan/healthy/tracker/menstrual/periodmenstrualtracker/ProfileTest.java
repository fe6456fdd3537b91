/*
 * Tests ProfileActivity with one stored account (period 5, cycle 28): name, birthday, avatar,
 * weight, height, unit choices, back and log out. The wheel editor, MoodOptionActivity, is built
 * from the intent the profile started for a result; its OK result is fed back through
 * receiveResult. wheelIntent carries that intent from openWheel to ok, so the two have to be
 * called in that order for each edit. The avatar test registers Gallery as the provider for the
 * media authority, so the image the profile asks for resolves to a real PNG file.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static dallavan.healthy.tracker.menstrual.periodmenstrualtracker.AppState.idle;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.MainActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.MoodOptionActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.ProfileActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.TrackerActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.ItemAccount;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AccountStore;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.PrefsManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Profile: name, birthday, avatar from the gallery, weight and height through MoodOptionActivity
 * in profile mode (both units stored), unit switches, back with the avatar path, log out.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Intent the profile last started for the wheel editor; set by openWheel, used by ok to
     * deliver the result to the right request.
     */
    private ShadowActivity.IntentForResult wheelIntent;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        ItemAccount account = AppState.storeAccount(5, 28, System.currentTimeMillis());
    }

    @Test
    public void weightSetInKgIsStoredInBothUnitsAndShownInTheChosenUnit() {
        // A new account has no weight: the row shows the enter_your_weight prompt and the unit is
        // Kg.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(profile.getString(R.string.enter_your_weight), text(profile, R.id.tv_weight));
        assertEquals("Kg", text(profile, R.id.tv_weight_in));

        MoodOptionActivity wheel = openWheel(profile, R.id.btn_edit_weight);
        assertEquals(MoodOptionActivity.class.getName(), wheelIntent.intent.getComponent().getClassName());
        assertEquals("Kg", text(wheel, R.id.tv_unit_wheel_picker));
        // The wheels open on 52 and .5.
        ok(profile, wheel);

        ItemAccount account = AccountStore.getActiveAccount();
        assertEquals("52.5 Kg", account.weightInKg);
        assertEquals("115.8 Lbs", account.weightInLbs);
        assertEquals("52.5 Kg", text(profile, R.id.tv_weight));

        // Item 1 of the unit dialog is Lbs. The row switches to the stored pound value without any
        // new edit, and the choice is kept under EXTRA_WEIGHT_IN.
        chooseUnit(profile, R.id.btn_edit_weight_in, 1);
        assertEquals("115.8 Lbs", text(profile, R.id.tv_weight));
        assertEquals("Lbs", text(profile, R.id.tv_weight_in));
        assertEquals("Lbs", PrefsManager.getInstance().getString("EXTRA_WEIGHT_IN", "Kg"));
        // Item 0 switches back to kilograms.
        chooseUnit(profile, R.id.btn_edit_weight_in, 0);
        assertEquals("52.5 Kg", text(profile, R.id.tv_weight));
    }

    @Test
    public void profileModeStoresHeightAndWeightInTheOtherUnitToo() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();

        // Metres: 1.70 is 170 cm, 5 ft 6.93 in.
        MoodOptionActivity wheel = openWheel(profile, R.id.btn_edit_height);
        // With the left wheel left on its opening value, turning the right wheel to 70 gives 1.70
        // m.
        turn(wheel, R.id.wheel_picker_right, 70);
        ok(profile, wheel);
        ItemAccount account = AccountStore.getActiveAccount();
        assertEquals("1.70  M", account.heightInCm);
        // 1.70 m is 66.93 in, or 5 ft 6.93 in, which is stored rounded to 5 feet 7 inches.
        assertEquals("5 feet 7 inches", account.heightInFeet);
        assertEquals("1.70  M", text(profile, R.id.tv_height));

        // Feet: 6 ft 11 in is 210.82 cm; the inches wheel runs from 0 to 11.
        chooseUnit(profile, R.id.btn_edit_height_in, 1);
        assertEquals("5 feet 7 inches", text(profile, R.id.tv_height));
        wheel = openWheel(profile, R.id.btn_edit_height);
        assertEquals("Feet", text(wheel, R.id.tv_unit_wheel_picker));
        // Left wheel to 6 feet, right wheel to 11 inches.
        turn(wheel, R.id.wheel_picker_left, 6);
        turn(wheel, R.id.wheel_picker_right, 11);
        ok(profile, wheel);
        account = AccountStore.getActiveAccount();
        assertEquals("6 feet 11 inches", account.heightInFeet);
        // 6 ft 11 in is 83 in, or 2.1082 m, stored as 2.11 M.
        assertEquals("2.11 M", account.heightInCm);
        assertEquals("6 feet 11 inches", text(profile, R.id.tv_height));

        // Pounds: the wheels open on 114 and .5; 51.93 kg is rounded up to one decimal.
        chooseUnit(profile, R.id.btn_edit_weight_in, 1);
        // The weight row shows the prompt again in pounds, even though a kilogram weight is
        // stored.
        assertEquals(profile.getString(R.string.enter_your_weight), text(profile, R.id.tv_weight));
        wheel = openWheel(profile, R.id.btn_edit_weight);
        assertEquals("Lbs", text(wheel, R.id.tv_unit_wheel_picker));
        ok(profile, wheel);
        account = AccountStore.getActiveAccount();
        assertEquals("114.5 Lbs", account.weightInLbs);
        // 114.5 lbs divided by 2.20462 is 51.936 kg, which rounded up to one decimal is 52.0,
        // stored as 52 Kg.
        assertEquals("52 Kg", account.weightInKg);
        assertEquals("114.5 Lbs", text(profile, R.id.tv_weight));

        // Without an active account nothing is stored, the wheel screen closes and the profile
        // says it cannot convert.
        AccountStore.deactivateAllAccounts();
        wheel = openWheel(profile, R.id.btn_edit_weight);
        turn(wheel, R.id.wheel_picker_left, 120);
        ok(profile, wheel);
        assertTrue(wheel.isFinishing());
        // The only stored account keeps its earlier 114.5 Lbs; the turn to 120 is not saved.
        assertEquals("114.5 Lbs", AccountStore.loadAccounts().get(0).weightInLbs);
        assertEquals(profile.getString(R.string.cannot_convert_unit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nameBirthdayAvatarBackAndLogOut() throws Exception {
        // The profile is reached from the tracker's More page, so the profile's result can be
        // delivered back to the tracker later.
        TrackerActivity tracker = Robolectric.buildActivity(TrackerActivity.class).setup().get();
        ((ViewPager) tracker.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        idle();
        click(tracker.findViewById(R.id.btn_profile));
        ShadowActivity.IntentForResult opened = shadowOf(tracker).getNextStartedActivityForResult();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, opened.intent).setup().get();

        assertEquals("Default user", text(profile, R.id.tv_name));
        enterName(profile, "Anna");
        assertEquals("Anna", text(profile, R.id.tv_name));
        assertEquals("Anna", AccountStore.getActiveAccount().name);
        // An empty name is stored, and the prompt shows in its place.
        enterName(profile, "");
        // The stored name is the empty string, while the row shows the enter_name_or_nickname
        // prompt.
        assertEquals(profile.getString(R.string.enter_name_or_nickname), text(profile, R.id.tv_name));
        assertEquals("", AccountStore.getActiveAccount().name);

        assertEquals(profile.getString(R.string.enter_your_birthday), text(profile, R.id.tv_date_of_birth));
        click(profile.findViewById(R.id.btn_edit_birthday));
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 1 is February; 2000 is a leap year and 29 February 2000 fell
        // on a Tuesday.
        birthday.updateDate(2000, 1, 29);
        click(birthday.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Tue, 29 Feb 2000", text(profile, R.id.tv_date_of_birth));
        assertEquals("Tue, 29 Feb 2000", AccountStore.getActiveAccount().birthday);

        // The gallery's answer is resolved to a file path through MediaStore's DATA column.
        File png = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = png.getPath();
        // Gallery answers the media authority, so the profile's query on the picked content URI
        // reaches it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        click(profile.findViewById(R.id.btn_edit_avatar));
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The gallery's answer: a content URI under the external images URI. Gallery ignores the
        // id and returns the file path whatever the URI.
        Intent picked = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        idle();
        assertEquals(png.getPath(), AccountStore.getActiveAccount().avatar);
        // The stored path and the path of the bitmap shown on the avatar button must both be the
        // PNG's.
        assertEquals(png.getPath(), shownPath(profile.findViewById(R.id.btn_edit_avatar)));

        // Back returns the avatar path, and the More page shows it.
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        // The profile's result intent goes back to the tracker, which then shows the avatar from
        // that path.
        shadowOf(tracker).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
        idle();
        assertEquals(png.getPath(), shownPath(tracker.findViewById(R.id.btn_profile)));

        // Log out deactivates every account and opens the first-run setup; the tracker closes.
        click(tracker.findViewById(R.id.btn_profile));
        opened = shadowOf(tracker).getNextStartedActivityForResult();
        profile = Robolectric.buildActivity(ProfileActivity.class, opened.intent).setup().get();
        click(profile.findViewById(R.id.btn_logout));
        // Log out deactivates the account but keeps it: one account remains and none is active.
        assertEquals(1, AccountStore.loadAccounts().size());
        assertNull(AccountStore.getActiveAccount());
        Intent setup = shadowOf(profile).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), setup.getComponent().getClassName());
        assertTrue(profile.isFinishing());
        // The tracker gets the profile's result code and finishes.
        shadowOf(tracker).receiveResult(opened.intent, shadowOf(profile).getResultCode(), null);
        assertTrue(tracker.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, setup).setup().get();
        // With no active account, MainActivity stays open for setup rather than forwarding to the
        // tracker.
        assertFalse(main.isFinishing());
    }

    /** The gallery's content provider: one row with the picked image's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * File path returned by every query; set before the provider is registered.
         */
        static String path;

        @Override public boolean onCreate() { return true; }

        /**
         * One-row cursor with only the DATA column, returned for any URI, projection or selection.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Clicks the edit button, records the intent started for a result, and builds the wheel editor
     * from that intent.
     */
    private MoodOptionActivity openWheel(ProfileActivity profile, int button) {
        click(profile.findViewById(button));
        wheelIntent = shadowOf(profile).getNextStartedActivityForResult();
        return Robolectric.buildActivity(MoodOptionActivity.class, wheelIntent.intent).setup().get();
    }

    private void ok(ProfileActivity profile, MoodOptionActivity wheel) {
        // OK sets the wheel screen's result; that result code and intent are handed to the profile
        // as if it returned.
        click(wheel.findViewById(R.id.btn_ok));
        shadowOf(profile).receiveResult(wheelIntent.intent, shadowOf(wheel).getResultCode(), shadowOf(wheel).getResultIntent());
        idle();
    }

    /** A turn by the user to the item at position. */
    private static void turn(MoodOptionActivity wheel, int id, int position) {
        WheelPicker picker = wheel.findViewById(id);
        // Calls the wheel's value-change listener directly, from the current value to the given
        // position, as a user's turn would.
        picker.onValueChange(picker, picker.getValue(), position);
    }

    private static void chooseUnit(ProfileActivity profile, int button, int item) {
        click(profile.findViewById(button));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the given row of the unit dialog's list, using the row index as both position and
        // id.
        list.performItemClick(list.getChildAt(item), item, item);
        idle();
    }

    private static void enterName(ProfileActivity profile, String name) {
        click(profile.findViewById(R.id.btn_edit_name));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(name);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static String shownPath(View image) {
        // The avatar shows a BitmapDrawable; the Robolectric shadow reports which file the bitmap
        // was decoded from.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        return shadowOf(bitmap).getCreatedFromPath();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }
}
