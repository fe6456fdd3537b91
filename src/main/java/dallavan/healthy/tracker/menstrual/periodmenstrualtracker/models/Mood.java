/*
 * Holds one date's log of cycle-tracking inputs, with equality keyed on date and a merge that
 * overlays an edited entry onto this one. Integer fields use -1 and string fields use null to mean
 * nothing recorded, and merge relies on those markers to decide which values to take.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.Logger;

public class Mood {

    private static final String TAG = Mood.class.getSimpleName();
    public String date = null;
    public int flow = -1;
    public int symptoms = -1;
    public int intercourse = -1;
    public int moods = -1;
    public int sleep = -1;
    public String temperature = null;
    public String weight = null;
    public String water = null;


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Mood in ").append(date)
                .append(": flow=").append(flow)
                .append("_symptoms=").append(symptoms)
                .append("_intercourse=").append(intercourse)
                .append("_moods=").append(moods)
                .append("_temperature=").append(temperature)
                .append("_sleep=").append(sleep)
                .append("_weight=").append(weight)
                .append("_water=").append(water);

        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Mood))
            return false;
        Mood ext = (Mood) obj;
        // Only date is compared, so this needs a non-null date on the receiver.
        return date.equals(ext.date);
    }


    /**
     * Merge values from another event into this event
     *
     * @param extEvent another event (normally is edited event)
     * @return modified current event
     */
    public Mood merge(final Mood extEvent) {
        // The receiver's date is never changed here, unlike Alert.merge.
        Logger.debug(TAG, "org: " + this);
        Logger.debug(TAG, "ext: " + extEvent);

        // Each int field is copied only when the incoming value is not -1, so a stored flow of 2
        // survives a merge with flow -1 but becomes 0 when the incoming flow is 0.
        if (extEvent.flow != -1)
            this.flow = extEvent.flow;
        if (extEvent.symptoms != -1)
            this.symptoms = extEvent.symptoms;

        if (extEvent.intercourse != -1)
            this.intercourse = extEvent.intercourse;
        if (extEvent.moods != -1)
            this.moods = extEvent.moods;
        if (extEvent.temperature != null)
            this.temperature = extEvent.temperature;

        if (extEvent.sleep != -1)
            this.sleep = extEvent.sleep;
        if (extEvent.weight != null)
            this.weight = extEvent.weight;
        if (extEvent.water != null)
            this.water = extEvent.water;

        Logger.debug(TAG, "after copyed=" + this);
        return this;
    }
}
