package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models;

public class ReminderInfo {
    public String noti = null;
    public String time = null;
    public int daysBefore = 0;
    /**
     * Holds a long value as a String, so callers must parse it before doing any date arithmetic.
     */
    public String dateInLong = null; // reminder date in long

    public ReminderInfo() {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(ReminderInfo.class.getSimpleName()).append(": ")
                .append("dateInLong=").append(dateInLong)
                .append("_time=").append(time)
                .append("_noti=").append(noti)
                .append("_daysBefore=").append(daysBefore);

        return sb.toString();
    }
}
