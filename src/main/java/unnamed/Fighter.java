/*
 * A fighter sprite driven by a numbered state machine. States below 12 are used while the opponent
 * is to the right, 12 to 23 are the same poses mirrored (state minus 12 picks the image), and 24
 * and 25 mark the end of a round. Each update() reloads the image when the state changed, ends the
 * round when needed, runs the opponent's AI, flips facing, steps the animation when frameTimer
 * runs out, then moves and scrolls the stage. It shares health, energy, positions, backgroundX and
 * roundOver with the other fighter through static fields of KungFuCanvas; collidesWith tests inset
 * hit boxes.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Fighter extends Sprite {

	/**
	 * Chooses the image set (selectedFighter or opponentOrder[level - 1]) and the energy counter
	 * to fill, and turns the AI on when false.
	 */
	private boolean isPlayer;
	/**
	 * Set when a type 1 or 2 special reaches state 8 or 9; the unmirrored state 0 branches need it
	 * to swing back into 8 or 9.
	 */
	private boolean charging;
	/**
	 * Counts animation steps inside multi-step moves, for example dash, attack, push-back and
	 * special sequences; each sequence resets it to 0 when it ends.
	 */
	private int stateTimer = 0;
	/**
	 * The AI sets 1, 2 or 3 to choose a special sequence. While it is nonzero, the fighter neither
	 * flips facing nor toggles between idle frames.
	 */
	public int attackType = 0; // 0 while no special attack is running
	/**
	 * BattleList reads a positive value as immunity and resets it to 0 on each hit.
	 */
	public int recoverTimer;
	/**
	 * The state whose image was last loaded. It starts at 0, so a player who starts in state 0
	 * keeps the constructor's image, while the opponent (state 12) loads frame0 on its first
	 * update.
	 */
	private int lastState = 0;
	private Random random;
	/**
	 * Idle frames are loaded once, so toggling 0/1 or 12/13 every few ticks never reads image
	 * files.
	 */
	public Image frame0;
	public Image frame1;

	public Fighter() {

	}

	public Fighter(Image image, int x, int y, int width, int height, boolean isPlayer) {
		// Places the sprite at (x, 69) on a stage 128 wide. Sprite takes width and height from the
		// image and starts the frame timers at 3.
		super(image, 0, 3, 1, 1, x, 69, 0, 0, 10, 128);
		this.isPlayer = isPlayer;
		// The opponent starts in mirrored idle (12) because it stands to the right of the player.
		if (!this.isPlayer) {
			this.state = 12;
			this.frameCount = 2;
		} else {
			this.frameCount = 1;
			this.state = 0;
		}
		this.random = new Random();
		try {
			if (this.isPlayer) {
				// Image names are the fighter name followed by a pose number and ".png"; poses 0
				// and 1 are the idle frames.
				this.frame0 = Image.createImage("/" + KungFuCanvas.fighterNames[KungFuCanvas.selectedFighter] + "0.png");
				this.frame1 = Image.createImage("/" + KungFuCanvas.fighterNames[KungFuCanvas.selectedFighter] + "1.png");
			} else {
				this.frame0 = Image.createImage("/"
						+ KungFuCanvas.fighterNames[KungFuCanvas.opponentOrder[KungFuCanvas.level - 1]] + "0.png");
				this.frame1 = Image.createImage("/"
						+ KungFuCanvas.fighterNames[KungFuCanvas.opponentOrder[KungFuCanvas.level - 1]] + "1.png");
			}
		} catch (Exception e) {
			System.out.println("Image not found");
		}
	}

	public final int update() {
		// Pose number: 0/12 use frame0 and 1/13 use frame1. 11 and 23 load pose 8, 12 to 22 load
		// state minus 12, and every other state loads its own number. For example, state 16 loads
		// "<name>4.png" and 24 loads "<name>24.png".
		if (this.state != this.lastState) {

			try {
				if ((this.state == 0) || (this.state == 12)) {
					this.image = this.frame0;
				} else if ((this.state == 1) || (this.state == 13)) {
					this.image = this.frame1;
				} else if (this.isPlayer) {
					image = null;
					if ((this.state == 11) || (this.state == 23)) {
						image = Image.createImage(
								"/" + KungFuCanvas.fighterNames[KungFuCanvas.selectedFighter] + "8.png");
					} else if ((this.state >= 12) && (this.state < 24)) {
						image = Image.createImage("/" + KungFuCanvas.fighterNames[KungFuCanvas.selectedFighter]
								+ (this.state - 12) + ".png");
					} else {
						image = Image.createImage(
								"/" + KungFuCanvas.fighterNames[KungFuCanvas.selectedFighter] + this.state + ".png");
					}
				} else {
					image = null;
					if ((this.state == 11) || (this.state == 23)) {
						image = Image.createImage("/" + KungFuCanvas.fighterNames[KungFuCanvas.opponentOrder[KungFuCanvas.level - 1]] + "8.png");
					} else if ((this.state >= 12) && (this.state < 24)) {
						image = Image
								.createImage("/" + KungFuCanvas.fighterNames[KungFuCanvas.opponentOrder[KungFuCanvas.level - 1]] + (this.state - 12) + ".png");
					} else {
						image = Image.createImage("/" + KungFuCanvas.fighterNames[KungFuCanvas.opponentOrder[KungFuCanvas.level - 1]] + this.state + ".png");
					}
				}
			} catch (Exception e) {
				System.out.println("Image not found");
			}
			// Recorded even when loading failed, so the same state does not retry the load on
			// later ticks.
			this.lastState = this.state;
		}

		// A fighter in state 24 or above means the round has been decided, so the round is ended
		// and any running special of either fighter is cleared.
		if (!KungFuCanvas.roundOver
				&& ((KungFuCanvas.player.state >= 24) || (KungFuCanvas.opponent.state >= 24))) {
			KungFuCanvas.endRound();
			KungFuCanvas.player.attackType = 0;
			KungFuCanvas.opponent.attackType = 0;
		}

		// A knockout takes effect only once neither fighter is in a special and the loser stands
		// idle. The fighter at 0 health gets 24 and the other gets 25.
		if (!KungFuCanvas.roundOver && (KungFuCanvas.playerHealth == 0) && (KungFuCanvas.player.attackType == 0)
				&& (KungFuCanvas.opponent.attackType == 0)
				&& ((KungFuCanvas.player.state == 0) || (KungFuCanvas.player.state == 1)
						|| (KungFuCanvas.player.state == 12) || (KungFuCanvas.player.state == 13))) {
			KungFuCanvas.endRound();
			KungFuCanvas.player.state = 24;
			KungFuCanvas.opponent.state = 25;
		}

		if (!KungFuCanvas.roundOver && (KungFuCanvas.opponentHealth == 0) && (KungFuCanvas.player.attackType == 0)
				&& (KungFuCanvas.opponent.attackType == 0)
				&& ((KungFuCanvas.opponent.state == 0) || (KungFuCanvas.opponent.state == 1)
						|| (KungFuCanvas.opponent.state == 12) || (KungFuCanvas.opponent.state == 13))) {
			KungFuCanvas.endRound();
			KungFuCanvas.opponent.state = 24;
			KungFuCanvas.player.state = 25;
		}

		// ---- AI control ----
		if (!this.isPlayer && KungFuCanvas.frame > 60 && !KungFuCanvas.roundOver && KungFuCanvas.player.attackType <= 0
				&& ((this.state == 0) || (this.state == 1) || (this.state == 12) || (this.state == 13)
						|| (this.state == 6) || (this.state == 18))
				&& this.attackType == 0) {
			if (this.state == 6 || this.state == 18) {
				stateTimer = 0;
			}
			// Positive when the player is to the right; every choice below picks the unmirrored
			// state for positive dir.
			int dir = (KungFuCanvas.player.x - this.x);
			if (KungFuCanvas.player.attackType > 0) {
				this.velocityX = 0;
			} else if (dir > 32) {
				// Walks toward the player at two thirds of fighterStats[...][2], using integer
				// division. A stat of 6 gives 4, and a stat of 5 gives 3 (or -3 going left).
				this.velocityX = (2 * KungFuCanvas.fighterStats[KungFuCanvas.opponentOrder[KungFuCanvas.level
						- 1]][2]) / 3;
			} else if (dir < -32) {
				this.velocityX = (-2 * KungFuCanvas.fighterStats[KungFuCanvas.opponentOrder[KungFuCanvas.level
						- 1]][2]) / 3;
			} else {
				// Within 32 pixels the fighter stops and picks an action.
				this.velocityX = 0;
				int move = 0;
				int roll = 0;
				int specialFlag = 0;

				// Energy / 7 == 3 means energy of at least 21, the cap that the attack branch
				// below keeps. It then has a 1 in 6 chance (remainder 2) of the strongest special,
				// which spends all energy.
				if ((KungFuCanvas.opponentEnergy / 7 == 3) && (Math.abs(random.nextInt()) % 6 == 2)) {
					specialFlag = 2;
					KungFuCanvas.opponentEnergy = 0;
				}
				// With energy 7 to 20, a roll of 15 or 30 out of 0 to 59 (2 chances in 60) starts
				// a lesser special costing 7.
				if ((specialFlag != 2) && ((KungFuCanvas.opponentEnergy / 7 == 1) || (KungFuCanvas.opponentEnergy / 7 == 2))) {
					roll = Math.abs(random.nextInt()) % 60;
					if ((roll == 15) || (roll == 30)) {
						specialFlag = 1;
						KungFuCanvas.opponentEnergy -= 7;
					}
				}
				if (specialFlag == 1) {
					move = roll;
				} else {
					// Gives a move of 0 to 19 - level, so level must stay below 20. A higher level
					// leaves fewer idle outcomes: at level 1, 6 of 19 values attack; at level 10,
					// 6 of 10 do.
					move = Math.abs(random.nextInt()) % (20 - KungFuCanvas.level);
					// Near either edge, a move divisible by 5 becomes a dash (6) that lets the
					// fighter get away from the edge.
					if (((this.x <= this.width / 2) || (this.x >= this.stageWidth - 3 * this.width / 2))
							&& (move % 5 == 0)) {
						move = 6;
					} else if ((this.state == 6) || (this.state == 18)) {
						stateTimer = 5;
						move = 99;
					}
				}
				// Special mapping: full energy gives type 3 starting at pose 8 (sound 9), roll 15
				// gives type 2 at pose 9 (sound 8), and roll 30 gives type 1 at pose 8 (sound 7).
				if (specialFlag == 2) {
					this.attackType = 3;
					this.state = (dir > 0) ? 8 : 20;
					try {
						KungFuCanvas.sound.playSound(9, 50, 1, 1);
					} catch (Exception e) {
					}
				} else if ((specialFlag == 1) && (move == 15)) {
					this.attackType = 2;
					this.state = (dir > 0) ? 9 : 21;
					try {
						KungFuCanvas.sound.playSound(8, 50, 1, 1);
					} catch (Exception e) {
					}
				} else if ((specialFlag == 1) && (move == 30)) {
					this.attackType = 1;
					this.state = (dir > 0) ? 8 : 20;
					try {
						KungFuCanvas.sound.playSound(7, 50, 1, 1);
					} catch (Exception e) {
					}
				} else if ((move == 0) || (move == 2) || (move == 4)) {
					this.state = (dir > 0) ? 4 : 16;
					try {
						KungFuCanvas.sound.playSound(7, 50, 1, 1);
					} catch (Exception e) {
					}
				} else if ((move == 1) || (move == 3) || (move == 5)) {
					this.state = (dir > 0) ? 5 : 17;
					try {
						KungFuCanvas.sound.playSound(8, 50, 1, 1);
					} catch (Exception e) {
					}
				} else if (move == 6) {
					// Dash speed is 16 per update. Within one width of the left edge the dash is
					// forced rightward, near the right edge it is forced leftward, and otherwise
					// it goes toward the player.
					if (this.x <= this.width) {
						this.state = 2;
						this.velocityX = 16;
					} else if (this.x >= this.stageWidth - (2 * this.width)) {
						this.state = 14;
						this.velocityX = -16;
					} else {
						this.state = (dir > 0) ? 2 : 14;
						this.velocityX = (dir > 0) ? 16 : -16;
					}
				}
			}
		}

		// ---- Flip for facing direction ----
		int opX;
		if (this.isPlayer) {
			opX = KungFuCanvas.opponent.x;
		} else {
			opX = KungFuCanvas.player.x;
		}
		// Both centres add this.width / 2, so this really compares x with opX. Dash states 14/15,
		// special states 20/21 and any running special keep their side. For example, state 16 at x
		// = 40 with opX = 60 becomes 4.
		if ((KungFuCanvas.roundOver == false) && ((this.x + (this.width / 2)) <= (opX + (this.width / 2)))
				&& (this.state >= 12) && (this.attackType == 0) && (this.state != 20) && (this.state != 21)
				&& (this.state != 14) && (this.state != 15)) {
			this.state -= 12;
		} else if ((KungFuCanvas.roundOver == false) && ((this.x + (this.width / 2)) > (opX + (this.width / 2)))
				&& (this.state < 12) && (this.attackType == 0) && (this.state != 8) && (this.state != 9)
				&& (this.state != 2) && (this.state != 3)) {
			this.state += 12;
		}

		// ---- Animation and state logic ----
		if (this.frameDelay > 0) {
			// frameTimer counts down once per update, so with the default delay of 3 the state
			// machine below steps every third update.
			if (--this.frameTimer <= 0) {
				this.frameTimer = this.frameDelay;
				if ((this.state == 0) && (this.attackType == 0)) {
					this.state = 1;
				} else if ((this.state == 1) && (this.attackType == 0)) {
					this.state = 0;
				} else if ((this.state == 12) && (this.attackType == 0)) {
					this.state = 13;
				} else if ((this.state == 13) && (this.attackType == 0)) {
					this.state = 12;
				} else if ((this.state == 2) && (this.attackType == 0)) {
					this.state = 3;
					this.stateTimer++;
				} else if ((this.state == 3) && (this.attackType == 0)) {
					if (this.stateTimer < 1) {
						this.state = 2;
					} else {
						KungFuCanvas.needsRedraw = true;
						this.state = 0;
						this.stateTimer = 0;
						this.setVelocity(0, 0);
					}
				} else if ((this.state == 14) && (this.attackType == 0)) {
					this.state = 15;
					this.stateTimer++;
				} else if ((this.state == 15) && (this.attackType == 0)) {
					if (this.stateTimer < 1) {
						this.state = 14;
					} else {
						KungFuCanvas.needsRedraw = true;
						this.state = 12;
						this.stateTimer = 0;
						this.setVelocity(0, 0);
					}
				} else if ((((this.state == 4) || (this.state == 16)) || ((this.state == 5)
						|| (this.state == 17))) && (this.attackType == 0)) {
					this.stateTimer++;
					if (this.stateTimer < 2) {
						if (this.isPlayer) {
							if (KungFuCanvas.playerEnergy < 21) {
								KungFuCanvas.playerEnergy++;
							}
						} else if (KungFuCanvas.opponentEnergy < 21) {
							KungFuCanvas.opponentEnergy++;
						}
					} else {
						if ((this.state == 4) || (this.state == 5)) {
							this.state = 0;
						} else {
							this.state = 12;
						}
						this.stateTimer = 0;
						this.setVelocity(0, 0);
					}
				} else if ((this.state == 6) && (this.attackType == 0)) {
					// Push-back lowers velocityX by 3 on the first step. On the second step
					// (stateTimer 2) velocity is zeroed, and the fighter either goes idle or, if
					// its health is 0 and the other fighter is idle, ends the round with 24/25.
					this.velocityX -= 3;
					this.stateTimer++;
					this.attackType = 0;
					if (this.stateTimer >= 2) {
						if (this.isPlayer
								&& (KungFuCanvas.playerHealth == 0)
								&& ((KungFuCanvas.opponent.state == 0) || (KungFuCanvas.opponent.state == 1)
										|| (KungFuCanvas.opponent.state == 12) || (KungFuCanvas.opponent.state == 13))) {
							this.state = 24;
							KungFuCanvas.opponent.state = 25;
							if (!KungFuCanvas.roundOver) {
								KungFuCanvas.endRound();
							}
						} else if ((!this.isPlayer) && (KungFuCanvas.opponentHealth == 0)
								&& ((KungFuCanvas.player.state == 0) || (KungFuCanvas.player.state == 1)
										|| (KungFuCanvas.player.state == 12) || (KungFuCanvas.player.state == 13))) {
							this.state = 24;
							KungFuCanvas.player.state = 25;
							if (!KungFuCanvas.roundOver) {
								KungFuCanvas.endRound();
							}
						} else {
							this.state = 0;
						}
						this.stateTimer = 0;
						this.velocityX = 0;
					}
				} else if ((this.state == 18) && (this.attackType == 0)) {
					// Mirrored push-back raises velocityX by 3 and otherwise follows state 6.
					this.velocityX += 3;
					this.stateTimer++;
					this.attackType = 0;
					if (this.stateTimer >= 2) {
						if (this.isPlayer
								&& (KungFuCanvas.playerHealth == 0)
								&& ((KungFuCanvas.opponent.state == 0) || (KungFuCanvas.opponent.state == 1)
										|| (KungFuCanvas.opponent.state == 12) || (KungFuCanvas.opponent.state == 13))) {
							this.state = 24;
							KungFuCanvas.opponent.state = 25;
							KungFuCanvas.endRound();
						} else if ((!this.isPlayer) && (KungFuCanvas.opponentHealth == 0)
								&& ((KungFuCanvas.player.state == 0) || (KungFuCanvas.player.state == 1)
										|| (KungFuCanvas.player.state == 12) || (KungFuCanvas.player.state == 13))) {
							this.state = 24;
							KungFuCanvas.player.state = 25;
							if (!KungFuCanvas.roundOver) {
								KungFuCanvas.endRound();
							}
						} else {
							this.state = 12;
						}
						this.stateTimer = 0;
						this.velocityX = 0;
					}
				} else if ((this.state == 7) && (this.attackType == 0)) {
					// States 7/19 set 24/25 without checking the other fighter's state or calling
					// endRound; the state check at the top of the next update ends the round.
					this.velocityX -= 3;
					this.stateTimer++;
					this.attackType = 0;
					if (this.stateTimer >= 2) {
						if (this.isPlayer && (KungFuCanvas.playerHealth == 0)) {
							this.state = 24;
							KungFuCanvas.opponent.state = 25;
						} else if ((!this.isPlayer) && (KungFuCanvas.opponentHealth == 0)) {
							this.state = 24;
							KungFuCanvas.player.state = 25;
						} else {
							this.state = 0;
						}
						this.stateTimer = 0;
						this.setVelocity(0, 0);
					}
				} else if ((this.state == 19) && (this.attackType == 0)) {
					this.velocityX += 3;
					this.stateTimer++;
					this.attackType = 0;
					if (this.stateTimer >= 2) {
						if (this.isPlayer && (KungFuCanvas.playerHealth == 0)) {
							this.state = 24;
							KungFuCanvas.opponent.state = 25;
						} else if ((!this.isPlayer) && (KungFuCanvas.opponentHealth == 0)) {
							this.state = 24;
							KungFuCanvas.player.state = 25;
						} else {
							this.state = 12;
						}
						this.stateTimer = 0;
						this.setVelocity(0, 0);
					}
				} else if ((this.state == 8) && (this.attackType == 1)) {
					this.charging = true;
					this.setVelocity(1, 0);
					this.stateTimer++;
					this.state = 0;
				} else if ((this.state == 0) && (this.attackType == 1) && this.charging) {
					this.state = 8;
					if (this.stateTimer >= 4) {
						this.stateTimer = 0;
						if (this.attackType == 3) {
							this.state = 9;
						} else {
							this.state = 0;
							this.setVelocity(0, 0);
							this.attackType = 0;
						}
					}
				} else if ((this.state == 20) && (this.attackType == 1)) {
					this.charging = false;
					this.setVelocity(-1, 0);
					this.stateTimer++;
					this.state = 12;
				} else if ((this.state == 12) && (this.attackType == 1)) {
					this.state = 20;
					if (this.stateTimer >= 4) {
						this.stateTimer = 0;
						if (this.attackType == 3) {
							this.state = 21;
						} else {
							this.state = 12;
							this.setVelocity(0, 0);
							this.attackType = 0;
						}
					}
				} else if ((this.state == 9) && (this.attackType == 2)) {
					// A type 2 special follows the same alternation as type 1 but with pose 9 (21
					// when mirrored).
					this.charging = true;
					this.setVelocity(1, 0);
					this.stateTimer++;
					this.state = 0;
				} else if ((this.state == 0) && (this.attackType == 2) && this.charging) {
					this.state = 9;
					if (this.stateTimer >= 4) {
						this.stateTimer = 0;
						if (this.attackType == 3) {
							this.state = 10;
							this.setVelocity(2, 0);
						} else {
							this.state = 0;
							this.setVelocity(0, 0);
							this.attackType = 0;
						}
					}
				} else if ((this.state == 21) && (this.attackType == 2)) {
					this.charging = false;
					this.setVelocity(-1, 0);
					this.stateTimer++;
					this.state = 12;
				} else if ((this.state == 12) && (this.attackType == 2)) {
					this.state = 21;
					if (this.stateTimer >= 4) {
						this.stateTimer = 0;
						if (this.attackType == 3) {
							this.state = 22;
							this.setVelocity(-2, 0);
						} else {
							this.state = 12;
							this.setVelocity(0, 0);
							this.attackType = 0;
						}
					}
				} else if ((this.state == 8) && (this.attackType == 3)) {
					// A type 3 special alternates 8 and 9 at velocity 1 until stateTimer reaches
					// 5. It then restarts the count in pose 10 at velocity 2.
					this.setVelocity(1, 0);
					this.stateTimer++;
					this.state = 9;
				} else if ((this.state == 9) && (this.attackType == 3)) {
					this.state = 8;
					if (this.stateTimer >= 5) {
						this.stateTimer = 0;
						this.state = 10;
						this.setVelocity(2, 0);
					}
				} else if ((this.state == 20) && (this.attackType == 3)) {
					this.setVelocity(-1, 0);
					this.stateTimer++;
					this.state = 21;
				} else if ((this.state == 21) && (this.attackType == 3)) {
					this.state = 20;
					if (this.stateTimer >= 5) {
						this.stateTimer = 0;
						this.state = 22;
						this.setVelocity(-2, 0);
					}
				} else if ((this.state == 10) && (this.attackType == 3)) {
					// Poses 10 and 11 alternate until stateTimer reaches 3, then the fighter
					// returns to idle, attackType clears and a redraw is requested. Pose 11 shows
					// image 8.
					this.stateTimer++;
					this.state = 11;
				} else if ((this.state == 11) && (this.attackType == 3)) {
					this.state = 10;
					if (this.stateTimer >= 3) {
						this.stateTimer = 0;
						this.state = 0;
						this.setVelocity(0, 0);
						this.attackType = 0;
						KungFuCanvas.needsRedraw = true;
					}
				} else if ((this.state == 22) && (this.attackType == 3)) {
					// The mirrored end of type 3 uses 22/23 at velocity -2 and finishes in state
					// 12.
					this.stateTimer++;
					this.state = 23;
				} else if ((this.state == 23) && (this.attackType == 3)) {
					this.state = 22;
					if (this.stateTimer >= 3) {
						this.stateTimer = 0;
						this.state = 12;
						this.setVelocity(0, 0);
						this.attackType = 0;
						KungFuCanvas.needsRedraw = true;
					}
				}
			}
		}

		// ---- Movement and screen scroll logic ----
		int curX = this.x, curY = this.y;
		int newX = curX + this.velocityX;
		int newY = curY + this.velocityY;

		// Moving left into the 18-pixel margin scrolls the background instead, if it can still
		// scroll (backgroundX < 0). This fighter is pinned at 18 and the other shifts by the same
		// amount so it keeps its place on the background. For example, velocity -16 with
		// backgroundX -10 gives 6, clamped to 0, and the other fighter moves 16 right.
		if ((newX < 0 + (3 * 6)) && (this.velocityX < 0)) {
			if ((KungFuCanvas.backgroundX < 0) && (opX < this.stageWidth - this.width)) {
				KungFuCanvas.backgroundX -= this.velocityX;
				if (KungFuCanvas.backgroundX > 0) {
					KungFuCanvas.backgroundX = 0;
				}
				newX = 0 + (3 * 6);
				KungFuCanvas.needsRedraw = true;
				if (this.isPlayer) {
					KungFuCanvas.opponent.setPosition(KungFuCanvas.opponent.x - this.velocityX, KungFuCanvas.opponent.y);
				} else if (!this.isPlayer) {
					KungFuCanvas.player.setPosition(KungFuCanvas.player.x - this.velocityX, KungFuCanvas.player.y);
				}
			} else if (newX < 0) {
				newX = 0;
			} else if (newX > 0 + this.stageWidth - this.width) {
				newX = 0 + this.stageWidth - this.width;
			}
		} else if ((newX > 0 + this.stageWidth - this.width - (3 * 6)) && (this.velocityX > 0)) {
			// The right-side version: backgroundX can fall to stageWidth - 150, which is -22 on a
			// 128-wide stage.
			if ((KungFuCanvas.backgroundX > this.stageWidth - 150) && (opX > 0)) {
				KungFuCanvas.backgroundX -= this.velocityX;
				if (KungFuCanvas.backgroundX < this.stageWidth - 150) {
					KungFuCanvas.backgroundX = this.stageWidth - 150;
				}
				newX = 0 + this.stageWidth - this.width - (3 * 6);
				KungFuCanvas.needsRedraw = true;
				if (this.isPlayer) {
					KungFuCanvas.opponent.setPosition(KungFuCanvas.opponent.x - this.velocityX, KungFuCanvas.opponent.y);
				} else if (!this.isPlayer) {
					KungFuCanvas.player.setPosition(KungFuCanvas.player.x - this.velocityX, KungFuCanvas.player.y);
				}
			} else if (newX < 0) {
				newX = 0;
			} else if (newX > 0 + this.stageWidth - this.width) {
				newX = 0 + this.stageWidth - this.width;
			}
		}
		this.setPosition(newX, newY);
		return 0;
	}

	/**
	 * Returns whether the two boxes overlap, using strict comparisons, so touching edges do not
	 * count. The other sprite is narrowed by 4 pixels per side and this one by 8, reduced to 2 and
	 * 4 in attack or special poses so attacks reach further. Width 30 idle against idle compares
	 * [bx+4, bx+26) with [x+8, x+22). Heights are not inset, and a sprite never collides with
	 * itself.
	 */
	public final boolean collidesWith(Sprite comb) {
		if (comb == this) {
			return false;
		}
		int bxoff = 4, ayoff = 8, bHeight = comb.height;
		if (((comb.state >= 4) && (comb.state <= 5)) || ((comb.state >= 8) && (comb.state <= 11))
				|| ((comb.state >= 16) && (comb.state <= 17)) || ((comb.state >= 20) && (comb.state <= 23))) {
			bxoff = 2;
		}
		int bx = comb.x + bxoff;
		int by = comb.y;
		int bWidth = comb.width - (2 * bxoff);

		if (((this.state >= 4) && (this.state <= 5)) || ((this.state >= 8) && (this.state <= 11))
				|| ((this.state >= 16) && (this.state <= 17)) || ((this.state >= 20) && (this.state <= 23))) {
			ayoff = 4;
		}
		if (((bx < ((this.x + this.width) - ayoff)) && (((this.x + ayoff) < (bx + bWidth))) && (by < (this.y + this.height))
				&& (this.y < (by + bHeight)))) {
			return true;
		}
		return false;
	}
}
