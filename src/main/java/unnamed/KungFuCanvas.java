/*
 * Runs a small fighting game on a Nokia full-screen canvas: every screen is drawn into one shared
 * 128x128 off-screen image, which is copied to the display at the end of paint. A numeric state
 * decides both what paint draws and how keyPressed reacts. setState moves between screens, loads
 * each screen's images, drops the previous ones and then forces a repaint. The battle (state 90)
 * keeps its data in static fields such as frame, health, energy, round results, player, opponent
 * and stage, which paint, the key handlers, startRound, nextLevel and the public static endRound
 * all read and change. A Timer created in setState(0) runs a GameTickTask every 83 ms, and a
 * separate thread running run submits the last score and then redisplays the hall of fame.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the score upload in run can block on its own thread while paint keeps
 * drawing the hall of fame screen.
 */
public final class KungFuCanvas extends FullCanvas implements Runnable { 
        /**
         * Owning MIDlet, used for platformRequest and, through midlet.gameScreen, for the hall of
         * fame data and the network cancel.
         */
        public MainMidlet midlet;   
        /**
         * Thread running run; a new one is started for each Update press on the high score screen.
         */
        private Thread gameThread;
    /**
     * Opened in setState(11). scores[0] is drawn as the high score and scores[1] as the last
     * score, which run submits.
     */
    private HighScoreStore scores;   

