/*
 * Runs a full-screen fighting game on a 176×208 off-screen buffer: paint draws every screen into
 * the shared buffer image and then copies it to the display in one call. The integer field screen
 * selects what paint draws and how keyPressed reads keys. setScreen switches screens, releasing
 * old images and loading the ones the new screen needs, and setScreen(32) builds a whole match and
 * hands over to the fight screen 90. Fight progress lives in static fields (tick, round, health,
 * special, per-round results, level) that paint, the key handlers, nextRound, nextOpponent and
 * endRound all read and write. setScreen(0) starts a timer that runs FrameTask every 83 ms, and
 * run() fetches the online score table on its own thread for the hall of fame screen.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable is used only for the score fetch: the high score screen starts a new Thread on this
 * canvas, which executes run().
 */
public final class GameCanvas extends FullCanvas implements Runnable {

	public MainMidlet midlet; // main midlet
	private Thread gameThread;
	private ScoreStore highScores;
	/**
	 * Created once by setScreen(0), which schedules FrameTask on it every 83 ms starting at once;
	 * later calls with screen 0 keep the existing timer.
	 */
	public Timer timer;
	public static SoundPlayer soundPlayer;
	/**
	 * Frame counter that is reset to 0 on each screen or round change. paint picks banners,
	 * blinking (tick % 10 < 5) and two-frame animations (tick % 6 < 3) from it, and fight input
	 * waits until it reaches 60.
	 */
	public static int tick;
	/**
	 * Summed across all rounds and opponents of one run by endRound. Only setScreen(32) clears it,
	 * so a continue keeps the points already earned.
	 */
	private static int totalScore;
	/**
	 * 1-based index into opponentOrder; level 5 is the last opponent and is announced as the final
	 * level.
	 */
	public static int level;
	/**
	 * Draw offset of the fight background, reset to -37 at each round start. paint compares it
	 * with prevBackgroundX to decide whether the HUD must be redrawn.
	 */
	public static int backgroundX;
	private static int prevBackgroundX;
	/**
	 * Special energy in which each 24 is one combo level, so 72 is a full bar (level 3). The HUD
	 * shows the value divided by 24; keys 7 and 8 spend 24 and key 9 spends all of it.
	 */
	public static int playerSpecial;
	/**
	 * Starts at 99 each round; it is shown in the HUD and added to the score as the time bonus.
	 */
	public static int roundTime;
	public static int opponentSpecial;
	/**
	 * 70 is full health; paint and endRound also treat 70 or more at the end of a round as a
	 * perfect.
	 */
	public static int playerHealth;
	public static int opponentHealth;
	private static int round;
	/**
	 * Outcome of rounds 1 to 3: 0 not yet played, 1 won by the player, 2 won by the opponent.
	 */
	private static int result1;
	private static int result2;
	private static int result3;
	/**
	 * Index 0 to 5 into fighterNames, fighterStats and the portrait strips.
	 */
	public static int selectedFighter;
	/**
	 * Static and created only once, on the first construction, so every instance draws into the
	 * same buffer.
	 */
	private static Graphics bufferGraphics;
	private static Image bufferImage;
	private static Image backgroundImage;
	private static Image blurImage;
	private static Image arrowImage;
	private static Image charImages;
	private static Image smallPortraits;
	private static Image barImage;
	private static Image fighterImages;
	/**
	 * One row per fighter, in fighterNames order. The five columns are the PUNCH, KICK, SPEED,
	 * DEFEND and POWER values drawn on the select screen, and column 2 is also the pixel step used
	 * by left and right moves.
	 */
	public static final int[][] fighterStats = new int[][] {
			new int[] { 7, 7, 7, 7, 7 }, new int[] { 5, 9, 9, 6, 7 },
			new int[] { 7, 6, 8, 5, 5 }, new int[] { 8, 9, 6, 6, 8 },
			new int[] { 7, 7, 7, 7, 7 }, new int[] { 6, 7, 8, 5, 5 } };
	/**
	 * The names also form the resource path of each fighter's sprite sheet, such as "/Jane.png",
	 * so an entry cannot be renamed without renaming the image.
	 */
	private static String[] fighterNames = { "Ryo", "Bruce", "Jane", "Tyson",
			"Tuah", "Fei Fei" };
	/**
	 * Set by endRound and cleared when a round or match starts; it switches paint from the intro
	 * banners to the result screens.
	 */
	public static boolean roundOver;
	/**
	 * Forces a full repaint of the HUD on the fight screen, or of the whole select screen. The
	 * code that uses it clears it after drawing.
	 */
	public static boolean needsRedraw;
	/**
	 * Five distinct fighter indices, none equal to the player's, filled by setScreen(32). The
	 * entry opponentOrder[level - 1] is the current opponent.
	 */
	public static int[] opponentOrder;
	public static Fighter player;
	public static Fighter opponent;
	public static AutoPlayer autoPlayer;
	/**
	 * Scroll position of the help text in pixels: zero or negative. Each page step moves it by 99,
	 * which is 9 lines of 11 pixels.
	 */
	private int scrollOffset;
	/**
	 * At most visibleLines help lines are drawn at a time, lineHeight pixels apart. The hall of
	 * fame also spaces its entries with lineHeight.
	 */
	private int visibleLines = 10;
	private int lineHeight = 11;
	private String[] helpLines;
	/**
	 * Holds the six main menu entries, or the three pause-menu entries set by setScreen(80). In
	 * both lists index 1 is the sound toggle.
	 */
	private String[] menuItems;
	public boolean paused;
	/**
	 * True while the lost-match "Continue?" screen is shown; keyPressed then routes the soft keys
	 * to continuing or quitting.
	 */
	private boolean continuePrompt;
	public int screen;
	/**
	 * 0 means no menu; 1 means the pause menu is drawn over the fight and the direction keys
	 * browse menuItems.
	 */
	private int pauseState;
	private int menuIndex;
	private ScoreClient scoreClient;

	/**
	 * Holds the result of scoreClient.fetch. Row 0 is the status ("true", or an error text in
	 * column 1); rows 1 to 10 hold the name and score of each ranked entry.
	 */
	private String[][] scoreRows;
	private boolean hasError = false;
	private String errorMessage = "";

	/**
	 * Static; it is true from the fetch request until run() has stored the outcome.
	 */
	private static boolean connecting = true;
	/**
	 * Page 1 of the hall of fame shows entries 1 to 5, and page 2 shows entries 6 to 10.
	 */
	private int page = 1;
	
	/**
	 * The buffer is created only when the static buffer is missing, so any later instance reuses
	 * the same 176×208 image.
	 */
	public GameCanvas(MainMidlet midlet) {
		this.midlet = midlet; //setting midlet
		
		menuItems = new String[] { "Arcade", "Sound Off", "Instructions",
				"High Score", "Mobile Space", "Exit" };
		if (bufferGraphics == null) {
			bufferImage = Image.createImage(176, 208);
			bufferGraphics = bufferImage.getGraphics();
		}

		scoreClient = new ScoreClient(midlet);
	}

