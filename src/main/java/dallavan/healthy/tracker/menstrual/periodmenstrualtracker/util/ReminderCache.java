/*
 * Keeps the reminder list as one JSON array string in preferences under EXTRA_LIST_REMINDS_CACHED,
 * each element an object with four string fields. The Alert's date field, stored as idreminder,
 * serves as the lookup key. Every public operation loads the whole list and changes it in memory;
 * updates then rewrite the whole string. saveReminder merges or appends one Alert,
 * keepActiveReminders drops alerts that are not complete, and findReminderById searches by date.
 * What counts as equal, merged or complete is decided by Alert.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.Alert;

public class ReminderCache {
    public static final String KEY_START_PERIOD = "startperiod";
    public static final String KEY_START_FERTILE = "startfertile";
    public static final String KEY_OVULATION = "ovulation";
    private static final String KEY_ID_REMINDER = "idreminder";
    private static final String TAG = ReminderCache.class.getSimpleName();

    public static List<Alert> loadReminders() {
        List<Alert> alerts = new ArrayList<>();
        String cached = PrefsManager.getInstance().getString(AppConstants.EXTRA_LIST_REMINDS_CACHED, null);
        // With nothing stored the result is an empty list, not null.
        if (cached != null) {
            try {
                // A malformed string stops here and returns an empty list. A failure at a later
                // element keeps the alerts already added, so a partial list can come back and be
                // written again by the next save.
                JSONArray jsonArray = new JSONArray(cached);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // getJsonString throws when a key is absent, so an object lacking any of the
                    // four fields ends the loop there. A stored null loads as null.
                    String idreminder = AppUtils.getJsonString(object, KEY_ID_REMINDER);
                    String startperiod = AppUtils.getJsonString(object, KEY_START_PERIOD);
                    String startfertile = AppUtils.getJsonString(object, KEY_START_FERTILE);
                    String ovulation = AppUtils.getJsonString(object, KEY_OVULATION);
                    Alert alert = new Alert();
                    alert.date = idreminder;
                    alert.period = startperiod;
                    alert.fertile = startfertile;
                    alert.ovulation = ovulation;
                    alerts.add(alert);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return alerts;
    }

    private static void saveReminders(List<Alert> currentReminders) {

        // Built by hand rather than through JSONArray. An empty list gives [], and a comma goes
        // only between objects, so two alerts give [{...},{...}].
        StringBuilder json = new StringBuilder();
        json.append("[");
        {
            for (int i = 0; i < currentReminders.size(); i++) {
                Alert remind = currentReminders.get(i);
                json.append("{");
                {
                    // Each value is written quoted and escaped, and a null field as JSON null.
                    json.append("\"" + KEY_ID_REMINDER + "\":" + AppUtils.toJsonValue(remind.date));
                    json.append(",");
                    json.append("\"" + KEY_START_PERIOD + "\":" + AppUtils.toJsonValue(remind.period));
                    json.append(",");
                    json.append("\"" + KEY_START_FERTILE + "\":" + AppUtils.toJsonValue(remind.fertile));
                    json.append(",");
                    json.append("\"" + KEY_OVULATION + "\":" + AppUtils.toJsonValue(remind.ovulation));

                }
                json.append("}");
                if (i < currentReminders.size() - 1) {
                    json.append(",");
                }
            }

        }
        json.append("]");
        // Overwrites the previous string completely, so callers must pass the full list they want
        // kept.
        PrefsManager.getInstance().setString(AppConstants.EXTRA_LIST_REMINDS_CACHED, json.toString());
    }

    public static void logReminders(boolean allowPrint) {
        if (allowPrint) {
            List<Alert> reminders = loadReminders();
            Logger.debug(TAG, "SIZE ALERTS=" + reminders.size());
            for (int i = 0; i < reminders.size(); i++) {
                Alert alert = reminders.get(i);
                Logger.debug(TAG, "Alert " + i + "  *** " + alert.toString());
            }
        }

    }

    public static void saveReminder(Alert alert) {
        Logger.debug(TAG, "**** cached=" + alert);
        List<Alert> currentReminders = loadReminders();
        List<Alert> newReminders = new ArrayList<>();
        boolean contains = false;
        for (int i = 0; i < currentReminders.size(); i++) {
            Alert item = currentReminders.get(i);
            Logger.debug(TAG, "**** item " + i + ": " + item);
            // Each stored item equal to the new alert is replaced in place by their merge, keeping
            // the list order; only when none is equal is the alert appended at the end.
            if (item.equals(alert)) {
                Logger.debug(TAG, "**** update " + i);
                newReminders.add(item.merge(alert));
                contains = true;
            } else {
                newReminders.add(item);
            }
        }
        if (!contains) {
            newReminders.add(alert);
        }
        saveReminders(newReminders);
        // With false this call logs nothing.
        logReminders(false);
    }

    public static Alert findReminderById(String id) {
        List<Alert> currentReminders = loadReminders();
        Alert alert = null;
        for (int i = 0; i < currentReminders.size(); i++) {
            alert = currentReminders.get(i);
            Logger.debug(TAG, "cmp1=" + alert.date + " " + id);
            // Returns the first alert whose date equals id, and null when none matches or the
            // cache is empty.
            if (alert.date.equals(id)) {
                return alert;
            }
        }
        return null;
    }

    public static void keepActiveReminders() {
        List<Alert> currentReminders = loadReminders();
        List<Alert> newReminders = new ArrayList<>();
        for (int i = 0; i < currentReminders.size(); i++) {
            Alert item = currentReminders.get(i);
            Logger.debug(TAG, "**** item " + i + ": " + item);
            if (item.isComplete()) {
                Logger.debug(TAG, "**** update " + i);
                newReminders.add(item);
            }
        }
        // Alerts left out here are gone from storage; if none is complete, [] is stored.
        saveReminders(newReminders);
    }
}
