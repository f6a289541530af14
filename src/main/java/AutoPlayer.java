import java.util.Random;

public final class AutoPlayer extends SpriteManager {
	

	/**
	 * Used only for the flag1 roll in updateAll.
	 */
	private Random random;	// For randomization
	//Constructor
	public AutoPlayer(Layer layer){
	    super(layer);
		random = new Random();

	}
	
        // The player hits the opponent.
        private static void attackPlayer(int param, int attT){
            // A reset recoverTimer means the opponent's next hit in updateAll is not turned back.
            GameCanvas.opponent.recoverTimer = 0;
            int damage;
            damage = (GameCanvas.fighterStats[GameCanvas.selectedFighter][param] +
                GameCanvas.fighterStats[GameCanvas.selectedFighter][4])/(attT*3)
                    - (GameCanvas.fighterStats[GameCanvas.opponentOrder[GameCanvas.level - 1]][3])/4+1;
            GameCanvas.opponentHealth -= damage;

            if (GameCanvas.opponentHealth <= 0){
                    GameCanvas.opponentHealth = 0;
            }

            // The defender's special gains full damage and the attacker's gains half. Both are
            // capped at 72.
            GameCanvas.opponentSpecial += damage;

            if (GameCanvas.opponentSpecial > 72){
                    GameCanvas.opponentSpecial = 72;
            }

            GameCanvas.playerSpecial += (int) (damage/2);

            if (GameCanvas.playerSpecial > 72){
                    GameCanvas.playerSpecial = 72;
            }

            // attT 1 gives reaction 6 and attT 2 gives 7. States 12 and up get the same reaction
            // plus 12, which is 18 or 19.
            if(attT==1){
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
    private static void attackEnemy(int param, int attT){

            GameCanvas.player.recoverTimer = 0;
            int damage;
            damage = (GameCanvas.fighterStats[GameCanvas.opponentOrder[GameCanvas.level - 1]][param] + GameCanvas.fighterStats[GameCanvas.opponentOrder[GameCanvas.level - 1]][4])/(attT*3)
                    + (GameCanvas.level / 2) - (GameCanvas.fighterStats[GameCanvas.selectedFighter][3]/4);
            GameCanvas.playerHealth -= damage;

            if (GameCanvas.playerHealth <= 0) {
                    GameCanvas.playerHealth = 0;
            }

            GameCanvas.playerSpecial += damage;

            if (GameCanvas.playerSpecial > 72){
                    GameCanvas.playerSpecial = 72;
            }

            GameCanvas.opponentSpecial += (int) (damage/2);

            if (GameCanvas.opponentSpecial > 72){
                    GameCanvas.opponentSpecial = 72;
            }

            if(attT==1){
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
	    
		for(int i=0;i<size();++i) {
                    try{
			Sprite spr = (Sprite)elementAt(i);
			spr.move(); // Move the sprite

			// Only attack states check for hits: 4-5 and 8-11, plus the same ranges offset by 12.
			if(( ((spr.state >= 4)&&(spr.state <= 5)) || ((spr.state >= 8)&&(spr.state <= 11)) || ((spr.state >= 16)&&(spr.state <= 17)) ||((spr.state >= 20)&&(spr.state <= 23)))){
			    
			    int flag = findCollision(spr);
			    // A negative result skips all hit handling.
			    if(flag >= 0){
			            
			        // Get the sprite and the one it collided with.
		                Sprite spr1 = (Sprite)elementAt(i);
		                Sprite spr2 = (Sprite)elementAt(flag);           			        

				// Getting states of player and opponent
		                int spr1State = GameCanvas.player.state;
		                int spr2State = GameCanvas.opponent.state;
	
	
					// The opponent cannot be hit while in states 2, 3, 6, 7 or the same states
					// plus 12.
					if (spr1.team==1 && (spr2State != 6 && spr2State != 7 && spr2State != 2 && spr2State != 3 && spr2State != 18 && spr2State != 19) && (spr2State != 14 && spr2State != 15)) {
						// abs % 4 gives 0..3, minus level/2. At level 3 the range is -1..2. From
						// level 6 the range is -3..0, so flag1 is never 1.
						int flag1 = (Math.abs(random.nextInt())%4) - (GameCanvas.level/2);
						if (spr1State == 4) {
							// A positive opponent recoverTimer turns the hit back onto the player.
							if(GameCanvas.opponent.recoverTimer <= 0){
								if(flag1 == 1){
									if((spr2State == 0) ||  (spr2State == 1) || (spr2State == 12) || (spr2State == 13)){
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
						else if (spr1State == 16) {
							if(GameCanvas.opponent.recoverTimer <= 0){
								if(flag1 == 1){
									if((spr2State == 0) ||  (spr2State == 1) || (spr2State == 12) || (spr2State == 13)){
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
						else if (spr1State == 5) {
							if(GameCanvas.opponent.recoverTimer <= 0){
								if(flag1 == 1){
									if((spr2State == 0) ||  (spr2State == 1) || (spr2State == 12) || (spr2State == 13)){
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
						else if (spr1State == 17) {
							if(GameCanvas.opponent.recoverTimer <= 0){
								if(flag1 == 1){
									if((spr2State == 0) ||  (spr2State == 1) || (spr2State == 12) || (spr2State == 13)){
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
						else if(spr1State >= 8 && spr1State <= 11) {

							if(GameCanvas.opponent.recoverTimer<=0){
								if(flag1 == 1){
									if((spr2State == 0) ||  (spr2State == 1) || (spr2State == 12) || (spr2State == 13)){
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
						else if (spr1State >= 20 && spr1State <= 23) {
							if(GameCanvas.opponent.recoverTimer <= 0){
								if(flag1 == 1){
									if((spr2State == 0) ||  (spr2State == 1) || (spr2State == 12) || (spr2State == 13)){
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
					else if (spr1.team == 2 && (spr1State != 6 && spr1State != 7 && spr1State != 2 && spr1State != 3 && spr1State != 18 && spr1State != 19) && (spr1State != 14 && spr1State != 15)){
						if (spr2State == 4) {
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
						else if (spr2State == 16) {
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
						else if (spr2State == 5) {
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
						else if (spr2State == 17) {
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
						else if(spr2State >= 8 && spr2State <= 11) {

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
						else if (spr2State >= 20 && spr2State <= 23) {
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
