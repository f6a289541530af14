package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Callbacks for a download: its start, the headers and stream of each part, and its end.
 */
interface DownloadListener {
	void onResponse(Hashtable headers, String type, long length, InputStream in);
	void onDownloadEnd();
	void onDownloadStart();
}
