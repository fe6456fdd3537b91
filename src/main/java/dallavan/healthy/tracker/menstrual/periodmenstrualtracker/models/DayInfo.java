/*
 * Plain holder for one calendar day's note, label, display state and DayStatus flags.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models;

public class DayInfo {

    public String note = "";
    public boolean visible = true;
    public boolean selected = false;

    public String label = "";
    public DayStatus flags = new DayStatus();
}
