/*
 * Runs the fight logic for a SpriteManager: updateAll moves every sprite and, when a sprite in an
 * attack state touches another, decides who takes damage. All results go into static fields on
 * GameCanvas, namely health, special meters, fighter states and recover timers, which attackPlayer
 * and attackEnemy update in the same way, one for each side. Which side is hurt, which stat column
 * is used and whether the divisor doubles depend on both fighters' states, their recover timers,
 * the player's horizontal velocity and, for the player's hits, a roll from the Random field.
 */
import java.util.Random;

public final class AutoPlayer extends SpriteManager {
	

	/**
	 * Used only for the randomOutcome roll in updateAll.
	 */
	private Random random;	// For randomization
	//Constructor
	public AutoPlayer(Layer layer){
	    super(layer);
		random = new Random();

	}
	
        // The player hits the opponent.
        private static void attackPlayer(int type, int reduce){
            // A reset recoverTimer means the opponent's next hit in updateAll is not turned back.
            GameCanvas.opponent.recoverTimer = 0;
            int damage;
            // Damage is (attack stat type plus stat 4) divided by reduce*3, minus a quarter of the
            // opponent's stat 3, plus 1, all in integer division. For example, with stats 20 and
            // 10 and a defence of 8, reduce 1 gives 30/3 - 2 + 1 = 9 and reduce 2 gives 30/6 - 2 +
            // 1 = 4.
            damage = (GameCanvas.fighterStats[GameCanvas.selectedFighter][type] +
                GameCanvas.fighterStats[GameCanvas.selectedFighter][4])/(reduce*3)
                    - (GameCanvas.fighterStats[GameCanvas.opponentOrder[GameCanvas.level - 1]][3])/4+1;
            GameCanvas.opponentHealth -= damage;

            // Health is floored at 0 and never goes below it.
            if (GameCanvas.opponentHealth <= 0){
                    GameCanvas.opponentHealth = 0;
            }

            // The side that is hit gains the full damage on its special meter and the attacker
            // gains half of it; both are capped at 72.
            GameCanvas.opponentSpecial += damage;

            if (GameCanvas.opponentSpecial > 72){
                    GameCanvas.opponentSpecial = 72;
            }

            GameCanvas.playerSpecial += damage/2;

            if (GameCanvas.playerSpecial > 72){
                    GameCanvas.playerSpecial = 72;
            }

            // reduce 1 gives reaction 6 and reduce 2 gives 7. States 12 and up get the same reaction
            // plus 12, which is 18 or 19.
            if(reduce==1){
                    if (GameCanvas.opponent.state < 12){
                            GameCanvas.opponent.state = 6;
                    }
                    else {
                            GameCanvas.opponent.state = 18;
                    }
            }
            else{
                    if (GameCanvas.opponent.state < 12){
                            GameCanvas.opponent.state = 7;
                    }
                    else {
                            GameCanvas.opponent.state = 19;
                    }
            }
        }

    // The opponent hits the player.
    private static void attackEnemy(int type, int reduce){

            // Mirrors attackPlayer: resetting the player's recoverTimer means the opponent's next
            // hit on the player is not turned back in updateAll.
            GameCanvas.player.recoverTimer = 0;
            int damage;
            // Same shape as the player's formula, but without the +1, and with level/2 added. At
            // level 4, stats 20 and 10 against a defence of 8 give 30/3 + 2 - 2 = 10.
            damage = (GameCanvas.fighterStats[GameCanvas.opponentOrder[GameCanvas.level - 1]][type] + GameCanvas.fighterStats[GameCanvas.opponentOrder[GameCanvas.level - 1]][4])/(reduce*3)
                    + (GameCanvas.level / 2) - (GameCanvas.fighterStats[GameCanvas.selectedFighter][3]/4);
            GameCanvas.playerHealth -= damage;

            if (GameCanvas.playerHealth <= 0) {
                    GameCanvas.playerHealth = 0;
            }

            GameCanvas.playerSpecial += damage;

            if (GameCanvas.playerSpecial > 72){
                    GameCanvas.playerSpecial = 72;
            }

            GameCanvas.opponentSpecial += damage/2;

            if (GameCanvas.opponentSpecial > 72){
                    GameCanvas.opponentSpecial = 72;
            }

            // Sets the same reactions as attackPlayer, but on the player: 6 or 7, or 18 or 19 from
            // state 12 upward.
            if(reduce==1){
                if (GameCanvas.player.state < 12){
                        GameCanvas.player.state = 6;
                }
                else{
                        GameCanvas.player.state = 18;
                }
            }
            else{
                if (GameCanvas.player.state < 12){
                        GameCanvas.player.state = 7;
                }
                else{
                        GameCanvas.player.state = 19;
                }
            }

    }


