/*
 * Runs a whole fighting game on one full-screen canvas as a state machine: setState swaps images
 * and menus per screen, keyPressed sends keys to a handler for the current state, and paint sends
 * drawing to a per-state method. Every screen is drawn into one shared static 176x208 off-screen
 * image, which is then copied to the display. A single Timer ticks about every 83 ms while not
 * paused, bumping frameCounter. On each tick it counts the round clock down, advances the fighters
 * through MonsterAi and repaints the battle, or moves the splash and start screens on. Most game
 * data (health, energy, level, round results, sprites) sits in static fields shared by the timer
 * thread, the key handlers and the static helpers such as finishRound and drawHud.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FightCanvas extends FullCanvas{
/*FightCanvas releases images ect in a state machine change*/
public int visibleLines=10;
/**
 * Pixel height of one help line, used both to lay out lines and to turn scrollOffset into a line
 * index.
 */
public int lineHeight=12;
/**
 * While true the timer tick does nothing, so the clock, the AI and battle repaints all freeze.
 */
public boolean paused;
public MainMidlet midlet;
/**
 * Help scroll in pixels, zero or negative; -scrollOffset/lineHeight is the first visible line.
 */
public int scrollOffset;
public String[] helpLines;
/**
 * Created in the TITLE transition; any earlier call on it would fail.
 */
public static HexDecoder soundPlayer;
/**
 * Cursor shared by the title menu, the in-battle pause menu and the name-entry letter slot, so
 * each state change resets it.
 */
public int menuIndex;
/**
 * Zero when the pause menu is closed and one when it is open.
 */
public int pauseMenuOpen;
/**
 * Set while the lost-match "Continue?" screen is up; soft keys then mean yes and no instead of
 * opening the menu.
 */
public boolean continuePrompt;
public Timer timer;
/**
 * Current screen, one of the state constants below; paint and keyPressed both switch on it.
 */
public int state;
/**
 * Timer tick count, reset to 0 at each screen, round or stage change, so every blink and text
 * timing is relative to that change.
 */
public static int frameCounter;
public HighScores highScores;
public String[] menuItems;
/**
 * Off-screen graphics that all drawing goes through; it is static, so it is created once and kept
 * across canvas instances.
 */
public static Graphics buffer;
public static Image bufferImage;
public static Image backgroundImage;
public static Image blurImage;
public static Image arrowImage;
public static Image charImages;
public static Image smallCharImages;
public static Image barImage;
public static Image fighterImages;
/**
 * Horizontal background offset; the battle redraws everything when it differs from lastScrollX.
 */
public static int scrollX;
public static int lastScrollX;
public static int totalScore;
/**
 * Energy meter; each 24 units is one combo level, shown as playerSpecial/24 and spent by keys 7, 8
 * and 9.
 */
public static int playerSpecial;
public static int timeLeft;
public static int opponentSpecial;
/**
 * Health from 0 to 70; the HUD bar, the score bonus and the round winner all compare against this
 * range.
 */
public static int playerHealth;
public static int opponentHealth;
public static int level;
public static int round;
public static int selectedFighter;
public static Fighter playerSprite;
public static Fighter opponentSprite;
public static MonsterAi battle;
//attack rating-punch, kick, movement, defend, power
public static final int[][] attributeTable={
/*Ryo*/ {7,7,7,7,7},
/*Bruce*/ {5,9,9,6,7},
/*Jane*/ {7,6,8,5,5},
/*Tyson*/ {8,9,6,6,8},
/*Tuah*/ {7,7,7,7,7},
/*Fei Fei*/ {6,7,8,5,5}
};
/**
 * Also used to build each fighter's sprite file name, e.g. "/Jane.png", so an entry must match a
 * resource.
 */
public static String[] fighterNames={
"Ryo","Bruce","Jane","Tyson","Tuah","Fei Fei"};
public static boolean roundEnded;
/**
 * Forces the next paint to clear the clip and redraw the static parts (HUD, headings) instead of
 * only the changing area.
 */
public static boolean needsRedraw;
/**
 * Round outcome: 0 not played, 1 player won, 2 opponent won; drawHud and the match decision read
 * all three.
 */
public static int round1Result;
public static int round2Result;
public static int round3Result;
/**
 * The five opponents for levels 1 to 5, in random order, indexed by level-1.
 */
public static int[] opponentOrder;
//States
private static final int START=0;
private static final int TITLE=11;
private static final int REPEAT=12;
private static final int CREDITS=20;
private static final int SPLASH=31;
private static final int LOAD=32;
private static final int HELP=40;
private static final int HIGHSCORE=50;
private static final int HELPSPLASH=60;
private static final int NAMEENTRY=70;
private static final int CHARSELECT=80;
private static final int PLAY=90;
//soft keys
private static final int SOFT_LEFT=-6;
private static final int SOFT_RIGHT=-7;

/**
 * Only wires the midlet and the main menu; the shared buffer is allocated by the first instance
 * alone.
 */
public FightCanvas(MainMidlet c){
this.midlet=c;
//initialise
menuItems=new String[]{"Arcade","Sound Off","Instructions","High Score","Exit"};
if(buffer==null){
bufferImage=Image.createImage(176,208);
buffer=bufferImage.getGraphics();}
}

/**
 * Each draw method paints only into the buffer and may narrow its clip, so the clip is reset
 * before the border is drawn and the buffer is blitted in one call.
 */
public final void paint(Graphics g){
buffer.setClip(0,0,176,208);
switch(state){
case PLAY:drawBattle();break;
case TITLE:
case REPEAT:drawTitle();break;
case CHARSELECT:drawCharSelect();break;
case SPLASH:drawSplash();break;
case HIGHSCORE:drawRanking();break;
case HELP:
case HELPSPLASH:drawHelp();break;
case CREDITS:drawCredits();break;
case START:drawLoading();break;
case NAMEENTRY:drawNameEntry();break;
}
buffer.setClip(0,0,176,208);
buffer.setColor(0,0,0);
buffer.drawRect(0,0,175,207);
g.drawImage(bufferImage,0,0,0);
}
/**
 * Draws one battle frame: the background and sprites, then an overlay chosen by frameCounter. Once
 * the round has ended, this method also makes the match decision, because the decision runs from
 * paint when the summary timing is over.
 */