        /**
         * Created once by setState(0); the null check there keeps a second call from starting
         * another schedule.
         */
        public Timer timer;
/**
 * Static so the static endRound and drawCredits can reach it. It is chosen by createSound in
 * setState(11), so that state must run before any screen that plays or stops sound.
 */
public static BaseSoundPlayer sound;

/**
 * One row per fighter, in fighterNames order. The five columns are drawn at 4 px per point under
 * the labels PUNCH, KICK, SPEED, DEFEND and POWER in drawSelect, and column 2 also sets the
 * walking velocity in the key handlers.
 */
public static final int[][] fighterStats={{7,7,7,7,7},{5,9,9,6,7},{7,6,8,5,5},{8,9,6,6,8},{6,7,8,5,5}};

/**
 * The index is the fighter id used everywhere. The names also build resource names such as
 * "/Jane0.png" and "/Jane1.png", so renaming one needs matching image files.
 */
public static final String[] fighterNames={"Ryo","Bruce","Jane","Tyson","Fei Fei"};

/**
 * Timing counter that startRound, nextLevel, endRound and most setState branches reset to 0. paint
 * picks timed messages from its range and blinks text with frame%10<5.
 */
public static int frame;
/**
 * Sum of the round scores added by endRound. Only setState(32) clears it when a new battle is
 * built, so it survives continues and levels.
 */
private static int totalScore;
/**
 * level runs from 1 to 4 and picks the opponent as opponentOrder[level-1]. backgroundX is the x at
 * which the battle background is drawn, and it is -11 at every round start.
 */
public static int level,backgroundX;

// last drawn background position
private static int lastBackgroundX;
/**
 * Energy is spent in steps of 7: paint shows playerEnergy/7 as the combo level, and the energy
 * meter covers 21-energy pixels. Health starts at 50 and its meter covers 50-health pixels.
 * timeBonus starts at 99 and is drawn in the top centre.
 */
public static int playerEnergy,timeBonus,
opponentEnergy,playerHealth,opponentHealth;
/**
 * round runs from 1 to 3. Each roundNResult is 0 until its round ends, then 1 if the player won it
 * and 2 if the opponent did, as set by endRound.
 */
private static int round,round1Result,round2Result,round3Result;
/**
 * Index into fighterNames and fighterStats, kept between 0 and 4 by the wrap in the select screen
 * keys.
 */
public static int selectedFighter;

/**
 * Graphics of bufferImage. It is static and created once, so every canvas instance draws into the
 * same buffer, and pixels outside a narrowed clip stay as earlier frames left them.
 */
private static Graphics graphics;
/**
 * Sprite sheets are strips of equal cells, cut out with a clip window: smallCharImages uses 12 px
 * cells, charImages 20 px cells and fighterImages 50 px cells per fighter. Each image is null
 * while its screen is not showing.
 */
private static Image bufferImage,
backgroundImage,
blurImage,
arrowImage,
charImages,
smallCharImages,
barImage,
fighterImages;

/**
 * roundOver is set by endRound and cleared by setState(32), startRound and nextLevel. needsRedraw
 * asks paint for a full redraw of the battle HUD or of the select screen, instead of only the area
 * that changes.
 */
public static boolean roundOver,needsRedraw;

/**
 * Four distinct opponents, one per level, chosen in setState(32); the fifth slot keeps 99.
 */
public static int[] opponentOrder;

/**
 * Fighter sprites of the current battle, also held by stage. releaseImages sets both to null when
 * another screen loads.
 */
public static Fighter player,opponent;

/**
 * Sprite list painted after the HUD, built fresh for each battle in setState(32).
 */
public static BattleList stage;


/**
 * scrollOffset is in pixels: 0, or a negative multiple of 60 on the text screens. visibleLines
 * lines of lineHeight pixels make one page, and lineHeight also spaces the hall of fame rows.
 */
private int scrollOffset,visibleLines=7,lineHeight=10;

/**
 * menuItems holds the six main menu entries, or after setState(80) the three entries the battle
 * popup uses. The index checks in keyPressed depend on which list is loaded.
 */
private String[] instructionLines,menuItems;

/**
 * True while the battle popup is open, after hideNotify and during battle setup. It hides the
 * timed battle messages and blocks move input.
 */
public boolean paused;

// continue prompt displayed
private boolean continuePrompt;

// canvas state
public int state;

// menu visibility flag
private int popupVisible,

// menu selection index
menuIndex;

/**
 * Created in the constructor. run calls submitScore on it, and the cancel key in state 101 resets
 * its fields.
 */
private ServerClient network;
/**
 * Row 0 holds the status: "true" on success, or an error text in column 1. Rows 1 to 10 hold the
 * two text lines of each hall of fame entry.
 */
private String[][] serverResponse;

/**
 * Set by run. drawHallOfFame shows errorMessage instead of the table while hasError is true.
 */
private boolean hasError=false;
private String errorMessage="";

/**
 * Static flag, set before each upload and cleared by run when it ends, whether the upload
 * succeeded or failed.
 */
private static boolean connecting=true;
/**
 * 1 shows entries 1 to 5 and 2 shows entries 6 to 10; the up and down keys in state 101 switch it.
 */
private int hallPage=1;



/**
 * Sets up the menu list and the network client. The buffer and its Graphics are made only while
 * the static graphics is still null.
 */
public KungFuCanvas(MainMidlet midlet)
{
        this.midlet=midlet;
        // main menu items
        menuItems=new String[]{"Arcade","Sound Off","Instructions","High Score","Mobile Space","Exit"};
        // create buffer
                if(graphics==null)
                {
            // Everything is drawn here; the display itself is touched only by the final drawImage
            // in paint.
            bufferImage=Image.createImage(128,128);
            graphics=bufferImage.getGraphics();
                }
                network=new ServerClient(midlet);
}

// draws content
public final void paint(Graphics screen)
{
// Every paint starts with a full clip, since the drawing helpers leave smaller clips behind.
graphics.setClip(0,0,128,128);
// draw arcade scene
if(state==90)
{
        // redraw everything if the background moved
        if(lastBackgroundX!=backgroundX)needsRedraw=true;
                
        // set clipping area based on provided conditions
                if(!needsRedraw&&!(player.attackType==3||opponent.attackType==3))graphics.setClip(0,50,128,78); else graphics.setClip(0,0,128,128);
        // When needsRedraw is false, the clip set just above covers only y 50 to 127, so the fills
        // below leave the HUD drawn on earlier frames in place. Attack type 3, the super combo
        // started by key 9, instead floods the whole buffer red and forces a full redraw on each
        // paint.
        if(!(player.attackType==3||opponent.attackType==3))
        {
                // Brown band behind the top of the HUD and a pale band from y 90 down; the
                // background image is drawn over the area between them.
                graphics.setColor(0x66,0x38,0x00);
                graphics.fillRect(0, 0,128,20);
                graphics.setColor(0xc6,0xd1,0xdb);
                graphics.fillRect(0, 90,128,38);
                // A changed backgroundX has already set needsRedraw above, so a scrolled
                // background also redraws the HUD area.
                if(backgroundImage!=null)graphics.drawImage(backgroundImage,backgroundX,15,Graphics.TOP|Graphics.LEFT);
        }
        else
        {
                graphics.setColor(0xff,0x00,0x00);
                graphics.fillRect(0,0,128,128);
                needsRedraw=true;
        }
// update
lastBackgroundX=backgroundX;
        
        // Full HUD: status bar, avatars, energy levels, names, level, time, meters and round
        // marks.
        if(needsRedraw||player.attackType==3||opponent.attackType==3)
        {
        // draw status bar
        graphics.drawImage(barImage,2,3,Graphics.TOP|Graphics.LEFT);
        // draw avatars
        graphics.setClip(2,11,12,12);graphics.drawImage(smallCharImages,2-selectedFighter*12,11,Graphics.TOP|Graphics.LEFT);
        // The strip is shifted left by index*12 so that the wanted cell lands under the 12x12
        // window. For example, opponent 3 is drawn at x 114-36=78, which puts its cell at x 114.
        graphics.setClip(114,11,12,12);graphics.drawImage(smallCharImages,114-opponentOrder[level-1]*12,11,Graphics.TOP|Graphics.LEFT);
        graphics.setClip(0,0,128,128);
        // Shows whole energy steps, so 15 energy shows 2.
        BitmapFont.drawText(graphics,playerEnergy/7+"",23,10,BitmapFont.SMALL,BitmapFont.HCENTER);
        BitmapFont.drawText(graphics,opponentEnergy/7+"",107,10,BitmapFont.SMALL,BitmapFont.HCENTER);
        BitmapFont.drawText(graphics,fighterNames[selectedFighter],19,18,BitmapFont.SMALL,BitmapFont.LEFT);
        BitmapFont.drawText(graphics,fighterNames[opponentOrder[level-1]],108,18,BitmapFont.SMALL,BitmapFont.RIGHT);
        BitmapFont.drawText(graphics,"lv "+level,63,19,BitmapFont.SMALL,BitmapFont.HCENTER);
        BitmapFont.drawText(graphics,timeBonus+"",63,6,BitmapFont.LARGE,BitmapFont.HCENTER);
        
        graphics.setClip(0,0,128,128);
        // draw health meters
        graphics.setColor(0xff,0xff,0xff);
        // White covers the lost health, and the player's meter grows leftward from x 52. For
        // example, health 30 gives a 20 px white bar from x 32 to 52. The opponent's cover starts
        // at x 76 and grows right.
        graphics.fillRect(52-(50-playerHealth),6,50-playerHealth,4);
        graphics.fillRect(76,6,50-opponentHealth,4);
        // draw energy meters
        graphics.fillRect(29,12,21-playerEnergy,3);
        // The energy meters are 21 px wide. The player's white cover starts at x 29, the
        // opponent's ends at x 98, and full energy of 21 leaves no cover.
        graphics.fillRect(98-(21-opponentEnergy),12,21-opponentEnergy,3);
        
        // draw winner dots
        // if won any two of the rounds
        if((round1Result==1&&round2Result==1)||(round1Result==1&&round3Result==1)||(round2Result==1&&round3Result==1))
        {
                // Two won rounds draw two marks. The single-win checks below redraw the first mark
                // at the same place, so one win shows one mark.
                BitmapFont.drawText(graphics,"W",2,25,BitmapFont.MEDIUM,BitmapFont.LEFT);
                BitmapFont.drawText(graphics,"W",12,25,BitmapFont.MEDIUM,BitmapFont.LEFT);
        }
        if((round1Result==2&&round2Result==2)||(round1Result==2&&round3Result==2)||(round2Result==2&&round3Result==2))
        {
                BitmapFont.drawText(graphics,"W",126,25,BitmapFont.MEDIUM,BitmapFont.RIGHT);
                BitmapFont.drawText(graphics,"W",116,25,BitmapFont.MEDIUM,BitmapFont.RIGHT);
        }
        // if won any one of the rounds
        if(round1Result==1||round2Result==1||round3Result==1)BitmapFont.drawText(graphics,"W",2,25,BitmapFont.MEDIUM,BitmapFont.LEFT);
        if(round1Result==2||round2Result==2||round3Result==2)BitmapFont.drawText(graphics,"W",126,25,BitmapFont.MEDIUM,BitmapFont.RIGHT);
        
        // update
        needsRedraw=false;
        }

        // Fighters are painted over the background and under the text messages.
        stage.paint(graphics);
        // Before the round ends, the message changes every 12 frames: level, then round number,
        // then Ready, then Fight. keyPressed accepts moves only from frame 60.
        graphics.setClip(0,0,128,128);
        // if round is not over
        if(!roundOver)
        {
                // if it is start of the round
                        if(frame<=12&&!paused)
                        {
                                // display current level
                                if(level==4)BitmapFont.drawText(graphics,"Final Level",63,54,BitmapFont.LARGE,BitmapFont.HCENTER);
                                else BitmapFont.drawText(graphics,"Level "+level,63,54,BitmapFont.LARGE,BitmapFont.HCENTER);
                        }
                        else if(frame<=24&&!paused)
                        {
                                // display current round
                                                if(round<3)BitmapFont.drawText(graphics,"Round "+round,63,54,BitmapFont.LARGE,BitmapFont.HCENTER);
                                                else BitmapFont.drawText(graphics,"Final Round",63,54,BitmapFont.LARGE,BitmapFont.HCENTER);
                        }
                        // draw remaining start messages
                                else if(frame<=36&&!paused)
                                BitmapFont.drawText(graphics,"Ready",63,54,BitmapFont.LARGE,BitmapFont.HCENTER);
                        else if(frame<=48&&!paused)
                                BitmapFont.drawText(graphics,"Fight !!",63,54,BitmapFont.LARGE,BitmapFont.HCENTER);
        }
        else
        {
                // show round result
                        if(frame<=24&&!paused)
                {
                        // display message
                        if(playerHealth>opponentHealth)BitmapFont.drawText(graphics,"You Win !!",63,54,BitmapFont.LARGE,BitmapFont.HCENTER);
                        else BitmapFont.drawText(graphics,"You Lose !!",63,54,BitmapFont.LARGE,BitmapFont.HCENTER);
                }
                else if(frame<=60&&!paused)
                {
                        // display message
                        BitmapFont.drawText(graphics,"Points:",12,50,BitmapFont.SMALL,BitmapFont.LEFT);
                        // After a round, frames 25 to 60 show the score breakdown. From frame 61
                        // the match decision below runs on each paint.
                        BitmapFont.drawText(graphics,"Time Bonus:",12,62,BitmapFont.SMALL,BitmapFont.LEFT);
                        BitmapFont.drawText(graphics,"Perfect:",12,74,BitmapFont.SMALL,BitmapFont.LEFT);
                        BitmapFont.drawText(graphics,"Total Score:",12,88,BitmapFont.SMALL,BitmapFont.LEFT);
                        // The values match what endRound added: health, timeBonus, and 100 when
                        // health is still 50. For example, health 40 and time 70 add 110, and
                        // Total Score already includes it.
                        if(playerHealth>opponentHealth)
                        {
                                BitmapFont.drawText(graphics,playerHealth+" pts",116,50,BitmapFont.SMALL,BitmapFont.RIGHT);
                                BitmapFont.drawText(graphics,timeBonus+" pts",116,62,BitmapFont.SMALL,BitmapFont.RIGHT);
                                if(playerHealth<50)BitmapFont.drawText(graphics,"0 pts",116,74,BitmapFont.SMALL,BitmapFont.RIGHT);
                                else BitmapFont.drawText(graphics,"100 pts",116,74,BitmapFont.SMALL,BitmapFont.RIGHT);
                                BitmapFont.drawText(graphics,totalScore+" pts",116,88,BitmapFont.SMALL,BitmapFont.RIGHT);
                        }
                        else
                        {
                                // A lost round adds nothing to totalScore, so only the running
                                // total can be nonzero.
                                BitmapFont.drawText(graphics,"0 pts",116,50,BitmapFont.SMALL,BitmapFont.RIGHT);
                                BitmapFont.drawText(graphics,"0 pts",116,62,BitmapFont.SMALL,BitmapFont.RIGHT);
                                BitmapFont.drawText(graphics,"0 pts",116,74,BitmapFont.SMALL,BitmapFont.RIGHT);
                                BitmapFont.drawText(graphics,totalScore+" pts",116,88,BitmapFont.SMALL,BitmapFont.RIGHT);
                        }
                }
                // next round
                                else if(!paused)
                                {
                        // if the match is decided
                                        if(round!=1&&(round!=2||round1Result==round2Result))
                                        {
                                        // and the opponent is from final level then game over
                                                if(playerHealth>opponentHealth)
                                {
                                        // The match is decided after round 2 when one side won
                                        // both rounds, and always after round 3; otherwise
                                        // startRound(++round) begins the next round. The winner of
                                        // the last round wins the match. Below level 4, nextLevel
                                        // resets frame and roundOver, so this branch runs once.
                                        if(level<4)nextLevel();
                                        else
                                        {
                                                // After the final level, frames 61 to 100 show the
                                                // ending. After that the score is saved and the high
                                                // score screen takes over.
                                                if(frame<=100)
                                                {
                                                                                                // The sound plays only on the paint where frame
                                                                                                // equals 61.
                                                                                                if(frame==61)
                                                                                                {
                                                                                                        try{sound.playSound(5,50,1,1);}catch(Exception e){}
                                                                                                }
                                                // draw game over
                                                graphics.setClip(0,0,128,128);
                                                graphics.setColor(0x00,0x00,0x00);
                                        graphics.fillRect(0,0,128,128);
                                                        graphics.setColor(0xff,0xff,0xff);
                                                graphics.fillRoundRect(24,54,80,60,80,60);
                                                                graphics.drawImage(player.image,44,64,Graphics.TOP|Graphics.LEFT);
                                                                if(frame%10<5)BitmapFont.drawText(graphics,"The End",63,34,BitmapFont.MEDIUM,BitmapFont.HCENTER);
                                                                                                // The ending covers the whole buffer, so the HUD has
                                                                                                // to be redrawn in full on the next battle paint.
                                                                                                if(frame==100)
                                                                                                {
                                                                                                        needsRedraw=true;
                                                                                                }
                                                }
                                                else
                                                {
                                                        // Once frame passes 100, the total is stored and
                                                        // setState(50) switches to the high score screen.
                                                        scores.saveScore(totalScore);
                                                        setState(50);
                                                }
                                                                        }
                                }
                                else
                                {
                                                        // A lost match shows the Continue prompt. keyPressed
                                                        // reads continuePrompt, with the left soft key for
                                                        // Yes and the right soft key for No.
                                                        if(frame==61)
                                                        {
                                                                try{sound.playSound(1,50,1,10);}catch(Exception e){}
                                                        }
                                        // set flag
                                        continuePrompt=true;
                                                // draw game over
                                                graphics.setClip(0,0,128,128);
                                                graphics.setColor(0x00,0x00,0x00);
                                                graphics.fillRect(0,0,128,128);
                                                graphics.setColor(0xff,0xff,0xff);
                                                graphics.fillRoundRect(24,54,80,50,80,50);
                                                graphics.drawImage(player.image,44,49,Graphics.TOP|Graphics.LEFT);
                                                if(frame%10<5)BitmapFont.drawText(graphics,"Continue?",63,34,BitmapFont.LARGE,BitmapFont.HCENTER);
                                                BitmapFont.drawText(graphics,"Yes",3,117,BitmapFont.MEDIUM,BitmapFont.LEFT);
                                                BitmapFont.drawText(graphics,"No",125,117,BitmapFont.MEDIUM,BitmapFont.RIGHT);
                                }
                                }
                        else startRound(++round);
                                }
        }
        // draw blur for menus
if(popupVisible==1)
{
        // The popup shows one entry of menuItems at a time, chosen with left and right.
        graphics.drawImage(blurImage,64,56,Graphics.TOP|Graphics.HCENTER);
        BitmapFont.drawText(graphics,menuItems[menuIndex],63,60,BitmapFont.MEDIUM,BitmapFont.HCENTER);
        BitmapFont.drawText(graphics,"(Press 5 to enter)",63,76,BitmapFont.SMALL,BitmapFont.HCENTER);
}
// draw left soft key
        if(!paused)
        {
                // "?" marks the left soft key that opens the popup. It is hidden while Yes and No
                // are shown.
                if(!continuePrompt)BitmapFont.drawText(graphics,"?",3,118,BitmapFont.SMALL,BitmapFont.LEFT);
        }
        else
        {
                // The game is paused without a popup after hideNotify, and the left soft key then
                // resumes play.
                if(popupVisible>0)BitmapFont.drawText(graphics,"Cancel",3,118,BitmapFont.SMALL,BitmapFont.LEFT);
                else BitmapFont.drawText(graphics,"Resume",3,118,BitmapFont.SMALL,BitmapFont.LEFT);
        }
}
// draw other screens
else if(state!=11&&state!=12)
{
        // draw graphics for character select
        if(state==80)drawSelect();
        else if(state==31)drawLoading();
        else if(state==0)
        // draw splash screen on white background
        {
                // State 0 is the splash screen, shown before setState(11) clears
                // MainMidlet.logoImage.
                graphics.setColor(0xff,0xff,0xff);
                graphics.fillRect(0,0,getWidth(),getHeight());
                // The bottom is anchored at 64 plus half the logo's height, which centres the logo
                // vertically on y 64.
                graphics.drawImage(MainMidlet.logoImage,64,64+MainMidlet.logoImage.getHeight()/2,Graphics.HCENTER|Graphics.BOTTOM);
                BitmapFont.drawText(graphics,"Loading ...",125,118,BitmapFont.SMALL,BitmapFont.RIGHT);
        }
        else if(state==40||state==60)drawInstructions();
        else if(state==50)drawHighScore();
        else if(state==101)drawHallOfFame();
        else if(state==20)drawCredits();
}
// draw logo screen or main menu
else
{
        // draw background
        if(backgroundImage!=null)graphics.drawImage(backgroundImage,64,0,Graphics.TOP|Graphics.HCENTER);

        // draw press any key
        if(state==11)
        {
                // blink message
                        if(frame%10<5)BitmapFont.drawText(graphics,"Press Any Key",64,88,BitmapFont.SMALL,BitmapFont.HCENTER);
        }
        else
        {
                // draw blur, menu strip
        graphics.drawImage(blurImage,64,84,Graphics.TOP|Graphics.HCENTER);
        // The menu strip shows one item; keyPressed moves menuIndex with wrap-around.
        BitmapFont.drawText(graphics,menuItems[menuIndex],64,88,BitmapFont.MEDIUM,BitmapFont.HCENTER);
                        if(frame%10<5)BitmapFont.drawText(graphics,"(Press 5 to enter)",64,106,BitmapFont.SMALL,BitmapFont.HCENTER);
        }
}

// clear clipping rectangle
graphics.setClip(0,0,128,128);
// draw border
graphics.setColor(0x00,0x00,0x00);
// drawRect covers its width plus one pixel, so 127 frames the 128 px buffer exactly.
graphics.drawRect(0,0,127,127);
// copy buffered image to screen
screen.drawImage(bufferImage,0,0,0);
}

/**
 * Draws the best and last scores over the striped background. Update and Back are handled in
 * keyPressed for state 50.
 */
private void drawHighScore()
{
        // draw background
        for(int i=0;i<20;i++)
        {
                // Striped background used by all the text screens: 20 columns 7 px wide, with red
                // rising by 5 and green by 1.5 per column under integer division. For example,
                // column 19 is red 243 and green 70, and its x of 133 falls outside the 128 px
                // buffer.
                graphics.setColor(148+i*5,42+i*3/2,0);
            graphics.fillRect(i*7,0,7,128);
        }
                BitmapFont.drawText(graphics,"High Score",64,30,BitmapFont.LARGE,BitmapFont.HCENTER);
                BitmapFont.drawText(graphics,scores.scores[0]+"",64,45,BitmapFont.LARGE,BitmapFont.HCENTER);
                BitmapFont.drawText(graphics,"Last Score",64,65,BitmapFont.LARGE,BitmapFont.HCENTER);
                BitmapFont.drawText(graphics,scores.scores[1]+"",64,80,BitmapFont.LARGE,BitmapFont.HCENTER);
                BitmapFont.drawText(graphics,"Update",3,117,BitmapFont.SMALL,BitmapFont.LEFT);
                BitmapFont.drawText(graphics,"Back",125,117,BitmapFont.SMALL,BitmapFont.RIGHT);
}

/**
 * Shows the upload result: an error message, "Connecting..." while run is still working, or two
 * pages of ranking lines. The fields are read through midlet.gameScreen.
 */
private void drawHallOfFame()
{
        // draw background
        for(int i=0;i<20;i++)
        {
                graphics.setColor(148+i*5,42+i*3/2,0);
            graphics.fillRect(i*7,0,7,128);
        }
        BitmapFont.drawText(graphics,"Hall Of Fame",63,5,BitmapFont.LARGE,BitmapFont.HCENTER);
        // An error takes priority over both the connecting flag and the table.
        if(midlet.gameScreen.hasError)
        {
                BitmapFont.drawText(graphics,"Error Message",64,30,BitmapFont.MEDIUM,BitmapFont.HCENTER);
                String text=midlet.gameScreen.errorMessage;
                int length,pos,y;
                length=text.length();
                pos=0;
                y=54;
                try
                {
                // wrap the message at spaces, about 24 characters per line
                while(pos<length)
                {
                        int index;
                        // This breaks at the last space at or before pos+24. For example, a
                        // 30-character message with a space at 20 draws 0–19 and then 21–29. A
                        // word with no space in reach is cut after 24 characters.
                        if((pos+24)<length)
                        {
                                // lastIndexOf searches backward from pos+24, so a space exactly at
                                // pos+24 is also used.
                                index=text.lastIndexOf(' ',pos+24);
                                int next=index+1;
                                // index<pos means no space was found inside the window, including
                                // -1 for no space at all. The cut is then hard, and next does not
                                // skip a character.
                                if(index<pos)next=index=pos+24;
                                BitmapFont.drawText(graphics,text.substring(pos,index),64,y,BitmapFont.SMALL,BitmapFont.HCENTER);
                                pos=next;
                        }
                        else
                        {
                                BitmapFont.drawText(graphics,text.substring(pos),64,y,BitmapFont.SMALL,BitmapFont.HCENTER);
                                pos=length;
                        }
                        // Each wrapped line is drawn 15 px below the previous one, starting at y
                        // 54.
                        y+=15;
                }
                graphics.setClip(0,0,128,128);
                }
                catch(Exception e){}
        }
        else if(connecting)BitmapFont.drawText(graphics,"Connecting...",64,59,BitmapFont.MEDIUM,BitmapFont.HCENTER);
        else
        {
        // Rows are read at i+1 because row 0 of serverResponse is the status. Each entry spans
        // 2*lineHeight = 20 px, with the ranked first line at x 15 and the second line indented to
        // x 40. For example, i=6 on page 2 draws at y 45 and 55.
        for(int i=0;i<10;i++)
        {
                // draw content on specific page
                try
                {
                        // A missing or short response row throws inside the try, and that entry is
                        // skipped.
                        if(i<5&&hallPage==1)
                        {
                                BitmapFont.drawText(graphics,(i+1)+". "+midlet.gameScreen.serverResponse[i+1][0],15,25+i*(lineHeight<<1),BitmapFont.SMALL,BitmapFont.LEFT);
                                BitmapFont.drawText(graphics,midlet.gameScreen.serverResponse[i+1][1],40,25+(i*(lineHeight<<1)+lineHeight),BitmapFont.SMALL,BitmapFont.LEFT);
                        }
                        else if(i>=5&&i<10&&hallPage==2)
                        {
                                BitmapFont.drawText(graphics,(i+1)+". "+midlet.gameScreen.serverResponse[i+1][0],15,25+(i-5)*(lineHeight<<1),BitmapFont.SMALL,BitmapFont.LEFT);
                                BitmapFont.drawText(graphics,midlet.gameScreen.serverResponse[i+1][1],40,25+((i-5)*(lineHeight<<1)+lineHeight),BitmapFont.SMALL,BitmapFont.LEFT);
                        }
                }
                catch(Exception e){}
        }
                // Label for the right soft key, shown only together with the table.
                BitmapFont.drawText(graphics,"Back",125,117,BitmapFont.SMALL,BitmapFont.RIGHT);
        }
}

// instructions
private void drawInstructions()
{
        // draw background
        for(int i=0;i<20;i++)
        {
                graphics.setColor(148+i*5,42+i*3/2,0);
            graphics.fillRect(i*7,0,7,128);
        }
        if(state==60)BitmapFont.drawText(graphics,"Introduction",64,15,BitmapFont.LARGE,BitmapFont.HCENTER);
        else BitmapFont.drawText(graphics,"Instructions",64,15,BitmapFont.LARGE,BitmapFont.HCENTER);
        int to=-scrollOffset/lineHeight+visibleLines,i;
        // Clamps the last page so the indexes stay inside instructionLines.
        if(to>instructionLines.length)to=instructionLines.length;
        for(i=-scrollOffset/lineHeight;i<to;i++)
        {
                // A line that follows an empty line is drawn in the MEDIUM font as a heading, 4
                // pixels higher.
                if(i!=0&&instructionLines[i-1].equals(""))BitmapFont.drawText(graphics,instructionLines[i],64,36+lineHeight*i+scrollOffset-1,BitmapFont.MEDIUM,BitmapFont.HCENTER);
                else BitmapFont.drawText(graphics,instructionLines[i],64,40+lineHeight*i+scrollOffset,BitmapFont.SMALL,BitmapFont.HCENTER);
        }
        // The up arrow appears once the text is scrolled. arrowImage is a strip of 7 px cells:
        // drawing it 14 px left of the window shows one cell, and 21 px left shows the other.
        if(scrollOffset<0)
        {
                graphics.setClip(60,30,7,7);
                graphics.drawImage(arrowImage,46,30,Graphics.TOP|Graphics.LEFT);
        }
        // The down arrow shows while the last visible index, the first index plus visibleLines-1,
        // is below the last line. With the 20 instruction lines it shows at offsets 0, -60 and
        // -120, but not at -180.
        if(visibleLines-1-scrollOffset/lineHeight<instructionLines.length-1)
        {
                graphics.setClip(60,110,7,7);
                graphics.drawImage(arrowImage,39,110,Graphics.TOP|Graphics.LEFT);
        }

        // The introduction (state 60) moves on to character select with Next; the instructions
        // (state 40) return to the menu with Back.
        if(state==60)BitmapFont.drawText(graphics,"Next",3,117,BitmapFont.SMALL,BitmapFont.LEFT);
        else BitmapFont.drawText(graphics,"Back",125,117,BitmapFont.SMALL,BitmapFont.RIGHT);
}

// select character
private static void drawSelect()
{
        // Without needsRedraw, only the selected 20x20 icon cell is repainted, stripes included,
        // which keeps the blinking highlight cheap.
        if(!needsRedraw)graphics.setClip(14+selectedFighter*20,94,20,20);
        else graphics.setClip(0,0,128,128);
        // draw background
        for(int i=0;i<20;i++)
        {
                graphics.setColor(148+i*5,42+i*3/2,0);
            graphics.fillRect(i*7,0,7,128);
        }
        if(needsRedraw)
        {
        // draw character image frame
                // draw character avatar
                graphics.setClip(73,25,50,60);graphics.drawImage(fighterImages,73-selectedFighter*50,25,Graphics.TOP|Graphics.LEFT);
        // draw name
                graphics.setClip(0,0,128,128);BitmapFont.drawText(graphics,fighterNames[selectedFighter],5,12,BitmapFont.LARGE,BitmapFont.LEFT);
        // draw details
                graphics.setClip(0,0,128,128);
        BitmapFont.drawText(graphics,"PUNCH",5,30,BitmapFont.MEDIUM,BitmapFont.LEFT);
        BitmapFont.drawText(graphics,"KICK",5,41,BitmapFont.MEDIUM,BitmapFont.LEFT);
        BitmapFont.drawText(graphics,"SPEED",5,52,BitmapFont.MEDIUM,BitmapFont.LEFT);
        BitmapFont.drawText(graphics,"DEFEND",5,63,BitmapFont.MEDIUM,BitmapFont.LEFT);
        BitmapFont.drawText(graphics,"POWER",5,74,BitmapFont.MEDIUM,BitmapFont.LEFT);
        graphics.setClip(0,0,128,128);
                // draw stat bars with outlines
                for(int i=0;i<5;i++)
        {
                graphics.setColor(255,255,0);
                // Bar width is the stat times 4, so SPEED 9 gives 36 px. The outline has the same
                // width, and because drawRect adds one pixel it frames the fill.
                graphics.fillRect(50,30+i*11,fighterStats[selectedFighter][i]<<2,9);
                graphics.setColor(0x00,0x00,0x00);
                graphics.drawRect(50,30+i*11,fighterStats[selectedFighter][i]*4,9);
        }
                // draw character images
                for(int i=0;i<5;i++)
                {
                        // x works out to 14 for every i, so the whole strip is drawn at x 14 and
                        // the clip window at 14+i*20 cuts out cell i.
                        graphics.setClip(14+i*20,94,20,20);graphics.drawImage(charImages,(14+i*20)-i*20,94,Graphics.TOP|Graphics.LEFT);
                }
                // draw select instruction
                BitmapFont.drawText(graphics,"Select",3,117,BitmapFont.SMALL,BitmapFont.LEFT);
                // draw back
                BitmapFont.drawText(graphics,"Back",125,117,BitmapFont.SMALL,BitmapFont.RIGHT);
                needsRedraw=false;
        }
        // The selected icon is redrawn each time, then covered with the strip cell at offset 100
        // or 120, switching every 3 frames. Offset 100 comes from drawing at the window's x minus
        // 100; for example, selection 2 draws the strip at x -46 under the window at x 54.
        graphics.setClip(14+selectedFighter*20,94,20,20);
        graphics.drawImage(charImages,(14+selectedFighter*20)-selectedFighter*20,94,Graphics.TOP|Graphics.LEFT);
        if(frame%6<3)
        {
                graphics.drawImage(charImages,14+selectedFighter*20-100,94,Graphics.TOP|Graphics.LEFT);
        }
        else
        {
                graphics.drawImage(charImages,14+selectedFighter*20-120,94,Graphics.TOP|Graphics.LEFT);
        }
}

// load
private static void drawLoading()
    {
        for(int i=0;i<20;i++){
                // The clip is reset inside the loop because the select screen may have left a
                // small one.
                graphics.setClip(0,0,128,128);
                graphics.setColor(148+i*5,42+i*3/2,0);
                graphics.fillRect(i*7,0,7,128);
        }
        BitmapFont.drawText(graphics,"Loading ...",63,61,BitmapFont.LARGE,BitmapFont.HCENTER);
    }

