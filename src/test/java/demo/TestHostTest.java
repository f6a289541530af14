/*
 * Drives the demo MIDlet through a whole visit: it waits for the start ad, leaves it with Goto
 * Game, checks the game form, picks Exit, then waits for a second ad and leaves it too, expecting
 * the MIDlet to end.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import standin.AdServer;
import unnamed.AdScreen;
import unnamed.Host;

/**
 * The ad library's demo host: start ad, its form, and the exit ad from the form's Exit command.
 */
public class TestHostTest {

    @Test
    public void startAdThenFormThenExitAd() throws Exception {
        AdServer.start(18801);
        demo.Test midlet = (demo.Test) Host.start("demo.Test", Host.DEMO_JAD);
        // AdScreen.showAds adds Goto Game only after rendering every ad, so seeing that command
        // offered means the ads are drawn.
        Host.waitFor("the start ad", () -> Host.current() instanceof AdScreen && Host.offers(Host.current(), "Goto Game"), 8000);
        AdScreen ad = (AdScreen) Host.current();
        assertTrue(Host.text(ad).contains("Welcome, fighter!"));
        Host.command(ad, ad.gotoGameCommand);
        Host.waitFor("the form", () -> Host.current() instanceof Form && "Test App".equals(Host.current().getTitle()), 5000);
        Form form = (Form) Host.current();
        assertEquals("This is a test app.\n", Host.text(form));
        Host.command(form, Host.<Command>get(BaseMidlet.class, midlet, "exitCommand"));
        // The != check keeps the old start-ad screen from passing as the exit ad.
        Host.waitFor("the exit ad", () -> Host.current() instanceof AdScreen && Host.current() != ad && Host.offers(Host.current(), "Goto Game"), 8000);
        AdScreen exitAd = (AdScreen) Host.current();
        assertTrue(Host.text(exitAd).contains("Thanks for playing"));
        // endGame is set on the exit ad, so Goto Game calls exitApp rather than restartApp, and
        // the MIDlet should stop running.
        Host.command(exitAd, exitAd.gotoGameCommand);
        Host.waitFor("the MIDlet to end", () -> !Host.isRunning("demo.Test"), 5000);
    }
}