	/**
	 * Every branch draws into bufferGraphics, and the method ends by copying the whole buffer to
	 * g, so the display never shows a half-drawn frame.
	 */
	public final void paint(Graphics g) {

		bufferGraphics.setClip(0, 0, 176, 208);

		if (screen == 90) {
			// A scrolled background also invalidates the HUD area above it.
			if (prevBackgroundX != backgroundX)
				needsRedraw = true;
			// When nothing above y 50 changed, clipping to the area from y 50 down leaves the
			// previous frame's HUD in the buffer and skips drawing it again.
			if (!needsRedraw && player.state != 3 && opponent.state != 3)
				bufferGraphics.setClip(0, 50, 176, 158);
			else
				bufferGraphics.setClip(0, 0, 176, 208);
			// State 3 is the super combo started by key 9. While either fighter is in it, the
			// frame is flooded red instead of showing the background, and the HUD is rebuilt every
			// frame.
			if (player.state == 3 || opponent.state == 3) {
				bufferGraphics.setColor(255, 0, 0);
				bufferGraphics.fillRect(0, 0, 176, 208);
				needsRedraw = true;
			} else
				bufferGraphics.drawImage(backgroundImage, backgroundX, 0,
						Graphics.TOP | Graphics.LEFT);
			prevBackgroundX = backgroundX;
			if (needsRedraw || player.state == 3 || opponent.state == 3) {
				bufferGraphics.drawImage(barImage, 1, 3, Graphics.TOP
						| Graphics.LEFT);
				bufferGraphics.setClip(2, 17, 16, 18);
				// The portrait strip holds 16-pixel frames in fighter order. Shifting the strip
				// left by index × 16 under a 16-wide clip shows one frame; for example, fighter 3
				// is drawn from x -46.
				bufferGraphics.drawImage(smallPortraits, 2 - selectedFighter
						* 16, 17, Graphics.TOP | Graphics.LEFT);
				bufferGraphics.setClip(158, 17, 16, 18);
				bufferGraphics.drawImage(smallPortraits, 158 - opponentOrder[level - 1]
						* 16, 17, Graphics.TOP | Graphics.LEFT);
				bufferGraphics.setClip(0, 0, 176, 208);
				TextRenderer.drawText(bufferGraphics, "" + playerSpecial / 24, 33,
						15, 1, 1);
				TextRenderer.drawText(bufferGraphics, "" + opponentSpecial / 24,
						153, 15, 1, 1);
				TextRenderer.drawText(bufferGraphics, fighterNames[selectedFighter],
						23, 27, 1, 0);
				TextRenderer.drawText(bufferGraphics, fighterNames[opponentOrder[level - 1]], 153, 27,
						1, 2);
				TextRenderer.drawText(bufferGraphics, "lv " + level, 88, 28,
						1, 1);

				TextRenderer.drawText(bufferGraphics, "" + roundTime, 88, 10, 2,
						1);

				bufferGraphics.setClip(0, 0, 176, 208);
				// White boxes cover the lost part of each bar. With playerHealth 50 the player box
				// is 21 wide, from x 54 to 74, and it grows leftward as health falls; the opponent
				// box grows rightward from x 101. Special boxes are 36 - special/2 wide, so they
				// are 0 wide at 72 and 24 wide at 24.
				bufferGraphics.setColor(255, 255, 255);
				bufferGraphics.fillRect(75 - (70 - playerHealth + 1), 8, 70
						- playerHealth + 1, 6);
				bufferGraphics.fillRect(101, 8, 70 - opponentHealth + 1, 6);
				bufferGraphics.fillRect(39, 17, 36 - playerSpecial / 2, 6);
				bufferGraphics.fillRect(137 - (36 - opponentSpecial / 2), 17,
						36 - opponentSpecial / 2, 6);
				// Two round wins draw a second W next to the first. The single-W checks below then
				// redraw the first W whenever any round was won.
				if ((result1 == 1 && result2 == 1) || (result1 == 1 && result3 == 1 ) || (result2 == 1 && result3 == 1)) {
					TextRenderer.drawText(bufferGraphics, "W", 2, 37, 2,
							0);
					TextRenderer.drawText(bufferGraphics, "W", 14, 37, 2,
							0);
				}
				if ((result1 == 2 && result2 == 2) || (result1 == 2 && result3 == 2 ) || (result2 == 2 && result3 == 2)) {
					TextRenderer.drawText(bufferGraphics, "W", 174, 37, 2,
							2);
					TextRenderer.drawText(bufferGraphics, "W", 162, 37, 2,
							2);
				}
				if (result1 == 1 || result2 == 1 || result3 == 1) {
					TextRenderer.drawText(bufferGraphics, "W", 2, 37, 2,
							0);
				}
				if (result1 == 2 || result2 == 2 || result3 == 2) {
					TextRenderer.drawText(bufferGraphics, "W", 174, 37, 2,
							2);
				}
				needsRedraw = false;
			}
			autoPlayer.draw(bufferGraphics);
			bufferGraphics.setClip(0, 0, 176, 208);
			// Before the round ends, tick picks the banner: up to 12 the level, up to 24 the
			// round, up to 36 "Ready", up to 48 "Fight !!", and nothing after that. Fight keys are
			// accepted from tick 60.
			if (!roundOver) {
				if (tick <= 12 && !paused) {
					if (level == 5)
						TextRenderer.drawText(bufferGraphics, "Final Level", 87,
								94, 3, 1);
					else
						TextRenderer.drawText(bufferGraphics, "Level "
								+ level, 87, 94, 3,
								1);
				} else if (tick <= 24 && !paused) {
					// Round 3 is announced as the final round.
					if (round < 3)
						TextRenderer.drawText(bufferGraphics, "Round " + round,
								87, 94, 3, 1);
					else
						TextRenderer.drawText(bufferGraphics, "Final Round",
								87, 94, 3, 1);
				} else if (tick <= 36 && !paused)
					TextRenderer.drawText(bufferGraphics, "Ready", 87, 94,
							3, 1);
				else if (tick <= 48 && !paused) {
					TextRenderer.drawText(bufferGraphics, "Fight !!", 87, 94,
							3, 1);
				}
			} else if (tick <= 24 && !paused) {
				// Ticks up to 24 after the round show its outcome. Equal health counts as a loss,
				// as in endRound.
				if (playerHealth > opponentHealth)
					TextRenderer.drawText(bufferGraphics, "You Win !!", 87, 94,
							3, 1);
				else
					TextRenderer.drawText(bufferGraphics, "You Lose !!", 87,
							94, 3, 1);
			} else if (tick <= 60 && !paused) {
				// Ticks 25 to 60 show the points endRound added. For example, a win with 45 health
				// and 60 seconds left shows 45, 60 and 0 pts and adds 105.
				TextRenderer.drawText(bufferGraphics, "Points:", 36, 90,
						1, 0);
				TextRenderer.drawText(bufferGraphics, "Time Bonus:", 36, 102,
						1, 0);
				TextRenderer.drawText(bufferGraphics, "Perfect:", 36, 114,
						1, 0);
				TextRenderer.drawText(bufferGraphics, "Total Score:", 36, 128,
						1, 0);
				if (playerHealth > opponentHealth) {
					TextRenderer.drawText(bufferGraphics, playerHealth
							+ " pts", 140, 90, 1,
							2);
					TextRenderer.drawText(bufferGraphics, roundTime + " pts",
							140, 102, 1, 2);
					if (playerHealth < 70)
						TextRenderer.drawText(bufferGraphics, "0 pts", 140,
								114, 1, 2);
					else
						TextRenderer.drawText(bufferGraphics, "100 pts", 140,
								114, 1, 2);
					TextRenderer.drawText(bufferGraphics, totalScore
							+ " pts", 140, 128, 1,
							2);
				} else {
					TextRenderer.drawText(bufferGraphics, "0 pts", 140, 90,
							1, 2);
					TextRenderer.drawText(bufferGraphics, "0 pts", 140, 102,
							1, 2);
					TextRenderer.drawText(bufferGraphics, "0 pts", 140, 114,
							1, 2);
					TextRenderer.drawText(bufferGraphics, totalScore
							+ " pts", 140, 128, 1,
							2);
				}
			} else if (!paused) {
				// From tick 61 the match decides what follows. After round 1, or after round 2
				// with one win each, the next round starts. Otherwise the match is over, and the
				// winner of the last round, read from the health values, is the match winner.
				if (round == 1 || (round == 2 && result1 != result2)) {
					nextRound(++round);
				} else {
					if (playerHealth > opponentHealth) {
						// Beating the fifth opponent shows the congratulation screen until tick
						// 100. After that the score is stored and the high score screen opens.
						if (level >= 5) {
							if (tick <= 100) {
								// This branch is reached on every frame up to tick 100, so the
								// sound is started only on the first of those frames.
								if (tick == 61) {
									try {
										soundPlayer.play(5, 50, 1, 1);
									} catch (Exception e) {
									}
								}
								bufferGraphics.setClip(0, 0, 176, 208);
								bufferGraphics.setColor(0, 0, 0);
								bufferGraphics.fillRect(0, 0, 176, 208);
								bufferGraphics.setColor(255, 255, 255);
								bufferGraphics.fillRoundRect(33, 94, 110, 80,
										110, 80);
								bufferGraphics.setClip(58, 104, 60, 60);
								// Two frames from the player's sprite sheet alternate every three
								// ticks behind the oval window.
								if (tick % 6 < 3)
									bufferGraphics.drawImage(player.image, -62,
											-256, Graphics.TOP | Graphics.LEFT);
								else
									bufferGraphics.drawImage(player.image,
											-122, -256, Graphics.TOP
													| Graphics.LEFT);
								if (tick % 10 < 5)
									TextRenderer.drawText(bufferGraphics,
											"Congratulations", 87, 54,
											2,
											1);
								if (tick == 100)
									needsRedraw = true;
							} else {
								highScores.addScore(totalScore);
								setScreen(50);
							}
						} else
							nextOpponent();
					} else {
						if (tick == 61) {
							try {
								soundPlayer.play(1, 50, 1, 10);
							} catch (Exception e) {
							}
						}
						// Setting continuePrompt routes the soft keys in keyPressed: the left key
						// restarts at round 1 against the same opponent, and the right key records
						// the score and leaves.
						continuePrompt = true;
						bufferGraphics.setClip(0, 0, 176, 208);
						bufferGraphics.setColor(0, 0, 0);
						bufferGraphics.fillRect(0, 0, 176, 208);
						bufferGraphics.setColor(255, 255, 255);
						bufferGraphics.fillRoundRect(33, 99, 110, 70, 110, 70);
						bufferGraphics.setClip(58, 104, 60, 60);
						if (tick % 6 < 3)
							bufferGraphics.drawImage(player.image, 58, -266,
									Graphics.TOP | Graphics.LEFT);
						else
							bufferGraphics.drawImage(player.image, -2, -266,
									Graphics.TOP | Graphics.LEFT);
						if (tick % 10 < 5)
							TextRenderer.drawText(bufferGraphics, "Continue?",
									87, 54, 3,
									1);
						TextRenderer.drawText(bufferGraphics, "Yes", 3, 197,
								2, 0);
						TextRenderer.drawText(bufferGraphics, "No", 173, 197,
								2, 2);
					}
				}
			}
			// The pause menu shows only the current entry, over the blur image.
			if (pauseState == 1) {
				bufferGraphics.drawImage(blurImage, 88, 96, Graphics.HCENTER
						| Graphics.TOP);
				TextRenderer.drawText(bufferGraphics, menuItems[menuIndex], 87,
						100, 1, 1);
				TextRenderer.drawText(bufferGraphics, "(Press 5 to enter)", 87,
						116, 1, 1);
			}
			// The left label shows what key -6 will do: open the pause menu ("?"), close it
			// ("Cancel"), or resume after hideNotify ("Resume").
			if (!paused) {
				if (!continuePrompt)
					TextRenderer.drawText(bufferGraphics, "?", 3, 198,
							1, 0);
			} else if (pauseState > 0)
				TextRenderer.drawText(bufferGraphics, "Cancel", 3, 198,
						1, 0);
			else
				TextRenderer.drawText(bufferGraphics, "Resume", 3, 198,
						1, 0);
		} else if (screen == 11 || screen == 12) {
			if (backgroundImage != null)
				bufferGraphics.drawImage(backgroundImage, 88, 0,
						Graphics.HCENTER | Graphics.TOP);

			// Screen 11 waits for any key; screen 12 shows one menu entry at a time, changed with
			// the direction keys.
			if (screen == 11) {
				if (tick % 10 < 5)
					TextRenderer.drawText(bufferGraphics, "Press Any Key", 88,
							158, 1, 1);
			} else {
				bufferGraphics.drawImage(blurImage, 88, 154, Graphics.HCENTER
						| Graphics.TOP);
				TextRenderer.drawText(bufferGraphics, menuItems[menuIndex], 88,
						158, 1, 1);
				if (tick % 10 < 5)
					TextRenderer.drawText(bufferGraphics, "(Press 5 to enter)",
							88, 172, 1, 1);
			}
		} else if (screen == 80)
			drawCharacterSelect();
		else if (screen == 31) {
			if (backgroundImage != null) {
				bufferGraphics.drawImage(backgroundImage, 88, 0, Graphics.HCENTER | Graphics.TOP);
			}
			TextRenderer.drawText(bufferGraphics, "Loading ...", 87, 104, 3,
					1);
		} else if (screen == 0) {
			// Screen 0 draws midlet.logo, which setScreen(11) clears, so this splash can only be
			// shown before the title screen.
			bufferGraphics.setColor(255, 255, 255);
	        bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
			bufferGraphics.drawImage(midlet.logo, 88, 104
					+ (midlet.logo.getHeight() / 2), Graphics.HCENTER
					| Graphics.BOTTOM);
			TextRenderer.drawText(bufferGraphics, "Loading ...", 173, 196,
					1, 2);
		} else if (screen == 40 || screen == 60)
			drawInstructions();
		else if (screen == 50) {
			bufferGraphics.drawImage(backgroundImage, 88, 0, Graphics.HCENTER
					| Graphics.TOP);
			TextRenderer.drawText(bufferGraphics, "High Score", 88, 45,
					3, 1);
			// scores[0] is shown as the best score and scores[1] as the last one.
			TextRenderer.drawText(bufferGraphics, highScores.scores[0] + "", 88,
					73, 3, 1);
			TextRenderer.drawText(bufferGraphics, "Last Score", 88, 103,
					3, 1);
			TextRenderer.drawText(bufferGraphics, highScores.scores[1] + "", 88,
					127, 3, 1);

			// The left soft key starts the online fetch, and the right soft key returns to the
			// main menu.
			TextRenderer.drawText(bufferGraphics, "Update", 3, 197,
					1, 0);
			TextRenderer.drawText(bufferGraphics, "Back", 173, 197,
					1, 2);
		} else if (screen == 101)	{
			drawHallOfFame();
		} else if (screen == 20) {
			bufferGraphics.drawImage(backgroundImage, 88, 0, Graphics.HCENTER
					| Graphics.TOP);
			soundPlayer.play(0, 0);
			soundPlayer.play(1, 0);
			TextRenderer.drawText(bufferGraphics, "Thanks for playing", 87, 74,
					1, 1);
			TextRenderer.drawText(bufferGraphics, "Kung Fu", 87, 90,
					2, 1);
			TextRenderer.drawText(bufferGraphics, "Fighters", 87, 102,
					2, 1);
			TextRenderer.drawText(bufferGraphics, "Powered by Lantern", 88, 122,
					1, 1);
			TextRenderer.drawText(bufferGraphics, "www.lantern.example", 88, 132,
					1, 1);
		}

		// The frame border is drawn last on every screen, on top of whatever the branch left in
		// the buffer.
		bufferGraphics.setClip(0, 0, 176, 208);
		bufferGraphics.setColor(0, 0, 0);
		bufferGraphics.drawRect(0, 0, 175, 207);

		g.drawImage(bufferImage, 0, 0, 0);

	}

