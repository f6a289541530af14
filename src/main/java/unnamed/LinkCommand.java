package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.midlet.MIDlet;

/**
 * Handles selection of an ad link. It logs the owner's ID under CallID or BrowseID, then either
 * hands url to the platform or loads it on the owner screen.
 */
public final class LinkCommand implements ItemCommandListener {

    /*
     * This is the URL for the link that will be activated when this
     * command is executed
     */
    private final String url;
    
    
    /*
     * When backupUrl is set, the link is handed to the platform
     * instead of being loaded on the owner screen
     */
    private final String backupUrl;
    
    // A reference to the Screen on which this command exists
    private final AdScreen owner;

    /**
     * Creates a new LinkCommand instance
     * @param owner The Screen that this LinkCommand exists on
     * @param url The URL that this LinkCommand directs to
     * @param backupUrl The backup URL of the ad
     */
    public LinkCommand(final AdScreen owner, final String url, final String backupUrl) {
        this.owner = owner;
        this.url = url;
        this.backupUrl = backupUrl;
    }

    /**
     * Handles the user's selection of this item
     * @param command The command
     * @param item The item that this command belongs to
     */
    public final void commandAction(final Command command, final Item item) {
        // Holds whether url starts with "tel:", so the routing below can reuse it. url must be
        // non-null, or startsWith throws.
        boolean isCall = false;
    	// This is the callback-type request
    	if (isCall = url.startsWith("tel:")) {
            AdCache.appendTocEntry("CallID", owner.getID()); 
    	}
    	// This is the banner-type request
    	else {
            AdCache.appendTocEntry("BrowseID", owner.getID());
    	}

        // If a backup URL is set OR if this is a callback-type request
    	if ((backupUrl != null && backupUrl.length() > 0) || isCall)
    	{
        	MIDlet midlet = owner.getMidlet();
	        try {
	            if (midlet.platformRequest(url)) {
	                // The platform must exit this midlet before handling the request
	                midlet.notifyDestroyed();
	            }
	        } catch (ConnectionNotFoundException ex) {
	        	// Only url is ever requested. backupUrl's value is never used; only whether it is
	        	// non-empty decides the route.
	        	owner.showAlert("Warning", "Cannot connect to " + url + ".\n\nPlease visit or call the url manually.");
	        }
    	}
    	// This is the banner-type ad linking
    	else
    	{
	    	// Load the link on the owner screen
    		// Erase what's on the screen
    		owner.deleteAll();
    		// Tell the user to please wait
    		owner.append("Please wait.");
    		// The wait text is shown before loading starts.
    		owner.loadUrl(url);
        }
    }
}