private void drawBattle(){
//background
if(scrollX!=lastScrollX){needsRedraw=true;}
// When nothing changed, the clip starts at y=50 so the HUD above is left as drawn; a scroll, a
// forced redraw or a super attack widens it to the full screen.
if(needsRedraw||playerSprite.attackType==3||opponentSprite.attackType==3)
{buffer.setClip(0,0,176,208);}else
{buffer.setClip(0,50,176,158);}
//background
if(playerSprite.attackType==3||opponentSprite.attackType==3){
// attackType 3 is the super combo; the whole screen flashes red and the HUD must be redrawn over
// it.
buffer.setColor(255,0,0);
buffer.fillRect(0,0,176,208);
needsRedraw=true;}
else{
buffer.drawImage(backgroundImage,scrollX,0,Graphics.TOP|Graphics.LEFT);}
// Remembered so the next frame can tell whether the background moved.
lastScrollX=scrollX;

// The HUD is drawn only on full redraws; drawHud clears needsRedraw when done.
if(needsRedraw||playerSprite.attackType==3||opponentSprite.attackType==3){drawHud();}
battle.paint(buffer);
buffer.setClip(0,0,176,208);
if(!roundEnded){
// Intro texts in steps of 12 ticks: 0-12 level, 13-24 round, 25-36 "Ready", 37-48 "Fight !!"; key
// handling waits until frame 60.
if(frameCounter<=12&&!paused){//level
if(level==5){//final level
BitmapFont.drawText(buffer,"Final Level",87,94,BitmapFont.LARGE,BitmapFont.HCENTER);}
else{
BitmapFont.drawText(buffer,"Level "+level,87,94,BitmapFont.LARGE,BitmapFont.HCENTER);}
}else if(frameCounter<=24&&!paused){//round
if(round<3){
BitmapFont.drawText(buffer,"Round "+round,87,94,BitmapFont.LARGE,BitmapFont.HCENTER);}
else{//final round
BitmapFont.drawText(buffer,"Final Round",87,94,BitmapFont.LARGE,BitmapFont.HCENTER);}
}else if(frameCounter<=36&&!paused){
BitmapFont.drawText(buffer,"Ready",87,94,BitmapFont.LARGE,BitmapFont.HCENTER);
}else if(frameCounter<=48&&!paused){
BitmapFont.drawText(buffer,"Fight !!",87,94,BitmapFont.LARGE,BitmapFont.HCENTER);}
}//end if
else if(frameCounter<=24&&!paused){//round summary
// After finishRound resets frameCounter, ticks 0-24 show the round result and 25-60 the points
// summary.
if(playerHealth>opponentHealth){
BitmapFont.drawText(buffer,"You Win !!",87,94,BitmapFont.LARGE,BitmapFont.HCENTER);}
else{
BitmapFont.drawText(buffer,"You Lose !!",87,94,BitmapFont.LARGE,BitmapFont.HCENTER);}
}else if(frameCounter<=60&&!paused){//points summary
// The summary mirrors finishRound's scoring, e.g. health 50 and 30 seconds left show 50 and 30 pts
// and no perfect bonus.
BitmapFont.drawText(buffer,"Points:",36,90,BitmapFont.SMALL,BitmapFont.LEFT);
BitmapFont.drawText(buffer,"Time Bonus:",36,102,BitmapFont.SMALL,BitmapFont.LEFT);
BitmapFont.drawText(buffer,"Perfect:",36,114,BitmapFont.SMALL,BitmapFont.LEFT);
BitmapFont.drawText(buffer,"Total Score:",36,128,BitmapFont.SMALL,BitmapFont.LEFT);
//draw round summary
if(playerHealth>opponentHealth){
BitmapFont.drawText(buffer,playerHealth+" pts",140,90,BitmapFont.SMALL,BitmapFont.RIGHT);
BitmapFont.drawText(buffer,timeLeft+" pts",140,102,BitmapFont.SMALL,BitmapFont.RIGHT);
// The perfect bonus is shown only at full health 70, matching the +100 added in finishRound.
if(playerHealth<70){//perfect
BitmapFont.drawText(buffer,"0 pts",140,114,BitmapFont.SMALL,BitmapFont.RIGHT);
}
else{
BitmapFont.drawText(buffer,"100 pts",140,114,BitmapFont.SMALL,BitmapFont.RIGHT);
}
BitmapFont.drawText(buffer,totalScore+" pts",140,128,BitmapFont.SMALL,BitmapFont.RIGHT);
}else{
BitmapFont.drawText(buffer,"0 pts",140,90,BitmapFont.SMALL,BitmapFont.RIGHT);
BitmapFont.drawText(buffer,"0 pts",140,102,BitmapFont.SMALL,BitmapFont.RIGHT);
BitmapFont.drawText(buffer,"0 pts",140,114,BitmapFont.SMALL,BitmapFont.RIGHT);
BitmapFont.drawText(buffer,totalScore+" pts",140,128,BitmapFont.SMALL,BitmapFont.RIGHT);}
//draw match summary
}else if(!paused){
// After frame 60: round 1 always goes on, and round 2 goes on to round 3 only on a split;
// otherwise the last round's winner won the match.
if(round==1||(round==2&&round1Result!=round2Result)){
//prepare for next round
nextRound(++round);}
else if(playerHealth>opponentHealth){//advance to next level
// Level 5 is the last stage; its win shows the congratulations animation for ticks 61-100 and then
// goes to name entry or the ranking.
if(level>=5){
if(frameCounter>100){
if(highScores.qualifies(totalScore)){setState(NAMEENTRY);}
else{setState(HIGHSCORE);}
}
else{
// Equality test, so the jingle plays once even though paint runs on every tick.
if(frameCounter==61){try{soundPlayer.playNote(5,50,1,1);}catch(Exception e){}}
//clear screen and draw game complete text
buffer.setClip(0,0,176,208);
buffer.setColor(0,0,0);
buffer.fillRect(0,0,176,208);
buffer.setColor(255,255,255);
buffer.fillRoundRect(33,94,110,80,110,80);
buffer.setClip(58,104,60,60);
// Switches between two sprite-sheet cells every 3 ticks to animate the player inside the clipped
// oval.
if(frameCounter%6<3){
buffer.drawImage(((Sprite)playerSprite).image,-62,-256,Graphics.TOP|Graphics.LEFT);
}else{
buffer.drawImage(((Sprite)playerSprite).image,-122,-256,Graphics.TOP|Graphics.LEFT);}
if(frameCounter%10<5){
BitmapFont.drawText(buffer,"Congratulations",87,54,BitmapFont.MEDIUM,BitmapFont.HCENTER);
}
if(frameCounter==100){needsRedraw=true;}}
}else{advanceStage();}
}
else{//draw continue
// A lost match: the sound fires once at tick 61 and the prompt stays until a soft key is pressed
// in handleBattleKey.
if(frameCounter==61){
try{soundPlayer.playNote(1,50,1,10);//play sound
}catch(Exception e){}}
// Makes the key handler treat the soft keys as Yes/No and hides the "?" label below.
continuePrompt=true;
//clear screen and draw continue text
buffer.setClip(0,0,176,208);
buffer.setColor(0,0,0);
buffer.fillRect(0,0,176,208);
buffer.setColor(255,255,255);
buffer.fillRoundRect(33,99,110,70,110,70);
buffer.setClip(58,104,60,60);
if(frameCounter%6<3){
buffer.drawImage(((Sprite)playerSprite).image,58,-266,Graphics.TOP|Graphics.LEFT);
}else{
buffer.drawImage(((Sprite)playerSprite).image,-2,-266,Graphics.TOP|Graphics.LEFT);
}
if(frameCounter%10<5){
BitmapFont.drawText(buffer,"Continue?",87,54,BitmapFont.LARGE,BitmapFont.HCENTER);
}
BitmapFont.drawText(buffer,"Yes",3,197,BitmapFont.MEDIUM,BitmapFont.LEFT);
BitmapFont.drawText(buffer,"No",173,197,BitmapFont.MEDIUM,BitmapFont.RIGHT);
}
}
//draw menu if any
if(pauseMenuOpen==1){
// The pause overlay shows one menu item at a time; left/right in handleBattleKey change menuIndex.
buffer.drawImage(blurImage,88,96,Graphics.TOP|Graphics.HCENTER);
BitmapFont.drawText(buffer,menuItems[menuIndex],87,100,BitmapFont.SMALL,BitmapFont.HCENTER);
BitmapFont.drawText(buffer,"(Press 5 to enter)",87,116,BitmapFont.SMALL,BitmapFont.HCENTER);}
// The left soft-key label: "?" to open the menu, "Cancel" while it is open, "Resume" when paused
// without it.
if(!paused){
if(!continuePrompt){
BitmapFont.drawText(buffer,"?",3,198,BitmapFont.SMALL,BitmapFont.LEFT);
}}//display the pause menu
else{
if(pauseMenuOpen>0){
BitmapFont.drawText(buffer,"Cancel",3,198,BitmapFont.SMALL,BitmapFont.LEFT);}
else{
BitmapFont.drawText(buffer,"Resume",3,198,BitmapFont.SMALL,BitmapFont.LEFT);}
}
}
/**
 * Repaints the top bar: portraits clipped from the small-character strip (16 px per fighter),
 * energy levels, names, level, clock, the bars and the win markers.
 */