	/**
	 * Draws one of three states, in this order of precedence: an error message, the
	 * "Connecting..." notice, or one page of the fetched table. hasError, errorMessage and
	 * scoreRows are read through midlet.game and are written by run() on the fetch thread.
	 */
	private void drawHallOfFame() {
		bufferGraphics.drawImage(backgroundImage, 88, 0, Graphics.HCENTER
				| Graphics.TOP);
		TextRenderer.drawText(bufferGraphics, "Hall Of Fame", 87, 5, 3,
					1);
		
		// there is an error in connection or cancelled.
		if(midlet.game.hasError)
		{
			TextRenderer.drawText(bufferGraphics, "Error Message", 
			88, 30, 2, 1);
			String str = midlet.game.errorMessage;
			int a = str.length();
			// Wrapped lines start at y 94 and are 15 pixels apart.
			int y = 94;
			try{
				int pos1 = 0;
				String tempStr;
				
				// wraps the message at spaces, about 24 characters a line
				while((pos1 < a)) {
					if(pos1 + 24 < a) {
						// lastIndexOf searches backward from pos1 + 24, so each line ends at the
						// last space within reach, and that space is dropped. A word with no
						// space in reach is cut after 24 characters.
						int pos2 = str.lastIndexOf(' ',pos1 + 24);
						// For example, in a 40-character message whose last space at or before
						// index 24 is at 20, the first line is characters 0 to 19. The next line
						// starts at 21, and the remaining 19 characters fit on that second line.
						int next = pos2 + 1;
						if (pos2 < pos1)
							next = pos2 = pos1 + 24;
						tempStr = str.substring(pos1,pos2);
						pos1 = next;
						TextRenderer.drawText(bufferGraphics, tempStr, 88,y,1,1);
					} else {
						tempStr = str.substring(pos1);
						pos1 = a;
						TextRenderer.drawText(bufferGraphics, tempStr, 88 ,y,1,1);
					}
						y = y + 15;	
				}	
				bufferGraphics.setClip(0, 0, 176, 208);
			} catch (Exception ex) {
				
			}
			
			return;
		}
		
		// still waiting for the connection thread
		if(connecting)
		{
			TextRenderer.drawText(bufferGraphics, "Connecting...", 
			88, 99, 2, 1);
			return;
		}
		
		// if no error with internet connection draws high score
		for(int i = 0; i < 10; i++) {
			try {
				if( i < 5 && page == 1) {							
					TextRenderer.drawText(bufferGraphics, (i + 1) + ". " + midlet.game.scoreRows[i + 1][0], 
					15, 60 + (i * (lineHeight << 1)), 1, 0);
					TextRenderer.drawText(bufferGraphics, midlet.game.scoreRows[i + 1][1], 
					40, 60 + (i * (lineHeight << 1) + lineHeight), 1, 0);	
				} else if( i >= 5 && i < 10 && page == 2) {
					TextRenderer.drawText(bufferGraphics, (i + 1) + ". " + midlet.game.scoreRows[i + 1][0], 
					15, 60 + ((i - 5) * (lineHeight << 1)), 1, 0);
					TextRenderer.drawText(bufferGraphics, midlet.game.scoreRows[i + 1][1], 
					40, 60 + (((i - 5) * (lineHeight << 1)) + lineHeight), 1, 0);	
				} 
			} catch (Exception e1) {
				// missing rows are skipped
			}
		}

		// Only the arrow pointing to the other page is drawn. The draw offset selects one of two
		// 7-pixel cells of the arrow image.
		if (page != 1) {
			bufferGraphics.setClip(84, 190, 7, 7);
			bufferGraphics.drawImage(arrowImage, 70, 190, Graphics.TOP
					| Graphics.LEFT);
		}
		if (page == 1) {
			bufferGraphics.setClip(84, 198, 7, 7);
			bufferGraphics.drawImage(arrowImage, 63, 198, Graphics.TOP
					| Graphics.LEFT);
		}
		TextRenderer.drawText(bufferGraphics, "Back", 173, 197,
				1, 2);
		
	}

