package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.SocketPermission;
import java.security.Permission;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.AdServer;

/**
 * The start and exit ads, their links, forms and menu, their error paths and a resume, through
 * unnamed.WRAPPER as MicroEmulator runs it, against the ad stand-in on the suite's port, one
 * after another on one running MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WrapperAdsTest {

    /**
     * Filled by earlier tests and read by later ones, so a test run on its own finds them unset or
     * in another state.
     */
    private static AdServer server;
    private static WRAPPER midlet;
    private static AdScreen screen;

    /**
     * Opens AdCacheTOC without creating it, so this throws if no ad set has been stored yet. The
     * store is closed in finally even when the read fails.
     */
    static String toc(int record) throws Exception {
        RecordStore store = RecordStore.openRecordStore("AdCacheTOC", false);
        try {
            return AdCache.readString(store, record, null);
        } finally {
            store.closeRecordStore();
        }
    }

    /** Waits for an ad screen that offers Goto Game, as a shown ad or an error does. */
    static AdScreen shownAd() {
        // Host.current() is read again after the wait, so the cast applies to whatever screen is
        // current at that moment.
        Host.waitFor("an ad", () -> Host.current() instanceof AdScreen && Host.offers(Host.current(), "Goto Game"), 8000);
        return (AdScreen) Host.current();
    }

    /** Shows a start ad as a later start of the MIDlet does. */
    private static AdScreen showStartAd() {
        // setAppControl is called before the screen is shown and the ad starts, as in f_.
        AdScreen ad = new AdScreen(midlet);
        ad.setAppControl(midlet);
        Display.getDisplay(midlet).setCurrent(ad);
        ad.showStartAd();
        Host.waitFor("the ad", () -> Host.current() == ad && Host.offers(ad, "Goto Game"), 8000);
        return ad;
    }

    @Test
    public void a_FirstStartDownloadsAndShowsTheStartAds() throws Exception {
        server = AdServer.start(18801);
        midlet = (WRAPPER) Host.start("unnamed.WRAPPER", Host.GAME_JAD);
        screen = shownAd();
        String text = Host.text(screen);
        assertTrue(text, text.contains("Kung fu gear at half price"));
        assertTrue(text.contains("Welcome, fighter!"));
        assertFalse(text.contains("Thanks for playing"));
        assertEquals("7", toc(1));
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, RecordStore.openRecordStore("AdCacheTOC", false).getRecord(4));
        assertEquals("4", AdCache.readString(RecordStore.openRecordStore("AdCache1", false), 4, null));
        Host.command(screen, screen.gotoGameCommand);
        Host.waitFor("the game", () -> Host.current() == midlet.gameScreen, 5000);
    }

    @Test
    public void b_LaterStartShowsCachedAds() throws Exception {
        screen = showStartAd();
        assertTrue(Host.text(screen).contains("Welcome, fighter!"));
        // Record 4 of AdCache1 read "4" after the first start and reads "3" after this one, one
        // less per showing. f_ writes "0" there to mark each ad as spent.
        assertEquals("3", AdCache.readString(RecordStore.openRecordStore("AdCache1", false), 4, null));
        // The start-only ad is shown last; its second use takes the second transaction ID.
        assertEquals("402", screen.getID());
    }

    @Test
    public void c_LinksCallBrowseOrLoadThePage() throws Exception {
        // With false, each platform request is kept in Host.platformRequests, in order. f_ passes
        // true and then expects a Warning alert instead of a recorded request.
        Host.recordPlatformRequests(false);
        Host.select(screen, "Call now");
        assertEquals("tel:5550100", Host.platformRequests.get(0));
        // Record 5 of the table of contents collects log entries, tagged with the transaction ID
        // 402 checked in b_.
        assertTrue(toc(5).contains("CallID=402@"));
        Host.select(screen, "Our web site");
        assertEquals("http://dojo.example/", Host.platformRequests.get(1));
        assertTrue(toc(5).contains("BrowseID=402@"));
        Host.select(screen, "See the deals");
        // The linked page may arrive before this check, so either the wait text or the page itself
        // is accepted before waiting for the full page.
        assertTrue(Host.text(screen).startsWith("Please wait.") || Host.text(screen).contains("Gloves"));
        Host.waitFor("the linked page", () -> Host.text(screen).contains("Gloves 5.00, belts 3.00"), 5000);
    }

    @Test
    public void d_FormPostsItsFields() {
        screen = showStartAd();
        Form form = screen;
        for (int i = 0; i < form.size(); i++) {
            // A field named "name" gets "Jane Doe"; every other FormField gets the e-mail address.
            if (form.get(i) instanceof FormField) ((FormField) form.get(i)).setString(((FormField) form.get(i)).getName().equals("name") ? "Jane Doe" : "jane@dojo.example");
        }
        Host.select(screen, "Sign up");
        Host.waitFor("the answer", () -> Host.text(screen).contains("email: jane@dojo.example"), 5000);
        assertTrue(Host.text(screen).contains("name: Jane Doe"));
    }

    @Test
    public void e_MenuOptionShowsItsPage() {
        // Uses the form ad shown in d_.
        Host.select(screen, "Today's deals");
        Host.waitFor("the menu's page", () -> Host.text(screen).contains("Gloves 5.00, belts 3.00"), 5000);
    }

    @Test
    public void f_ErrorPaths() throws Exception {
        Host.recordPlatformRequests(true);
        screen = showStartAd();
        Host.select(screen, "Call now");
        assertTrue(Host.current() instanceof Alert);
        assertEquals("Warning", Host.current().getTitle());

        // Every cached ad spent: a new set is asked for, and the server is down.
        for (int i = 1; i <= 5; i++) AdCache.writeString(RecordStore.openRecordStore("AdCache" + i, false), 4, "0");
        server.server.stop(0);
        Host.platformRequests.clear();
        AdScreen failed = new AdScreen(midlet);
        failed.setAppControl(midlet);
        Display.getDisplay(midlet).setCurrent(failed);
        failed.showStartAd();
        Host.waitFor("the report", () -> Host.text(failed).contains("Please press Goto Game to continue."), 8000);
        // A failed fetch is logged with transaction ID 0.
        assertTrue(toc(5).contains("TransactionID=0@"));
        Host.command(failed, failed.gotoGameCommand);
        Host.waitFor("the game", () -> Host.current() == midlet.gameScreen, 5000);

        // Refuses any socket permission for port 18801, so the fetch fails before it reaches the
        // network. The finally block removes the manager so that g_ can connect again.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
                if (permission instanceof SocketPermission && permission.getName().endsWith(":18801")) throw new SecurityException("refused");
            }
        });
        try {
            AdScreen refused = new AdScreen(midlet);
            refused.setAppControl(midlet);
            refused.showStartAd();
            Host.waitFor("the refusal", () -> Host.text(refused).contains("not allowed"), 8000);
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void g_ResumeLeavesTheAdUp() throws Exception {
        server = AdServer.start(18801);
        WRAPPER.exitWithAd(midlet);
        Host.waitFor("the exit ad", () -> Host.current() != midlet.gameScreen, 5000);
        screen = shownAd();
        // Calls startApp a second time, as a resume would. The exit ad must stay on screen rather
        // than the game coming back.
        midlet.startApp();
        assertSame(screen, Host.current());
    }

    @Test
    public void h_ExitAdEndsTheMidlet() {
        // This screen is the exit ad set in g_, which carries its own text instead of the start
        // ad's.
        String text = Host.text(screen);
        assertTrue(text, text.contains("Thanks for playing"));
        assertFalse(text.contains("Welcome, fighter!"));
        Host.command(screen, screen.gotoGameCommand);
        // Goto Game on the exit ad ends the MIDlet rather than returning to the game.
        Host.waitFor("the MIDlet to end", () -> !Host.isRunning("unnamed.WRAPPER"), 5000);
    }
}
