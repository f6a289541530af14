/*
 * Resolves hits in the fighting game. Each step, resolveCollisions moves every sprite; when a
 * sprite in an attacking state overlaps another, it either damages the opponent or counters the
 * player. The outcome is written into the shared static health, energy, timer and state fields of
 * KungFuCanvas. States 12 to 23 are the horizontally flipped copies of states 0 to 11.
 */
package unnamed;

import java.util.Random;

public final class BattleList extends SpriteList {
	private Random random = new Random();
	
	public BattleList(Point game) { super(); }
	
	/**
	 * Player hits opponent. type selects a fighterStats column (0, 1 or 2), column 4 is added to
	 * every hit, and the defender's column 3 reduces it. reduce 2 halves the attack part. Example:
	 * attack 20, bonus 10, reduce 1, defence 8 gives ((30/3) - 2 + 1) * 3 / 5 = 5.
	 */
	private static void applyDamage(int type, int reduce) {
		KungFuCanvas.opponent.recoverTimer = 0; // reset the recover timer
		int damage = ((KungFuCanvas.fighterStats[KungFuCanvas.selectedFighter][type]+KungFuCanvas.fighterStats[KungFuCanvas.selectedFighter][4])/(3*reduce)-KungFuCanvas.fighterStats[KungFuCanvas.opponentOrder[KungFuCanvas.level-1]][3]/4+1)*3/5;
		
		KungFuCanvas.opponentHealth -= damage;
		if (KungFuCanvas.opponentHealth <= 0) KungFuCanvas.opponentHealth = 0;
		
		// The defender gains half the damage as energy and the attacker a third, both capped at
		// 21, so 5 damage gives 2 and 1.
		KungFuCanvas.opponentEnergy += damage/2;
		if (KungFuCanvas.opponentEnergy > 21) KungFuCanvas.opponentEnergy = 21;
		
		KungFuCanvas.playerEnergy += damage/3;
		if (KungFuCanvas.playerEnergy > 21) KungFuCanvas.playerEnergy = 21;
				
		// Moving to 6 or 7 below 12, and to 18 or 19 otherwise, keeps the defender's flip offset
		// of 12.
		if (reduce == 1) { // uncountered
			if (KungFuCanvas.opponent.state < 12) KungFuCanvas.opponent.state = 6;
			else KungFuCanvas.opponent.state = 18;
		} else { // blocked
			if (KungFuCanvas.opponent.state < 12) KungFuCanvas.opponent.state = 7;
			else KungFuCanvas.opponent.state = 19;
		}
	}
	
	/**
	 * Opponent hits player, using the same columns as applyDamage but taken from the current
	 * level's opponent. It adds level/2, subtracts the player's column 3 over 4, and scales by
	 * 3/4. Example: attack 20, bonus 10, reduce 1, level 3, defence 8 gives (10 + 1 - 2) * 3 / 4 =
	 * 6.
	 */
	private static void applyCounter(int type, int reduce) {
		KungFuCanvas.player.recoverTimer = 0; // reset the recover timer
		int damage = ((KungFuCanvas.fighterStats[KungFuCanvas.opponentOrder[KungFuCanvas.level-1]][type]+KungFuCanvas.fighterStats[KungFuCanvas.opponentOrder[KungFuCanvas.level-1]][4])/(3*reduce)+KungFuCanvas.level/2-KungFuCanvas.fighterStats[KungFuCanvas.selectedFighter][3]/4)*3/4;
		
		KungFuCanvas.playerHealth -= damage;
		if (KungFuCanvas.playerHealth <= 0) KungFuCanvas.playerHealth = 0;
		
		KungFuCanvas.playerEnergy += damage/2;
		if (KungFuCanvas.playerEnergy > 21) KungFuCanvas.playerEnergy = 21;
		
		KungFuCanvas.opponentEnergy += damage/3;
		if (KungFuCanvas.opponentEnergy > 21) KungFuCanvas.opponentEnergy = 21;
				
		if (reduce == 1) { // uncountered
			if (KungFuCanvas.player.state < 12) KungFuCanvas.player.state = 6;
			else KungFuCanvas.player.state = 18;
		} else { // blocked
			if (KungFuCanvas.player.state < 12) KungFuCanvas.player.state = 7;
			else KungFuCanvas.player.state = 19;
		}
	}
	
