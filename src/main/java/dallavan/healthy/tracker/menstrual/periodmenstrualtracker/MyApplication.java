/*
 * Initializes PrefsManager with the application context in onCreate, which runs before any
 * activity of the process starts.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker;

import android.app.Application;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.PrefsManager;

public class MyApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        PrefsManager.init(getApplicationContext(), true);
    }
}
