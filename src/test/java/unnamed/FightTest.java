/*
 * Drives one running MainMidlet through character select, the fighter keys, rounds and levels, the
 * in-fight popup, pausing while hidden and kept scores. The tests run in name order, so each one
 * starts on the screen the one before it left. They share the static midlet and canvas fields,
 * which only a1 assigns, and they read and overwrite KungFuCanvas's static fields directly.
 * Private figures such as round and totalScore are read by reflection through Host. Rounds are not
 * played out: frame, health and timeBonus are forced to the values that end them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Character select, the fight, its popup and pause, and the kept scores of unnamed.MainMidlet,
 * one after another on one running MIDlet. Where a test waits for a round to end, it sets the
 * clock or the health as play would leave them, and skips the tally frames.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {

    /**
     * Assigned by a1 and reused by the later tests; a6 needs it to reach the MIDlet's Display.
     */
    private static MainMidlet midlet;
    private static KungFuCanvas canvas;

    /**
     * Passing the class rather than an instance makes Host.get read the field as a static one.
     */
    private static int round() {
        return Host.<Integer>get(KungFuCanvas.class, "round");
    }

    private static int totalScore() {
        return Host.<Integer>get(KungFuCanvas.class, "totalScore");
    }

    /** From the main menu through Arcade, the introduction and character select to a fight. */
    private static void toFight() {
        // Expects the main menu to be showing. Each step fails if its state is not reached within
        // five seconds.
        Host.pressUntil(Canvas.KEY_NUM5, "the introduction", () -> canvas.state == 60);
        Host.pressUntil(-6, "character select", () -> canvas.state == 80);
        Host.pressUntil(Canvas.KEY_NUM5, "the fight", () -> canvas.state == 90);
    }

    /** Ends the running round by time with the given health, then skips the tally. */
    private static void endRoundByTime(int player, int opponent) {
        // With timeBonus zeroed, the game ends the round on a following tick as if the clock had
        // run out, with the winner decided by the two healths given. Setting frame to 61 after
        // roundOver turns true passes over the tally frames.
        KungFuCanvas.frame = 60;
        KungFuCanvas.playerHealth = player;
        KungFuCanvas.opponentHealth = opponent;
        KungFuCanvas.timeBonus = 0;
        Host.waitFor("the round to end", () -> KungFuCanvas.roundOver, 5000);
        KungFuCanvas.frame = 61;
    }

    @Test
    public void a1CharacterSelectWrapsAndStartsAMatch() {
        // Only a1 starts the MIDlet, so this test must run first.
        midlet = (MainMidlet) Host.start("unnamed.MainMidlet", Host.GAME_JAD);
        canvas = midlet.gameScreen;
        Host.waitFor("the title", () -> canvas.state == 11, 5000);
        Host.pressUntil(Canvas.KEY_NUM1, "the menu", () -> canvas.state == 12);
        Host.pressUntil(Canvas.KEY_NUM5, "the introduction", () -> canvas.state == 60);
        Host.pressUntil(-6, "character select", () -> canvas.state == 80);
        // Five presses right give 1, 2, 3, 4 and then 0: from the fifth fighter, selection wraps
        // to the first.
        for (int i = 1; i <= 5; i++) {
            int expected = i % 5;
            Host.pressUntil(Canvas.KEY_NUM6, "right", () -> KungFuCanvas.selectedFighter == expected);
        }
        // From fighter 0, one press left wraps to fighter 4.
        Host.pressUntil(Canvas.KEY_NUM4, "left to wrap", () -> KungFuCanvas.selectedFighter == 4);
        Host.pressUntil(-7, "back to the menu", () -> canvas.state == 12);
        Host.pressUntil(Canvas.KEY_NUM5, "the introduction", () -> canvas.state == 60);
        Host.pressUntil(-6, "character select", () -> canvas.state == 80);
        // Leaving and re-entering character select resets the selection to the first fighter.
        assertEquals(0, KungFuCanvas.selectedFighter);
        Host.pressUntil(Canvas.KEY_NUM6, "right", () -> KungFuCanvas.selectedFighter == 1);
        Host.pressUntil(Canvas.KEY_NUM5, "the fight", () -> canvas.state == 90);
        // A new match starts at level 1, round 1, with 50 health and the clock, timeBonus, at 99.
        assertEquals(1, KungFuCanvas.level);
        assertEquals(1, round());
        assertEquals(50, KungFuCanvas.playerHealth);
        assertEquals(99, KungFuCanvas.timeBonus);
        assertEquals(2, KungFuCanvas.stage.size());
        // The first four opponents must all differ from the chosen fighter 1 and from each other.
        for (int i = 0; i < 4; i++) {
            assertNotEquals(1, KungFuCanvas.opponentOrder[i]);
            for (int j = 0; j < i; j++) assertNotEquals(KungFuCanvas.opponentOrder[j], KungFuCanvas.opponentOrder[i]);
        }
    }

    @Test
    public void a2FightKeys() {
        Fighter player = KungFuCanvas.player;
        Host.press(Canvas.KEY_NUM1);
        // Waiting past frame 12 gives the key pressed during the captions time to act, so the
        // assert sees anything it did.
        Host.waitFor("the captions", () -> KungFuCanvas.frame > 12, 3000);
        assertFalse("keys wait for the captions", player.state == 4 || player.state == 16);
        // Held still, so the opponent's AI and the animation leave the player as the key sets it.
        canvas.timer.cancel();
        // Frame 61 moves past the captions so the keys below take effect at once.
        KungFuCanvas.frame = 61;
        player.state = 0;
        Host.pressUntil(Canvas.KEY_NUM1, "attack 1", () -> player.state == 4);
        // Attack 1 is expected to start sound 7.
        assertTrue(Host.playing(7));
        player.state = 0;
        Host.pressUntil(Canvas.KEY_NUM2, "attack 2", () -> player.state == 5);
        player.state = 0;
        Host.down(Canvas.KEY_NUM6);
        // Walk speed comes from column 2 of the chosen fighter's row, row 1 here.
        Host.waitFor("a walk right", () -> player.velocityX == KungFuCanvas.fighterStats[1][2], 3000);
        Host.up(Canvas.KEY_NUM6);
        Host.waitFor("a stop", () -> player.velocityX == 0, 3000);
        // Host has no repeat helper, so the repeat event goes straight to the display; a repeated
        // 4 must walk left at the same speed.
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyRepeated(Canvas.KEY_NUM4);
        Host.waitFor("a repeated walk left", () -> player.velocityX == -KungFuCanvas.fighterStats[1][2], 3000);
        Host.pressUntil(Canvas.KEY_NUM5, "a dash", () -> player.state == 2 && player.velocityX == 16);
        player.state = 0;
        // Each combo costs 7 energy: 14 pays for combo 1, leaving 7, and combo 2 then leaves 0.
        KungFuCanvas.playerEnergy = 14;
        Host.pressUntil(Canvas.KEY_NUM7, "combo 1", () -> player.attackType == 1 && player.state == 8);
        assertEquals(7, KungFuCanvas.playerEnergy);
        player.state = 0;
        player.attackType = 0;
        Host.pressUntil(Canvas.KEY_NUM8, "combo 2", () -> player.attackType == 2 && player.state == 9);
        assertEquals(0, KungFuCanvas.playerEnergy);
        player.state = 0;
        player.attackType = 0;
        // The super combo takes all 21 points at once.
        KungFuCanvas.playerEnergy = 21;
        Host.pressUntil(Canvas.KEY_NUM9, "the super combo", () -> player.attackType == 3);
        assertEquals(0, KungFuCanvas.playerEnergy);
        player.attackType = 0;
        player.state = 0;
        // A cancelled java.util.Timer cannot be rescheduled, so ticks resume on a new one every 83
        // ms.
        canvas.timer = new java.util.Timer();
        canvas.timer.schedule(new GameTickTask(canvas), 0, 83);
        int x = KungFuCanvas.opponent.x;
        // The opponent counts as acting when it moves, or when it enters a state of 2 or more
        // other than 12 and 13.
        Host.waitFor("the opponent's AI", () -> KungFuCanvas.opponent.x != x || KungFuCanvas.opponent.state >= 2 && KungFuCanvas.opponent.state != 12 && KungFuCanvas.opponent.state != 13, 5000);
        // A falling timeBonus shows the clock is running again.
        Host.waitFor("the clock", () -> KungFuCanvas.timeBonus < 99, 3000);
    }

    @Test
    public void a3RoundsLevelsAndFinalWin() {
        // A 40–20 finish wins round 1 for the player. Because timeBonus is zero, the total equals
        // the remaining health, 40.
        endRoundByTime(40, 20);
        assertEquals(1, (int) Host.<Integer>get(KungFuCanvas.class, "round1Result"));
        assertEquals(KungFuCanvas.playerHealth, totalScore());
        Host.waitFor("round 2", () -> round() == 2 && !KungFuCanvas.roundOver, 5000);
        endRoundByTime(40, 20);
        // Two round wins move the match to level 2, round 1.
        Host.waitFor("level 2", () -> KungFuCanvas.level == 2 && round() == 1, 5000);
        // The last level, won by knock-out: the opponent falls once both stand idle.
        KungFuCanvas.level = 4;
        // Frame 61 lets the knock-out act without waiting for the captions.
        KungFuCanvas.frame = 61;
        KungFuCanvas.opponentHealth = 0;
        Host.waitFor("a knock-out", () -> KungFuCanvas.roundOver, 5000);
        assertEquals(1, (int) Host.<Integer>get(KungFuCanvas.class, "round1Result"));
        // Skips the tally after the knock-out, as endRoundByTime does.
        KungFuCanvas.frame = 61;
        Host.waitFor("round 2", () -> round() == 2 && !KungFuCanvas.roundOver, 5000);
        // Winning the last round of level 4 ends the match on the high score screen, state 50.
        endRoundByTime(50, 10);
        Host.waitFor("the end and the high score", () -> canvas.state == 50, 8000);
        HighScoreStore scores = Host.get(canvas, "scores");
        // Levels 1 and 4 add up to more than 150 points.
        assertTrue(totalScore() > 150);
        // The first finished match is both the best and the last score kept.
        assertEquals(totalScore(), scores.scores[0]);
        assertEquals(totalScore(), scores.scores[1]);
    }

    @Test
    public void a4LostMatchOffersToContinue() {
        // This is the best score kept by a3, which a lost match must not replace.
        int best = totalScore();
        Host.pressUntil(-7, "the menu", () -> canvas.state == 12);
        toFight();
        // An even 30–30 finish is expected to give round1Result 2, not the 1 that a player win
        // gave in a3.
        endRoundByTime(30, 30);
        assertEquals(2, (int) Host.<Integer>get(KungFuCanvas.class, "round1Result"));
        Host.waitFor("round 2", () -> round() == 2 && !KungFuCanvas.roundOver, 5000);
        endRoundByTime(10, 30);
        Host.waitFor("the continue prompt", () -> Host.<Boolean>get(canvas, "continuePrompt"), 5000);
        // Accepting the prompt replays the match from round 1 with the round open.
        Host.pressUntil(-6, "a replay", () -> !Host.<Boolean>get(canvas, "continuePrompt"));
        assertEquals(1, round());
        assertFalse(KungFuCanvas.roundOver);
        endRoundByTime(10, 30);
        Host.waitFor("round 2", () -> round() == 2 && !KungFuCanvas.roundOver, 5000);
        endRoundByTime(10, 30);
        Host.waitFor("the continue prompt", () -> Host.<Boolean>get(canvas, "continuePrompt"), 5000);
        // Declining the prompt ends the match on the high score screen.
        Host.pressUntil(-7, "the high score", () -> canvas.state == 50);
        HighScoreStore scores = Host.get(canvas, "scores");
        // The lost match stores 0 as the last score and keeps the earlier best.
        assertEquals(best, scores.scores[0]);
        assertEquals(0, scores.scores[1]);
    }

    @Test
    public void a5InFightPopup() {
        Host.pressUntil(-7, "the menu", () -> canvas.state == 12);
        toFight();
        // Opening the popup pauses the game.
        Host.pressUntil(-6, "the popup", () -> Host.<Integer>get(canvas, "popupVisible") == 1);
        assertTrue(canvas.paused);
        // The popup opens on item 0, and one press right reaches Sound at index 1.
        Host.pressUntil(Canvas.KEY_NUM6, "Sound", () -> Host.<Integer>get(canvas, "menuIndex") == 1);
        // Choosing Sound toggles it off, relabels the item and closes the popup, so play resumes.
        Host.pressUntil(Canvas.KEY_NUM5, "sound off", () -> !KungFuCanvas.sound.soundEnabled);
        assertEquals("Sound On", Host.<String[]>get(canvas, "menuItems")[1]);
        assertFalse(Host.playing(0));
        assertEquals(0, (int) Host.<Integer>get(canvas, "popupVisible"));
        assertFalse(canvas.paused);
        Host.pressUntil(-6, "the popup", () -> Host.<Integer>get(canvas, "popupVisible") == 1);
        Host.pressUntil(Canvas.KEY_NUM6, "Sound", () -> Host.<Integer>get(canvas, "menuIndex") == 1);
        Host.pressUntil(Canvas.KEY_NUM5, "sound on", () -> KungFuCanvas.sound.soundEnabled);
        Host.pressUntil(-6, "the popup", () -> Host.<Integer>get(canvas, "popupVisible") == 1);
        // From index 0, one press left wraps to the last item, index 2, so the popup holds three
        // items.
        Host.pressUntil(Canvas.KEY_NUM4, "Exit, wrapped", () -> Host.<Integer>get(canvas, "menuIndex") == 2);
        // The item at index 2 only closes the popup and resumes.
        Host.pressUntil(-6, "the popup to close", () -> !canvas.paused);
        Host.pressUntil(-6, "the popup", () -> Host.<Integer>get(canvas, "popupVisible") == 1);
        // Item 0 returns to the main menu.
        Host.pressUntil(Canvas.KEY_NUM5, "Main Menu", () -> canvas.state == 12);
    }

    @Test
    public void a6PauseWhileHidden() throws Exception {
        toFight();
        Display display = Display.getDisplay(midlet);
        // Showing another screen on the Display hides the canvas, and that must pause the game.
        display.setCurrent(new Form("A call"));
        Host.waitFor("the pause", () -> canvas.paused, 3000);
        int frame = KungFuCanvas.frame;
        // Frame does not advance during 300 ms of pause.
        Thread.sleep(300);
        assertEquals(frame, KungFuCanvas.frame);
        display.setCurrent(canvas);
        Host.waitFor("the canvas", () -> Host.current() == canvas, 3000);
        // After the canvas returns, one press resumes play with no popup left open.
        Host.pressUntil(-6, "the resume", () -> !canvas.paused);
        assertEquals(0, (int) Host.<Integer>get(canvas, "popupVisible"));
        Host.waitFor("the game to run", () -> KungFuCanvas.frame > frame, 3000);
    }

    @Test
    public void a7ScoresKeptForTheNextStart() {
        // This best score comes from the match won in a3.
        int best = ((HighScoreStore) Host.get(canvas, "scores")).scores[0];
        assertTrue(best > 0);
        // A new start reads the scores back from the record store, as state 11 does.
        assertEquals(best, new HighScoreStore().scores[0]);
    }
}
