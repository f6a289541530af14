package unnamed;

import java.io.InputStream;

/**
 * Receives the answer to a request that AdScreen.sendRequest made.
 */
interface AdCallback {
    void onData(int status, String type, String url, InputStream data);
}
