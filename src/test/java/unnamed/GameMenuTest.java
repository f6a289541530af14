/*
 * Starts MainMidlet and walks through the splash, title, main menu and every screen the menu
 * opens. The tests run in name order and share the static canvas that a1 assigns. The private
 * menuIndex is read by reflection, and select reaches an item by stepping down the menu before
 * confirming it. Each screen is left with key code -7, except Mobile Space, which stays on the
 * menu, and Exit, which ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start, the main menu and the screens it opens in unnamed.MainMidlet, one after another on
 * one running MIDlet: each test starts and ends on the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest {

    private static KungFuCanvas canvas;

    private static int menuIndex() {
        return Host.<Integer>get(canvas, "menuIndex");
    }

    /**
     * Moves one step at a time, waiting for each move. Because the menu wraps, any index can be
     * reached: from 4, reaching 1 goes 4, 5, 0, 1.
     */
    private static void select(int index) {
        while (menuIndex() != index) {
            int from = menuIndex();
            Host.pressUntil(Canvas.KEY_NUM8, "the menu to move", () -> menuIndex() != from);
        }
        Host.press(Canvas.KEY_NUM5);
    }

    @Test
    public void a1StartShowsSplashThenTitleThenMenu() {
        MainMidlet midlet = (MainMidlet) Host.start("unnamed.MainMidlet", Host.GAME_JAD);
        canvas = midlet.gameScreen;
        // The logo is loaded at state 0 and released once the title, state 11, shows.
        assertEquals(0, canvas.state);
        assertNotNull(MainMidlet.logoImage);
        Host.waitFor("the title", () -> canvas.state == 11, 5000);
        assertNull(MainMidlet.logoImage);
        assertTrue(KungFuCanvas.sound instanceof SoundPlayer);
        assertEquals(10, SoundBank.sequences.length);
        // Sound 0 plays from the title onward.
        assertTrue(Host.playing(0));
        assertNotNull(Host.get(canvas, "scores"));
        Host.pressUntil(Canvas.KEY_NUM1, "the menu", () -> canvas.state == 12);
        assertEquals("Arcade", Host.<String[]>get(canvas, "menuItems")[0]);
    }

    @Test
    public void a2MenuMovesAndWraps() {
        // Up from Arcade wraps to index 5, so the menu holds six items.
        Host.pressUntil(Canvas.KEY_NUM2, "up to wrap", () -> menuIndex() == 5);
        Host.pressUntil(Canvas.KEY_NUM8, "down to wrap", () -> menuIndex() == 0);
        Host.pressUntil(Canvas.KEY_NUM6, "right", () -> menuIndex() == 1);
        Host.pressUntil(Canvas.KEY_NUM4, "left", () -> menuIndex() == 0);
    }

    @Test
    public void a3SoundToggleFromMenu() {
        // Choosing Sound toggles it at once. Because the index stays at 1, key 5 toggles it back
        // on.
        select(1);
        Host.waitFor("sound off", () -> !KungFuCanvas.sound.soundEnabled, 3000);
        assertEquals("Sound On", Host.<String[]>get(canvas, "menuItems")[1]);
        assertFalse(Host.playing(0));
        Host.pressUntil(Canvas.KEY_NUM5, "sound on", () -> KungFuCanvas.sound.soundEnabled);
        assertEquals("Sound Off", Host.<String[]>get(canvas, "menuItems")[1]);
        assertTrue(Host.playing(0));
    }

    @Test
    public void a4InstructionsAndIntroductionPage() {
        select(2);
        Host.waitFor("the instructions", () -> canvas.state == 40, 3000);
        // Each page down moves scrollOffset by 60: -60, -120 and then -180, the last instructions
        // page.
        for (int offset = -60; offset >= -180; offset -= 60) {
            int expected = offset;
            Host.pressUntil(Canvas.KEY_NUM8, "a page down", () -> Host.<Integer>get(canvas, "scrollOffset") == expected);
        }
        // The condition passes at once. The page up that follows lands on -120, which shows this
        // extra press left the offset at -180.
        Host.pressUntil(Canvas.KEY_NUM8, "the last page to stay", () -> true);
        Host.pressUntil(Canvas.KEY_NUM2, "a page up", () -> Host.<Integer>get(canvas, "scrollOffset") == -120);
        assertEquals(40, canvas.state);
        Host.pressUntil(-7, "back to the menu", () -> canvas.state == 12);
        select(0);
        Host.waitFor("the introduction", () -> canvas.state == 60, 3000);
        // The introduction has two pages, 0 and -60.
        Host.pressUntil(Canvas.KEY_NUM8, "a page down", () -> Host.<Integer>get(canvas, "scrollOffset") == -60);
        Host.pressUntil(Canvas.KEY_NUM8, "the last page to stay", () -> true);
        // Key code -7 is ignored on the introduction: the offset and state stay as they were.
        Host.pressUntil(-7, "back to be ignored", () -> true);
        assertEquals(-60, (int) Host.<Integer>get(canvas, "scrollOffset"));
        assertEquals(60, canvas.state);
        Host.pressUntil(-6, "character select", () -> canvas.state == 80);
        Host.pressUntil(-7, "back to the menu", () -> canvas.state == 12);
    }

    @Test
    public void a5HighScoreScreenAndBack() {
        select(3);
        Host.waitFor("the high score", () -> canvas.state == 50, 3000);
        HighScoreStore scores = Host.get(canvas, "scores");
        // With memory record stores, a fresh start has a best score of 0.
        assertEquals(0, scores.scores[0]);
        Host.pressUntil(-7, "back to the menu", () -> canvas.state == 12);
    }

    @Test
    public void a6MobileSpaceAsksTheHost() {
        // Records requests without refusing them, so the call succeeds and the menu stays open.
        Host.recordPlatformRequests(false);
        select(4);
        Host.waitFor("the portal request", () -> !Host.platformRequests.isEmpty(), 3000);
        // The request URL carries null for both sub_id and hash here.
        assertEquals("http://portal.example/Phone/index.asp?sub_id=null&hash=null", Host.platformRequests.get(0));
        assertEquals(12, canvas.state);
    }

    @Test
    public void a7ExitShowsCreditsThenEnds() {
        select(5);
        Host.waitFor("the credits", () -> canvas.state == 20, 3000);
        // The credits show first while the MIDlet keeps running, then it ends within six seconds.
        assertTrue(Host.isRunning("unnamed.MainMidlet"));
        Host.waitFor("the MIDlet to end", () -> !Host.isRunning("unnamed.MainMidlet"), 6000);
    }
}
