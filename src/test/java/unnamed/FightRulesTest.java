/*
 * Sets the static fight state of KungFuCanvas by hand, builds fighters and sprites, and checks
 * damage, energy, round results and collision order against numbers worked out in the comments.
 * setUp resets every shared static first, since each test changes them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the fight rests on: hits in BattleList, endRound, and the hit boxes and order of the
 * sprite list. No screen is needed.
 */
public class FightRulesTest {

    private Fighter player, opponent;

    /** A sprite that always collides, standing for the fighter whose attack is checked. */
    private static Sprite attacker(int frameCount) {
        // collidesWith always answers true, so positions play no part and only the states and
        // frameCount decide the hit.
        Sprite sprite = new Sprite() {
            public boolean collidesWith(Sprite other) {
                return true;
            }
        };
        sprite.state = 4;
        sprite.frameCount = frameCount;
        return sprite;
    }

    /**
     * The attacker goes in first, then a plain sprite. Judged by whose health drops, the tests
     * pass 1 when the player attacks and 2 when the opponent does.
     */
    private static void hit(int frameCount) {
        BattleList stage = new BattleList(new Point(128, 128));
        stage.add(attacker(frameCount));
        stage.add(new Sprite());
        stage.resolveCollisions();
    }

    @Before
    public void setUp() {
        KungFuCanvas.selectedFighter = 0;
        KungFuCanvas.opponentOrder = new int[] { 1, 2, 3, 4, 99 };
        KungFuCanvas.level = 1;
        KungFuCanvas.playerHealth = KungFuCanvas.opponentHealth = 50;
        KungFuCanvas.playerEnergy = KungFuCanvas.opponentEnergy = 0;
        KungFuCanvas.player = player = new Fighter();
        KungFuCanvas.opponent = opponent = new Fighter();
        KungFuCanvas.sound = new BaseSoundPlayer();
    }

    @Test
    public void playerHitDamagesTheOpponentByTheTable() {
        player.state = 4;
        opponent.state = 4;
        // Worked in integers, the damage is (14 / 3 - 1 + 1) * 3 / 5 = 12 / 5 = 2, so health drops
        // from 50 to 48.
        hit(1);
        // ((7 + 7) / 3 - 6 / 4 + 1) * 3 / 5
        assertEquals(48, KungFuCanvas.opponentHealth);
        assertEquals(1, KungFuCanvas.opponentEnergy);
        assertEquals(6, opponent.state);
        assertEquals(50, KungFuCanvas.playerHealth);
    }

    @Test
    public void knockedBackOpponentTakesNoHit() {
        player.state = 4;
        // State 6 is the state a hit leaves the opponent in, so an opponent just hit is not hit
        // again.
        opponent.state = 6;
        hit(1);
        assertEquals(50, KungFuCanvas.opponentHealth);
    }

    @Test
    public void opponentHitIsHalvedWhileThePlayerMovesAway() {
        KungFuCanvas.level = 4;
        opponent.state = 4;
        // At level 4 the formula gives (3 + 2 - 1) * 3 / 4 = 3, so health ends at 47.
        hit(2);
        // ((6 + 5) / 3 + 4 / 2 - 7 / 4) * 3 / 4
        assertEquals(47, KungFuCanvas.playerHealth);
        assertEquals(6, player.state);
        KungFuCanvas.playerHealth = 50;
        player.state = 0;
        player.velocityX = 5;
        // Moving away, 11 / 6 gives 1 instead of 3, so (1 + 2 - 1) * 3 / 4 = 1 and health ends at
        // 49; the player goes to state 7, not 6.
        hit(2);
        // ((6 + 5) / 6 + 4 / 2 - 7 / 4) * 3 / 4
        assertEquals(49, KungFuCanvas.playerHealth);
        assertEquals(7, player.state);
    }

    @Test
    public void immunityTurnsAnAttackBackOnTheAttacker() {
        player.state = 4;
        opponent.state = 4;
        // A recoverTimer above zero makes the opponent immune: its health stays at 50, and the
        // attack comes back on the player as (5 + 0 - 1) * 3 / 4 = 3.
        opponent.recoverTimer = 5;
        hit(1);
        assertEquals(50, KungFuCanvas.opponentHealth);
        // ((9 + 7) / 3 + 0 - 7 / 4) * 3 / 4
        assertEquals(47, KungFuCanvas.playerHealth);
        player.state = 0;
        player.recoverTimer = 5;
        // Now the player is immune and the opponent attacks, so the opponent loses 2, and its own
        // recoverTimer, 5 from before, is expected back at 0.
        hit(2);
        assertEquals(48, KungFuCanvas.opponentHealth);
        assertEquals(0, opponent.recoverTimer);
    }

