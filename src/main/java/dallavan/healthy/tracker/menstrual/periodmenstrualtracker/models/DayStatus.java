/*
 * Holds independent flags for one day's place in the cycle, and renders a debug label that names
 * just one of them.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models;

public class DayStatus {

    public boolean startPeriod = false;
    public boolean midPeriod = false;
    public boolean endPeriod = false;

    public boolean startFertile = false;
    public boolean midFertile = false;
    public boolean endFertile = false;

    public boolean ovulation = false;
    public boolean today = false;

    /**
     * Only the first set flag is named, in the order start, mid and end period, then start, mid
     * and end fertile, then ovulation and today. A day with both startPeriod and today set prints
     * ": isStartPeriod", and a day with no flags set prints ": ".
     */
    public String toString() {
        String ret = ": ";
        if (this.startPeriod) {
            ret = ret + "isStartPeriod";
        } else {
            if (this.midPeriod) {
                ret = ret + "isMidPeriod";
            } else {
                if (this.endPeriod) {
                    ret = ret + "isEndPeriod";
                } else {
                    if (this.startFertile) {
                        ret = ret + "isStartFertile";
                    } else {
                        if (this.midFertile) {
                            ret = ret + "isMidFertile";
                        } else {
                            if (this.endFertile) {
                                ret = ret + "isEndFertile";
                            } else {
                                if (this.ovulation) {
                                    ret = ret + "isOvulation";
                                } else {
                                    if (this.today) {
                                        ret = ret + "isToday";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }
}
