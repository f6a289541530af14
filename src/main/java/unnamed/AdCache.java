package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Caches downloaded ads in record stores named "AdCache" plus an index, with a table of contents
 * in "AdCacheTOC". TOC records: 1 promotion id, 2 concurrent ads, 3 interval, 4 ad indexes, 5
 * entry log, 6 save time, 7 to 9 header values, 10 a counter, 11 menu data.
 */
public final class AdCache implements DownloadListener, TaskListener {
	/**
	 * A reference to the AdScreen that created this AdCache.
	 */
	private final AdScreen host;
	
	/**
	 * The index of current ad. This starts at zero and counts up as ads are downloaded.
	 */
	private byte cacheIndex;
	
	/**
	 * True if the cached ads should be shown as soon as the download has finished.
	 */
	private boolean showImmediately;
	
	/**
	 * The list of cache indexes that are pending persistence.
	 */
	private Vector pendingIds;
	
	/**
	 * The current worker thread (if any).
	 */
	private RecordSaveThread worker;
	
	/**
	 * The binary data of the pending menu.
	 */
	private byte[] menuData;
	
	/**
	 * Stores the headers received while in the process of downloading ads.
	 */
	private Hashtable headers;
	
	/**
	 * Appends the given key and value to the end of the ad cache table-of-contents
	 * string. Each entry in the string looks like: key=value@timeAdded . If the
	 * value is null, no action is taken.
	 */
	public static void appendTocEntry(String key, String value) {
		// If value is null, do nothing.
		if (value == null) {
			return;
		}

		RecordStore store = null;
		try {
			// The store is opened without create, so if it is missing nothing is appended and the
			// exception is swallowed.
			store = RecordStore.openRecordStore("AdCacheTOC", false);

			// Entries are separated by one space. Example: ("TransactionID", "0") appends
			// "TransactionID=0@" followed by the current time in milliseconds.
			StringBuffer next = new StringBuffer(readString(store, 5, ""));
			if (next.length() > 0) {
				next.append(' ');
			}
			next.append(key).append('=').append(value).append('@').append(new Date().getTime());
			writeString(store, 5, next.toString());

		} catch (RecordStoreException e) {
		} finally {
			AdScreen.closeStore(store);
		}
	}