private static void drawHud(){
//draw img
buffer.drawImage(barImage,1,3,Graphics.TOP|Graphics.LEFT);
buffer.setClip(2,17,16,18);
buffer.drawImage(smallCharImages,2-(16*(selectedFighter)),17,Graphics.TOP|Graphics.LEFT);
buffer.setClip(158,17,16,18);
buffer.drawImage(smallCharImages,158-(16*(opponentOrder[level-1])),17,Graphics.TOP|Graphics.LEFT);
//draw names and clock
buffer.setClip(0,0,176,208);
BitmapFont.drawText(buffer,playerSpecial/24+"",33,15,BitmapFont.SMALL,BitmapFont.HCENTER);
BitmapFont.drawText(buffer,opponentSpecial/24+"",153,15,BitmapFont.SMALL,BitmapFont.HCENTER);
BitmapFont.drawText(buffer,fighterNames[selectedFighter],23,27,BitmapFont.SMALL,BitmapFont.LEFT);
BitmapFont.drawText(buffer,fighterNames[opponentOrder[level-1]],153,27,BitmapFont.SMALL,BitmapFont.RIGHT);
BitmapFont.drawText(buffer,"lv "+level,88,28,BitmapFont.SMALL,BitmapFont.HCENTER);
BitmapFont.drawText(buffer,timeLeft+"",88,10,BitmapFont.MEDIUM,BitmapFont.HCENTER);
buffer.setClip(0,0,176,208);
//health bar 70 X 6, energy bar 36X6
buffer.setColor(255,255,255);
// Bars are drawn full on the image, and white rectangles blank the lost part; health 40 blanks 31
// px ending at x=75, and full health leaves a 1 px sliver.
buffer.fillRect(75-(70-playerHealth+1),8,70-playerHealth+1,6);
buffer.fillRect(101,8,70-opponentHealth+1,6);
// The energy bar is 36 px wide at 2 units per pixel, so 72 units (three levels) blanks nothing.
buffer.fillRect(39,17,36-(playerSpecial/2),6);
buffer.fillRect(137-(36-(opponentSpecial/2)),17,36-(opponentSpecial/2),6);
//two wins
if((round1Result==1&&round2Result==1)||
(round1Result==1&&round3Result==1)||
(round2Result==1&&round3Result==1)){
BitmapFont.drawText(buffer,"W",2,37,BitmapFont.MEDIUM,BitmapFont.LEFT);
BitmapFont.drawText(buffer,"W",14,37,BitmapFont.MEDIUM,BitmapFont.LEFT);
}
if((round1Result==2&&round2Result==2)||
(round1Result==2&&round3Result==2)||
(round2Result==2&&round3Result==2)){
BitmapFont.drawText(buffer,"W",174,37,BitmapFont.MEDIUM,BitmapFont.RIGHT);
BitmapFont.drawText(buffer,"W",162,37,BitmapFont.MEDIUM,BitmapFont.RIGHT);
}//one win
// One "W" marks at least one round won; the two-win block above adds the second marker next to it.
if((round1Result==1||round2Result==1||round3Result==1)){
BitmapFont.drawText(buffer,"W",2,37,BitmapFont.MEDIUM,BitmapFont.LEFT);
}
if((round1Result==2||round2Result==2||round3Result==2)){
BitmapFont.drawText(buffer,"W",174,37,BitmapFont.MEDIUM,BitmapFont.RIGHT);
}
// Clearing here lets later frames use the narrower battle clip until something forces a redraw.
needsRedraw=false;
}
/**
 * Uses midlet.logo, which the TITLE transition nulls, so this may only paint while state is START.
 */
private void drawLoading(){
buffer.setColor(255,255,255);
buffer.fillRect(0,0,getWidth(),getHeight());
buffer.drawImage(midlet.logo,88,104+midlet.logo.getHeight()/2,Graphics.BOTTOM|Graphics.HCENTER);
BitmapFont.drawText(buffer,"Loading ...",173,196,BitmapFont.SMALL,BitmapFont.RIGHT);}
/**
 * TITLE blinks "Press Any Key"; REPEAT shows the selected menu item over the blur panel with a
 * blinking hint.
 */
private void drawTitle(){
if(backgroundImage!=null){
buffer.drawImage(backgroundImage,88,0,Graphics.TOP|Graphics.HCENTER);
}
if(state==TITLE){
if(frameCounter%10<5){
BitmapFont.drawText(buffer,"Press Any Key",88,158,BitmapFont.SMALL,BitmapFont.HCENTER);
}}
else{//display the item
buffer.drawImage(blurImage,88,154,Graphics.TOP|Graphics.HCENTER);
BitmapFont.drawText(buffer,menuItems[menuIndex],88,158,BitmapFont.SMALL,BitmapFont.HCENTER);
if(frameCounter%10<5){
BitmapFont.drawText(buffer,"(Press 5 to enter)",88,172,BitmapFont.SMALL,BitmapFont.HCENTER);}}
}
/**
 * Lists however many entries HighScores holds, 13 px apart.
 */
private void drawRanking(){
buffer.drawImage(backgroundImage,88,0,Graphics.TOP|Graphics.HCENTER);
BitmapFont.drawText(buffer,"Top 5 Fighters",88,45,BitmapFont.LARGE,BitmapFont.HCENTER);
//hiscores and names
for(int i=0;i<highScores.names.length;i++){
BitmapFont.drawText(buffer,highScores.names[i]+"   "+highScores.scores[i],88,89+(i*13),BitmapFont.MEDIUM,BitmapFont.HCENTER);}
BitmapFont.drawText(buffer,"Back",173,197,BitmapFont.SMALL,BitmapFont.RIGHT);
}
/**
 * Draws the visible page of helpLines; a line just after an empty line is drawn as a heading in
 * the medium font, 2 px higher.
 */
private void drawHelp(){
buffer.drawImage(backgroundImage,88,0,Graphics.TOP|Graphics.HCENTER);
if(state==HELPSPLASH){
BitmapFont.drawText(buffer,"Introduction",88,30,BitmapFont.LARGE,BitmapFont.HCENTER);
}
else{BitmapFont.drawText(buffer,"Instructions",88,30,BitmapFont.LARGE,BitmapFont.HCENTER);}
int stop=(-scrollOffset/lineHeight)+visibleLines;
if(stop>helpLines.length){stop=helpLines.length;}
for(int i=(-scrollOffset/lineHeight);i<stop;i++){
// The i!=0 test keeps the first line from reading index -1.
if(i!=0&&helpLines[i-1].equals("")){
BitmapFont.drawText(buffer,helpLines[i],88,58+(lineHeight*(i)+scrollOffset)-1,BitmapFont.MEDIUM,BitmapFont.HCENTER);}
else{
BitmapFont.drawText(buffer,helpLines[i],88,60+(lineHeight*(i)+scrollOffset),BitmapFont.SMALL,BitmapFont.HCENTER);}}
// Up and down arrows are cut from one strip by clipping a 7x7 window at different image offsets.
if(scrollOffset<0){//up arrow
buffer.setClip(84,48,7,7);
buffer.drawImage(arrowImage,70,48,Graphics.TOP|Graphics.LEFT);}
// The down arrow shows while the last visible row index is below the last line.
if((visibleLines-1)-(scrollOffset/lineHeight)<helpLines.length-1){//down arrow
buffer.setClip(84,183,7,7);
buffer.drawImage(arrowImage,63,183,Graphics.TOP|Graphics.LEFT);}
if(state==HELPSPLASH){
BitmapFont.drawText(buffer,"Next",3,197,BitmapFont.SMALL,BitmapFont.LEFT);}
else{
BitmapFont.drawText(buffer,"Back",173,197,BitmapFont.SMALL,BitmapFont.RIGHT);}
}
/**
 * After the first full paint only the strip from y=144 down is redrawn, so the blinking cursor and
 * letters update without redrawing the text above.
 */
