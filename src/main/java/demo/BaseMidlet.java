package demo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * BaseMidlet is our "host" application. In this case the host MIDlet displays a single, static label
 * that says "This is a test app."
 */
class BaseMidlet extends MIDlet implements CommandListener {
    /**
     * Form is the container we'll use to display the text.
     */
    private Form form;
    
    /**
     * Exit command is an extra command we add to the form.
     */
    private Command exitCommand = new Command("Exit", Command.ITEM, 1);
    
    /**
     * Test calls this after its start ad and again through restartApp; after the first call it
     * only makes the existing form current again.
     */
    protected void startApp() {
        /*
         * We only want to construct our "back end" application form on the first run;
         * for subsequent calls to startApp (e.g., after the application has been paused)
         * we'll just show the previous form.
         */
        if (form == null) {
            form = new Form("Test App");
            form.append("This is a test app.");
            
            /*
             * Attach the "exitCommand" Command as an extra command on the form.
             */
            form.addCommand(exitCommand);
            
            /*
             * Set this MIDlet to handle events on the "host" form.
             */
            form.setCommandListener(this);
        }
        
        /*
         * Set the form as the current Displayable.
         */
        Display.getDisplay(this).setCurrent(form);
    }
    
    /**
     * Only exitCommand is handled; any other command is ignored.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            // destroyApp(false) dispatches to the subclass override, so in Test this shows the
            // exit ad instead of quitting.
            destroyApp(false);
        }
    }
    
    /**
     * The unconditional flag is ignored here; every call ends the MIDlet.
     */
    protected void destroyApp(boolean unconditional) {
        /*
         * Exit immediately.
         */
        notifyDestroyed();
    }
    
    protected void pauseApp() {
        /*
         * We're not using any threads, etc., so we don't need to do anything here.
         */
    }
}