        /**
         * Credits screen, reached through Exit in either menu. Each draw also calls stopSound for
         * 0 and 1.
         */
        private static void drawCredits()
        {
                // draw background
        for(int i=0;i<20;i++)
        {
                graphics.setColor(148+i*5,42+i*3/2,0);
            graphics.fillRect(i*7,0,7,128);
        }
        sound.stopSound(0,0);
        sound.stopSound(1,0);
                // draw message
        BitmapFont.drawText(graphics,"Thanks for playing",63,34,BitmapFont.MEDIUM,BitmapFont.HCENTER);
        BitmapFont.drawText(graphics,"Kung Fu",63,50,BitmapFont.LARGE,BitmapFont.HCENTER);
        BitmapFont.drawText(graphics,"Fighters",63,62,BitmapFont.LARGE,BitmapFont.HCENTER);
        // draw publisher line
        BitmapFont.drawText(graphics,"Powered by Acme Games",64,82,BitmapFont.SMALL,BitmapFont.HCENTER);
        BitmapFont.drawText(graphics,"www.acmegames.example",64,93,BitmapFont.MEDIUM,BitmapFont.HCENTER);
        }

    // update the state for canvas
public final void setState(int stateNo)
{
        // State 32 builds a new battle from selectedFighter and is stored as 90 at the end, so
        // state never holds 32. paused stays true while the battle objects are replaced.
        if(stateNo==32)
        {
        // set flag: is game paused
                paused=true;
                
                // release images
                releaseImages();

                        // initialize the game
                        System.gc();

                // set initial edge of scrolling background
                   lastBackgroundX=-11;
                // set initial edge of background
                backgroundX=-11;
                // signal to redraw screen
                needsRedraw=true;
                // set result for each game to none
                round1Result=0;
                round2Result=0;
                round3Result=0;
                // set display continue prompt flag none
                continuePrompt=false;

                        // Starting values for a new game; totalScore and level are reset only
                        // here.
                        timeBonus=99;
                        round=1;popupVisible=0;menuIndex=0;frame=0;
                level=1;totalScore=0;playerEnergy=0;opponentEnergy=0;
		        playerHealth=50;opponentHealth=50;
                roundOver=false;
                        
                        // randomly select opponents
                        Random random=new Random();
                        // 99 marks unfilled slots and never equals an index from 0 to 4. Each of
                        // the four slots is redrawn until it differs from the player and from the
                        // slots already chosen. With five fighters this gives the other four in
                        // random order: selectedFighter 2, for example, yields 0, 1, 3 and 4 in
                        // some order, such as 3, 0, 4, 1, 99.
                        opponentOrder=new int[]{99,99,99,99,99};
                        for(int i=0;i<4;i++)
                        {
                                int no=0;
                                boolean repeat=true;
                                
                                while(repeat)
                                {
                                        repeat=false;
                                        no=Math.abs(random.nextInt())%5;
                                        for(int j=0;j<4;j++)
                                        {
                                                if(no==opponentOrder[j]||no==selectedFighter)repeat=true;
                                        }
                                        if(!repeat)break;
                                }
                                opponentOrder[i]=no;
                        }
                        
                        // Loads the battle images. An exception ends the block early and is
                        // ignored.
                        try
                {
                        // load resources
                        blurImage=Image.createImage("/Blur.png");
                                backgroundImage=Image.createImage("/PlayBack.png");
                                smallCharImages=Image.createImage("/SCharImages.png");
                                barImage=Image.createImage("/Bar.png");
                                
                                
                                // create player
                                player=new Fighter(Image.createImage("/"+fighterNames[selectedFighter]+"0.png"),18,69,128,128,true);
                                // create opponents
                                opponent=new Fighter(Image.createImage("/"+fighterNames[opponentOrder[level-1]]+"0.png"),110-player.width,69,128,128,false);
        }
        catch(Exception e)
        {
        }

                // The player is added first, then the opponent. The player starts at x 18 and the
                // opponent at 110 minus the player's width, the same positions startRound uses.
                stage=new BattleList(new Point(128,128));
                // add player
                stage.add(player);
                                stage.add(opponent);

                        // stop the battle sound
                        sound.stopSound(1,0);

                        // collect garbage
            System.gc();
            
                        // set flag: game is not paused
            paused=false;
                
            // Stored as state 90 below, and state 90 gets no forced repaint at the end of
            // setState.
            stateNo=90;
        }
        // start loading data
        else if(stateNo==0)
        {
                // schedule current time task
                if(timer==null)
                {
                        // A single Timer serves the whole life of the canvas. GameTickTask
                        // receives this canvas and runs first with no delay, then every 83 ms.
                        timer=new Timer();
            // schedule period for time task
            timer.schedule(new GameTickTask(this),0,83);
                }
        }
        // show logo
        else if(stateNo==11)
        {
                // set flag: game is not paused
                paused=false;
                // Logo state: chooses the sound player, hands it the tune data, opens the score
                // store and loads the logo. The 2 second sleep blocks whichever thread called
                // setState.
                sound=createSound();
                
                        // SoundBank is constructed before its static sequences are read.
                        new SoundBank();
                        // assign composed midi to be played.
                        try{sound.loadSequences(SoundBank.sequences);}catch(Exception e){}
                scores=new HighScoreStore();
                
                // load logo image
                try
        {
                backgroundImage=Image.createImage("/MainLogo.png");
        }
        catch(Exception e)
        {
                System.out.println("Image not found\n"+e);
        }
                // sleep for 2 seconds
                        try{Thread.sleep(2000);}catch(Exception e){}
                        // play sound
                        try {sound.playSound(0,50,1,1);}catch(Exception e){}
                        // The splash logo is not needed after this point.
                        frame=0;MainMidlet.logoImage=null;
        }
        // show menu
        else if(stateNo==12)
        {
        // if not coming from the logo screen
        if(state!=11)
                {
                // set back state
                state=stateNo;
                // play sound
                        try {sound.playSound(0,50,1,1);}catch(Exception e){}
                }
        // Coming from the logo (state 11), the tune started in setState(11) keeps playing; from
        // any other screen it is restarted.
        paused=false;
		// release images
                releaseImages();
                // create menu items
                menuItems=new String[]{"Arcade","Sound Off","Instructions","High Score","Mobile Space","Exit"};
                // check availability of sound
                if(sound.soundEnabled)menuItems[1]="Sound Off";
                else menuItems[1]="Sound On";
                
        try
        {
                        backgroundImage=Image.createImage("/MainLogo.png");
                        arrowImage=Image.createImage("/LRUD.png");
                        blurImage=Image.createImage("/Blur.png");
        }
        catch(Exception e)
        {
                System.out.println("Image not found\n"+e);
        }
        
                frame=0;
		}
		else if(stateNo==40||stateNo==60||stateNo==50||stateNo==101)
                // show instruction
                {
                // States 40, 60, 50 and 101 share this setup, and only 60 and 40 replace
                // instructionLines.
                if(stateNo==60)
                {
                        instructionLines=new String[]{
                        "Every year, the underground","crime lords from around the","world will send one of their",
                                "best fighters to take part","in a brutal underground fight",
                                "club event. Huge sums of money","and territory are at stake.",
                                "Fierce fights are to be","expected; the lives of the","fighters are at stake. Fight","hard, fight for glory."};
                }
                else if(stateNo==40)
                {
                        instructionLines=new String[]{
                        "Beat your opponents in 90","seconds! Win 2 rounds in","order to proceed to next","battle.","","Control",
                        "Gain energy power in the","battle in order to release","combo: Lv1, Lv2 and Lv3.","","Key Config",
                                "1   -  attack 1","2   -  attack 2","4/left   -   left","6/right   -   right",
                                "4/left,6/right - defend","5/fire - run","7 - combo type 1","8 - combo type 2",
                                "9 - super combo(Lv3)"};
                }
                // A new text screen starts on its first page.
                scrollOffset=0;
                blurImage=null;
                System.out.println("lrud");
                try
                {
                backgroundImage=Image.createImage("/SelectBack.png");
                        if(arrowImage==null)arrowImage=Image.createImage("/LRUD.png");
                }
                catch(Exception e)
                {
                }
                frame=0;
        }
        // show character select
        else if(stateNo==80)
        {
                // Character select. The three-item menuItems set here is the list the battle popup
                // shows later.
                releaseImages();
                // create menu items
                menuItems=new String[]{"Main Menu","Sound Off","Exit"};
                // check availability of sound
                if(sound.soundEnabled)menuItems[1]="Sound Off";
                else menuItems[1]="Sound On";
                
                selectedFighter=0;
                needsRedraw=true;

                arrowImage=null;
                
                try
                {
                        charImages=Image.createImage("/CharImages.png");
                        fighterImages=Image.createImage("/FighterImages.png");
                }
                catch(Exception e)
                {
                }
                frame=0;
        }
        // loading
    else if(stateNo==31)
    {
        // Loading screen: the select sprite sheets are dropped before the battle images are
        // loaded.
        needsRedraw=true;
        
        charImages=null;
        fighterImages=null;
    }
        else if(stateNo==20)
        {
                // Credits screen, with its background loaded after every other image is released.
                releaseImages();
                try
                {
                        backgroundImage=Image.createImage("/SelectBack.png");
                }
                catch(Exception e)
                {
                }
        }

        // Every state except 90 clears paused.
        if(stateNo!=90)paused=false;
    // Stored only after the branch above has run, so a branch can still read the previous screen
    // in state, as the state 12 branch does.
    state=stateNo;
    
// States 0 and 90 get no forced repaint here.
if(stateNo!=0&&stateNo!=90)
{
    repaint();
    serviceRepaints();
        // collect garbage
        System.gc();
}
}

// release images
private void releaseImages()
{
        // Sets every screen image and the battle objects to null. All of them are static, so the
        // next screen starts with that memory free to be collected.
        try
        {
                if(backgroundImage!=null)backgroundImage=null;
                if(blurImage!=null)blurImage=null;
                if(arrowImage!=null)arrowImage=null;
                if(charImages!=null)charImages=null;
                if(smallCharImages!=null)smallCharImages=null;
                if(barImage!=null)barImage=null;
                if(fighterImages!=null)fighterImages=null;
                if(instructionLines!=null)instructionLines=null;
                if(stage!=null)stage=null;
                if(player!=null)player=null;
                if(opponent!=null)opponent=null;
        }
        catch(Exception e)
        {
        }
        System.gc();
}

// notify canvas visibility
public final void showNotify()
{
        // Coming back into view repaints from the shared buffer and the current state.
        repaint();
}

// notify canvas invisibility
public final void hideNotify()
{
    // repaint canvas next time
        needsRedraw=true;
        // set flag: game is paused
        paused=true;
	// repaint canvas
	repaint();
}

// process key press
public final void keyPressed(int keyCode)
{
        // Any exception raised while handling a key is caught and ignored.
        try
        {
        // In battle the checks run in this order: resume from pause, then the continue prompt,
        // then the popup toggle, then popup navigation, then moves.
        if(state==90)
        {
                // While paused, by the popup or by hiding the canvas, the left soft key (-6) closes
                // any popup and resumes play.
                if(paused&&keyCode==-6)
        {
                // menu invisible
                                popupVisible=0;
                // set menu selection index to  start
                                menuIndex=0;
                // set flag: game is not paused
                                paused=false;
        }
        // continue selected
                        else if(continuePrompt)
                        {
                                // if yes is pressed
                                if(keyCode==-6)
                        {
                                        // Yes replays the current level from round 1. level and
                                        // totalScore are kept, and startRound resets the results,
                                        // energy, health and positions.
                                        startRound(1);
                                        continuePrompt=false;
                                        sound.stopSound(1,0);
                        }
                                // else if no is pressed
                                else if(keyCode==-7)
                                {
                                        // No stores the total and ends at the high score screen.
                                        scores.saveScore(totalScore);
                                        setState(50);
                                        sound.stopSound(1,0);
                                }
                        }
                else
                {
          // if left soft key is pressed
          if(keyCode==-6)
          {
            // if menu currently invisible
            if(popupVisible==0)
            {
              // menu visible
              popupVisible=1;
              // set flag: game is paused
              paused=true;
            }
                                else
                        {
                        // menu invisible
                        popupVisible=0;
                                        // reset menu selection index
                        menuIndex=0;
                        // set flag: game is not paused
                        paused=false;
                        }

            // The left soft key toggles the popup, and play stays paused while the popup is open.
            repaint();
                serviceRepaints();
            return;
          }

          // if menu is visible
          if(popupVisible>0)
          {
            int ga=getGameAction(keyCode);
            // key left is pressed
            if(ga==Canvas.LEFT||keyCode==Canvas.KEY_NUM4)
            {
              // move selection to previous item
              menuIndex--;
              if(menuIndex<0)
              {
                // keep selection in the bounds
                // set menu selection to last
                menuIndex=menuItems.length-1;
              }
              // update screen
              repaint();
              serviceRepaints();
              return;
            }
            else if(ga==Canvas.RIGHT||keyCode==Canvas.KEY_NUM6)
            {
              // move selection to next item
              menuIndex++;
              if(menuIndex>(menuItems.length-1))
              {
                // set menu selection index to first
                menuIndex=0;
              }
              // update screen
              repaint();
              serviceRepaints();
              return;
            }
            else if(ga==Canvas.FIRE||keyCode==Canvas.KEY_NUM5)
            {
                        // In battle, menuItems is the list from the select screen, so index 0 is
                        // Main Menu, 1 toggles sound and 2 goes to the credits.
                        if(menuIndex==0)
                        {
                        setState(12);
                                return;
                        }
                else if(menuIndex==1)
                {
                        try
                        {
                                // Turning sound off also stops sound 0. Turning it on plays
                                // nothing until the next playSound call.
                                if(sound.soundEnabled)
                                {
                                        sound.stopSound(0,0);
                                        sound.soundEnabled=false;
                                        menuItems[1]="Sound On";
                                }
                                else if(!sound.soundEnabled)
                                {
                                        sound.soundEnabled=true;
                                        menuItems[1]="Sound Off";
                                }
                                }
                        catch(Exception e){}

                                // menu invisible
                                popupVisible=0;
                // set menu selection index to  start
                                menuIndex=0;
                // set flag: game is not paused
                                paused=false;

                        // update screen
              repaint();
              serviceRepaints();
              return;
                }
                        else
                        {
                                // exit to credits
                                setState(20);
                        return;
                        }
            }
          }
                else
                {
          // only while the round is running and the player is alive
          if(!roundOver&&popupVisible==0&&!paused&&frame>=60&&playerHealth>0)
          {
            // get game action
            int action=getGameAction(keyCode);

            // attack 1
            if(keyCode==Canvas.KEY_NUM1&&player.attackType==0)
            {
              // Moves start only from player.state 0 to 1 or 12 to 13. Each move has a code in
              // both groups (4/16, 5/17, 8/20, 9/21, 2/14), and the combos and the run use
              // opposite velocity signs between the two groups.
              if(player.state<2)
              {
                // set current player velocity to zero
                player.setVelocity(0,0);
                // set attack state
                player.state=4;
                sound.playSound(7,50,1,1);
              }
              else if(player.state>=12&&player.state<14)
              {
                // set current player velocity to zero
                player.setVelocity(0,0);
                // set attack state
                player.state=16;
                sound.playSound(7,50,1,1);
              }
            }
            // attack 2
            else if(keyCode==Canvas.KEY_NUM2&&player.attackType==0)
            {
              if(player.state<2)
              {
                // set current player velocity to zero
                player.setVelocity(0,0);
                // set attack state
                player.state=5;
                sound.playSound(8,50,1,1);
              }
              else if(player.state>=12&&player.state<14)
              {
                // set current player velocity to zero
                player.setVelocity(0,0);
                // set attack state
                player.state=17;
                sound.playSound(8,50,1,1);
              }
            }
            // combo type 1
            else if(keyCode==Canvas.KEY_NUM7&&playerEnergy/7>0&&player.attackType==0)
            {
              // Each combo spends one energy step of 7; for example, 16 energy drops to 9 and the
              // shown level drops from 2 to 1. The nonzero attackType fails the attackType 0
              // checks, so no new attack starts until it is cleared, as endRound does.
              if(player.state<2)
              {
                player.attackType=1;
                
                player.setVelocity(1,0);
                player.state=8;
                playerEnergy-=7;

                sound.playSound(7,50,1,1);
              }
              else if(player.state>=12&&player.state<14)
              {
                                player.attackType=1;
                player.setVelocity(-1,0);
                player.state=20;
                playerEnergy-=7;

                sound.playSound(7,50,1,1);
              }
            }
            // combo type 2
            else if(keyCode==Canvas.KEY_NUM8&&playerEnergy/7>0&&player.attackType==0)
            {
              if(player.state<2)
              {
                                player.attackType=2;

                player.setVelocity(1,0);
                player.state=9;
                playerEnergy-=7;

                sound.playSound(8,50,1,1);
              }
              else if(player.state>=12&&player.state<14)
              {
                                player.attackType=2;

                player.setVelocity(-1,0);
                                player.state=21;
                playerEnergy-=7;

                sound.playSound(8,50,1,1);
              }
            }
            // super combo, needs full energy
            else if(keyCode==Canvas.KEY_NUM9&&playerEnergy/7==3&&player.attackType==0)
            {
              // Needs energy of 21 to 27, so that energy/7 equals 3, and empties it. It reuses
              // combo states 8 and 20 with attackType 3, which paint turns into a red screen.
              if(player.state<2)
              {
                                player.attackType=3;

                                player.setVelocity(1,0);
                player.state=8;
                                playerEnergy=0;

                sound.playSound(9,50,1,1);
              }
              else if(player.state>=12&&player.state<14)
              {
                                player.attackType=3;

                                player.setVelocity(-1,0);
                player.state=20;
                playerEnergy=0;

                sound.playSound(9,50,1,1);
              }
            }
            // if action is left
            else if(action==Canvas.LEFT||keyCode==Canvas.KEY_NUM4)
            {
              // Walking speed is the SPEED column, so fighter 1 walks at 9 and fighter 0 at 7.
              if(player.state<2&&player.attackType==0)
              {
                // Column 2 of fighterStats is the fighter's SPEED stat.
                player.setVelocity(-fighterStats[selectedFighter][2],0);
              }
              else if(player.state>=12&&player.state<14&&player.attackType==0)
              {
                player.setVelocity(-fighterStats[selectedFighter][2],0);
              }
            }
            else if(action==Canvas.RIGHT||keyCode==Canvas.KEY_NUM6)
            {
              if(player.state<2&&player.attackType==0)
              {
                player.setVelocity(fighterStats[selectedFighter][2],0);
              }
              else if(player.state>=12&&player.state<14&&player.attackType==0)
              {
                player.setVelocity(fighterStats[selectedFighter][2],0);
              }
            }
            else if(action==Canvas.FIRE||keyCode==Canvas.KEY_NUM5)
            {
                        if(player.state<2&&player.attackType==0)
              {
                // The run uses a fixed velocity of 16 and costs no energy.
                player.setVelocity(16,0);
                player.state=2;
              }
              else if(player.state>=12&&player.state<14&&player.attackType==0)
              {
                player.setVelocity(-16,0);
                player.state=14;
              }
            }
          }
                }
        }
                        return;
		}
        // high score, instructions and hall of fame screens
        else if(state==50||state==40||state==60||state==101)
		{
                        // high score screen
                        if(state==50)
                        {
                                // if right soft key is pressed
                                if(keyCode==-7)
                                {
                                        setState(12);
                                        return;
                                }
                                else if(keyCode==-6)
                                {
                                        // Each press starts a new thread, and the hall of fame
                                        // shows "Connecting..." until run has submitted the last
                                        // score, cleared connecting and shown state 101 again.
                                        hallPage=1;
                                        hasError=false;
                                        connecting=true;
                    // run reads scores.scores[1], so the upload sends the last score.
                    gameThread=new Thread(this);
                                        gameThread.start();
                                        setState(101);
                                        return;
                                }
                        }
                else if(state==40||state==60)
                {
                // if right soft key is pressed
                if(keyCode==-7)
                {
                        // Only the instructions screen leaves with the right soft key; the
                        // introduction waits for Next.
                        if(state==40)setState(12);
                }
                                // if left soft key is pressed
                                else if(keyCode==-6)
                {
                        if(state==60)setState(80);
                }
                else
                {
                                int action=getGameAction(keyCode);
                // if key down is pressed
                if(action==Canvas.DOWN||keyCode==Canvas.KEY_NUM8)
                {
                        // One press scrolls visibleLines-1 = 6 lines (60 px), keeping one line of
                        // the previous page. It scrolls only if the next page would still start
                        // inside the text.
                        if((visibleLines-scrollOffset/lineHeight)<instructionLines.length)scrollOffset-=(visibleLines-1)*lineHeight;
                }
                                // if key up is pressed
                else if(action==Canvas.UP||keyCode==Canvas.KEY_NUM2)
                {
                        // Scrolling up is allowed only while the first page is not showing.
                        if(scrollOffset<0)scrollOffset+=(visibleLines-1)*lineHeight;
                }
        // update screen
                                repaint();serviceRepaints();
                }
                        return;
                }
                else if(state==101)
        {
        int action=getGameAction(keyCode);
                        if(keyCode==-7)
                        {
				System.out.println("stop");
				// Cancel resets the client's fields and leaves a single "false" status row in
				// responseRows before returning to the high score screen.
				midlet.gameScreen.network.connection=null;
				midlet.gameScreen.network.cancelled=true;
				midlet.gameScreen.network.done=false;
				midlet.gameScreen.network.responseRows=new String[1][2];
				midlet.gameScreen.network.responseRows[0][0]="false";
				midlet.gameScreen.network.responseRows[0][1]="Connection Cancel...";
				System.out.println("stop!!!");
				setState(50);
                        }
                        else
			{
				// Any other key only changes the page: Canvas.UP picks page 1 and Canvas.DOWN
				// picks page 2.
				switch (action)
				{
					case Canvas.UP:
					hallPage=1;
					break;

					case Canvas.DOWN:
					hallPage=2;
					break;
				}
			}
        // update screen
					repaint();serviceRepaints();
        }
	}
        else if(state==80)
		{
		// if right soft key is pressed
                if(keyCode==-7)
                {
                        setState(12);
                        return;
                }
		// if left soft key is pressed
		else if(keyCode==-6)
		{
			// The left soft key and 5/FIRE both confirm the choice by going to the loading state
			// 31.
			setState(31);
			return;
		}
		int action=getGameAction(keyCode);
                // if select key is not pressed
                if(!(keyCode==Canvas.KEY_NUM5||action==Canvas.FIRE))
                {
                        // if left is pressed
                        if(keyCode==Canvas.KEY_NUM4||action==Canvas.LEFT)
			{
				needsRedraw=true;
		   		selectedFighter--;
                                // The selection wraps, so left from fighter 0 gives fighter 4.
                                if(selectedFighter<0)selectedFighter=4;
                                try{sound.playSound(2,50,1,1);}catch(Exception e){}
			}
			else if(keyCode==Canvas.KEY_NUM6||action==Canvas.RIGHT)
			{
				needsRedraw=true;
                         	selectedFighter++;
				if(selectedFighter>4)selectedFighter=0;
                                try{sound.playSound(2,50,1,1);}catch(Exception e){}
			}
                }
                else setState(31);
                        // update screen
                        repaint();serviceRepaints();
        }
        // logo screen and main menu
        else if(state==11||state==12)
	{
        int action=getGameAction(keyCode);
        
                // On the logo screen (state 11) none of this runs, and any key falls through to
                // setState(12).
                if(state!=11)
                {
                        // if direction up or left is pressed
                        if(action==Canvas.UP||keyCode==Canvas.KEY_NUM2||action==Canvas.LEFT||keyCode==Canvas.KEY_NUM4)
                        {
                // set menu selection index to up
                menuIndex--;
                
                // if up
                if(menuIndex<0)
                {
                  // keep selection in the bounds
                  // set menu selection to last
                  menuIndex=menuItems.length-1;
                }                
              }
              // if direction down or right is pressed
                        else if(action==Canvas.DOWN||keyCode==Canvas.KEY_NUM8||action==Canvas.RIGHT||keyCode==Canvas.KEY_NUM6)
                        {
                  // set menu selection index to down
                  menuIndex++;
                        
                  // if down
                  if(menuIndex>(menuItems.length-1))
                  {
                    // set menu selection index to first
                        menuIndex=0;
                  }
                }
        // if fire is pressed
                        else if(action==Canvas.FIRE||keyCode==Canvas.KEY_NUM5)
                        {
          // if it is menu start
                                if(menuIndex==0)
          {
                                        // Arcade opens the introduction first; its Next key leads
                                        // to character select.
                                        setState(60);
                                        menuIndex=0;
          }
          // or if sound option is selected
                                else if(menuIndex==1)
          {
            try
            {
              // Unlike the battle popup, turning sound on here restarts tune 0.
              if(sound.soundEnabled)
              {
                                                sound.stopSound(0,0);
                sound.soundEnabled=false;
                menuItems[1]="Sound On";
              }
              else
              {
                sound.soundEnabled=true;
                menuItems[1]="Sound Off";
								// play sound
                try {sound.playSound(0,50,1,1);}catch(Exception e){}
              }
            }
            catch(Exception e){}
          }
          // show instructions
                                else if(menuIndex==2)setState(40);
          // show high score
          else if(menuIndex==3)
          {
            setState(50);
          }
					else if(menuIndex==4)
					// show mobile space
					{
                        try 
                        {
							// Asks the device to open a web page through platformRequest; any
							// failure is ignored and the menu stays.
							this.midlet.platformRequest("http://portal.example/Phone/index.asp?sub_id=" + null + "&hash=" + null); 
                        }
                        catch (Exception e) { }
					}
          // or exit the midlet
          else setState(20);
                        }
                        // update screen
                        repaint();serviceRepaints();
                return;
	}
        // any key leaves the logo screen
                setState(12);
        }
        }
        catch(Exception e){}
}

// process key repetition
public final void keyRepeated(int keyCode)
{
        // Held direction keys keep setting the walking velocity under the same guards as
        // keyPressed, except that frame must be above 60.
        if(state==90)
        {
                if(!roundOver&&popupVisible==0&&!paused&&frame>60&&playerHealth>0)
		{
          int action=getGameAction(keyCode);
		  
          // if left key is pressed
          if(action==Canvas.LEFT||keyCode==Canvas.KEY_NUM4)
          {
            if(player.state<2&&player.attackType==0)
            {
              player.setVelocity(-fighterStats[selectedFighter][2],0);
            }
            else if(player.state>=12&&player.state<14&&player.attackType==0)
            {
              player.setVelocity(-fighterStats[selectedFighter][2],0);
            }
          }
          // if right key is pressed
          else if(action==Canvas.RIGHT||keyCode==Canvas.KEY_NUM6)
          {
            if(player.state<2&&player.attackType==0)
            {
              player.setVelocity(fighterStats[selectedFighter][2],0);
            }
            else if(player.state>=12&&player.state<14&&player.attackType==0)
            {
              player.setVelocity(fighterStats[selectedFighter][2],0);
            }
          }
		}
        }
}

// process key release
public final void keyReleased(int keyCode)
{
        // Releasing a direction key stops walking and returns the player to state 0 or 12. Other
        // player states, such as attacks, are left as they are.
        if(state==90)
        {
                int action=getGameAction(keyCode);
        // if key left and right is released.
        if(action==Canvas.LEFT||keyCode==Canvas.KEY_NUM4||action==Canvas.RIGHT||keyCode==Canvas.KEY_NUM6)
        {
          if(player.state<2)
          {
            player.setVelocity(0,0); 
						player.state=0;
          }
          else if(player.state>=12&&player.state<14)
          {
				    player.setVelocity(0,0);
						player.state=12;
          }        
        }
	}
}

// run
public final void run()
{
        // Runs on gameThread. The network call blocks here, and any exception becomes the message
        // "Connection error...".
        try
        {
                serverResponse=network.submitScore(scores.scores[1]);
                // Any status other than "true" puts column 1 of row 0 into errorMessage.
                if(serverResponse[0][0].equals("true"))
                {
                        hasError=false;
                }
                else
                {
                        hasError=true;
                        errorMessage=serverResponse[0][1];
                }
        }
        catch(Exception e)
        {
                hasError=true;
                errorMessage="Connection error...";
        }
        // connecting is cleared before the switch, so state 101 shows the result rather than
        // "Connecting...". After a cancel the high score screen stays.
        connecting=false;
        if(state==101)setState(101);
                System.gc();
}

/**
 * Picks the sound player; it is called once each time setState(11) runs.
 */
private static BaseSoundPlayer createSound()   {
        BaseSoundPlayer soundPlayer;
        try {
								// The Nokia sound class is probed by name, and any failure falls
								// back to BaseSoundPlayer, which plays nothing.
								Class.forName("com.nokia.mid.sound.Sound");
								// Naming SoundPlayer only as a string keeps this class free of a
								// direct reference to it.
								soundPlayer = (BaseSoundPlayer)Class.forName("unnamed.SoundPlayer").newInstance();
        }
        catch (Exception e) {
                soundPlayer = new BaseSoundPlayer();
        }

        return soundPlayer;
   }

// start a round or continue new round
private void startRound(int roundNo)
{
        // collect garbage
        System.gc();
        // set current round
        round=roundNo;
        // if it is first round of game
        if(roundNo==1)
        {
                // initialize round result
                round1Result=0;
                // Only round 1 of a match clears the results and energy, so energy carries over
                // into rounds 2 and 3.
                round2Result=0;
                round3Result=0;
                // initialize player.energy
                playerEnergy=0;
                // initialize opponent energy
                opponentEnergy=0;
        }
        // set menu selection index to zero
        popupVisible=0;menuIndex=0;
        // reset background position
        backgroundX=-11;
        // Matching the last position keeps paint from seeing a moved background; needsRedraw below
        // forces the full redraw anyway.
        lastBackgroundX=-11;
        // signal game to continue
        roundOver=false;
        // set flag: game is not paused
        paused=false;
        // reset round
        frame=0;
        // reset time
                timeBonus=99;
        // reset health of player and opponents
        playerHealth=50;
        opponentHealth=50;
                
                needsRedraw=true;
        // update player state
        // reset player position
        player.setPosition(18,69);
                // Same start positions and state groups as the new battle in setState(32): the
                // player at x 18 in state 0, and the opponent at 110 minus the player's width in
                // state 12.
                player.state=0;
        // set initial location and state for opponents
                opponent.setPosition(110-player.width,69);
                opponent.state=12;
}

// continue new level
private void nextLevel()
{
        // collect garbage
        System.gc();
        
        // initialize round to first one
        round=1;
        // initialize round result
         round1Result=0;
         // Prepares the next opponent. round, results, screen flags, time, health and positions
         // reset as in startRound, and continuePrompt and energy are cleared as well.
         round2Result=0;
         round3Result=0;        
        // set menu selection index to zero
        menuIndex=0;
        popupVisible=0;
        // reset background position
        backgroundX=-11;
        lastBackgroundX=-11;
        // signal game to continue
        roundOver=false;
        // set flag: game is not paused
        paused=false;
        // set flag: continue prompt is hidden
        continuePrompt=false;
        // reset round
        frame=0;
        // reset time
                timeBonus=99;
        // reset health of player and opponents
        playerHealth=50;
        opponentHealth=50;
                
                needsRedraw=true;
        // update player state
        // reset player position
        player.setPosition(18,69);
                player.state=0;
        // set initial location and state for opponents
                opponent.setPosition(110-player.width,69);
                // level is raised after the reset, so the image loads below read
                // opponentOrder[level-1] for the next opponent, such as opponentOrder[1] on level
                // 2. The opponent's width and height are recomputed from the new image divided by
                // its scale factors.
                opponent.state=12;

                // increment level
                level++;
                // initialize player.energy
                playerEnergy=0;
                // initialize opponent energy
                opponentEnergy=0;
                // play level end sound
                        try {sound.playSound(6,50,1,1);}catch(Exception e){}
                // load the next opponent's images

                try{opponent.frame0=null;opponent.frame1=null;Image image=Image.createImage("/"+fighterNames[opponentOrder[level-1]]+"0.png");opponent.image=image;opponent.width=image.getWidth()/opponent.scaleX;opponent.height=image.getHeight()/opponent.scaleY;opponent.frame0=Image.createImage("/"+fighterNames[opponentOrder[level-1]]+"0.png");opponent.frame1=Image.createImage("/"+fighterNames[opponentOrder[level-1]]+"1.png");}catch(Exception e){}
                // collect garbage
                System.gc();
}

// end round
public static void endRound()
{
        // reset velocity for player
        player.setVelocity(0,0);
        // reset the velocity of opponents
        opponent.setVelocity(0,0);
        // Clearing attackType ends the red super-combo screen in paint and lets new attacks pass
        // the attackType 0 checks in keyPressed.
        opponent.attackType=0;
	// Health alone decides the round, and a tie goes to the opponent. A win stores 1 and adds
	// health + timeBonus, plus 100 for full health, to totalScore; for example, health 50 and time
	// 62 add 212. A loss stores 2. frame restarts at 0 for the result messages in paint.
	player.attackType=0;
        // signal to draw screen
        needsRedraw=true;
        // signal to end round
        roundOver=true;
        // reset round
        frame=0;
        // if player won
        if(playerHealth>opponentHealth)
        {
                // move to winner state
                player.state=25;
                // update result for first round
                if(round==1)round1Result=1;
                // update result for second round
                else if(round==2)round2Result=1;
                // if three rounds are finished
                else if(round==3)round3Result=1;
                
                // update total score
                totalScore+=playerHealth+timeBonus+(playerHealth>=50?100:0);
                // play win sound
                try{sound.playSound(3,50,1,1);}catch(Exception error){}
        }
        else
        {
                // move to winner state
                opponent.state=25;
                // update result for first round
                if(round==1)round1Result=2;
                // update result for second round
                else if(round==2)round2Result=2;
                // if three rounds are finished
                else if(round==3)round3Result=2;
                // play lose sound
                try{sound.playSound(4,50,1,1);}catch(Exception error){}
        }
}

}