	/**
	 * Returns whether the table of contents holds the fields needed to show cached ads.
	 */
	public static boolean hasCachedAds() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("AdCacheTOC", false);
			if ((readString(store, 1, null) == null) || (readString(store, 2, null) == null) || (readString(store, 3, null) == null)) {
				return false;
			}
			return true;
		} catch (RecordStoreException e) {
		} finally {
			AdScreen.closeStore(store);
		}
		return false;
	}

	/**
	 * Loads records from the cache and displays them on the given AdScreen. If no ads
	 * are available, the unused cached ads are deleted and the return value is false.
	 * Otherwise the return value is true.
	 * 
	 * @return whether the ads were displayed.
	 */
	public static boolean loadCachedAds(AdScreen host, boolean endGame) {
		RecordStore store = null;
		try {
			// Load up the table-of-contents.
			int weight = readInt(store = RecordStore.openRecordStore("AdCacheTOC", false), 8, 1);
			
			// Load up the candidate records and choose from them.
			byte[] candidates = readRecordBytes(store, 4, null);
			byte[] allCandidates = selectRecords(candidates, weight, endGame);
			
			// If none, abort load.
			if (allCandidates.length == 0) {
				// Delete unused ads.
				if (candidates != null) {
					for (int i = 0; i < candidates.length; i++) {
						// A missing ad store throws RecordStoreNotFoundException here, which stops
						// the loop and makes the method return false without a report.
						RecordStore.deleteRecordStore("AdCache" + candidates[i]);
					}
				}
				return false;
			}

			// Read menu data.
			byte[] menuData = readRecordBytes(store, 11, null);
			if (menuData != null) {
				try {
					// The menu is loaded before showAds so that it exists when the ads are
					// displayed.
					host.loadMenu(new DataInputStream(new ByteArrayInputStream(menuData)));
				} catch (IOException e) {
					// Ignore this exception. If we can't read the menu data we should
					// try to display the ads anyway.
				}
			}
			
			// Load up the ads.
			host.showAds(allCandidates, endGame);
			return true;
		} catch (RecordStoreFullException e) {
			host.reportError(e);
			return false;
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
			host.reportError(e);
			return false;
		} finally {
			AdScreen.closeStore(store);
		}
		return false;
	}

	/**
	 * Loads data from the record store with the given name.
	 */
	public static byte[] loadAdData(AdScreen host, String recordStoreName) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(recordStoreName, false);
			
			// Decrement the usages.
			int usagesLeft = readInt(store, 4, 1) - 1;
			writeInt(store, 4, usagesLeft);
		
			// Find out what transaction Id we need.
			String csv = readString(store, 2, null);
			if (csv != null) {
				// Split the comma separated list.
				Vector transactionIds = new Vector();
				StringBuffer part = new StringBuffer();
				// Empty parts are kept, so "a,,b" yields three ids; each id is trimmed when used.
				for (int i = 0; i < csv.length(); i++) {
					char ch = csv.charAt(i);
					if (ch == ',') {
						transactionIds.addElement(part.toString());
						part.setLength(0);
					} else {
						part.append(ch);
					}
				}
				transactionIds.addElement(part.toString());
				// Ids are taken in order of use. Example: "a,b,c" with 3 uses returns a, then b,
				// then c as usagesLeft goes 2, 1, 0. An index out of range, from more uses than
				// ids or a negative count, falls back to 0.
				int index = (transactionIds.size() - usagesLeft) - 1;
				if ((index >= transactionIds.size()) || (index < 0)) {
					index = 0;
				}
				host.setID(((String) transactionIds.elementAt(index)).trim());
			}
		
			// Return the image data.
			return readRecordBytes(store, 6, null);
		} catch (RecordStoreException e) {
			host.reportError(e);
		} finally {
			AdScreen.closeStore(store);
		}
		return null;
	}
	
	/**
	 * Returns the cache indexes of the cached ads that may be shown now. Ads that have
	 * no uses left, have expired or are placed for the other end of the game are skipped.
	 * If weight is less than the number of remaining ads, weight of them are chosen at random.
	 *  
	 * @param cacheIndexes the array of cached index numbers.
	 * @param weight the number of ads that will be selected.
	 * @param endGame
	 * @return the array of record indexes to use in loading the images.
	 */
	private static byte[] selectRecords(byte[] cacheIndexes, int weight, boolean endGame) {
		if (cacheIndexes == null) {
			return new byte[0];
		}
		
		// Store the current time.
		long time = new Date().getTime();
		
		// Get a list of correct candidates.
		RecordStore store = null;
		final Vector cacheList = new Vector();
		CacheLoop: for (int i = 0; i < cacheIndexes.length; i++) {
			byte cacheIndex = cacheIndexes[i];
			try {
				// One store variable is reused; the finally closes it on every iteration,
				// including the continue paths.
				store = RecordStore.openRecordStore("AdCache" + cacheIndex, false);

				// Check number of uses.
				if (readInt(store, 4, 1) <= 0) {
					// This ad has been shown too many times.
					continue CacheLoop;
				}
				
				// Check the expiry timestamp and the placement.
				long cutOffTime = readLong(store, 5, Long.MAX_VALUE);
				if (cutOffTime < time) {
					continue CacheLoop;
				} else {
					String placement = readString(store, 3, null);
					// "st" ads are shown only at start and "en" ads only at the end; any other or
					// missing placement is shown at both.
					if (("st".equals(placement) && endGame) || ("en".equals(placement) && !endGame)) {
						continue CacheLoop;
					}
				}
				
				cacheList.addElement(new Byte(cacheIndex));
			} catch (RecordStoreException e) {
			} finally {
				AdScreen.closeStore(store);
			}
		}
		
		// No duplicates allowed if possible.
		if (weight >= cacheList.size()) {
			// Return in order.
			return AdCache.toByteArray(cacheList);
		} else {
			// Load in random order.
			final Vector chosenCache = new Vector();
			final Random random = new Random();
			for (int i = 0; i < weight; i++) {
				Byte selectedIndex;
				do {
					selectedIndex = (Byte) cacheList.elementAt(AdScreen.randomIndex(random, cacheList.size()));
				} while (chosenCache.contains(selectedIndex));
				chosenCache.addElement(selectedIndex);
			}
			return toByteArray(chosenCache);
		}
	}
	
	/**
	 * Returns the record at the given index as a byte array. If
	 * the record does not exist null is returned.
	 * 
	 * @return the record data.
	 */
	private static byte[] readRecordBytes(RecordStore store, int recordId, byte[] defaultValue) {
		// defaultValue is ignored; any failure returns null.
		byte[] output = null;
		try {
			output = store.getRecord(recordId);
		} catch (Exception e) {
		}
		return output;
	}
	
	/**
	 * Returns the integer at the given index. If the record does not
	 * exist 1 is returned.
	 * 
	 * @return the cached integer.
	 */
	private static int readInt(RecordStore store, int recordId, int defaultValue) {
		try {
			return Integer.parseInt(readString(store, recordId, null));
		} catch (Exception e) {
		}
		// defaultValue is ignored; every caller here passes 1.
		return 1;
	}

	/**
	 * Returns the long at the given index. If the value is null
	 * the given default is returned.
	 * 
	 * @return the cached long.
	 */
	public static long readLong(RecordStore store, int recordId, long defaultValue) {
		try {
			return Long.parseLong(readString(store, recordId, null));
		} catch (Exception e) {
		}
		return defaultValue;
	}

	/**
	 * Returns the string at the given index. If the value is null
	 * the given default is returned.
	 * 
	 * @return the cached string.
	 */
	public static String readString(RecordStore store, int recordId, String defaultValue) {
		try {
			// Decoded with the platform default encoding, matching getBytes in writeString.
			return new String(store.getRecord(recordId));
		} catch (Exception e) {
		}
		return defaultValue;
	}

	/**
	 * Saves the given fields to the ad cache table of contents. The promotion-id is stored at
	 * the first record ID, the concurrent ads at the second record ID, and the interval time at
	 * the third record ID. This method returns true if the required information was saved,
	 * otherwise false is returned.
	 * 
	 * @param promotionID the promotion-id of the ads.
	 * @param interval the integer string specifying how often ads should be shown.
	 * @param concurrentAds the integer string specifying how many ads should be shown at a time.
	 * @return True if the fields were saved.
	 */
	public static boolean saveTocFields(String promotionID, String interval, String concurrentAds) throws RecordStoreException {
		// These fields are required.
		if ((promotionID == null) || (interval == null) || (concurrentAds == null)) {
			return false;
		}
		
		// Store the table-of-contents fields.
		RecordStore store = null;
		try {
			// Created if missing, unlike the readers, which open without create.
			store = RecordStore.openRecordStore("AdCacheTOC", true);
			writeString(store, 1, promotionID);
			// concurrentAds goes to record 2 and interval to record 3.
			writeString(store, 2, concurrentAds);
			writeString(store, 3, interval);
		} finally {
			AdScreen.closeStore(store);
		}
		return true;
	}
	
	/**
	 * Writes binary data to the given record.
	 */
	public static void writeRecord(RecordStore store, int recordId, byte[] data) throws RecordStoreException {
		if (data == null) {
			data = new byte[] {};
		}
		
		// Ids below getNextRecordID are overwritten in place. Otherwise empty filler records are
		// added so the data lands exactly at recordId. Example: next id 3, writing 5 adds empty
		// records 3 and 4, then the data at 5.
		if (store.getNextRecordID() > recordId) {
			store.setRecord(recordId, data, 0, data.length);
		} else {
		    while (store.getNextRecordID() < recordId) {
			    try {
	                store.addRecord(new byte[] {}, 0, 0);
	            } catch (RecordStoreException e) {
	                throw new RecordStoreException("Failed at addRecord part 1.\n\n" + e);
	            }
		    }
		    
		    try {
		        store.addRecord(data, 0, data.length);
		    } catch (RecordStoreException e) {
		        throw new RecordStoreException("Failed at addRecord part 2.\n\n" + e);
           }
		}
	}

	/**
	 * Writes an integer value to the given record.
	 */
	private static void writeInt(RecordStore store, int recordId, int value) throws RecordStoreException {
		writeString(store, recordId, Integer.toString(value));
	}

	/**
	 * Writes a string value to the given record.
	 */
	public static void writeString(RecordStore store, int recordId, String value) throws RecordStoreException {
		byte[] data = null;
		if (value != null) {
			data = value.getBytes();
		}
		writeRecord(store, recordId, data);
	}
	
	/**
	 * Returns the byte array of the given vector (elements must be Byte objects).
	 * 
	 * @return elements of the given vector as a byte array.
	 */
	private static byte[] toByteArray(Vector v) {
		byte[] converted = new byte[v.size()];
		for (int i = 0; i < converted.length; i++) {
			converted[i] = ((Byte) v.elementAt(i)).byteValue();
		}
		return converted;
	}

	/**
	 * Constructs an AdCache instance that will operate within the given host.
	 */
	public AdCache(AdScreen host) {
		this.host = host;
	}

	/**
	 * A menu response is kept in memory for onDownloadEnd; each binary response gets the next
	 * cache index and is saved on a worker thread.
	 */
	public final void onResponse(Hashtable prop, String type, long len, InputStream in) {
		if (type.equals("application/vnd.hovr.menu+options")) {
			// Load menu.
			headers = prop;
			menuData = new byte[(int) len];
			AdScreen.readFully(in, menuData);
		} else if (type.equals("application/vnd.hovr.binary+xhtml")) {
			// Load binary.
			String count = (String) prop.get("Count");
			String ids = (String) prop.get("TransactionIDs");
			String placement = (String) prop.get("GamePlacement");
			String expiry = (String) prop.get("ExpiryDate");
			byte[] data = new byte[(int) len];
			AdScreen.readFully(in, data);

			// Incremented before use, so the first ad is "AdCache1". As a byte it wraps to -128
			// after 127.
			cacheIndex++;
			// Only one save runs at a time; waiting also surfaces the previous save's error.
			waitForWorker();
			(worker = new RecordSaveThread("AdCache" + cacheIndex, host.getPromotionId(), ids, placement, count, expiry, data)).start();
			// pendingIds is created by onDownloadStart, which must run before any ad response.
			pendingIds.addElement(new Byte(cacheIndex));
		}
	}
	
	/**
	 * Waits for the current worker thread to complete, then sets it
	 * to null.
	 */
	private void waitForWorker() {
		if (worker != null) {
			if (worker.isAlive()) {
				try {
					worker.join();
				} catch (InterruptedException e) {
					throw new RuntimeException(e.toString());
				}
			}
			
			Throwable e;
			// On error the worker is kept, so every later call throws again.
			if ((e = worker.getError()) != null) {
				throw new RuntimeException(e.toString());
			}
			
			worker = null;
		}
	}

	public final void onDownloadEnd() {
		// All saves finish before the TOC lists their indexes.
		waitForWorker();
		
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("AdCacheTOC", true);
			
			// Store the list of IDs.
			writeRecord(store, 4, toByteArray(pendingIds));
			
			// Clear out the table-of-contents entries.
			writeString(store, 5, "");
			
			// Store various properties.
			writeString(store, 6, Long.toString(new Date().getTime()));
			// headers is set only by a menu response; without one, the resulting
			// NullPointerException is rethrown as the caching error.
			writeString(store, 7, (String) headers.get("Interval"));
			writeString(store, 8, (String) headers.get("ConcurrentAds"));
			writeString(store, 9, (String) headers.get("MaxReports"));
			writeInt(store, 10, 0);
			writeRecord(store, 11, menuData);
			
			// A missing ShowAdsImmediately header means true.
			showImmediately = AdScreen.parseBoolean((String) headers.get("ShowAdsImmediately"), true);
		} catch (RecordStoreException e) {
			throw new RuntimeException("Failed to create record store.\n\n" + e.toString());
		} catch (Exception e) {
			throw new RuntimeException("Error encountered caching ads.\n\n" + e.toString());
		} finally {
			// Release memory.
			menuData = null;
			// Cleared even on failure; a new download needs onDownloadStart to recreate pendingIds.
			headers = null;
			pendingIds = null;

			// Close cache TOC.
			AdScreen.closeStore(store);
		}
	}

	public final void onStart() { }

	public final void onDownloadStart() {
		pendingIds = new Vector();
	}

	public final void onStop() {
		// showImmediately is set in onDownloadEnd, so onDownloadEnd must run first. If the
		// downloaded ads are not shown, the log records TransactionID 0 and the app resumes.
		if (!showImmediately || !AdCache.loadCachedAds(host, host.endGame)) {
			AdCache.appendTocEntry("TransactionID", "0");
			host.getAppControl().restartApp();
		}
	}
	
	public final void onError(Exception e) {
		// Log error, show a menu with the "Goto Game" command.
		if (e instanceof SecurityException) {
			// Security exceptions go to the host's handler without a log entry or the Goto Game
			// prompt.
			host.handleSecurityException();
		} else {
			AdCache.appendTocEntry("TransactionID", "0");
			host.reportError(e);
			host.deleteAll();
			host.setTitle("Info");
			host.append("Please press Goto Game to continue.");
			host.addCommand(host.gotoGameCommand);
		}
	}
}
