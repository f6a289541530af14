package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Writes one ad into its own record store on a separate thread. Failures are not thrown; read
 * getError() once the thread has finished, since before that it may still be null.
 */
final class RecordSaveThread extends Thread {

	/**
	 * The name of the record store that will contain this ad
	 */
	private final String storeName;

	/**
	 * The Ad URL that this ad points to
	 */
	private final String url;

	/**
	 * The sponsor's name for this ad
	 */
	private final String sponsorName;

	/**
	 * The sponsor's call URL for this ad
	 */
	private final String callUrl;

	/**
	 * The copyright string for this ad
	 */
	private final String copyright;

	/**
	 * A string containing the recommended MIME type for this ad's file
	 */
	private final String recomMimeType;

	/**
	 * The contents of the file for this ad
	 */
	private byte[] payload;

	/**
	 * If an exception is thrown during the i/o process, it will
	 * be stored in <code>error</code>
	 */
	private Exception error;

	/**
	 * Creates a new RecordSaveThread instance
	 * @param storeName The record store name
	 * @param url The Ad URL that this ad links to
	 * @param sponsorName The sponsor's name for this ad
	 * @param callUrl The sponsor's call URL for this ad
	 * @param copyright The copyright string for this ad
	 * @param recomMimeType A string containing the recommended MIME type for this ad's file
	 * @param payload The contents of the file for this ad
	 */
	public RecordSaveThread(String storeName, String url, String sponsorName, String callUrl, String copyright, String recomMimeType, byte[] payload) {
		this.storeName = storeName;
		this.url = url;
		this.sponsorName = sponsorName;
		this.callUrl = callUrl;
		this.copyright = copyright;
		this.recomMimeType = recomMimeType;
		this.payload = payload;
	}

	public final void run() {
		// Save the ad
		RecordStore rs = null;
		try {
			// Record IDs 1 to 6 form a fixed layout that readers depend on. They are written in ID
			// order into a store created here if it is missing.
			rs = RecordStore.openRecordStore(storeName,
					true // create_if_necessary
			);
			// Yields between the slow record-store steps so other threads can run.
			Thread.yield();

			// Index 1 contains the ad's url
			AdCache.writeString(rs, 1, url);

			// Index 2 contains the ad's sponsor's name
			AdCache.writeString(rs, 2, sponsorName);

			// Index 3 contains the ad's sponsor's call url
			AdCache.writeString(rs, 3, callUrl);

			// Index 4 contains the copyright information of the ad
			AdCache.writeString(rs, 4, copyright);

			// Index 5 contains the recommended mimetype for the ad
			AdCache.writeString(rs, 5, recomMimeType);

			Thread.yield();

			// Index 6 contains the Ad data
			AdCache.writeRecord(rs, 6, payload);
			// Release the payload for garbage collection
			payload = null;
		} catch (Exception e) {
			// Any failure ends the save at that step. Records already written before it stay in
			// the store.
			this.error = e;
		} finally {
			// Runs on every path, even when the open failed and rs is still null.
			AdScreen.closeStore(rs);
		}
	}

	/**
	 * Returns null if the i/o on the record store was sucessful, otherwise
	 * returns the exception
	 */
	public final Exception getError() {
		return error;
	}
}
