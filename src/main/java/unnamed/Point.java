/*
 * Holds a mutable x/y pair and a helper that reapplies a Graphics object's current color.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Point 
{
	
	public int posX;
	public int posY;
	
	public Point (int width, int height)
	{
		posX = width;
		posY = height;
	}
	
	public static void resetColor(Graphics g) 
	{
		g.setColor(g.getColor());
	}
	
}
