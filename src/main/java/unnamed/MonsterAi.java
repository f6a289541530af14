/*
 * Scans the sprites in this list each update and resolves hits between the two fighters held as
 * static FightCanvas sprites. updateUnits removes sprites whose kind has its low bit set. For a
 * sprite in an attacking frame it finds a collider and calls tryAttack. tryAttack reads that
 * sprite's step and both fighters' frames to choose who is struck and whether the damage divisor
 * is doubled. It then calls hitOpponent or hitPlayer, which change the shared FightCanvas health
 * and special meters and set the struck sprite's frame.
 */
package unnamed;

import java.util.Random;

public final class MonsterAi extends SpriteList {

    public MonsterAi(Point point)
    {
        super(point);
    }

    // Resolves a hit between the attacking sprite and its collider; always reports no rollback.
    private boolean tryAttack(int sprite, int colliderIndex)
    {
        // Of the attacking sprite, only step is read: step 1 lets the player's frame strike the
        // opponent, and step 2 lets the opponent's frame strike the player.
        Sprite s1 = (Sprite)elementAt(sprite);
        int playerFrame = FightCanvas.playerSprite.frame;
        int opponentFrame = FightCanvas.opponentSprite.frame;
        // Frames 2, 3, 6, 7, 14, 15, 18 and 19 on the defender mean no hit is dealt. In the step 2
        // branch the player, if recoverTimer is above 0, hits the opponent instead with column 2.
        // Otherwise the player takes reduce 2 when refX is above 0 for opponent frames 4, 5 and
        // 8..11, or below 0 for 16, 17 and 20..23.
        if(s1.step == 1 && opponentFrame != 6 && opponentFrame != 7 && opponentFrame != 2 && opponentFrame != 3 && opponentFrame != 18 && opponentFrame != 19 && opponentFrame != 14 && opponentFrame != 15)
        {
            // Random roll in 0..3 minus half the level; a higher level pushes randomOutcome below 1
            // more often, so the doubled-divisor result of hitOpponent(.., 2) is picked less often.
            int randomOutcome = (Math.abs(random.nextInt()) % 4) - FightCanvas.level / 2;
            // Player frames pick the attribute column: 4 and 16 use 0, 5 and 17 use 1, 8..11 and
            // 20..23 use 2. An opponent with recoverTimer above 0 answers with column 2. Reduce 2
            // needs a roll of exactly 1 with opponent frame 0, 1, 12 or 13. At level 2 a raw roll
            // of 2 gives 2 - 1 = 1.
            if(playerFrame == 4)
                if(FightCanvas.opponentSprite.recoverTimer > 0)
                    hitPlayer(2, 1);
                else
                if(randomOutcome == 1 && (opponentFrame == 0 || opponentFrame == 1 || opponentFrame == 12 || opponentFrame == 13))
                    hitOpponent(0, 2);
                else
                    hitOpponent(0, 1);
            else
            if(playerFrame == 16)
                if(FightCanvas.opponentSprite.recoverTimer > 0)
                    hitPlayer(2, 1);
                else
                if(randomOutcome == 1 && (opponentFrame == 0 || opponentFrame == 1 || opponentFrame == 12 || opponentFrame == 13))
                    hitOpponent(0, 2);
                else
                    hitOpponent(0, 1);
            else
            if(playerFrame == 5)
                if(FightCanvas.opponentSprite.recoverTimer > 0)
                    hitPlayer(2, 1);
                else
                if(randomOutcome == 1 && (opponentFrame == 0 || opponentFrame == 1 || opponentFrame == 12 || opponentFrame == 13))
                    hitOpponent(1, 2);
                else
                    hitOpponent(1, 1);
            else
            if(playerFrame == 17)
                if(FightCanvas.opponentSprite.recoverTimer > 0)
                    hitPlayer(2, 1);
                else
                if(randomOutcome == 1 && (opponentFrame == 0 || opponentFrame == 1 || opponentFrame == 12 || opponentFrame == 13))
                    hitOpponent(1, 2);
                else
                    hitOpponent(1, 1);
            else
            if(playerFrame >= 8 && playerFrame <= 11)
                if(FightCanvas.opponentSprite.recoverTimer > 0)
                    hitPlayer(2, 1);
                else
                if(randomOutcome == 1 && (opponentFrame == 0 || opponentFrame == 1 || opponentFrame == 12 || opponentFrame == 13))
                    hitOpponent(2, 2);
                else
                    hitOpponent(2, 1);
            else
            if(playerFrame >= 20 && playerFrame <= 23)
                if(FightCanvas.opponentSprite.recoverTimer > 0)
                    hitPlayer(2, 1);
                else
                if(randomOutcome == 1 && (opponentFrame == 0 || opponentFrame == 1 || opponentFrame == 12 || opponentFrame == 13))
                    hitOpponent(2, 2);
                else
                    hitOpponent(2, 1);
        } else
        if(s1.step == 2 && playerFrame != 6 && playerFrame != 7 && playerFrame != 2 && playerFrame != 3 && playerFrame != 18 && playerFrame != 19 && playerFrame != 14 && playerFrame != 15)
            if(opponentFrame == 4)
                if(FightCanvas.playerSprite.recoverTimer > 0)
                    hitOpponent(2, 1);
                else
                if(FightCanvas.playerSprite.refX > 0)
                    hitPlayer(0, 2);
                else
                    hitPlayer(0, 1);
            else
            if(opponentFrame == 16)
                if(FightCanvas.playerSprite.recoverTimer > 0)
                    hitOpponent(2, 1);
                else
                if(FightCanvas.playerSprite.refX < 0)
                    hitPlayer(0, 2);
                else
                    hitPlayer(0, 1);
            else
            if(opponentFrame == 5)
                if(FightCanvas.playerSprite.recoverTimer > 0)
                    hitOpponent(2, 1);
                else
                if(FightCanvas.playerSprite.refX > 0)
                    hitPlayer(1, 2);
                else
                    hitPlayer(1, 1);
            else
            if(opponentFrame == 17)
                if(FightCanvas.playerSprite.recoverTimer > 0)
                    hitOpponent(2, 1);
                else
                if(FightCanvas.playerSprite.refX < 0)
                    hitPlayer(1, 2);
                else
                    hitPlayer(1, 1);
            else
            if(opponentFrame >= 8 && opponentFrame <= 11)
                if(FightCanvas.playerSprite.recoverTimer > 0)
                    hitOpponent(2, 1);
                else
                if(FightCanvas.playerSprite.refX > 0)
                    hitPlayer(2, 2);
                else
                    hitPlayer(2, 1);
            else
            if(opponentFrame >= 20 && opponentFrame <= 23)
                if(FightCanvas.playerSprite.recoverTimer > 0)
                    hitOpponent(2, 1);
                else
                if(FightCanvas.playerSprite.refX < 0)
                    hitPlayer(2, 2);
                else
                    hitPlayer(2, 1);
        return false;
    }

