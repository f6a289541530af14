/*
 * Controls start and exit through a Loader. The first startApp only sets the flags and launches
 * the Loader; the game itself is built later, when initGame is called. The static verifying flag
 * blocks MainMidlet.startApp while the Loader is at work. initGame and notifyDestroyedSafely clear
 * that flag.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class WRAPPER extends MainMidlet {

    private boolean started = false;
    private static boolean verifying = false;
    
    public static void shutdown(MIDlet midlet) {
        // A WRAPPER sends exit through the Loader, and verifying stays true until
        // notifyDestroyedSafely clears it. Any other MIDlet is destroyed right away.
        if( midlet instanceof WRAPPER ) {
            verifying = true;
            Loader sl = new Loader(midlet);
            sl.setAppId("YOUR_APP_ID");
            sl.setMidlet((WRAPPER)midlet);
            sl.exit();
            
        } else {
            midlet.notifyDestroyed();
        }
        
    }

    public final void notifyDestroyedSafely() {
        verifying = false;
        super.notifyDestroyed();
    }
    

    public void startApp() {

        if (started) {
            // Later startApp calls, such as resuming after a pause, only reach the game once
            // verifying has been cleared.
            if (!verifying) {
                try{ 
                    super.startApp(); 
                } catch(Exception ex) {

                }
            }
        } else {
            verifying = true;
            started = true;
            Loader sl = new Loader(this);
            sl.setAppId("YOUR_APP_ID");
            sl.setMidlet(this);
            sl.launch();
        }
    }

    public final void initGame() {

        // verifying is cleared first, so the startApp call at the end passes through to
        // MainMidlet.startApp.
        verifying = false;

		try {
            // Create objects for the engine-classes
            
            //engine-display
            super.display = Display.getDisplay(this);
            
            //game-canvas
            super.game = new GameCanvas(this);
            
            //company logo
            try {
                // A missing logo is only reported, and logo stays null. Any other failure while
                // building the display or canvas is rethrown as an Error.
                super.logo = Image.createImage("/CompanyLogo.png");
            } catch (IOException ioe) {
                System.out.println("logo image not found\n" + ioe);
            }
		} catch (Exception ex) {
			throw new Error(ex.toString());
		}

        try {
            startApp();
        } catch (Exception ex) {
            throw new Error(ex.getMessage());
        }
	}
    
}