	private void drawInstructions() {
		bufferGraphics.drawImage(backgroundImage, 88, 0, Graphics.HCENTER
				| Graphics.TOP);
		if (screen == 60)
			TextRenderer.drawText(bufferGraphics, "Introduction", 88, 30,
					3, 1);
		else
			TextRenderer.drawText(bufferGraphics, "Instructions", 88, 30,
					3, 1);
		int line2Draw = -scrollOffset / lineHeight;
		int endItem = line2Draw + visibleLines;
		if (endItem > helpLines.length)
			endItem = helpLines.length;
		for (int i = line2Draw; i < endItem; i++) {
			// a line after an empty one is drawn as a heading
			if (i != 0 && helpLines[i - 1].equals(""))
				TextRenderer.drawText(bufferGraphics, helpLines[i], 88, 58
						+ i * lineHeight + scrollOffset - 1,
						2, 1);
			else
				TextRenderer.drawText(bufferGraphics, helpLines[i], 88, 60
						+ i * lineHeight + scrollOffset, 1,
						1);
		}
		// The upper arrow appears only after scrolling down.
		if (scrollOffset < 0) {
			bufferGraphics.setClip(84, 48, 7, 7);
			bufferGraphics.drawImage(arrowImage, 70, 48, Graphics.TOP
					| Graphics.LEFT);
		}
		// The lower arrow appears while lines remain below the window. With 20 lines, at offset 0
		// the test 9 < 19 shows it; at -198 the left side is 27 and it is hidden.
		if (visibleLines - 1 - scrollOffset / lineHeight < helpLines.length - 1) {
			bufferGraphics.setClip(84, 183, 7, 7);
			bufferGraphics.drawImage(arrowImage, 63, 183, Graphics.TOP
					| Graphics.LEFT);
		}
		// The introduction leads forward to character select with "Next", while the instructions
		// lead back to the menu.
		if (screen == 60)
			TextRenderer.drawText(bufferGraphics, "Next", 3, 197,
					1, 0);
		else
			TextRenderer.drawText(bufferGraphics, "Back", 173, 197,
					1, 2);
	}

