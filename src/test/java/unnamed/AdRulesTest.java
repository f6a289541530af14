/*
 * Checks AdCache, FormSubmitter and TaskRunner directly, with records written by the helpers below
 * instead of a download. Each test starts from empty record stores. cache writes one ad store and
 * toc writes its table of contents. shown turns the cache's choice into text, one line per ad, so
 * each ad is told apart by its text.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The rules the ads rest on: which cached ads are chosen, how their uses and transaction IDs are
 * spent, how records are written, how a form is sent, and the order of a task's events. The demo
 * host runs with no ad server, so its own start ad fails before the tests begin.
 */
public class AdRulesTest {

    private static MIDlet midlet;

    @BeforeClass
    public static void startHost() {
        midlet = Host.start("demo.Test", Host.DEMO_JAD);
        // The start ad's thread opens and closes the table of contents too, so it must be done.
        Host.waitFor("the start ad to fail", () -> Host.text(Host.current()).contains("Please press Goto Game"), 8000);
    }

    @Before
    public void clearStores() throws Exception {
        // Without this, ads and tables left by an earlier test would change which ads the next one
        // sees.
        Host.deleteStores();
    }

    /**
     * The ad body is one TEXT element, "ad" plus the index, so rendering it shows exactly that
     * line. The transaction IDs are "a" and "b" plus the index, which
     * eachUseTakesTheNextTransactionId relies on.
     */
    private static void cache(int index, int uses, String placement, String expiry) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(data);
        out.writeByte(AdScreen.TEXT);
        out.writeUTF("ad" + index);
        // run is called, not start, so the records are written before the helper returns.
        new RecordSaveThread("AdCache" + index, "7", "a" + index + ", b" + index, placement, Integer.toString(uses), expiry, data.toByteArray()).run();
    }

    /**
     * The store is opened without creating it, so saveTocFields has to run first. Record 4 then
     * gets the ad indexes and record 8 the concurrent-ad count.
     */
    private static void toc(String concurrentAds, byte... indexes) throws Exception {
        AdCache.saveTocFields("7", "1", concurrentAds);
        RecordStore store = RecordStore.openRecordStore("AdCacheTOC", false);
        AdCache.writeRecord(store, 4, indexes);
        AdCache.writeString(store, 8, concurrentAds);
        store.closeRecordStore();
    }

    private static String shown(boolean endGame) {
        // A fresh screen on each call keeps text from an earlier call out of the result.
        AdScreen screen = new AdScreen(midlet);
        assertTrue(AdCache.loadCachedAds(screen, endGame));
        return Host.text(screen);
    }

    /**
     * Ad 2 has no uses left and ad 3's expiry, 1, is long past, so neither appears. Ad 4 is placed
     * for the start only and ad 5 for the end only. With nine concurrent ads allowed, every
     * remaining ad is shown.
     */
    @Test
    public void cacheSkipsSpentExpiredAndOtherEndAds() throws Exception {
        String future = Long.toString(System.currentTimeMillis() + 3600000);
        cache(1, 9, "both", future);
        cache(2, 0, "both", future);
        cache(3, 9, "both", "1");
        cache(4, 9, "st", future);
        cache(5, 9, "en", future);
        toc("9", (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5);
        assertTrue(AdCache.hasCachedAds());
        assertEquals("ad1\nad4\n", shown(false));
        assertEquals("ad1\nad5\n", shown(true));
    }

    @Test
    public void concurrentAdsPicksThatManyDifferentAds() throws Exception {
        // Four ads with nine uses each and no expiry, while only two are asked for per showing.
        for (int i = 1; i <= 4; i++) cache(i, 9, "both", null);
        toc("2", (byte) 1, (byte) 2, (byte) 3, (byte) 4);
        // Five showings spend ten uses in all, well inside the 36 the four ads hold, so no ad runs
        // out during the test.
        for (int run = 0; run < 5; run++) {
            String[] ads = shown(false).split("\n");
            assertEquals(2, ads.length);
            assertFalse(ads[0].equals(ads[1]));
        }
    }

    @Test
    public void noAdLeftDeletesTheCachedAds() throws Exception {
        // The only ad is spent, so nothing can be shown and its store is expected to be deleted.
        cache(1, 0, "both", null);
        toc("9", (byte) 1);
        assertFalse(AdCache.loadCachedAds(new AdScreen(midlet), false));
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("AdCache1"));
    }

    @Test
    public void eachUseTakesTheNextTransactionId() throws Exception {
        // Two uses and the IDs a1 and b1; the ad's bytes come back from record 6 of its store.
        cache(1, 2, "both", null);
        AdScreen screen = new AdScreen(midlet);
        assertArrayEquals(RecordStore.openRecordStore("AdCache1", false).getRecord(6), AdCache.loadAdData(screen, "AdCache1"));
        assertEquals("a1", screen.getID());
        AdCache.loadAdData(screen, "AdCache1");
        assertEquals("b1", screen.getID());
        // Past the last ID the first is taken again.
        AdCache.loadAdData(screen, "AdCache1");
        assertEquals("a1", screen.getID());
    }

    @Test
    public void writeRecordAddsEmptyRecordsUpToItsId() throws Exception {
        // Writing record 3 into an empty store is expected to create records 1 and 2 as empty
        // ones, read back as null. Writing record 2 afterwards replaces it instead of adding a
        // fourth.
        RecordStore store = RecordStore.openRecordStore("Records", true);
        AdCache.writeRecord(store, 3, new byte[] { 9 });
        assertEquals(3, store.getNumRecords());
        assertNull(store.getRecord(1));
        assertArrayEquals(new byte[] { 9 }, store.getRecord(3));
        AdCache.writeString(store, 2, "x");
        assertEquals(3, store.getNumRecords());
        assertEquals("x", AdCache.readString(store, 2, null));
        store.closeRecordStore();
    }

    @Test
    public void formWithoutPostMethodSendsItsFieldsInTheQuery() throws Exception {
        List<String> requests = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            AdScreen screen = new AdScreen(midlet);
            FormSubmitter form = new FormSubmitter(screen, "GET", "http://localhost:" + server.getAddress().getPort() + "/join");
            form.addElement(new FormField("Name", "name", "Jane Doe"));
            form.addElement(new FormField("E-mail", "email", "jane@dojo.example"));
            // Called directly with a null command and item, as pressing the submit button would
            // be. The screen shows Please wait. at once while the request runs on its own thread,
            // hence the wait.
            form.commandAction(null, null);
            assertEquals("Please wait.\n", Host.text(screen));
            Host.waitFor("the request", () -> !requests.isEmpty(), 5000);
            // AdScreen.encode turns the space into '+' and '@' into %40, and '&' joins the two
            // pairs in field order.
            assertEquals("GET name=Jane+Doe&email=jane%40dojo.example", requests.get(0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void taskReportsStartWorkAndStopOrError() {
        List<String> events = new ArrayList<>();
        TaskListener listener = new TaskListener() {
            public void onStart() {
                events.add("start");
            }

            public void onStop() {
                events.add("stop");
            }

            public void onError(Exception e) {
                events.add("error " + e.getMessage());
            }
        };
        TaskRunner task = new TaskRunner(null) {
            protected void execute() {
                events.add("work");
            }
        };
        task.setListener(listener);
        // run is called on the test thread, so the events are recorded in order with nothing to
        // wait for.
        task.run();
        assertEquals(Arrays.asList("start", "work", "stop"), events);
        events.clear();
        TaskRunner failing = new TaskRunner(null) {
            protected void execute() {
                throw new IllegalStateException("down");
            }
        };
        failing.setListener(listener);
        failing.run();
        // An exception from execute is expected to reach onError with its message, and onStop is
        // then not called.
        assertEquals(Arrays.asList("start", "error down"), events);
    }
}
