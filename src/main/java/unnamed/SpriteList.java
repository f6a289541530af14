/*
 * Vector of sprites kept ordered by moveSpeed through insertSorted, painted in list order and
 * searched for overlaps.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SpriteList extends Vector {
	
	public SpriteList() { super(20, 5); } 
	
	public final void paint(Graphics g) {
		for (int i = 0; i < size(); i++)
			try {
				Sprite s = (Sprite)elementAt(i);
				// Scaled sprites are skipped, and states 12 to 23 are drawn flipped horizontally
				// through the Nokia DirectGraphics extension.
				if (!(s.scaleX == 1 && s.scaleY == 1)) continue;
				
				g.setClip(s.x, s.y, s.width, s.height);
				
				if (s.state >= 12 && s.state < 24) DirectUtils.getDirectGraphics(g).drawImage(s.image, s.x, s.y, Graphics.TOP|Graphics.LEFT, com.nokia.mid.ui.DirectGraphics.FLIP_HORIZONTAL);
				else g.drawImage(s.image, s.x, s.y, Graphics.TOP|Graphics.LEFT);
			} catch (Exception e) { }
	}
	
	public final int insertSorted(Sprite sprite) {
		int min = 0;
		int max = size();
		int i = 0;
		int key = sprite.moveSpeed;
		// Starting above key makes an empty list insert at index 0.
		int probe = key + 1;
	
		while (min < max) {
	        i = (min + max) / 2;
	        probe = ((Sprite) elementAt(i)).moveSpeed;
	        if (key < probe) max = i;
	        else min = i + 1;
	        if (key == probe) break;
    	}
    	// Ties go after the equal entry the search stopped on, which is not always the last one:
    	// speeds 5,5,5,5 with key 5 stop at index 2 and insert at 3. An empty list keeps probe
    	// above key and inserts at 0.
    	if (key >= probe) i++;
        insertElementAt(sprite, i);
        return i;
	}
	
	/**
	 * Returns the first other sprite in list order that collides with sprite, or -1 if none does.
	 */
	public final int findCollision(Sprite sprite) {
		for (int i = 0; i < size(); i++)
			try {
				Sprite other = (Sprite) elementAt(i);
				if (other != sprite && sprite.collidesWith(other)) return i;
			} catch (Exception e) { }
		return -1;
	}
}
