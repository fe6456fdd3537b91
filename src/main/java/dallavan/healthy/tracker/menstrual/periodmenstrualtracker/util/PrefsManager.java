/*
 * Process-wide singleton wrapping one private SharedPreferences file named after the package, with
 * typed getters and setters that pass straight through to it. init must run before any other call
 * to getInstance. The constructor sets the static initialized flag, so if getInstance comes first,
 * init returns early and preferences stays null, and every getter or setter then throws.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
    public static boolean initialized = false;
    private static PrefsManager instance = null;
    private SharedPreferences preferences = null;

    public PrefsManager() {
        initialized = true;
    }

    public static PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    public static void init(Context context, boolean singleProcessApp) {
        if (initialized) {
            return;
        }
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        PrefsManager.getInstance().setPreferences(context.getSharedPreferences(context.getPackageName(), 0));
        if (!singleProcessApp) {
            checkInstance();
        }
    }

    public static void checkInstance() {
        if (instance == null) {
            return;
        }
    }


    private void setPreferences(SharedPreferences c) {
        preferences = c;
    }

    public void setString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter right after sees the new value, but no failed write is reported.
        preferences.edit().putString(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void setFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public String getString(String key, String def_value) {
        return preferences.getString(key, def_value);
    }

    public int getInt(String key, int def_value) {
        return preferences.getInt(key, def_value);
    }

    public boolean getBoolean(String key, boolean def_value) {
        return preferences.getBoolean(key, def_value);
    }

    public long getLong(String key, long def_value) {
        return preferences.getLong(key, def_value);
    }

    public float getFloat(String key, float def_value) {
        return preferences.getFloat(key, def_value);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