	/**
	 * The loop bound is re-read each pass, and any exception from a cast, update or collision test
	 * skips only that element.
	 */
	public final void resolveCollisions() {
		for (int i = 0; i < size(); i++) {
			try {
				Sprite s1 = (Sprite)elementAt(i);
				s1.update(); // update position every animation sequence
				// Only sprites in an attacking state are checked for collisions
				if ((s1.state >= 4 && s1.state <= 5) || (s1.state >= 8 && s1.state <= 11) || (s1.state >= 16 && s1.state <= 17) || (s1.state >= 20 && s1.state <= 23)) {
					// Only whether some overlap exists matters; the outcome comes from the global
					// player and opponent, not from sprite j.
					int j = findCollision(s1);
					if (j >= 0) {
						// States are read before any damage call changes them, so all tests below
						// see the states at contact.
						int playerState = KungFuCanvas.player.state;
						int opponentState = KungFuCanvas.opponent.state;
						
						// Player on computer
						if (s1.frameCount == 1 && opponentState != 6 && opponentState != 7 && opponentState != 2 && opponentState != 3 && opponentState != 18 && opponentState != 19 && opponentState != 14 && opponentState != 15) {
							
							// A frameCount of 1 selects this branch and 2 the one below, and a
							// defender already in 2, 3, 6, 7 or their flipped copies is not hit.
							// The roll is 0..3 minus level/2, so it equals 1 one time in four for
							// levels 1 to 5 and never from level 6.
							int randomOutcome = Math.abs(random.nextInt())%4-KungFuCanvas.level/2;
						
							// The three state groups use columns 0, 1 and 2 and do not overlap, so
							// at most one block runs.
							if (playerState == 4 || playerState == 16) {
								if (KungFuCanvas.opponent.recoverTimer <= 0) { // no immunity
									if (randomOutcome == 1 && (opponentState == 0 || opponentState == 1 || opponentState == 12 || opponentState == 13)) { // uncountered
										applyDamage(0, 2);
									} else {
										applyDamage(0, 1);
									}
								} else { // immunity
									// While the opponent's recoverTimer is positive, the player's
									// attack becomes a full counter against the player, using
									// column 2.
									applyCounter(2, 1);
								}
							}
					
							if (playerState == 5 || playerState == 17) {
								if (KungFuCanvas.opponent.recoverTimer <= 0) { // no immunity
									if (randomOutcome == 1 && (opponentState == 0 || opponentState == 1 || opponentState == 12 || opponentState == 13)) { // uncountered
										applyDamage(1, 2);
									} else {
										applyDamage(1, 1);
									}
								} else { // immunity
									applyCounter(2, 1);
								}
							}
						
							if ((playerState >= 8 && playerState <= 11) || (playerState >= 20 && playerState <= 23)) {
								if (KungFuCanvas.opponent.recoverTimer <= 0) { // no immunity
									if (randomOutcome == 1 && (opponentState == 0 || opponentState == 1 || opponentState == 12 || opponentState == 13)) { // uncountered
										applyDamage(2, 2);
									} else {
										applyDamage(2, 1);
									}
								} else {
									applyCounter(2, 1);
								}
							}
				
						// Computer on player
						} else if (s1.frameCount == 2 && playerState != 6 && playerState != 7 && playerState != 2 && playerState != 3 && playerState != 18 && playerState != 19 && playerState != 14 && playerState != 15) {
							
							// Positive velocity against an unflipped attack, or negative against a
							// flipped one, halves the counter; zero velocity never does.
							int velocity = KungFuCanvas.player.velocityX;
							
							if (opponentState == 4 || opponentState == 16) {
								if (KungFuCanvas.player.recoverTimer > 0) { // immunity
									// While the player's recoverTimer is positive, any opponent
									// attack becomes a full hit on the opponent, using column 2.
									applyDamage(2, 1);
								} else if ((velocity > 0 && opponentState == 4) || (velocity < 0 && opponentState == 16)) {
									applyCounter(0, 2);
								} else {
									applyCounter(0, 1);
								}
							} else if (opponentState == 5 || opponentState == 17) {
								if (KungFuCanvas.player.recoverTimer > 0) { // immunity
									applyDamage(2, 1);
								} else if ((velocity > 0 && opponentState == 5) || (velocity < 0 && opponentState == 17)) {
									applyCounter(1, 2);
								} else {
									applyCounter(1, 1);
								}
							} else if ((opponentState >= 8 && opponentState <= 11) || (opponentState >= 20 && opponentState <= 23)) {
								if (KungFuCanvas.player.recoverTimer > 0) { // immunity
									applyDamage(2, 1);
								} else if ((velocity > 0 && opponentState >= 8 && opponentState <= 11) || (velocity < 0 && opponentState >= 20 && opponentState <= 23)) {
									applyCounter(2, 2);
								} else {
									applyCounter(2, 1);
								}
							}
						}						
					}
				}
			} catch (Exception e) {
				// not a sprite
			}
		}
	}
}
