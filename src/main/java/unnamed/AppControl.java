package unnamed;

/**
 * Implemented by the MIDlet that shows an AdScreen: the screen hands control back through it when
 * the user leaves the ad.
 */
public interface AppControl {

    /**
     * Ends the application after the exit ad.
     */
    void exitApp();

    /**
     * Starts, or returns to, the application after the start ad.
     */
    void restartApp();
}