	/**
	 * Without needsRedraw, only the 30×30 cell of the selected portrait is repainted, which is
	 * enough for its blinking. A change of selection sets needsRedraw, so the large image, the
	 * name and the stat bars are redrawn. Portraits sit in two staggered rows at x 33 + 15i, with
	 * y 134 for even i and 159 for odd i.
	 */
	private static void drawCharacterSelect() {
		if (needsRedraw)
			bufferGraphics.setClip(0, 0, 176, 208);
		else
			bufferGraphics.setClip(33 + selectedFighter * 15,
					selectedFighter % 2 == 0 ? 134 : 159, 30, 30);
		bufferGraphics.drawImage(backgroundImage, 88, 0, Graphics.HCENTER
				| Graphics.TOP);
		int i = 0;
		if (needsRedraw) {
			// The large image holds 80×100 frames, three per row. For example, fighter 4 is drawn
			// at x 6 and y -75, which shows column 1 of the second row.
			bufferGraphics.setClip(86, 25, 80, 100);
			bufferGraphics.drawImage(fighterImages, 86
					- (selectedFighter < 3 ? selectedFighter * 80
							: (selectedFighter - 3) * 80),
					selectedFighter < 3 ? 25 : -75, Graphics.TOP
							| Graphics.LEFT);
			bufferGraphics.setClip(0, 0, 176, 208);
			TextRenderer.drawText(bufferGraphics, fighterNames[selectedFighter],
					10, 22, 3, 0);
			bufferGraphics.setClip(0, 0, 176, 208);
			TextRenderer.drawText(bufferGraphics, "PUNCH", 10, 55,
					2, 0);
			TextRenderer.drawText(bufferGraphics, "KICK", 10, 68,
					2, 0);
			TextRenderer.drawText(bufferGraphics, "SPEED", 10, 81,
					2, 0);
			TextRenderer.drawText(bufferGraphics, "DEFEND", 10, 94,
					2, 0);
			TextRenderer.drawText(bufferGraphics, "POWER", 10, 107,
					2, 0);
			bufferGraphics.setClip(0, 0, 176, 208);
			// Each bar is the stat × 4 pixels wide, so a stat of 9 gives 36 pixels.
			for (i = 0; i < 5; i++) {

				bufferGraphics.setColor(255, 255, 0);
				bufferGraphics.fillRect(80, 55 + i * 13,
						fighterStats[selectedFighter][i] << 2, 9);

				bufferGraphics.setColor(0, 0, 0);
				bufferGraphics.drawRect(80, 55 + i * 13,
						fighterStats[selectedFighter][i] << 2, 9);
			}
			TextRenderer.drawText(bufferGraphics, "Select", 3, 197,
					1, 0);

			TextRenderer.drawText(bufferGraphics, "Back", 173, 197,
					1, 2);
			needsRedraw = false;
		}
		// The strip frames are 30 wide, and portrait i shows frame i. The frames at strip x 180
		// and 210 are drawn over the selected cell, alternating every three ticks.
		for (i = 0; i < 6; i++) {
			bufferGraphics.setClip(33 + i * 15, i % 2 == 0 ? 134 : 159, 30, 30);
			bufferGraphics.drawImage(charImages, 33 + i * 15 - i * 30, i % 2 == 0 ? 134 : 159,
					Graphics.TOP | Graphics.LEFT);
		}
		bufferGraphics.setClip(33 + selectedFighter * 15, selectedFighter % 2 == 0 ? 134 : 159, 30, 30);
		if (tick % 6 < 3)
			bufferGraphics.drawImage(charImages, 33 + selectedFighter * 15 - 180, selectedFighter % 2 == 0 ? 134
					: 159, Graphics.TOP | Graphics.LEFT);
		else
			bufferGraphics.drawImage(charImages, 33 + selectedFighter * 15 - 210, selectedFighter % 2 == 0 ? 134
					: 159, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Does the work of entering a screen first, then stores it in this.screen, and repaints at
	 * once for every screen except 0 and 90. Most branches call releaseImages first and then load
	 * only what the new screen draws, so the previous screen's images are dropped before new ones
	 * are created.
	 */
	public final void setScreen(int screen) {
		paused = true;
		// Screen 32 builds a new run from the selected fighter. It never stays the current screen,
		// because the parameter is changed to 90 below and this.screen takes that value at the
		// end.
		if (screen == 32) {
			paused = true;
			releaseImages();
			// selectedFighter is copied before the reset and written back afterwards, so the
			// choice made on the select screen survives.
			int selectedFighter = GameCanvas.selectedFighter;
			System.gc();
			backgroundX = -37;
			prevBackgroundX = -37;
			needsRedraw = true;
			result1 = 0;
			result2 = 0;
			result3 = 0;
			continuePrompt = false;
			roundTime = 99;
			round = 1;
			pauseState = 0;
			menuIndex = 0;
			tick = 0;
			roundOver = false;
			GameCanvas.selectedFighter = selectedFighter;
			level = 1;
			totalScore = 0;
			playerSpecial = 0;
			opponentSpecial = 0;
			playerHealth = 70;
			opponentHealth = 70;
			// The 99 entries never match an index from 0 to 5. Exactly five fighters remain once
			// the player's is excluded, so the loop ends with all the other fighters in random
			// order.
			Random random = new Random();
			opponentOrder = new int[] { 99, 99, 99, 99, 99 };
			// picks five distinct opponents other than the player's fighter
			for (int i = 0; i < 5; i++) {
				boolean found = true;
				int next = 0;
				while (found) {
					found = false;
					next = Math.abs(random.nextInt()) % 6;
					for (int j = 0; j < 5; j++)
						if (next == opponentOrder[j]
								|| next == GameCanvas.selectedFighter)
							found = true;
				}
				opponentOrder[i] = next;
			}
			try {
				blurImage = Image.createImage("/Blur.png");
				backgroundImage = Image.createImage("/PlayBack.png");
				smallPortraits = Image.createImage("/SCharImages.png");
				barImage = Image.createImage("/Bar.png");
				// The player starts at x 24 and the opponent at 152 minus player.columns, both at
				// y 119 on the 176×208 layer. nextRound and nextOpponent place them at the same
				// positions.
				player = new Fighter(Image.createImage("/"
						+ fighterNames[GameCanvas.selectedFighter] + ".png"), 24,
						119, 176, 208, 4, 7, true);
				opponent = new Fighter(Image.createImage("/"
						+ fighterNames[opponentOrder[level - 1]] + ".png"), 152
						- player.columns, 119, 176, 208, 4, 7, false);
			} catch (Exception e) {
			}
			// Both fighters share one layer driven by autoPlayer, which paint draws on every fight
			// frame.
			autoPlayer = new AutoPlayer(new Layer(176, 208));
			autoPlayer.addFighter(player);
			autoPlayer.addFighter(opponent);
			soundPlayer.play(1, 0);
			System.gc();
			paused = false;
			// This assigns the parameter, not the field, so the shared code after the branches
			// switches to screen 90 and skips the immediate repaint.
			screen = 90;
		} else if (screen == 0) {
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new FrameTask(this), 0, 83);
			}
		} else if (screen == 11) {
			// The sound implementation is chosen first; SoundTable is then constructed before its
			// static sounds field is passed to the player.
			soundPlayer = createSoundPlayer();
			new SoundTable();
			try {
				soundPlayer.play(SoundTable.sounds);
			} catch (Exception e) {
			}
			highScores = new ScoreStore();
			try {
				backgroundImage = Image.createImage("/MainLogo.png");
			} catch (Exception e) {
				System.out.println("Image not found\n" + e);
			}
			try {
				// This blocks the calling thread for two seconds before the title music call.
				Thread.sleep(2000);
			} catch (Exception e) {
			}
			try {
				soundPlayer.play(0, 50, 1, 1);
			} catch (Exception e) {
			}
			tick = 0;

			// discard logo, no longer needed
			midlet.logo = null;
		} else if (screen == 12) {
			menuItems = new String[] { "Arcade", "Sound Off", "Instructions",
					"High Score", "Mobile Space", "Exit" };
			if (soundPlayer.muted)
				menuItems[1] = "Sound Off";
			else
				menuItems[1] = "Sound On";
			// When arriving from the title screen, the play(0, ...) call is skipped because the
			// title screen already made it.
			if (this.screen != 11) {
				this.screen = screen;
				try {
					soundPlayer.play(0, 50, 1, 1);
				} catch (Exception e) {
				}
			}
			releaseImages();
			try {
				backgroundImage = Image.createImage("/MainLogo.png");
				arrowImage = Image.createImage("/LRUD.png");
				blurImage = Image.createImage("/Blur.png");
			} catch (Exception e) {
				System.out.println("Image not found\n" + e);
			}
			tick = 0;
		} else if (screen == 40 || screen == 60 || screen == 50 || screen == 101) {
			releaseImages();
			// Only screens 40 and 60 have help text; screens 50 and 101 draw scores instead.
			if (screen != 50 && screen != 101) {
				if (screen == 60)
					helpLines = new String[] { "Every year, the underground",
							"crime lords from around the", "world will send one of their", "best fighters to take part",
							"in a brutal underground fight", "club event. Huge sums of money", "and territory are at stake.",
							"Fierce fights are to be", "expected; the lives of the", "fighters are at stake. Fight",
							"hard, fight for glory." };
				else if (screen == 40)
					helpLines = new String[] { "Beat your opponents in 90", "seconds! Win 2 rounds in",
							"order to proceed to next", "battle.", "", "Control", "Gain energy power in the", 
							"battle in order to release", "combo: Lv1, Lv2 and Lv3.", "", 
							"Key Config", "1   -  attack 1", "2   -  attack 2", "4/left   -   left",
							"6/right   -   right", "4/left,6/right - defend", "5/fire - run", 
							"7 - combo type 1", "8 - combo type 2", "9 - super combo(Lv3)" };
			}
			scrollOffset = 0;
			blurImage = null;
			try {
				backgroundImage = Image.createImage("/SelectBack.png");
				if (arrowImage == null)
					arrowImage = Image.createImage("/LRUD.png");
			} catch (Exception e) {
			}
			tick = 0;
		} else if (screen == 80) {
			releaseImages();
			// Replaces the main menu with the three-item list used by the pause menu in the fight.
			// It stays in menuItems through screens 31, 32 and 90.
			menuItems = new String[] { "Main Menu", "Sound Off", "Exit" };
			if (soundPlayer.muted)
				menuItems[1] = "Sound Off";
			else
				menuItems[1] = "Sound On";
			selectedFighter = 0;
			needsRedraw = true;
			arrowImage = null;
			try {
				backgroundImage = Image.createImage("/SelectBack.png");
				charImages = Image.createImage("/CharImages.png");
				fighterImages = Image.createImage("/FighterImages.png");
			} catch (Exception e) {
			}
			tick = 0;
		} else if (screen == 31) {
			// Screen 31 only shows "Loading ...". It drops the select-screen images but keeps
			// backgroundImage, which paint draws if it is present.
			needsRedraw = true;
			charImages = null;
			fighterImages = null;
		} else if (screen == 20) {
			releaseImages();
			try {
				backgroundImage = Image.createImage("/SelectBack.png");
			} catch (Exception e) {
			}
		}
		// paused was set to true while the screen was being built; it is cleared for every screen,
		// here and again at the end.
		if (screen != 90)
			paused = false;
		this.screen = screen;
		// repaint followed by serviceRepaints shows the new screen before this method returns.
		if (screen != 0 && screen != 90) {
			repaint();
			serviceRepaints();
			System.gc();
		}
		paused = false;
	}

