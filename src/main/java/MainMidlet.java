/*
 * Holds the display, the game canvas and the logo image, and shows the canvas on screen 0 when
 * started. A subclass has to fill in display and game before startApp runs. destroyApp cancels the
 * canvas timer, then hands shutdown over to WRAPPER.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet implements CommandListener{
    /*
     * engine objects.
     */
    public Display display;
    
    /*
     * game Canvas
     */
    public GameCanvas game;
    
    /*
     * Company Logo
     */
    public Image logo;

    public void startApp() {
        //start game
        game.setScreen(0);
        display.setCurrent(game);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        try {
            // If there is no timer to cancel, the exception is ignored so that shutdown still goes
            // ahead.
            game.timer.cancel();
        } catch (Exception e) {
            // nothing to cancel
        }
        System.gc();
        WRAPPER.shutdown(this);
    }

    public void commandAction(Command c, Displayable d) {
    }
}
