package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * This class is used to invoke the ads view at the beginning and/or end
 * of the app.
 *
 **/
public class WRAPPER extends MainMidlet implements AppControl {
	/**
	 * Stores whether startApp() has been called.
	 */
	private boolean started;
	
	/**
	 * Static flag that stays set while a start or exit ad is up, so startApp calls during the ad,
	 * such as a resume, leave the ad on screen.
	 */
	private static boolean exiting = false;

	/**
	 * Stores the previous Displayable to prevent weirdness when the
	 * application resumes because the ad screen changes the current
	 * Displayable.
	 */
	private Displayable previousDisplayable;

	
	public static void exitWithAd(MIDlet midlet) {
		if (midlet instanceof WRAPPER) {
			exiting = true;
			AdScreen ad = new AdScreen(midlet);
			Display.getDisplay(midlet).setCurrent(ad);
			ad.setAppKey("YOUR_APP_KEY");
			ad.setAppControl((WRAPPER)midlet);
			ad.showExitAd();
		} else {
			midlet.notifyDestroyed();
		}
	}
	
	public final void exitApp() {
		exiting = false;
		notifyDestroyed();
	}
	
	public WRAPPER() {
		super();
	}

	public void startApp() {
		// Only the first call shows the start ad; later calls restore the game unless an ad is up.
		if (started) {
			if (!exiting) {
				if (previousDisplayable != null) {
					Display.getDisplay(this).setCurrent(previousDisplayable);
				}
				
				try {
					super.startApp();
				} catch (Exception e) {
				}
			}
		} else {
			exiting = true;
			
			started = true;
			// Saved before the ad replaces it, and restored on a later start.
			previousDisplayable = Display.getDisplay(this).getCurrent();

			/*
			 * Construct an ad and use this MIDlet as its AppControl.
			 */
			AdScreen ad = new AdScreen(this);
			Display.getDisplay(this).setCurrent(ad);
			
			ad.setAppKey("YOUR_APP_KEY");
			ad.setAppControl(this);
			ad.showStartAd();
		
		}
	}
	
	public final void restartApp() {
		// Cleared before startApp so that the started branch runs MainMidlet.startApp.
		exiting = false;
		try {
			startApp();
		} catch (Exception e) {
			// The exception is rethrown as an Error that carries only its message.
			throw new Error(e.getMessage());
		}
	}
}