private void drawNameEntry(){
/*draw for name and score*/
if(needsRedraw)
{buffer.setClip(0,0,176,208);}else
{buffer.setClip(0,144,176,104);}
buffer.drawImage(backgroundImage,88,0,Graphics.TOP|Graphics.HCENTER);
if(needsRedraw){
BitmapFont.drawText(buffer,"Congratulations",88,30,BitmapFont.MEDIUM,BitmapFont.HCENTER);
BitmapFont.drawText(buffer,"You are granted a seat",87,67,BitmapFont.SMALL,BitmapFont.HCENTER);
BitmapFont.drawText(buffer,"in the top 5 kung fu",87,77,BitmapFont.SMALL,BitmapFont.HCENTER);
BitmapFont.drawText(buffer,"fighters in the world.",87,87,BitmapFont.SMALL,BitmapFont.HCENTER);
BitmapFont.drawText(buffer,"Enter name",87,114,BitmapFont.MEDIUM,BitmapFont.HCENTER);
BitmapFont.drawText(buffer,"(Press Ok to accept)",88,130,BitmapFont.SMALL,BitmapFont.HCENTER);
needsRedraw=false;}
buffer.setClip(0,0,176,208);
//cursor under letter
if(frameCounter%10<5){
buffer.setColor(255,255,0);
buffer.fillRect(42+(menuIndex*15),149,15,17);}
//draw name
int length=nameLetters.length;
for(int i=0;i<length;i++){
BitmapFont.drawText(buffer,nameLetters[i],43+(i*15),150,BitmapFont.LARGE,BitmapFont.LEFT);}
BitmapFont.drawText(buffer,"Ok",3,197,BitmapFont.SMALL,BitmapFont.LEFT);}
/**
 * Draws the fighter select screen. Without needsRedraw only the selected thumbnail's cell is
 * cleared, so the portrait, stats and labels drawn earlier stay.
 */
private static void drawCharSelect(){
//clip to character if not needsRedraw
if(needsRedraw)
{buffer.setClip(0,0,176,208);}else
{buffer.setClip(33+(selectedFighter*15),(selectedFighter%2==0?(144-10):(169-10)),30,30);}
//draw back ground
buffer.drawImage(backgroundImage,88,0,Graphics.TOP|Graphics.HCENTER);
if(needsRedraw){
//draw image
buffer.setClip(86,25,80,100);
// The portrait sheet has three 80 px columns per row and two rows; fighter 4 uses x offset 86-80=6
// and the lower row via y=-75.
buffer.drawImage(fighterImages,86-(selectedFighter<3?selectedFighter*80:(selectedFighter-3)*80)
,(selectedFighter<3?25:-75),Graphics.TOP|Graphics.LEFT);
//draw name
buffer.setClip(0,0,176,208);
BitmapFont.drawText(buffer,fighterNames[selectedFighter],10,22,BitmapFont.LARGE,BitmapFont.LEFT);
//draw stats
buffer.setClip(0,0,176,208);
BitmapFont.drawText(buffer,"PUNCH",10,55,BitmapFont.MEDIUM,BitmapFont.LEFT);
BitmapFont.drawText(buffer,"KICK",10,68,BitmapFont.MEDIUM,BitmapFont.LEFT);
BitmapFont.drawText(buffer,"SPEED",10,81,BitmapFont.MEDIUM,BitmapFont.LEFT);
BitmapFont.drawText(buffer,"DEFEND",10,94,BitmapFont.MEDIUM,BitmapFont.LEFT);
BitmapFont.drawText(buffer,"POWER",10,107,BitmapFont.MEDIUM,BitmapFont.LEFT);
//draw attribute bars
buffer.setClip(0,0,176,208);
// Each attribute becomes a bar 4 px per point, so a 9 gives 36 px.
for(int i=0;i<5;i++){
buffer.setColor(255,255,0);
buffer.fillRect(80,55+(i*13),attributeTable[selectedFighter][i]*4,9);
buffer.setColor(0,0,0);
buffer.drawRect(80,55+(i*13),attributeTable[selectedFighter][i]*4,9);
}
//draw select and back
BitmapFont.drawText(buffer,"Select",3,197,BitmapFont.SMALL,BitmapFont.LEFT);
BitmapFont.drawText(buffer,"Back",173,197,BitmapFont.SMALL,BitmapFont.RIGHT);
needsRedraw=false;}
//character selection
//draw other images
for(int i=0;i<6;i++){
// Thumbnails zigzag: 15 px apart, even indices on the upper row (y=134) and odd on the lower
// (y=159); each shows its own 30 px cell of the strip.
buffer.setClip(33+i*15,(i%2==0?134:159),30,30);
buffer.drawImage(charImages,33+i*15-i*30,(i%2==0?134:159),Graphics.TOP|Graphics.LEFT);}
//draw selected image
buffer.setClip(33+(selectedFighter*15),(selectedFighter%2==0?134:159),30,30);
// The selected thumbnail switches between the sheet cells at 180 and 210 px every 3 ticks.
if(frameCounter%6<3){
buffer.drawImage(charImages,(33+(selectedFighter*15))-180,(selectedFighter%2==0?134:159),Graphics.TOP|Graphics.LEFT);}
else{
buffer.drawImage(charImages,(33+(selectedFighter*15))-210,(selectedFighter%2==0?134:159),Graphics.TOP|Graphics.LEFT);}
}
/**
 * Shown for one tick only; the timer sees SPLASH and calls setState(LOAD), which does the heavy
 * loading.
 */
private static void drawSplash(){
if(backgroundImage!=null){
buffer.drawImage(backgroundImage,88,0,Graphics.TOP|Graphics.HCENTER);
}
BitmapFont.drawText(buffer,"Loading ...",87,104,BitmapFont.LARGE,BitmapFont.HCENTER);
}
/**
 * Runs on each repaint while in CREDITS; the timer waits 2 s and then closes the midlet.
 */
