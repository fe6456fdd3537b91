/*
 * Holds one reminder's settings: its notification text, time, lead in days and schedule label,
 * with a debug toString.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models;

public class ReminderInfo {
    public String noti = null;
    public String time = null;
    public int daysBefore = 0;
    /**
     * The schedule text, such as "1 day before".
     */
    public String schedule = null;

    public ReminderInfo() {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints schedule, time, noti and daysBefore, so unset text fields show as "null".
        sb.append(ReminderInfo.class.getSimpleName()).append(": ")
                .append("schedule=").append(schedule)
                .append("_time=").append(time)
                .append("_noti=").append(noti)
                .append("_daysBefore=").append(daysBefore);

        return sb.toString();
    }
}
