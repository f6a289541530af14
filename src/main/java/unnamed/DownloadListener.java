package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Callbacks for a download: the response headers and stream, or a cancellation.
 */
interface DownloadListener {
	void onResponse(Hashtable htHeaders, String sUrl, long lDownloadLimit, InputStream in);
	void onCancel();
	void onStart2();
}