private static void drawCredits(){
buffer.drawImage(backgroundImage,88,0,Graphics.TOP|Graphics.HCENTER);
soundPlayer.playSound(0,0);
soundPlayer.playSound(1,0);
BitmapFont.drawText(buffer,"Thanks for playing",87,74,BitmapFont.SMALL,BitmapFont.HCENTER);
BitmapFont.drawText(buffer,"Kung Fu",87,90,BitmapFont.MEDIUM,BitmapFont.HCENTER);
BitmapFont.drawText(buffer,"Fighters",87,102,BitmapFont.MEDIUM,BitmapFont.HCENTER);
BitmapFont.drawText(buffer,"Powered by Lantern Games",88,122,BitmapFont.SMALL,BitmapFont.HCENTER);
BitmapFont.drawText(buffer,"www.lanterngames.example",88,132,BitmapFont.SMALL,BitmapFont.HCENTER);
}
//State machine methods
public final void setState(int p){
// LOAD frees the menu images, builds the match, and then becomes PLAY without repainting here,
// since the timer drives battle repaints.
if(p==LOAD){
paused=true;
releaseImages();
startGame(selectedFighter);
p=PLAY;}
else if(p==START){
//start the frame timer once
if(timer==null){
// A null check ensures one timer per canvas; a second START does not add ticks.
timer=new Timer();

// 83 ms between ticks, so 12 ticks make about one second of game clock.
timer.schedule(new TimerTask(){
public final void run(){
if(!paused){
frameCounter++;
// Wrapping to 49 keeps the counter past the 48-tick intro, so the level and round texts do not
// replay.
if(frameCounter==9999){frameCounter=49;}
// Asks for garbage collection every 50 ticks.
if(frameCounter%50==0){System.gc();}
if(state==PLAY){
//every 12 frames the clock counts down
if(!roundEnded&&frameCounter>48&&frameCounter%12==0){
// At zero the next clock step ends the round by time via finishRound.
if(timeLeft>0){
timeLeft--;
needsRedraw=true;}
else{
finishRound();
}
}
// The fighters are updated and repainted on every tick, including the intro and summary ticks.
battle.updateUnits();
FightCanvas.this.repaint();
}
else if(state==SPLASH){
// Loading runs on the timer thread after the splash has been painted once.
setState(LOAD);
}else if(state==START){
// The TITLE transition sleeps 2 s with state still START, so the loading logo stays up during it.
setState(TITLE);}else if(state==TITLE||state==REPEAT||state==NAMEENTRY){
if(frameCounter%5==0){FightCanvas.this.repaint();FightCanvas.this.serviceRepaints();}}
else if(state==CHARSELECT){
if(frameCounter%3==0){FightCanvas.this.repaint();}}
else if(state==CREDITS){//wait then exit
// Blocks the timer thread for the pause before the app is closed.
try{Thread.sleep(2000);}
catch(Exception e){}
midlet.destroyApp(false);
ScreenManager.instance.showScreen(4);}}//end if paused
}
},0,83);}
}
else if(p==TITLE){//create sound, load high scores
// The sound player and the high-score table are created once, in this first TITLE transition.
soundPlayer=createSoundPlayer();
SoundBank sb=new SoundBank();//reference the class
try{soundPlayer.loadSequences(sb.sequences);//load sound
}catch(Exception e){}
//load high scores
highScores=new HighScores();
// Image errors are printed and ignored; drawTitle checks backgroundImage for null.
try{backgroundImage=Image.createImage("/MainLogo.png");
}catch(Exception e){System.out.println("Image not found\n"+e);}
try{Thread.sleep(2000);//sleep2s
}catch(Exception e){}
try{soundPlayer.playNote(0,50,1,1);
}catch(Exception e){}
frameCounter=0;
// The logo is dropped, so drawLoading must not run again.
midlet.logo=null;//free logo
}
else if(p==REPEAT){
// The label reflects the current mute flag, since menuItems is rebuilt each time the menu
// reappears.
menuItems=new String[]{"Arcade",soundPlayer.muted?"Sound Off":"Sound On","Instructions","High Score","Exit"};
// The menu sound plays only when coming from another screen; the first title press already played
// it in TITLE.
if(state!=TITLE){
state=p;
try{soundPlayer.playNote(0,50,1,1);}catch(Exception e){}}
releaseImages();
try{backgroundImage=Image.createImage("/MainLogo.png");
arrowImage=Image.createImage("/LRUD.png");
blurImage=Image.createImage("/Blur.png");
}catch(Exception e){System.out.println("Image not found\n"+e);}
frameCounter=0;}else
if(p==HIGHSCORE||p==HELP||p==HELPSPLASH||p==NAMEENTRY){
// High score, name entry and both help screens share the select background; only the help screens
// load text and arrows.
releaseImages();
if(p==NAMEENTRY){
needsRedraw=true;
menuIndex=0;
// The previous name is kept between entries; "PLAYER" is only the first default.
if(nameLetters==null){
nameLetters=new String[]{"P","L","A","Y","E","R"};}}
if(p!=HIGHSCORE&&p!=NAMEENTRY){loadHelpText(p);}
scrollOffset=0;
blurImage=null;
try{backgroundImage=Image.createImage("/SelectBack.png");
if(p!=HIGHSCORE&&p!=NAMEENTRY){
arrowImage=Image.createImage("/LRUD.png");}
}catch(Exception e){}
frameCounter=0;
}
else if(p==CHARSELECT){
releaseImages();
// menuItems now hold the battle pause menu, so index 0 returns to the main menu rather than
// starting a game.
menuItems=new String[]{"Main Menu",soundPlayer.muted?"Sound Off":"Sound On","Exit"};
selectedFighter=0;
needsRedraw=true;
arrowImage=null;
try{backgroundImage=Image.createImage("/SelectBack.png");
charImages=Image.createImage("/CharImages.png");
fighterImages=Image.createImage("/FighterImages.png");
}catch(Exception e){}
frameCounter=0;
}
else if(p==CREDITS){
//free images
releaseImages();
try{backgroundImage=Image.createImage("/SelectBack.png");
}catch(Exception e){}
}
else if(p==SPLASH){
// Portrait sheets are dropped before LOAD loads the battle images.
needsRedraw=true;
charImages=null;
fighterImages=null;
}
// Every state but PLAY unpauses here; PLAY is unpaused at the end of startGame.
if(p!=PLAY){paused=false;}
state=p;
//dont repaint play this is done by the timer
if(p!=START&&p!=PLAY){
// Non-battle screens paint at once and synchronously, since the timer repaints only some states.
this.repaint();
this.serviceRepaints();
System.gc();}
}
/**
 * Drops references to every large image, the help text and both sprites so the next screen can
 * load its own.
 */
private void releaseImages(){//garbage collect this
try{
if(backgroundImage!=null){backgroundImage=null;}
if(blurImage!=null){blurImage=null;}
if(arrowImage!=null){arrowImage=null;}
if(charImages!=null){charImages=null;}
if(smallCharImages!=null){smallCharImages=null;}
if(barImage!=null){barImage=null;}
if(fighterImages!=null){fighterImages=null;}
if(helpLines!=null){helpLines=null;}
if(playerSprite!=null){playerSprite=null;}
if(opponentSprite!=null){opponentSprite=null;}
}catch(Exception e){}
System.gc();}

/**
 * Repaints only; play stays paused until the player acts in handleBattleKey.
 */
public final void showNotify(){
this.repaint();}
/**
 * Pausing on hide stops the clock and the AI while the canvas is off screen.
 */
public final void hideNotify(){
needsRedraw=true;
paused=true;
this.repaint();
}
/**
 * Sends the key to the current state's handler; exceptions from handlers are caught and ignored
 * here.
 */
public final void keyPressed(int k){
try{
if(state==PLAY){handleBattleKey(k);}
else if(state==TITLE||state==REPEAT){handleTitleKey(k);}
else if(state==HIGHSCORE){
if(k==SOFT_RIGHT){setState(REPEAT);}}
else if(state==HELP||state==HELPSPLASH){handleHelpKey(k);}
else if(state==NAMEENTRY){handleNameKey(k);}
else if(state==CHARSELECT){handleCharSelectKey(k);}
}catch(Exception e){
//swallow
}
}
/**
 * Only the battle uses held keys, for continued walking.
 */
public final void keyRepeated(int k){
if(state==PLAY){handleRepeatKey(k);}}
public final void keyReleased(int k){
if(state==PLAY){handleKeyRelease(k);}
}
/**
 * Order of checks: closing the open pause menu, then the continue prompt, then opening or closing
 * the menu, then menu navigation, and fight moves last.
 */
