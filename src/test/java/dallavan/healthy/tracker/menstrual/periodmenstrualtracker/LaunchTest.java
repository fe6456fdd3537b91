/*
 * Starts the app the way the system would: checks that the running Application is MyApplication,
 * resolves the package's launcher intent and builds that activity. It then walks the window's view
 * tree depth first, collecting every visible, non-empty TextView text, prints the list and
 * requires the length_of_period string among them. AppState.reset runs first, so the launch is
 * that of a fresh install.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does: the manifest's Application, then its launcher activity, and
 * prints the texts its first screen shows (the README's start command runs this).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void freshInstall() throws Exception {
        AppState.reset();
    }

    @Test
    public void freshInstallOpensOnThePeriodLengthStep() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // The launcher activity comes from the manifest through the package manager rather than a
        // named class, so the test follows whatever the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        List<String> shown = new ArrayList<>();
        collectShownTexts(activity.getWindow().getDecorView(), shown);
        System.out.println("First screen of " + launcher.getSimpleName() + ": " + shown);
        // On a fresh install the first screen must show the period-length prompt.
        assertTrue(shown.contains(app.getString(R.string.length_of_period)));
    }

    /**
     * Depth-first walk that adds a TextView's text only when the view is shown and its text is not
     * empty, then recurses into any ViewGroup's children.
     */
    private static void collectShownTexts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectShownTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