    /**
     * type is the attacker's attribute column, 0 to 2. reduce is 1 or 2 and multiplies the divisor
     * of 3.
     */
    private static void hitOpponent(int type, int reduce)
    {
        // tryAttack takes its counter branch only while recoverTimer is above 0, so clearing it
        // stops this sprite from countering until something raises the timer again.
        FightCanvas.opponentSprite.recoverTimer = 0;
        // Damage is (attacker column type + column 4) / (3*reduce), minus defender column 3 / 4,
        // plus 1. Example: 12 and 6, reduce=1, defence 8 gives 18/3 - 2 + 1 = 5; with reduce=2 it
        // gives 3 - 2 + 1 = 2.
        int damage = ((FightCanvas.attributeTable[FightCanvas.selectedFighter][type] + FightCanvas.attributeTable[FightCanvas.selectedFighter][4]) / (3 * reduce) - FightCanvas.attributeTable[FightCanvas.opponentOrder[FightCanvas.level - 1]][3] / 4) + 1;
        FightCanvas.opponentHealth -= damage;
        // Health is floored at 0.
        if(FightCanvas.opponentHealth <= 0)
            FightCanvas.opponentHealth = 0;
        // The one hit takes health from the opponent and adds all of damage to its special meter
        // and half of damage to the player's.
        FightCanvas.opponentSpecial += damage;
        // Both special meters cap at 72. A damage of 5 adds 5 here and 5 / 2 = 2 to the player.
        if(FightCanvas.opponentSpecial > 72)
            FightCanvas.opponentSpecial = 72;
        FightCanvas.playerSpecial += damage / 2;
        if(FightCanvas.playerSpecial > 72)
            FightCanvas.playerSpecial = 72;
        // reduce=1 sets frame 6 or 7 and reduce=2 sets 18 or 19, with 6/18 for reduce=1; frames 12
        // and up select the second value of each pair.
        if(reduce == 1)
        {
            // Below frame 12 the struck frame becomes 6 for reduce 1 or 7 for reduce 2. From frame
            // 12 up it becomes 18 or 19.
            if(FightCanvas.opponentSprite.frame < 12)
                FightCanvas.opponentSprite.frame = 6;
            else
                FightCanvas.opponentSprite.frame = 18;
        } else
        if(FightCanvas.opponentSprite.frame < 12)
            FightCanvas.opponentSprite.frame = 7;
        else
            FightCanvas.opponentSprite.frame = 19;
    }