private void handleBattleKey(int k){
// Cancel resumes only when the menu is open; if paused by hideNotify with no menu, the soft key
// falls through and opens the menu.
if(paused){
if(pauseMenuOpen!=0){
if(k==SOFT_LEFT){//cancel
pauseMenuOpen=0;
menuIndex=0;
paused=false;
return;}}}
// Yes restarts the current level at round 1, keeping totalScore; No ends the game with the same
// high-score check as the final win.
if(continuePrompt){
if(k==SOFT_LEFT){//yes
nextRound(1);
continuePrompt=false;
soundPlayer.playSound(1,0);
return;}
else
if(k==SOFT_RIGHT){//no game over
if(highScores.qualifies(totalScore)){
setState(NAMEENTRY);}
else{
setState(HIGHSCORE);}
soundPlayer.playSound(1,0);
return;}
}
else{
// Toggles the pause overlay; paused is true exactly while it is open.
if(k==SOFT_LEFT){//open menu
if(pauseMenuOpen==0)
{pauseMenuOpen=1;
paused=true;}else{
pauseMenuOpen=0;
menuIndex=0;
paused=false;}
this.repaint();
this.serviceRepaints();
return;}
int gameAction;
// Menu keys are handled while the overlay is open and fight moves are blocked.
if(pauseMenuOpen>0){
if((gameAction=this.getGameAction(k))==Canvas.LEFT||k==Canvas.KEY_NUM4){
menuIndex--;
if(menuIndex<0){menuIndex=menuItems.length-1;}
this.repaint();
this.serviceRepaints();
return;}else
if(gameAction==Canvas.RIGHT||k==Canvas.KEY_NUM6){
menuIndex++;
if(menuIndex>(menuItems.length-1)){menuIndex=0;}
this.repaint();
this.serviceRepaints();
return;}
else
if(gameAction==Canvas.FIRE||k==Canvas.KEY_NUM5){
// menuItems here are the ones set in CHARSELECT: main menu, sound, exit.
if(menuIndex==0){//main menu
setState(REPEAT);
}else
if(menuIndex==1){
//sound toggle
try{
if(soundPlayer.muted){
soundPlayer.playSound(0,0);
soundPlayer.muted=false;
menuItems[1]="Sound On";
}
else
if(!soundPlayer.muted){
soundPlayer.muted=true;
menuItems[1]="Sound Off";
}
}catch(Exception e){
}
pauseMenuOpen=0;
menuIndex=0;
paused=false;
this.repaint();
this.serviceRepaints();
return;}
else{setState(CREDITS);//exit
}}
}
else if(!roundEnded&&pauseMenuOpen==0&&!(frameCounter<60)&&!(playerHealth<=0)){
//moves only after the intro texts and while alive
gameAction=this.getGameAction(k);
// Attacks start only from idle frames 0-1 or 12-13; the second set uses frame numbers 12 higher (4
// becomes 16) and mirrored offsets.
if(k==Canvas.KEY_NUM1&&playerSprite.attackType==0){
if(playerSprite.frame<2){
playerSprite.setOffset(0,0);
playerSprite.frame=4;
soundPlayer.playNote(7,50,1,1);
return;}
else if(playerSprite.frame>=12&&playerSprite.frame<14){
playerSprite.setOffset(0,0);
playerSprite.frame=16;
soundPlayer.playNote(7,50,1,1);
return;}
}else
if(k==Canvas.KEY_NUM2&&playerSprite.attackType==0){
if(playerSprite.frame<2){
playerSprite.setOffset(0,0);
playerSprite.frame=5;
soundPlayer.playNote(8,50,1,1);
return;}
else if(playerSprite.frame>=12&&playerSprite.frame<14){
playerSprite.setOffset(0,0);
playerSprite.frame=17;
soundPlayer.playNote(8,50,1,1);
return;}
}else
if(k==Canvas.KEY_NUM7&&(playerSpecial/24)>0&&playerSprite.attackType==0){
// A combo costs one energy level (24) and sets attackType, which blocks further attacks until it
// is cleared.
if(playerSprite.frame<2){
playerSprite.attackType=1;
playerSprite.setOffset(1,0);
playerSprite.frame=8;
playerSpecial-=24;
soundPlayer.playNote(7,50,1,1);
return;}
else if(playerSprite.frame>=12&&playerSprite.frame<14){
playerSprite.attackType=1;
playerSprite.setOffset(-1,0);
playerSprite.frame=20;
playerSpecial-=24;
soundPlayer.playNote(7,50,1,1);
return;}
}else
if(k==Canvas.KEY_NUM8&&(playerSpecial/24)>0&&playerSprite.attackType==0){
if(playerSprite.frame<2){
playerSprite.attackType=2;
playerSprite.setOffset(1,0);
playerSprite.frame=9;
playerSpecial-=24;
soundPlayer.playNote(8,50,1,1);
return;}
else if(playerSprite.frame>=12&&playerSprite.frame<14){
playerSprite.attackType=2;
playerSprite.setOffset(-1,0);
playerSprite.frame=21;
playerSpecial-=24;
soundPlayer.playNote(8,50,1,1);
return;}
}else
if(k==Canvas.KEY_NUM9&&(playerSpecial/24)==3&&playerSprite.attackType==0){
// The super combo needs exactly three levels (72 to 95 energy) and empties the meter.
if(playerSprite.frame<2){
playerSprite.attackType=3;
playerSprite.setOffset(1,0);
playerSprite.frame=8;
playerSpecial=0;
soundPlayer.playNote(9,50,1,1);
return;}
else if(playerSprite.frame>=12&&playerSprite.frame<14){
playerSprite.attackType=3;
playerSprite.setOffset(-1,0);
playerSprite.frame=20;
playerSpecial=0;
soundPlayer.playNote(9,50,1,1);
return;}
}
//left
else if(gameAction==Canvas.LEFT||k==Canvas.KEY_NUM4){
if(playerSprite.frame<2&&playerSprite.attackType==0){
playerSprite.setOffset(-attributeTable[selectedFighter][2],0);
return;}
else if(playerSprite.frame>=12&&playerSprite.frame<14&&playerSprite.attackType==0){
playerSprite.setOffset(-attributeTable[selectedFighter][2],0);
return;}
}//right
else if(gameAction==Canvas.RIGHT||k==Canvas.KEY_NUM6){
if(playerSprite.frame<2&&playerSprite.attackType==0){
playerSprite.setOffset(attributeTable[selectedFighter][2],0);
return;}
else if(playerSprite.frame>=12&&playerSprite.frame<14&&playerSprite.attackType==0){
playerSprite.setOffset(attributeTable[selectedFighter][2],0);
return;}
}//run
else if(gameAction==Canvas.FIRE||k==Canvas.KEY_NUM5){
// Run jumps 10 px to frame 2, or -10 px to frame 14 from the other idle set.
if(playerSprite.frame<2&&playerSprite.attackType==0){
playerSprite.setOffset(10,0);
playerSprite.frame=2;
return;}
else if(playerSprite.frame>=12&&playerSprite.frame<14&&playerSprite.attackType==0){
playerSprite.setOffset(-10,0);
playerSprite.frame=14;
}
}}
}
}
/**
 * Held left or right keep walking at the fighter's speed stat, from idle frames only and after
 * tick 60.
 */
private void handleRepeatKey(int k){
if(!roundEnded&&pauseMenuOpen==0&&!(frameCounter<=60)&&!(playerHealth<=0)){
int gameAction;
if((gameAction=this.getGameAction(k))==Canvas.LEFT||k==Canvas.KEY_NUM4){
if(playerSprite.frame<2&&playerSprite.attackType==0){
playerSprite.setOffset(-attributeTable[selectedFighter][2],0);
return;}
else if(playerSprite.frame>=12&&playerSprite.frame<14&&playerSprite.attackType==0){
playerSprite.setOffset(-attributeTable[selectedFighter][2],0);
return;}}else
if(gameAction==Canvas.RIGHT||k==Canvas.KEY_NUM6){
if(playerSprite.frame<2&&playerSprite.attackType==0){
playerSprite.setOffset(attributeTable[selectedFighter][2],0);
return;}
else if(playerSprite.frame>=12&&playerSprite.frame<14&&playerSprite.attackType==0){
playerSprite.setOffset(attributeTable[selectedFighter][2],0);
}}
}
}
/**
 * Stops walking and returns to idle frame 0 or 12, matching whichever idle set the sprite was in.
 */