    @Test
    public void energyIsCappedAt21() {
        player.state = 4;
        opponent.state = 4;
        KungFuCanvas.opponentEnergy = 21;
        // A hit would add one energy, but 21 is the ceiling.
        hit(1);
        assertEquals(21, KungFuCanvas.opponentEnergy);
    }

    @Test
    public void endRoundScoresWinsAndGivesTiesToTheOpponent() {
        Host.set(KungFuCanvas.class, "totalScore", 0);
        Host.set(KungFuCanvas.class, "round", 1);
        KungFuCanvas.playerHealth = 30;
        KungFuCanvas.opponentHealth = 20;
        KungFuCanvas.timeBonus = 40;
        // Round 1, won 30 to 20 with a time bonus of 40, scores 70; the result is 1 and the player
        // goes to state 25.
        KungFuCanvas.endRound();
        assertTrue(KungFuCanvas.roundOver);
        assertEquals(70, (int) Host.<Integer>get(KungFuCanvas.class, "totalScore"));
        assertEquals(1, (int) Host.<Integer>get(KungFuCanvas.class, "round1Result"));
        assertEquals(25, player.state);
        Host.set(KungFuCanvas.class, "round", 2);
        KungFuCanvas.playerHealth = 50;
        KungFuCanvas.opponentHealth = 0;
        KungFuCanvas.timeBonus = 20;
        // Round 2, won 50 to 0 with a bonus of 20, adds 170, bringing the total to 240.
        KungFuCanvas.endRound();
        assertEquals(240, (int) Host.<Integer>get(KungFuCanvas.class, "totalScore"));
        assertEquals(1, (int) Host.<Integer>get(KungFuCanvas.class, "round2Result"));
        Host.set(KungFuCanvas.class, "round", 3);
        KungFuCanvas.playerHealth = 30;
        KungFuCanvas.opponentHealth = 30;
        // A 30 to 30 tie adds nothing, is recorded as 2, and puts the opponent in state 25.
        KungFuCanvas.endRound();
        assertEquals(240, (int) Host.<Integer>get(KungFuCanvas.class, "totalScore"));
        assertEquals(2, (int) Host.<Integer>get(KungFuCanvas.class, "round3Result"));
        assertEquals(25, opponent.state);
    }

    private static Fighter at(int x, int state) {
        Fighter fighter = new Fighter();
        fighter.x = x;
        fighter.y = 69;
        fighter.width = 30;
        fighter.height = 40;
        fighter.state = state;
        return fighter;
    }

    @Test
    public void attacksReachFurtherThanIdleBoxes() {
        Fighter target = at(30, 0);
        // The 30-wide boxes at x 10 and 30 overlap by 10, yet idle fighters are expected not to
        // touch; only the attacking state 4 reaches.
        assertFalse(at(10, 0).collidesWith(target));
        assertTrue(at(10, 4).collidesWith(target));
        Fighter above = at(30, 0);
        above.y = 0;
        assertFalse(at(10, 4).collidesWith(above));
        Fighter self = at(10, 4);
        assertFalse(self.collidesWith(self));
    }

    @Test
    public void insertSortedKeepsMoveSpeedOrder() {
        // insertSorted returns the index the sprite went in at. An equal speed goes after the
        // existing one, so 3 lands at 2, not 1.
        assertEquals(0, list().insertSorted(speed(3)));
        assertEquals(2, list(1, 3, 5).insertSorted(speed(3)));
        assertEquals(2, list(1, 3, 5).insertSorted(speed(4)));
        assertEquals(3, list(1, 3, 5).insertSorted(speed(6)));
        assertEquals(0, list(1, 3, 5).insertSorted(speed(0)));
    }

    @Test
    public void findCollisionGivesTheFirstOtherSpriteHit() {
        SpriteList stage = new SpriteList();
        Fighter attacker = at(10, 4);
        stage.add(attacker);
        stage.add(at(100, 0));
        stage.add(at(30, 0));
        // Index 1, at x 100, is out of reach, so the answer is index 2; the attacker's own entry
        // at 0 is skipped.
        assertEquals(2, stage.findCollision(attacker));
        assertEquals(-1, stage.findCollision(at(200, 4)));
        // For a sprite not in the list, the attacker at index 0 counts as a hit and is the first
        // found.
        assertEquals(0, stage.findCollision(at(20, 4)));
    }

    private static Sprite speed(int moveSpeed) {
        Sprite sprite = new Sprite();
        sprite.moveSpeed = moveSpeed;
        return sprite;
    }

    private static SpriteList list(int... speeds) {
        SpriteList list = new SpriteList();
        for (int s : speeds) list.add(speed(s));
        return list;
    }
}