	/**
	 * Drops the references to every screen's images, the help text and the fight objects, so the
	 * following System.gc() can reclaim them. Each screen loader then reloads only what it needs.
	 */
	private void releaseImages() {
		
		try {
			if (backgroundImage != null)
				backgroundImage = null;
			if (blurImage != null)
				blurImage = null;
			if (arrowImage != null)
				arrowImage = null;
			if (charImages != null)
				charImages = null;
			if (smallPortraits != null)
				smallPortraits = null;
			if (barImage != null)
				barImage = null;
			if (fighterImages != null)
				fighterImages = null;
			if (helpLines != null)
				helpLines = null;
			if (autoPlayer != null)
				autoPlayer = null;
			if (player != null)
				player = null;
			if (opponent != null)
				opponent = null;
		} catch (Exception e) {
		}
		System.gc();
	}

	public final void showNotify() {
		repaint();
	}

	public final void hideNotify() {
		// Hiding the canvas pauses the fight and forces a full HUD redraw on return.
		needsRedraw = true;
		paused = true;
		repaint();
	}

	/**
	 * Dispatches on screen. On the fight screen the order of the tests gives priority to leaving a
	 * pause, then the continue prompt, then the pause menu, then fighting. An exception anywhere
	 * inside silently ends the handling of that key.
	 */
	public final void keyPressed(int keyCode) {
		try {
			if (screen == 90) {
				// While paused, by the pause menu or by hiding the canvas, the left soft key closes
				// any menu and resumes. This is tested before the continue prompt and fight input.
				if (paused && keyCode == -6) {
					pauseState = 0;
					menuIndex = 0;
					paused = false;
				} else if (continuePrompt) {
					// "Yes" restarts the match at round 1 against the same opponent; "No" records
					// the score and shows the high score screen.
					if (keyCode == -6) {
						nextRound(1);
						continuePrompt = false;
						soundPlayer.play(1, 0);
					} else if (keyCode == -7) {
						highScores.addScore(totalScore);
						setScreen(50);
						soundPlayer.play(1, 0);
					}
				} else {
					if (keyCode == -6) {
						if (pauseState == 0) {
							pauseState = 1;
							paused = true;
						} else {
							pauseState = 0;
							menuIndex = 0;
							paused = false;
						}
						repaint();
						serviceRepaints();
					} else if (pauseState > 0) {
						// Menu navigation wraps at both ends.
						int gameAction = getGameAction(keyCode);
						if (gameAction == LEFT || keyCode == 52) {
							menuIndex--;
							if (menuIndex < 0)
								menuIndex = menuItems.length - 1;
							repaint();
							serviceRepaints();
						} else if (gameAction == RIGHT || keyCode == 54) {
							menuIndex++;
							if (menuIndex > menuItems.length - 1)
								menuIndex = 0;
							repaint();
							serviceRepaints();
						} else if (gameAction == FIRE || keyCode == 53) {
							// Entry 0 returns to the main menu, entry 1 toggles sound and closes
							// the menu, and any other entry ends on the thanks screen 20.
							if (menuIndex == 0)
								setScreen(12);
							else if (menuIndex == 1) {
								try {
									if (soundPlayer.muted) {
										soundPlayer.play(0, 0);
										soundPlayer.muted = false;
										menuItems[1] = "Sound On";
									} else if (!soundPlayer.muted) {
										soundPlayer.muted = true;
										menuItems[1] = "Sound Off";
									}
								} catch (Exception e) {
								}
								pauseState = 0;
								menuIndex = 0;
								paused = false;
								repaint();
								serviceRepaints();
							} else {
								setScreen(20);
							}
						}
					} else if (!roundOver && pauseState == 0 && !paused && tick >= 60
							&& playerHealth > 0) {
						// Attacks start only from a resting or walking action: below 2, or 12 to
						// 13 in the mirrored set offset by 12 (4 becomes 16, 8 becomes 20). In the
						// mirrored set the combo and run moves go toward negative x.
						int gameAction = getGameAction(keyCode);
						if (keyCode == 49 && player.state == 0) {
							if (player.action < 2) {
								player.move(0, 0);
								player.action = 4;
								soundPlayer.play(7, 50, 1, 1);
							} else if (player.action >= 12 && player.action < 14) {
								player.move(0, 0);
								player.action = 16;
								soundPlayer.play(7, 50, 1, 1);
							}
						} else if (keyCode == 50 && player.state == 0) {
							if (player.action < 2) {
								player.move(0, 0);
								player.action = 5;
								soundPlayer.play(8, 50, 1, 1);
							} else if (player.action >= 12 && player.action < 14) {
								player.move(0, 0);
								player.action = 17;
								soundPlayer.play(8, 50, 1, 1);
							}
						} else if (keyCode == 55 && playerSpecial / 24 > 0 && player.state == 0) {
							if (player.action < 2) {
								player.state = 1;
								player.move(1, 0);
								player.action = 8;
								playerSpecial -= 24;
								soundPlayer.play(7, 50, 1, 1);
							} else if (player.action >= 12 && player.action < 14) {
								player.state = 1;
								player.move(-1, 0);
								player.action = 20;
								playerSpecial -= 24;
								soundPlayer.play(7, 50, 1, 1);
							}
						} else if (keyCode == 56 && playerSpecial / 24 > 0 && player.state == 0) {
							if (player.action < 2) {
								player.state = 2;
								player.move(1, 0);
								player.action = 9;
								playerSpecial -= 24;
								soundPlayer.play(8, 50, 1, 1);
							} else if (player.action >= 12 && player.action < 14) {
								player.state = 2;
								player.move(-1, 0);
								player.action = 21;
								playerSpecial -= 24;
								soundPlayer.play(8, 50, 1, 1);
							}
						} else if (keyCode == 57 && playerSpecial / 24 == 3 && player.state == 0) {
							if (player.action < 2) {
								player.state = 3;
								player.move(1, 0);
								player.action = 8;
								playerSpecial = 0;
								soundPlayer.play(9, 50, 1, 1);
							} else if (player.action >= 12 && player.action < 14) {
								player.state = 3;
								player.move(-1, 0);
								player.action = 20;
								playerSpecial = 0;
								soundPlayer.play(9, 50, 1, 1);
							}
						} else if (gameAction == LEFT || keyCode == 52) {
							if (player.action < 2 && player.state == 0)
								player.move(-fighterStats[selectedFighter][2], 0);
							else if (player.action >= 12 && player.action < 14 && player.state == 0)
								player.move(-fighterStats[selectedFighter][2], 0);
						} else if (gameAction == RIGHT || keyCode == 54) {
							if (player.action < 2 && player.state == 0)
								player.move(fighterStats[selectedFighter][2], 0);
							else if (player.action >= 12 && player.action < 14 && player.state == 0)
								player.move(fighterStats[selectedFighter][2], 0);
						} else if (gameAction == FIRE || keyCode == 53) {
							if (player.action < 2 && player.state == 0) {
								player.move(10, 0);
								player.action = 2;
							} else if (player.action >= 12 && player.action < 14	&& player.state == 0) {
								player.move(-10, 0);
								player.action = 14;
							}
						}
					}
				}
			} else if (screen == 11 || screen == 12) {
				int gameAction = getGameAction(keyCode);
				if (screen == 11) {
					setScreen(12);
				} else {
					if (gameAction == LEFT || keyCode == 52 || gameAction == UP
							|| keyCode == 50) {
						menuIndex--;
						if (menuIndex < 0)
							menuIndex = menuItems.length - 1;
					} else if (gameAction == RIGHT || keyCode == 54
							|| gameAction == DOWN || keyCode == 56) {
						menuIndex++;
						if (menuIndex > menuItems.length - 1)
							menuIndex = 0;
					} else if (gameAction == 8 || keyCode == 53) {
						if (menuIndex == 0) {
							setScreen(60);
							menuIndex = 0;
						} else if (menuIndex == 1) {
							try {
								if (soundPlayer.muted) {
									soundPlayer.play(0, 0);
									soundPlayer.muted = false;
									menuItems[1] = "Sound On";
								} else {
									soundPlayer.muted = true;
									menuItems[1] = "Sound Off";
									try {
										soundPlayer.play(0, 50, 1, 1);
									} catch (Exception e) {
									}
								}
							} catch (Exception e) {
							}
						} else if (menuIndex == 2) {
							setScreen(40);
						} else if (menuIndex == 3) {
							setScreen(50);
						} else if (menuIndex == 4) {
							try {
								// Asks the platform to open a fixed web address; any failure is
								// ignored.
								this.midlet.platformRequest
									(
										"http://portal.example/Phone/index.asp?sub_id="
												+ null + "&hash="
												+ null);
							} catch (Exception e) {
							}
						} else {
							setScreen(20);
						}
					}
					repaint();
					serviceRepaints();
				}
			} else if (screen == 50) {
				if(keyCode == -7) {
					setScreen(12);
				} else if (keyCode == -6) {
					// Fetching runs on its own thread, and the hall of fame shows "Connecting..."
					// until run() clears connecting and shows screen 101 again.
					page = 1;
					hasError = false;
					connecting = true;
					gameThread = new Thread(this);
					gameThread.start();
					setScreen(101);
				}	
			} else if (screen == 40 || screen == 60) {
				if (keyCode == -7) {
					if (screen == 40)
						setScreen(12);
				} else if (keyCode == -6) {
					if (screen == 60)
						setScreen(80);
				} else {
					int gameAction = getGameAction(keyCode);
					// Page down is allowed while lines remain past the window, and page up while
					// scrolled. Each step moves 9 lines, so one line stays in view.
					if (gameAction == 6 || keyCode == 56) {
						if (visibleLines - (scrollOffset / lineHeight) < helpLines.length) {
							scrollOffset -= (visibleLines - 1) * lineHeight;
						}
					} else if (gameAction == 1 || keyCode == 50) {
						if (scrollOffset < 0) {
							scrollOffset += (visibleLines - 1) * lineHeight;
						}
					}
					repaint();
					serviceRepaints();
				}
			} else if (screen == 80) {
				if (keyCode == -7)
					setScreen(12);
				else if (keyCode == -6)
					setScreen(31);
				else {
					int gameAction = getGameAction(keyCode);
					// Both FIRE and the left soft key go to the loading screen with the current
					// choice.
					if (keyCode == 53 || gameAction == 8)
						setScreen(31);
					else if (keyCode == 52 || gameAction == LEFT) {
						needsRedraw = true;
						// The selection wraps around the six fighters.
						if (--selectedFighter < 0)
							selectedFighter = 5;
						try {
							soundPlayer.play(2, 50, 1, 1);
						} catch (Exception e) {
						}
					} else if (keyCode == 54 || gameAction == RIGHT) {
						needsRedraw = true;
						if (++selectedFighter > 5)
							selectedFighter = 0;
						try {
							soundPlayer.play(2, 50, 1, 1);
						} catch (Exception e) {
						}
					}
					repaint();
					serviceRepaints();
				}
			} else if (screen == 101){
				int gameAction = getGameAction(keyCode);
				
				if (keyCode == -7){  //stop
					ScoreClient temp = midlet.game.scoreClient;
					System.out.println("stop");
					temp.connection = null;
					temp.cancelled = true;
					temp.busy = false;
					// Builds a failure row in the same shape as fetch results, with "false" as the
					// status.
					temp.rows = new String[1][2];
					temp.rows[0][0] = "false";
					temp.rows[0][1] = "Connection Cancel...";
					System.out.println("stop!!!");
					setScreen(50);
				} else {
					switch(gameAction)
					{
						// Only up and down change the page; other keys just repaint.
						case UP:  //up
							page = 1;
						break;
	
						case DOWN:  //down
							page = 2;
						break;
					}
				}
	
				repaint();
				serviceRepaints();
			}
		} catch (Exception e) {
		}
	}

