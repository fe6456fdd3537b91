package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models;

public class CycleSettings {
    /**
     * Starts at -1 until a cycle length is assigned.
     */
    public int cycleLength = -1;
    public String title = "";
    public String message = "";
    public String time = "";
    public boolean repeat = false;
    public boolean enabled = true;
}
