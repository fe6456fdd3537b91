package app.rater;

/**
 * Told which rate dialog button was clicked.
 */
public interface RateCallback {
    /**
     * @param which DialogInterface.BUTTON_POSITIVE or DialogInterface.BUTTON_NEUTRAL
     */
    void onButtonClicked(int which);
}
