/*
 * Plain holder for one text option and its checked state.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models;

public class Setting {
    public String text = "";
    public boolean checked = false;
}
