/*
 * Game MIDlet. The constructor builds the KungFuCanvas and loads the logo, and each start resets
 * the canvas to state 0 and shows it. On destroy it stops the canvas timer and passes exit to
 * WRAPPER.exitWithAd, which shows an exit ad only for a WRAPPER instance.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet implements CommandListener {
    private Display display;
    public KungFuCanvas gameScreen;
    
    public static Image logoImage;
    
    public MainMidlet() {
        display = Display.getDisplay(this);
        gameScreen = new KungFuCanvas(this);
        
        try {
            logoImage = Image.createImage("/CompanyLogo.png");
        } catch (IOException e) {
            // If loading fails, the static logoImage is left unset.
            System.out.println("logo image not found\n"+e);
        }
    }
    
    public void startApp() {
    	gameScreen.setState(0);
        display.setCurrent(gameScreen);
    }
    
    public void pauseApp() { }
    
    public void destroyApp(boolean unconditional) {
	try {
	    gameScreen.timer.cancel();
	    } catch (Exception e) {
	    }
    	
    	System.gc();
    	WRAPPER.exitWithAd(this);
    }
    
    public void commandAction(Command command, Displayable displayable) { }
}
