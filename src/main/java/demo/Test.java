package demo;

import javax.microedition.lcdui.Display;

import unnamed.AdScreen;
import unnamed.AppControl;

/**
 * Wraps BaseMidlet with ad screens: the first start shows a start ad before the host form, and an
 * exit that is not forced shows an exit ad first.
 */
public class Test extends BaseMidlet implements AppControl {
    /**
     * True if this is the first time the MIDlet has been run in this particular runtime session.
     */
    private boolean firstRun = true;

    /**
     * Called by AdScreen to exit the application.
     */
    public final void exitApp() {
        // This calls BaseMidlet.destroyApp directly rather than the override below, so no second
        // exit ad is shown.
        super.destroyApp(true);
    }

    /**
     * Called by AdScreen to start the application.
     */
    public final void restartApp() {
        // BaseMidlet.startApp shows the host form and skips the first-run ad check in this class.
        super.startApp();
    }
    
    protected void startApp() {
        // firstRun is cleared after the ad, so a later startApp call, such as a resume after
        // pause, goes to the host form.
        if (firstRun) {
            /*
             * Construct an ad and use this MIDlet as its AppControl.
             */
            AdScreen ad = new AdScreen(this);
            ad.setAppControl(this);
            
            /*
             * Request the ad shown at the start of the application.
             */
            ad.showStartAd();
            
            /*
             * Set the current Displayable to the newly-created ad.
             */
            Display.getDisplay(this).setCurrent(ad);
            
            /*
             * Indicate that the ad has been displayed...
             */
            firstRun = false;
        } else {
            /*
             * On later runs, show the screens of BaseMidlet.
             */
            super.startApp();
        }
    }
    
    /**
     * BaseMidlet's Exit command calls destroyApp(false), which lands here and shows the exit ad.
     */
    protected void destroyApp(boolean unconditional) {
        if (unconditional) {
            /*
             * We really are exiting, no questions asked.
             */
            notifyDestroyed();
        } else {
            /*
             * Show an AdScreen when the user chooses to exit the application.
             */
            AdScreen ad = new AdScreen(this);
            ad.setAppControl(this);
            
            /*
             * Request the ad shown at the end of the application.
             */
            ad.showExitAd();
            
            /*
             * Set the AdScreen as the current Displayable.
             */
            Display.getDisplay(this).setCurrent(ad);
        }
    }
}
