/*
 * Holds one date's alert as four nullable strings, with equality keyed on date and a merge that
 * folds an edited alert into this one, logging the record before and after.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.Logger;

public class Alert {
    private static final String TAG = Alert.class.getSimpleName();
    public String date = null;
    public String period = null;
    public String fertile = null;
    public String ovulation = null;

    public Alert() {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Alert at ").append(date)
                .append(": period=").append(period)
                .append("_fertile=").append(fertile)
                .append("_ovulation=").append(ovulation);

        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Alert))
            return false;
        Alert ext = (Alert) obj;
        // Only date counts, so two alerts for the same date with different period values are
        // equal; two null dates also match.
        return date == null ? ext.date == null : date.equals(ext.date);
    }

    public boolean isComplete() {
        // True only when none of the four fields is null.
        return date != null
                && fertile != null
                && period != null
                && ovulation != null;
    }

    /**
     * Merge values from another event into this event
     *
     * @param extEvent another event (normally is edited event)
     * @return modified current event
     */
    public Alert merge(final Alert extEvent) {
        Logger.debug(TAG, "org: " + this);
        Logger.debug(TAG, "ext: " + extEvent);

        // Date is always taken from extEvent, even when it is null; the other fields change only
        // when the incoming value is non-null, so a period of "x" merged with a null period stays
        // "x".
        this.date = extEvent.date;
        if (extEvent.period != null)
            this.period = extEvent.period;
        if (extEvent.fertile != null)
            this.fertile = extEvent.fertile;
        if (extEvent.ovulation != null)
            this.ovulation = extEvent.ovulation;

        Logger.debug(TAG, "after copyed=" + this);
        return this;
    }
}
