package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models;

public class CycleSettings {
    /**
     * A drawable resource id; starts at -1 until an icon is assigned.
     */
    public int iconResId = -1;
    public String title = "";
    public String key = "";
    public String value = "";
    public boolean hasValue = false;
    public boolean visible = true;
}
