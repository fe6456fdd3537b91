/*
 * Static helpers used across the screens: screen size and current date, number parsing that falls
 * back to -1, soft keyboard control, JSON quoting and reading of string values, and dialogs or
 * intents for the store page, language choice, feedback mail and version info. The methods keep no
 * state of their own. The language dialog reads and writes the chosen code through the
 * PrefsManager singleton, so preferences must be loaded before it is shown. ReminderCache writes
 * and reads its stored list with the JSON pair here.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.InputMethodManager;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class AppUtils.
 */
public class AppUtils {

    /**
     * Get width and height of the screen of device.
     * @return width = getScreenSize(activity)[0];
     *         height = getScreenSize(activity)[1];
     */
    public static int[] getScreenSize(Context context) {
        // The metrics come from the system resources rather than from the configuration of the
        // given context.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        return new int[]{width, height};
    }

    /**
     * @return current date of system as text
     */

    public static String getCurrentDateText(Context context) {
        // Epoch milliseconds of now go to DateFormatter with a pattern of short weekday name,
        // unpadded day of month, short month name and four-digit year.
        long currentDate = Calendar.getInstance().getTime().getTime();
        return DateFormatter.format(currentDate, "EEE, d MMM yyyy");
    }

    /**
     * @return current date of system
     */

    public static Date getCurrentDate() {
        return Calendar.getInstance().getTime();
    }

    /**
     * Measure view.
     *
     * @param v the v
     * @return the int
     */
    public static int measureView(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED));
        return 0;
    }

    /**
     * Vibrate 2 times when called
     *
     * @param context the context
     */
    public static void vibrateTwice(Context context) {

        // Get instance of Vibrator from current Context
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate 2 milliseconds, sleep for 5 milliseconds,
        // then vibrate 2 milliseconds again
        long[] pattern = {0, 2, 5, 2, 0};
        // A repeat index of -1 plays the pattern once, and the leading 0 is the wait before the
        // first pulse.
        v.vibrate(pattern, -1);
    }

    /**
     * Trims, then parses a decimal int, so " 42 " gives 42. A null value, an empty string or text
     * such as "4.5" throws inside the try and yields -1. A result of -1 therefore does not tell
     * those cases apart from the text "-1".
     */
    public static int safeParseInt(String value) {
        int result = -1;
        try {
            result = Integer.parseInt(value.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void showKeyboard(Context context, View input) {
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the view's window token is used, so any view attached to the window will do, and
        // flags 0 hides the keyboard however it was opened.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** A string as a JSON value: quoted and escaped, or null. */
    public static String toJsonValue(String value) {
        // JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and control
        // characters, so a"b becomes "a\"b". A null gives the bare literal null, which JSON
        // parsing reads back as the JSONObject.NULL sentinel.
        return value == null ? "null" : JSONObject.quote(value);
    }

    /** The string stored under key, or null where JSON null is stored; throws when key is absent. */
    public static String getJsonString(JSONObject object, String key) throws JSONException {
        // A stored JSON null is the JSONObject.NULL sentinel rather than Java null, so it is
        // checked by identity before getString is asked for a string.
        return object.get(key) == JSONObject.NULL ? null : object.getString(key);
    }

    /**
     * Same fallback as safeParseInt: " 52.5 " gives 52.5f, while null or text that
     * Float.parseFloat rejects yields -1.
     */
    public static float safeParseFloat(String value) {
        float result = -1;
        try {
            result = Float.parseFloat(value.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void openPlayStore(Context context) {
        Intent appStoreIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        // NO_HISTORY keeps the store screen off the back stack once left, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in a task separate from the app.
        appStoreIntent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(appStoreIntent);
        } catch (ActivityNotFoundException anfe) {
            // Reached when no installed app handles the market scheme; the same package page is
            // then opened as a web address.
            context.startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + context.getPackageName())));
        }

    }

    public static void showLanguageDialog(final Context context) {
        final String[] languageCodes;
        // Any exception, such as a missing resource or preferences not yet loaded, is printed and
        // no dialog appears.
        try {
            // The array holds language codes, and each one becomes a Locale only to get its name
            // in the device's default language.
            languageCodes = context.getResources().getStringArray(R.array.entries_list_language);
            String[] displayLanguage = new String[languageCodes.length];
            // With no stored code, or a stored code that is not in the array, the pre-selected row
            // stays at index 0.
            int current = 0;
            for (int i = 0; i < languageCodes.length; i++) {
                Locale locale = new Locale(languageCodes[i]);
                displayLanguage[i] = locale.getDisplayLanguage();
                String pref = PrefsManager.getInstance().getString(AppConstants.KEY_PREF_SET_LANGUAGE, null);
                if (pref != null && pref.equalsIgnoreCase(languageCodes[i])) {
                    current = i;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // A click saves the code at the same index of languageCodes and closes the dialog;
            // nothing here changes the running locale.
            builder.setSingleChoiceItems(displayLanguage, current, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // store the selected language code
                    PrefsManager.getInstance().setString(AppConstants.KEY_PREF_SET_LANGUAGE, languageCodes[which]);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendFeedbackEmail(Context context, String appName, String recipientEmail) {
        // The mailto URI carries only the recipient, and ACTION_SENDTO offers only apps that
        // handle that scheme; the subject is the app name followed by ": Feedback".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", recipientEmail, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + ": Feedback");
        context.startActivity(Intent.createChooser(intent, "Feedback"));
    }

    public static void showVersionDialog(final Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String about = context.getString(R.string.version) + ": " + versionName;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(about);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked cancel button
            }
        });

        AlertDialog dialog = builder.create();
        // Back presses and outside touches are ignored, so the cancel button is the only way out;
        // its empty listener still lets the dialog dismiss itself.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showFragmentDialog(FragmentManager fragmentManager) {
        com.a.a.e newFragment = new com.a.a.e();
        newFragment.show(fragmentManager, "CrsDialogFragment");
    }
}