private void handleKeyRelease(int k){//stop moving on release
int gameAction;
if((gameAction=this.getGameAction(k))==Canvas.LEFT||k==Canvas.KEY_NUM4||gameAction==Canvas.RIGHT||k==Canvas.KEY_NUM6){
if(playerSprite.frame<2){
playerSprite.setOffset(0,0);
playerSprite.frame=0;
return;}else
if(playerSprite.frame>=12&&playerSprite.frame<14){
playerSprite.setOffset(0,0);
playerSprite.frame=12;
}
}
}

/**
 * Both the left soft key and fire confirm; left and right wrap through the six fighters, and every
 * press forces a full redraw.
 */
private void handleCharSelectKey(int k){
if(k==SOFT_RIGHT){setState(REPEAT);}
else if(k==SOFT_LEFT){setState(SPLASH);}
else{
int gameAction=this.getGameAction(k);
// SPLASH shows "Loading" for one tick before the timer triggers LOAD.
if(k==KEY_NUM5||gameAction==FIRE){setState(SPLASH);}else
if(k==Canvas.KEY_NUM4||gameAction==LEFT){
if(selectedFighter>0){needsRedraw=true;selectedFighter--;
try{soundPlayer.playNote(2,50,1,1);}catch(Exception e){}}else
{needsRedraw=true;selectedFighter=5;
try{soundPlayer.playNote(2,50,1,1);}catch(Exception e){}}}else
if(k==Canvas.KEY_NUM6||gameAction==RIGHT){
if(selectedFighter<5){needsRedraw=true;selectedFighter++;
try{soundPlayer.playNote(2,50,1,1);}catch(Exception e){}}
else
{needsRedraw=true;selectedFighter=0;
try{soundPlayer.playNote(2,50,1,1);}catch(Exception e){}}
}
this.repaint();
this.serviceRepaints();}
}
/**
 * The introduction is left only forward (to fighter select) and the instructions only back to the
 * menu.
 */
private void handleHelpKey(int k){
if(k==SOFT_RIGHT){
if(state==HELP){
setState(REPEAT);}
}
else if(k==SOFT_LEFT){
if(state==HELPSPLASH){
setState(CHARSELECT);}}
else{
int gameAction;
if((gameAction=this.getGameAction(k))==Canvas.DOWN||k==Canvas.KEY_NUM8){
// Pages by visibleLines-1 lines; e.g. 20 lines at 12 px go 0, -108, -216 and stop there.
if(visibleLines-(scrollOffset/lineHeight)<helpLines.length){//if not last line
scrollOffset-=(visibleLines-1)*lineHeight;
}
}//can go up
else if(gameAction==Canvas.UP||k==Canvas.KEY_NUM2){
if(scrollOffset<0){
scrollOffset+=(visibleLines-1)*lineHeight;
}}
this.repaint();
this.serviceRepaints();
}
}
/**
 * Key 0 writes a space, 2 to 9 cycle each key's letter group, left and right move the slot from 0
 * to 5, and the left soft key saves.
 */
private void handleNameKey(int k){
if(k==SOFT_LEFT){
//don't save an empty name
boolean blankName=true;
// A name made only of spaces is replaced by the default before saving.
for(int i=0;i<nameLetters.length;i++){
if(!(nameLetters[i].equals("")||nameLetters[i].equals(" ")))
{blankName=false;
break;}}
if(blankName){
nameLetters=new String[]{"P","L","A","Y","E","R"};}
// The score is saved before the state change, so drawRanking already shows it.
highScores.addScore(totalScore,getNameString());
//go to high scores
setState(HIGHSCORE);
menuIndex=0;
}
else{
int gameAction=this.getGameAction(k);
// Digit keys are checked before game actions, so 4 and 6 enter letters here and only the
// navigation keys move the slot.
if(k==Canvas.KEY_NUM0){
nameLetters[menuIndex]=" ";}
else
if(k==Canvas.KEY_NUM2){
if(nameLetters[menuIndex].equals("A")){nameLetters[menuIndex]="B";}
else if(nameLetters[menuIndex].equals("B")){nameLetters[menuIndex]="C";}
else{nameLetters[menuIndex]="A";}
}else
if(k==Canvas.KEY_NUM3){
if(nameLetters[menuIndex].equals("D")){nameLetters[menuIndex]="E";}
else if(nameLetters[menuIndex].equals("E")){nameLetters[menuIndex]="F";}
else{nameLetters[menuIndex]="D";}
}else
if(k==Canvas.KEY_NUM4){
if(nameLetters[menuIndex].equals("G")){nameLetters[menuIndex]="H";}
else if(nameLetters[menuIndex].equals("H")){nameLetters[menuIndex]="I";}
else{nameLetters[menuIndex]="G";}
}else
if(k==Canvas.KEY_NUM5){
if(nameLetters[menuIndex].equals("J")){nameLetters[menuIndex]="K";}
else if(nameLetters[menuIndex].equals("K")){nameLetters[menuIndex]="L";}
else{nameLetters[menuIndex]="J";}
}else
if(k==Canvas.KEY_NUM6){
if(nameLetters[menuIndex].equals("M")){nameLetters[menuIndex]="N";}
else if(nameLetters[menuIndex].equals("N")){nameLetters[menuIndex]="O";}
else{nameLetters[menuIndex]="M";}
}else
if(k==Canvas.KEY_NUM7){
if(nameLetters[menuIndex].equals("P")){nameLetters[menuIndex]="Q";}
else if(nameLetters[menuIndex].equals("Q")){nameLetters[menuIndex]="R";}
else if(nameLetters[menuIndex].equals("R")){nameLetters[menuIndex]="S";}
else{nameLetters[menuIndex]="P";}}else
if(k==Canvas.KEY_NUM8){
if(nameLetters[menuIndex].equals("T")){nameLetters[menuIndex]="U";}
else if(nameLetters[menuIndex].equals("U")){nameLetters[menuIndex]="V";}
else{nameLetters[menuIndex]="T";}
}else
if(k==Canvas.KEY_NUM9){
if(nameLetters[menuIndex].equals("W")){nameLetters[menuIndex]="X";}
else if(nameLetters[menuIndex].equals("X")){nameLetters[menuIndex]="Y";}
else if(nameLetters[menuIndex].equals("Y")){nameLetters[menuIndex]="Z";}
else{nameLetters[menuIndex]="W";}}else
if(gameAction==Canvas.LEFT){if(menuIndex>0){menuIndex--;}}
else if(gameAction==Canvas.RIGHT){
// Six slots, matching the six-letter array.
if(menuIndex<5){menuIndex++;}}
this.repaint();
this.serviceRepaints();
}}
/**
 * On TITLE any key opens the menu; on REPEAT 2/4/up/left go back and 6/8/down/right go forward,
 * wrapping at both ends.
 */
private void handleTitleKey(int k){
int gameAction=this.getGameAction(k);
// The key is only used to leave TITLE; it does not also choose a menu item.
if(state==TITLE){setState(REPEAT);}
else{
if(gameAction==Canvas.UP||k==Canvas.KEY_NUM4||gameAction==Canvas.LEFT||k==Canvas.KEY_NUM2){
menuIndex--;
if(menuIndex<0){menuIndex=menuItems.length-1;}//end of list
}else
if(gameAction==Canvas.DOWN||k==Canvas.KEY_NUM6||gameAction==Canvas.RIGHT||k==Canvas.KEY_NUM8){
menuIndex++;
if(menuIndex>(menuItems.length-1)){menuIndex=0;}
}
else
if(gameAction==Canvas.FIRE||k==Canvas.KEY_NUM5){
if(menuIndex==0){//start
setState(HELPSPLASH);
menuIndex=0;
}
else if(menuIndex==1){//sound
try{
if(soundPlayer.muted){
soundPlayer.playSound(0,0);
soundPlayer.muted=false;
menuItems[1]="Sound On";
}
else
{soundPlayer.muted=true;
menuItems[1]="Sound Off";
try{soundPlayer.playNote(0,50,1,1);}catch(Exception e){}
}}catch(Exception e){}
}
else if(menuIndex==2){//instructions
setState(HELP);
}
else if(menuIndex==3){//high score
setState(HIGHSCORE);
}
else//exit
{setState(CREDITS);
}
}
this.repaint();
}
}
/**
 * If the device sound class loads, a class named by string is created and cast to HexDecoder; any
 * failure falls back to a plain HexDecoder.
 */