	public final void keyRepeated(int keyCode) {
		// Holding left or right keeps stepping by the SPEED stat. Repeats start only after tick
		// 60, while keyPressed already accepts tick 60.
		if (screen == 90)
			if (!roundOver && pauseState == 0 && !paused && tick > 60 && playerHealth > 0) {
				int gameAction = getGameAction(keyCode);
				if (gameAction == 2 || keyCode == 52) {
					if (player.action < 2 && player.state == 0)	player.move(-fighterStats[selectedFighter][2], 0);
					else if (player.action >= 12 && player.action < 14 && player.state == 0) player.move(-fighterStats[selectedFighter][2], 0);
				} else if (gameAction == RIGHT || keyCode == 54) {
					if (player.action < 2 && player.state == 0) player.move(fighterStats[selectedFighter][2], 0);
					else if (player.action >= 12 && player.action < 14 && player.state == 0) player.move(fighterStats[selectedFighter][2], 0);
				}
			}
	}

	public final void keyReleased(int keyCode) {
		if (screen == 90) {
			int gameAction = getGameAction(keyCode);
			// Releasing a direction key returns a resting or walking fighter to the rest action of
			// its set, 0 or 12, without interrupting an attack.
			if (gameAction == LEFT || keyCode == 52 || gameAction == RIGHT || keyCode == 54) {
				if (player.action < 2) {
					player.move(0, 0);
					player.action = 0;
				} else if (player.action >= 12 && player.action < 14) {
					player.move(0, 0);
					player.action = 12;
				}
			}
		}
	}