    /**
     * Mirrors hitOpponent with the roles swapped. The attacker is the opponent at
     * opponentOrder[level - 1] and the defender is selectedFighter.
     */
    private static void hitPlayer(int type, int reduce)
    {
        // Clearing the timer stops the player's counter in tryAttack until the timer is raised
        // again.
        FightCanvas.playerSprite.recoverTimer = 0;
        // Opponent attributes come from opponentOrder[level - 1], so level must be at least 1.
        // Half the level is added and there is no +1. Example: 12 and 6, reduce=1, level 4,
        // defence 8 gives 6 + 2 - 2 = 6. A negative damage would raise playerHealth.
        int damage = ((FightCanvas.attributeTable[FightCanvas.opponentOrder[FightCanvas.level - 1]][type] + FightCanvas.attributeTable[FightCanvas.opponentOrder[FightCanvas.level - 1]][4]) / (3 * reduce) + FightCanvas.level / 2) - FightCanvas.attributeTable[FightCanvas.selectedFighter][3] / 4;
        FightCanvas.playerHealth -= damage;
        // Floors player health at 0. No matching cap applies when damage is negative.
        if(FightCanvas.playerHealth <= 0)
            FightCanvas.playerHealth = 0;
        // The struck player gains the full damage in special and the opponent gains half, both
        // capped at 72. A damage of 7 adds 7 and 3.
        FightCanvas.playerSpecial += damage;
        if(FightCanvas.playerSpecial > 72)
            FightCanvas.playerSpecial = 72;
        FightCanvas.opponentSpecial += damage / 2;
        if(FightCanvas.opponentSpecial > 72)
            FightCanvas.opponentSpecial = 72;
        // Uses the same frame choice as hitOpponent: 6 or 7 below frame 12, 18 or 19 from 12 up,
        // by reduce.
        if(reduce == 1)
        {
            if(FightCanvas.playerSprite.frame < 12)
                FightCanvas.playerSprite.frame = 6;
            else
                FightCanvas.playerSprite.frame = 18;
        } else
        if(FightCanvas.playerSprite.frame < 12)
            FightCanvas.playerSprite.frame = 7;
        else
            FightCanvas.playerSprite.frame = 19;
    }

    /**
     * Run once per update over every sprite in the list. It either removes a sprite or checks it
     * for a hit.
     */
    public final void updateUnits()
    {
        int i = 0;
        // i is not advanced after a removal, because the following element shifts into slot i.
        while(i < size()) 
            try
            {
                Sprite s1 = (Sprite)elementAt(i);
                // The position is saved so it can be restored when tryAttack returns true.
                int savedX = s1.x;
                int savedY = s1.y;
                int kind = s1.getKind();
                // Sprites whose kind is odd are dropped from the list.
                if((kind & 1) == 1)
                {
                    removeElementAt(i);
                } else
                {
                    int collider;
                    // Attack frames are 4-5, 8-11, 16-17 and 20-23. Short-circuiting means
                    // findCollider runs only for those frames, and tryAttack runs only when a
                    // collider index of 0 or more is found.
                    if((s1.frame >= 4 && s1.frame <= 5 || s1.frame >= 8 && s1.frame <= 11 || s1.frame >= 16 && s1.frame <= 17 || s1.frame >= 20 && s1.frame <= 23) && (collider = findCollider(s1)) >= 0 && tryAttack(i, collider))
                        s1.setPosition(savedX, savedY);
                    i++;
                }
            }
            catch(Exception exception1)
            {
                // Any exception skips this element. Without the increment the loop would retry the
                // same index forever.
                i++;
            }
    }

    /**
     * Supplies the 0..3 roll in tryAttack.
     */
    public Random random = new Random();
}