private final static HexDecoder createSoundPlayer(){
HexDecoder player=null;
try{//sets Class references by name
Class.forName("com.nokia.mid.sound.Sound");
player=(HexDecoder)Class.forName("g").newInstance();
}catch(Exception e){
player=new HexDecoder();}
return player;}
/**
 * Resets all match state, draws a random opponent order and loads the battle images and both
 * sprites.
 */
private void startGame(int f){
System.gc();
scrollX=-37;
lastScrollX=scrollX;
needsRedraw=true;
round1Result=0;
round2Result=0;
round3Result=0;
continuePrompt=false;
timeLeft=99;
round=1;
pauseMenuOpen=0;
menuIndex=0;
frameCounter=0;
roundEnded=false;
selectedFighter=f;
level=1;
totalScore=0;
playerSpecial=0;
opponentSpecial=0;
playerHealth=70;
opponentHealth=70;
Random random=new Random();
// 99 marks an empty slot, since it matches no fighter index.
opponentOrder=new int[]{99,99,99,99,99};
//pick opponents not yet chosen and not the player's fighter
for(int i=0;i<5;i++){
// Five slots and five fighters other than the player, so the retries end with each other fighter
// used once in random order.
boolean found=true;
int current=0;
while(found){
int matches=0;
current=Math.abs(random.nextInt())%6;
for(int j=0;j<5;j++){
if(current==opponentOrder[j]){
matches=1;
}if(current==selectedFighter){matches=1;}}
if(matches==0){found=false;}
}
opponentOrder[i]=current;
}
try{
blurImage=Image.createImage("/Blur.png");
backgroundImage=Image.createImage("/PlayBack.png");
smallCharImages=Image.createImage("/SCharImages.png");
barImage=Image.createImage("/Bar.png");
// A failed load is ignored, leaving a sprite null, and the battle then throws on first use.
playerSprite=new Fighter(Image.createImage("/"+fighterNames[selectedFighter]+".png"),24,119,176,208,4,7,true);
opponentSprite=new Fighter(Image.createImage("/"+fighterNames[opponentOrder[level-1]]+".png"),152-playerSprite.frameWidth,119,176,208,4,7,false);
}catch(Exception e){}
// The MonsterAi gets the screen size and both fighters, which updateUnits and paint then run.
battle=new MonsterAi(new Point(176,208));
battle.addFighter(playerSprite);
battle.addFighter(opponentSprite);
soundPlayer.playSound(1,0);
System.gc();
paused=false;}
/**
 * Resets position, health, clock and frame for a new round; round 1 also clears all results and
 * energy, as used by the continue path.
 */
private void nextRound(int round){
System.gc();
// round is static, so this sets the shared field that the parameter shadows.
this.round=round;
if(this.round==1){
round1Result=0;
round2Result=0;
round3Result=0;
playerSpecial=0;
opponentSpecial=0;}
pauseMenuOpen=0;
menuIndex=0;
scrollX=-37;
lastScrollX=scrollX;
roundEnded=false;
paused=false;
frameCounter=0;
timeLeft=99;
playerHealth=70;
opponentHealth=70;
needsRedraw=true;
playerSprite.setPosition(24,119);
playerSprite.frame=0;
opponentSprite.setPosition(152-playerSprite.frameWidth,119);
opponentSprite.frame=12;}
/**
 * Starts the next stage: round 1, fresh health and energy, then level goes up and the next
 * opponent's sprite is loaded.
 */
private void advanceStage(){
System.gc();
int roundTotals=1;
round=roundTotals;
round1Result=0;
round2Result=0;
round3Result=0;
pauseMenuOpen=0;
menuIndex=0;
scrollX=-37;
lastScrollX=scrollX;
roundEnded=false;
paused=false;
continuePrompt=false;
frameCounter=0;
timeLeft=99;
playerHealth=70;
opponentHealth=70;
needsRedraw=true;
playerSprite.setPosition(24,119);
playerSprite.frame=0;
opponentSprite.setPosition(152-playerSprite.frameWidth,119);
opponentSprite.frame=12;
// Only reached when level is below 5, so level-1 stays within the five opponentOrder entries.
level++;
playerSpecial=0;
opponentSpecial=0;
try{soundPlayer.playNote(6,50,1,1);//announcement
}catch(Exception e){}
// The opponent sprite object is reused with a new image, so its position and frame set above stay.
try{opponentSprite.setImage(Image.createImage("/"+fighterNames[opponentOrder[level-1]]+".png"));
}catch(Exception e){}
System.gc();
}

/**
 * Freezes both fighters, records the round result for the current round and restarts frameCounter,
 * which drives the summary sequence in drawBattle.
 */
public static final void finishRound(){
playerSprite.setOffset(0,0);
opponentSprite.setOffset(0,0);
opponentSprite.attackType=0;
playerSprite.attackType=0;
needsRedraw=true;
roundEnded=true;
frameCounter=0;
if(playerHealth>opponentHealth){
//player wins
playerSprite.frame=26;
if(round==1){round1Result=1;}
else if(round==2){round2Result=1;}
else if(round==3){round3Result=1;}
// Score is health plus seconds left plus 100 at full health; health 70 with 40 seconds gives 210.
totalScore+=playerHealth+timeLeft+(playerHealth>=70?100:0);//100 for perfect
try{soundPlayer.playNote(3,50,1,1);
}catch(Exception e){}
}else
{
//opponent wins
opponentSprite.frame=26;
if(round==1){round1Result=2;}
else if(round==2){round2Result=2;}
else if(round==3){round3Result=2;}
try{soundPlayer.playNote(4,50,1,1);
}catch(Exception e){}
}
}

/**
 * Only HELPSPLASH and HELP fill helpLines; for other states the old text is left as it is.
 */
private void loadHelpText(int p){
if(p==HELPSPLASH){
helpLines=new String[]{
"Every year, the underground",
"crime lords from around the",
"world will send one of their",
"best fighters to take part",
"in a brutal underground fight",
"club event. Huge sums of money",
"and territory are at stake.",
"Fierce fights are to be",
"expected; the lives of the",
"fighters are at stake. Fight","hard, fight for glory."
};}
else if(p==HELP){
helpLines=new String[]{
"Beat your opponents in 90",
"seconds! Win 2 rounds in",
"order to proceed to next",
"battle.",
"",
"Control",
"Gain energy power in the",
"battle in order to release",
"combo: Lv1, Lv2 and Lv3.",
"",
"Key Config",
"1   -  attack 1",
"2   -  attack 2",
"4/left   -   left",
"6/right   -   right",
"4/left,6/right - defend",
"5/fire - run",
"7 - combo type 1",
"8 - combo type 2",
"9 - super combo(Lv3)"
       };
}

}
/**
 * Joins the six slots, spaces included, into the name given to HighScores.
 */
private String getNameString(){
StringBuffer sb=new StringBuffer();
int length=nameLetters.length;
for(int j=0;j<length;j++){
sb.append(nameLetters[j]);}
return sb.toString();
}
/**
 * One single-character string per name slot, edited in place by handleNameKey.
 */
public String[] nameLetters;
}