	public final void run() {
		try {
			// Runs on the thread started from the high score screen and writes scoreRows, hasError
			// and errorMessage for drawHallOfFame. A status other than "true" shows column 1 of
			// row 0 as the error. Any exception, including one from an empty or null result, shows
			// a fixed connection error instead.
			scoreRows = scoreClient.fetch(highScores.scores[1]);
			
			if( scoreRows[0][0].equals("true") ) {
				hasError = false;
			} else {
				hasError = true;
				errorMessage = scoreRows[0][1];
			}
		} catch (Exception e1) {
			hasError = true;
			errorMessage = "Connection error...";
		}
		
		// This is set only after hasError and errorMessage, so the hall of fame leaves
		// "Connecting..." only once the outcome is known. After a cancel the high score screen
		// stays.
		connecting = false;	
		// The hall of fame is redrawn only if it is still the current screen.
		if (screen == 101)
			setScreen(101); // hall of fame screen
		System.gc();
		
	}

	// Uses the Nokia sound implementation when its API is available
	private static SoundPlayer createSoundPlayer() {
		// Class.forName throws when the Nokia sound API is absent, and the catch then creates the
		// plain SoundPlayer. The same fallback applies if creating class n fails.
		SoundPlayer sp;
		try {
			Class.forName("com.nokia.mid.sound.Sound");
			sp = (SoundPlayer) (Class.forName("n").newInstance());
		} catch (Exception e) {
			sp = new SoundPlayer();
		}
		return sp;
	}

	/**
	 * Resets the fighters, health and timers for a new round. Round 1 also clears the results and
	 * specials, which is how a continue restarts the match against the same opponent. level and
	 * totalScore are kept.
	 */
	private void nextRound(int round) {
		System.gc();
		GameCanvas.round = round;
		if (round == 1) {
			result1 = 0;
			result2 = 0;
			result3 = 0;
			playerSpecial = 0;
			opponentSpecial = 0;
		}
		pauseState = 0;
		menuIndex = 0;
		backgroundX = -37;
		prevBackgroundX = -37;
		roundOver = false;
		paused = false;
		tick = 0;
		roundTime = 99;
		playerHealth = 70;
		opponentHealth = 70;
		needsRedraw = true;
		player.place(24, 119);
		player.action = 0;
		opponent.place(152 - player.columns, 119);
		opponent.action = 12;
	}

	/**
	 * Increments level and starts round 1 against opponentOrder[level - 1], keeping totalScore.
	 * The existing opponent sprite is reused with the new sheet.
	 */
	private void nextOpponent() {
		System.gc();
		round = 1;
		result1 = 0;
		result2 = 0;
		result3 = 0;
		pauseState = 0;
		menuIndex = 0;
		backgroundX = -37;
		prevBackgroundX = -37;
		roundOver = false;
		paused = false;
		continuePrompt = false;
		tick = 0;
		roundTime = 99;
		playerHealth = 70;
		opponentHealth = 70;
		needsRedraw = true;
		player.place(24, 119);
		player.action = 0;
		opponent.place(152 - player.columns, 119);
		opponent.action = 12;
		level++;
		playerSpecial = 0;
		opponentSpecial = 0;
		try {
			soundPlayer.play(6, 50, 1, 1);
		} catch (Exception e) {
		}
		try {
			// Assigning opponent to a Sprite variable shows that Fighter is a Sprite.
			Sprite sprite = opponent;
			Image image = Image.createImage("/"
					+ fighterNames[opponentOrder[level - 1]] + ".png");
			sprite.image = image;
			// frameWidth and frameHeight are not changed, so the new sheet is cut into frames of
			// the same size, and columns and rows are recomputed from its dimensions.
			sprite.columns = image.getWidth() / sprite.frameWidth;
			sprite.rows = image.getHeight() / sprite.frameHeight;
		} catch (Exception e) {
		}
		System.gc();
	}

	/**
	 * Stops both fighters and ends the round: the higher health wins, and a tie goes to the
	 * opponent. Only a player win adds points: health, plus remaining time, plus 100 for 70 health
	 * or more. For example, 70 health with 80 seconds left adds 250. A round number outside 1 to 3
	 * records no result.
	 */
	public static void endRound() {
		player.move(0, 0);
		opponent.move(0, 0);
		// Resetting the state to 0 ends any combo, so the red super-combo flash stops.
		opponent.state = 0;
		player.state = 0;
		needsRedraw = true;
		roundOver = true;
		tick = 0;
		if (playerHealth > opponentHealth) {
			player.action = 26;
			if (round == 1)
				result1 = 1;
			else if (round == 2)
				result2 = 1;
			else if (round == 3)
				result3 = 1;
			totalScore += playerHealth + roundTime + (playerHealth >= 70 ? 100 : 0);
			try {
				soundPlayer.play(3, 50, 1, 1);
			} catch (Exception e) {
			}
		} else {
			opponent.action = 26;
			if (round == 1)
				result1 = 2;
			else if (round == 2)
				result2 = 2;
			else if (round == 3)
				result3 = 2;
			try {
				soundPlayer.play(4, 50, 1, 1);
			} catch (Exception e) {
			}
		}
	}
}