    // Moves every sprite and resolves hits between player and opponent.
	public final void updateAll(){
	    
		// size() is read again on every pass, so the bound follows the current contents of the
		// list.
		for(int i=0;i<size();++i) {
                    // An exception thrown while handling one sprite is swallowed, so the loop goes
                    // on with the next sprite.
                    try{
			Sprite spr = (Sprite)elementAt(i);
			spr.move(); // Move the sprite

			// Only sprites in states 4-5, 8-11, 16-17 or 20-23 are checked for a collision; these
			// are the same states that the branches below map to stat columns.
			if(( ((spr.state >= 4)&&(spr.state <= 5)) || ((spr.state >= 8)&&(spr.state <= 11)) || ((spr.state >= 16)&&(spr.state <= 17)) ||((spr.state >= 20)&&(spr.state <= 23)))){
			    
			    int flag = findCollision(spr);
			    // A negative result from findCollision means no hit, and nothing else happens for
			    // this sprite.
			    if(flag >= 0){
			            
				// Getting states of player and opponent
		                int playerState = GameCanvas.player.state;
		                int opponentState = GameCanvas.opponent.state;
	
	
					// A team 1 sprite only lands a hit if the opponent is not in state 2, 3, 14 or
					// 15 and is not already in a hit reaction (6, 7, 18 or 19). This keeps a
					// fighter who is already reacting from being hit again on the same contact.
					if (spr.team==1 && (opponentState != 6 && opponentState != 7 && opponentState != 2 && opponentState != 3 && opponentState != 18 && opponentState != 19) && (opponentState != 14 && opponentState != 15)) {
						// abs % 4 gives 0..3, minus level/2. At level 3 the range is -1..2. From
						// level 6 the range is -3..0, so randomOutcome is never 1.
						int randomOutcome = (Math.abs(random.nextInt())%4) - (GameCanvas.level/2);
						// The player's state picks the stat column: states 4 and 16 use column 0,
						// 5 and 17 use column 1, and 8-11 and 20-23 use column 2.
						if (playerState == 4) {
							// A positive opponent recoverTimer turns the hit back onto the player.
							if(GameCanvas.opponent.recoverTimer <= 0){
								// The divisor doubles (reduce 2) only when the roll is exactly 1
								// and the opponent is in state 0, 1, 12 or 13. Every other case
								// uses the full divisor of 3.
								if(randomOutcome == 1){
									if((opponentState == 0) ||  (opponentState == 1) || (opponentState == 12) || (opponentState == 13)){
										attackPlayer(0, 2);
									}
									else{
										attackPlayer(0, 1);
									}
								}
								else{
									attackPlayer(0, 1);
								}
							}
							else {
								// The opponent is recovering, so the player's hit turns into
								// attackEnemy with column 2 at full strength.
								attackEnemy(2, 1);
							}
						}
						else if (playerState == 16) {
							if(GameCanvas.opponent.recoverTimer <= 0){
								if(randomOutcome == 1){
									if((opponentState == 0) ||  (opponentState == 1) || (opponentState == 12) || (opponentState == 13)){
										attackPlayer(0, 2);
									}
									else{
										attackPlayer(0, 1);
									}
								}
								else{
									attackPlayer(0, 1);
								}
							}
							else {
								attackEnemy(2, 1);
							}
						}
						else if (playerState == 5) {
							if(GameCanvas.opponent.recoverTimer <= 0){
								if(randomOutcome == 1){
									if((opponentState == 0) ||  (opponentState == 1) || (opponentState == 12) || (opponentState == 13)){
										attackPlayer(1, 2);
									}
									else{
										attackPlayer(1, 1);
									}
								}
								else{
									attackPlayer(1, 1);
								}
							}
							else {
								attackEnemy(2, 1);
							}
						}
						else if (playerState == 17) {
							if(GameCanvas.opponent.recoverTimer <= 0){
								if(randomOutcome == 1){
									if((opponentState == 0) ||  (opponentState == 1) || (opponentState == 12) || (opponentState == 13)){
										attackPlayer(1, 2);
									}
									else{
										attackPlayer(1, 1);
									}
								}
								else{
									attackPlayer(1, 1);
								}
							}
							else {
								attackEnemy(2, 1);
							}
						}
						else if(playerState >= 8 && playerState <= 11) {

							if(GameCanvas.opponent.recoverTimer<=0){
								if(randomOutcome == 1){
									if((opponentState == 0) ||  (opponentState == 1) || (opponentState == 12) || (opponentState == 13)){
										attackPlayer(2, 2);
									}
									else{
										attackPlayer(2, 1);
									}
								}
								else{
									attackPlayer(2, 1);
								}
							}
							else {
								attackEnemy(2, 1);
							}

						}
						else if (playerState >= 20 && playerState <= 23) {
							if(GameCanvas.opponent.recoverTimer <= 0){
								if(randomOutcome == 1){
									if((opponentState == 0) ||  (opponentState == 1) || (opponentState == 12) || (opponentState == 13)){
										attackPlayer(2, 2);
									}
									else{
										attackPlayer(2, 1);
									}
								}
								else{
									attackPlayer(2, 1);
								}
							}
							else {
								attackEnemy(2, 1);
							}
						}
						
					}
					else if (spr.team == 2 && (playerState != 6 && playerState != 7 && playerState != 2 && playerState != 3 && playerState != 18 && playerState != 19) && (playerState != 14 && playerState != 15)){
						// This is the mirror of the team 1 branch, without a random roll. A
						// positive player recoverTimer turns the hit back with attackPlayer(2, 1).
						// Otherwise the player's velocityX decides whether the divisor doubles.
						if (opponentState == 4) {
							if(GameCanvas.player.recoverTimer>0){
								attackPlayer(2, 1);
							}
							else if(GameCanvas.player.velocityX > 0){
								attackEnemy(0, 2);
							}
							else{
								attackEnemy(0, 1);
							}
						}
						else if (opponentState == 16) {
							if(GameCanvas.player.recoverTimer > 0){
								attackPlayer(2, 1);
							}
							else if(GameCanvas.player.velocityX < 0){
								attackEnemy(0, 2);
							}
							else{
								attackEnemy(0, 1);
							}
						}
						else if (opponentState == 5) {
							if(GameCanvas.player.recoverTimer > 0){
								attackPlayer(2, 1);
							}
							else if(GameCanvas.player.velocityX > 0){
								attackEnemy(1, 2);
							}
							else{
								attackEnemy(1, 1);
							}			
						}
						else if (opponentState == 17) {
							if(GameCanvas.player.recoverTimer > 0){
								attackPlayer(2, 1);
							}
							else if(GameCanvas.player.velocityX < 0){
								attackEnemy(1, 2);
							}
							else{
								attackEnemy(1, 1);
							}
						}
						else if(opponentState >= 8 && opponentState <= 11) {

							if(GameCanvas.player.recoverTimer>0){
								attackPlayer(2, 1);
							}
							else if(GameCanvas.player.velocityX > 0){
								attackEnemy(2, 2);
							}
							else{
								attackEnemy(2, 1);
							}

						}
						else if (opponentState >= 20 && opponentState <= 23) {
							if(GameCanvas.player.recoverTimer>0){
								attackPlayer(2, 1);
							}
							else if(GameCanvas.player.velocityX < 0){
								attackEnemy(2, 2);
							}
							else{
								attackEnemy(2, 1);
							}
						}
					}

                    		}
                                
			}
                        
			}catch(Exception e){}

		}

	}
        
}
