/*
 * Checks HighScoreStore's rules against memory record stores that are emptied before each test.
 * The best and the last score must both survive into a new instance. readAuthUser returns the part
 * before the comma of record 1 in the sign-in store, and null when the store is missing or has no
 * comma.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class HighScoreStoreTest {

    @Before
    public void setUp() throws Exception {
        Host.memoryStores();
        Host.deleteStores();
    }

    @Test
    public void keepsTheBestAndTheLastScore() {
        HighScoreStore store = new HighScoreStore();
        assertEquals(0, store.scores[0]);
        // Saving 120 and then 80 keeps 120 as the best and 80 as the last score.
        store.saveScore(120);
        store.saveScore(80);
        assertEquals(120, store.scores[0]);
        assertEquals(80, store.scores[1]);
        HighScoreStore next = new HighScoreStore();
        assertEquals(120, next.scores[0]);
        assertEquals(80, next.scores[1]);
    }

    @Test
    public void readsTheSignedInUserBeforeTheComma() throws Exception {
        assertNull(HighScoreStore.readAuthUser());
        RecordStore store = RecordStore.openRecordStore("hovrauth", true);
        store.addRecord("Jane".getBytes(), 0, 4);
        // A record without a comma gives no user.
        assertNull(HighScoreStore.readAuthUser());
        store = RecordStore.openRecordStore("hovrauth", false);
        // The first record added to a store gets ID 1.
        store.setRecord(1, "Jane,secret".getBytes(), 0, 11);
        store.closeRecordStore();
        assertEquals("Jane", HighScoreStore.readAuthUser());
    }
}
