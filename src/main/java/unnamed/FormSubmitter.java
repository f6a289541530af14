package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * This is a class for a vector to store FormFields loaded in from
 * the ad's HTML on CommandAction.  It implements ItemCommandListener
 * to handle form actions.
 *
 **/
public final class FormSubmitter extends Vector implements ItemCommandListener {
	/**
	 * Stores the method to use to submit the form.
	 */
	private final String method;
	
	/**
	 * Stores the target URL to which the query is submitted.
	 */
	private final String targetUrl;
	
	/**
	 * The host AdScreen associated with this FormSubmitter.
	 */
	private final AdScreen host;
	
	/**
	 * Constructs a Vector of the loaded FormFields from the app
	 * for the URL given, the string method.
	 */
	public FormSubmitter(AdScreen host, String method, String targetUrl) {
		this.host = host;
		this.method = method;
		this.targetUrl = targetUrl;
	}

	/**
	 * This is where it parses all the entries in the form from the app
	 * in order to be processed.
	 */
	public final void commandAction(Command c, Item item) {
		// Only FormField elements are encoded, in list order; any other element is skipped.
		StringBuffer buffer = new StringBuffer();
		
		// Parse entries.
		for (int i = 0; i < size(); i++) {
			Object obj = elementAt(i);
			if (obj instanceof FormField) {
				FormField field = (FormField) obj;
				AdScreen.appendParam(buffer, field.getName(), field.getValue());
			}
		}
		
		// Reset screen.
		host.deleteAll();
		host.append("Please wait.");
		
		// Make a POST action if necessary.
		if ((method != null) && method.toLowerCase().equals("post")) {
			// The method is matched case-insensitively. A null or any other method submits as GET,
			// and with no fields the URL ends in a bare "?". The screen shows "Please wait."
			// before either submit.
			host.submitPost(targetUrl, buffer.toString());
		} else {
			host.submitGet(targetUrl + "?" + buffer.toString());
		}
	}

}
