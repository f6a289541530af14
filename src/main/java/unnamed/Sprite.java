/*
 * A base sprite holding position, size, velocity, a state number and animation timers. Subclasses
 * override update and collidesWith, whose defaults do nothing and report no collision.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Sprite {

	public int  group;
	public  Image  image;
	public int x;
	public int y;
	public int width;
	public int height;
	public int velocityX;
	public int velocityY;
	public int moveSpeed;
	public int state;
	public int scaleX;
	public int scaleY;
	public int frameDelay;
	public int frameTimer;
	public int stageWidth;
	private boolean paused = false;
	public int frameCount =1;

	public Sprite() {
	}

	/**
	 * Width and height come from the image at scale 1. Both frame timers start at 3, so a Fighter
	 * steps its animation every third update, and the last argument becomes stageWidth.
	 */
	public Sprite(Image i, int startIndex, int seqLen, int startX, int startY, int initialX, int initialY, int collGroup, int spd, int moveDelay, int width)
	{
		this.scaleX = 1;
		this.scaleY = 1;
		this.image  = i;
		this.setPosition(initialX,initialY);
		this.width = i.getWidth() / this.scaleX;
		this.height  =  i.getHeight() / this.scaleY;
		this.setVelocity(0,0);
		this.state  =  0;
		this.frameTimer      = 3;
		this.frameDelay     = 3;
		this.moveSpeed		 = 10;
		this.group			 = 0;
		this.stageWidth = width;
	}
	public final void setPosition(int initialX, int initialY)
	{
		this.x  = initialX;
		this.y = initialY;
	}

	public final void setVelocity(int initialVx, int initialVy)
	{
		this.velocityX = initialVx;
		this.velocityY = initialVy;
	}

	public int update()
	{
		return 0;
	}

	public boolean collidesWith(Sprite other)
	{
		return false;
	}
}
