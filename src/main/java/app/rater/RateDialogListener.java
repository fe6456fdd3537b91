package app.rater;

/**
 * The callback an activity passes to {@link RateManager#setCallback(RateCallback)} to hear about
 * the rate dialog's buttons.
 */
public interface RateDialogListener extends RateCallback {
}
