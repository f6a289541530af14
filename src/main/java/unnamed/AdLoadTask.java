package unnamed;

import java.io.InputStream;

/**
 * Sends a request for the given AdScreen and passes the response back to it.
 */
final class AdLoadTask extends TaskRunner implements AdCallback {
    /**
     * The URL to send the request to.
     */
    private final String url;
    
    /**
     * The postData to send with the request.
     */
    private final String postData;
    
    /**
     * Creates a new task that sends a request to the given URL for the given AdScreen.
     */
    public AdLoadTask(AdScreen host, String url, String postData) {
        super(host);
        this.url = url;
        this.postData = postData;
    }

    /**
     * This task is passed as the callback, so the response reaches owner.handleResponse through
     * onData with status, type and URL unchanged.
     */
    protected final void execute() {
        // Start download.
        AdScreen.sendRequest(owner, this, url, postData);
    }

    /**
     * Passes this data to the base AdScreen.
     */
    public final void onData(int status, String type, String url, InputStream data) {
        // Pass this data along to fall-back handler.
        owner.handleResponse(status, type, url, data);
    }
}
