/*
 * Builds the rate prompt as an AlertDialog and hands it back unshown; RateManager.showDialog calls
 * show on it. The positive button opens the app's store link through RateUtils.getStoreUri. Once
 * the link has opened, it clears the dialog flag in RatePreferences and reports BUTTON_POSITIVE to
 * the callback. The optional neutral button stores a remind date instead and reports
 * BUTTON_NEUTRAL. The title is either set from resources or removed with FEATURE_NO_TITLE.
 */
package app.rater;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

final class RateDialogBuilder {
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    private RateDialogBuilder() {
        //prevent instantiation
    }

    static Dialog buildRateDialog(final Context context, boolean showNeutralButton, boolean showTitle, RateCallback callback, final View parentView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(R.string.rate_dialog_message);

        builder.setPositiveButton(R.string.rate_dialog_ok_star, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String packageName = context.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, RateUtils.getStoreUri(packageName));
                // The intent is tied to the store package only when that package is installed.
                // Otherwise any app that handles ACTION_VIEW for the store URI may open it.
                if (RateUtils.isPackageInstalled(context, GOOGLE_PLAY_PACKAGE)) {
                    intent.setPackage(GOOGLE_PLAY_PACKAGE);
                }
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app opens the store link: the flag stays unchanged, so the prompt comes back.
                    return;
                }
                // This runs only after startActivity returned without throwing. It makes the same
                // flag call as RateManager.neverShowAgain.
                RatePreferences.setDialogFlag(context, false);
                if (callback != null) {
                    callback.onButtonClicked(DialogInterface.BUTTON_POSITIVE);
                }
            }
        });

        if (showNeutralButton) {
            builder.setNeutralButton(R.string.rate_dialog_cancel, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // RateManager.isLastPromptOldEnough measures minDaysBetweenPrompts from this
                    // remind date, so choosing this button pushes the next prompt back.
                    RatePreferences.setRemindDate(context);
                    if (callback != null) {
                        callback.onButtonClicked(DialogInterface.BUTTON_NEUTRAL);
                    }
                }
            });
        }

        AlertDialog dialog = builder.create();

        if (!showTitle) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(R.string.rate_dialog_title);
        }

        return dialog;
    }
}
