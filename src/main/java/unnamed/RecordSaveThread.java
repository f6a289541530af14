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
	 * The promotion id of the set this ad came in
	 */
	private final String promotionId;

	/**
	 * The comma-separated transaction ids, one for each showing of this ad
	 */
	private final String transactionIds;

	/**
	 * Where this ad is shown: "st" at the start, "en" at the end, anything else at both
	 */
	private final String placement;

	/**
	 * How many times this ad may be shown
	 */
	private final String uses;

	/**
	 * The time in milliseconds after which this ad is no longer shown
	 */
	private final String expiryDate;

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
	 * @param promotionId The promotion id of the set this ad came in
	 * @param transactionIds The comma-separated transaction ids of this ad
	 * @param placement Where this ad is shown: "st", "en" or both
	 * @param uses How many times this ad may be shown
	 * @param expiryDate The time in milliseconds after which this ad is no longer shown
	 * @param payload The contents of the file for this ad
	 */
	public RecordSaveThread(String storeName, String promotionId, String transactionIds, String placement, String uses, String expiryDate, byte[] payload) {
		this.storeName = storeName;
		this.promotionId = promotionId;
		this.transactionIds = transactionIds;
		this.placement = placement;
		this.uses = uses;
		this.expiryDate = expiryDate;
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

			// Index 1 contains the ad's promotion id
			AdCache.writeString(rs, 1, promotionId);

			// Index 2 contains the ad's transaction ids
			AdCache.writeString(rs, 2, transactionIds);

			// Index 3 contains the ad's placement
			AdCache.writeString(rs, 3, placement);

			// Index 4 contains the number of uses left
			AdCache.writeString(rs, 4, uses);

			// Index 5 contains the ad's expiry time
			AdCache.writeString(rs, 5, expiryDate);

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
