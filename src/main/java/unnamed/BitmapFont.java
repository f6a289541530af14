package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class providing utility methods for rendering characters
 * 
 */
public final class BitmapFont 
{	
	// Image sources for small letters A-Z and 0-9
    private static Image smallFont;
    
    // Image sources for medium letters A-Z and 0-9
    private static Image mediumFont;
    
    // Image sources for large letters A-Z and 0-9
    private static Image largeFont;
    
    // The size in pixels of the standard image
    private static int smallCharWidth = 7;
    /**
     * Cell sizes of each sheet. They set the clip per glyph and the step between glyphs on the
     * sheet. The advance to the next character comes from getWidthOfChar and is usually narrower
     * than the cell.
     */
    private static int smallCharHeight = 7;
    private static int mediumCharWidth = 9;
    private static int mediumCharHeight = 10;
    private static int largeCharWidth = 14;
    private static int largeCharHeight = 11;
    
    // Font sizes
    public static final int SMALL = 1;
	
	/**
	 * drawText draws any size other than SMALL or MEDIUM with the large sheet. getWidthOfChar
	 * gives such sizes width 0, so all their glyphs land at the same x.
	 */
	public static final int MEDIUM = 2;
	
	public static final int LARGE = 3;
	
	// Align the string to the left
    public static final int LEFT = 0;

	// Align the string to the center
    public static final int HCENTER = 1;

	// Align the string to the right (any value other than LEFT or HCENTER also aligns right)
    public static final int RIGHT = 2;
    
    /**
     * Static initialization of the images
     */
	static
	{
		// Sheets are loaded once per class load. If a load fails, that field stays null and
		// drawText throws NullPointerException at drawImage for that size.
		try{
            BitmapFont.smallFont = Image.createImage("/Chars/SmallChars.png");
            BitmapFont.mediumFont = Image.createImage("/Chars/MediumChars.png");
            BitmapFont.largeFont = Image.createImage("/Chars/LargeChars.png");
		}catch (Exception e){}
	}
	
	/**
	 * Draws a string to the given graphics object
	 * @param g The graphics object to draw the string to - this parameter is assumed to be good
	 * @param text The string to be drawn
	 * @param x The x position the text is aligned to
	 * @param y The top offset of the y position of the text
	 * @param size The size, as defined by SMALL, MEDIUM or LARGE
	 * @param justify LEFT, HCENTER or RIGHT
	 */
    public static void drawText(Graphics g, String text, int x, int y, int size, int justify) 
    {
    	// Right-aligned text starts one pixel further left
    	if (justify == RIGHT)
    		x--;

        char c;
        
        int hotmapX, hotmapY;
        int clipX, clipY, clipW, clipH;
        int charWidth = 0;
        int charCount = 0;
        int charImageX = 0;
        int strWidth = 0;
        
        // Get the original clip of the graphics buffer; it is restored after the loop.
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipW = g.getClipWidth();
        clipH = g.getClipHeight();
        
        //datum point for drawing
        hotmapX = x;
        hotmapY = y;
        
        // Total advance width is needed before drawing to shift the start for HCENTER or RIGHT.
        // Example: MEDIUM "Hi" is 7 + 5 = 12, so HCENTER at x=60 starts at 54.
        for (int i2 = 0; i2 < text.length(); i2++)
        {
            // Uses the same per-char widths as the drawing loop, so alignment matches the actual
            // advance.
            charWidth = getWidthOfChar(text.charAt(i2), size);
            strWidth += charWidth;
        }        
        
        // Correct the hotmapX for alignment purposes
        if (justify == HCENTER)
        	hotmapX = hotmapX - strWidth / 2;
        else if (justify != LEFT)
        	hotmapX = hotmapX - strWidth;
        
    	// Now iterate through the text.  Loop once for each char.
        for (int k = 0; k < text.length(); k++) 
        {
        	// Get a reference to the current character
            c = text.charAt(k);
            
            // Get the index of the character within the font sheet
            if (c == 'A' || c == 'a')
                charImageX = 0;
            else if (c == 'B' || c == 'b')
                charImageX = 1;
            else if (c == 'C' || c == 'c')
                charImageX = 2;
            else if (c == 'D' || c == 'd')
                charImageX = 3;
            else if (c == 'E' || c == 'e')
                charImageX = 4;
            else if (c == 'F' || c == 'f')
                charImageX = 5;
            else if (c == 'G' || c == 'g')
                charImageX = 6;
            else if (c == 'H' || c == 'h')
                charImageX = 7;
            else if (c == 'I' || c == 'i')
                charImageX = 8;
            else if (c == 'J' || c == 'j')
                charImageX = 9;
            else if (c == 'K' || c == 'k')
                charImageX = 10;
            else if (c == 'L' || c == 'l')
                charImageX = 11;
            else if (c == 'M' || c == 'm')
                charImageX = 12;
            else if (c == 'N' || c == 'n')
                charImageX = 13;
            else if (c == 'O' || c == 'o')
                charImageX = 14;
            else if (c == 'P' || c == 'p')
                charImageX = 15;
            else if (c == 'Q' || c == 'q')
                charImageX = 16;
            else if (c == 'R' || c == 'r')
                charImageX = 17;
            else if (c == 'S' || c == 's')
                charImageX = 18;
            else if (c == 'T' || c == 't')
                charImageX = 19;
            else if (c == 'U' || c == 'u')
                charImageX = 20;
            else if (c == 'V' || c == 'v')
                charImageX = 21;
            else if (c == 'W' || c == 'w')
                charImageX = 22;
            else if (c == 'X' || c == 'x')
                charImageX = 23;
            else if (c == 'Y' || c == 'y')
                charImageX = 24;
            else if (c == 'Z' || c == 'z')
                charImageX = 25;
            else if (c == '1')
                charImageX = 26;
            else if (c == '2')
                charImageX = 27;
            else if (c == '3')
                charImageX = 28;
            else if (c == '4')
                charImageX = 29;
            else if (c == '5')
                charImageX = 30;
            else if (c == '6')
                charImageX = 31;
            else if (c == '7')
                charImageX = 32;
            else if (c == '8')
                charImageX = 33;
            else if (c == '9')
                charImageX = 34;
            else if (c == '0')
                charImageX = 35;
            else if (c == ':')
                charImageX = 36;
            else if (c == '-')
                charImageX = 37;
            else if (c == '(')
                charImageX = 38;
            else if (c == ')')
                charImageX = 39;
            else if (c == '.')
                charImageX = 40;
            else if (c == '/')
                charImageX = 41;
            else if (c == '&')
                charImageX = 42;
            else if (c == 39 || c == '\"')
                charImageX = 43;
            else if (c == ' ')
                charImageX = 44;
            else if (c == '!')
                charImageX = 45;
            else if (c == ',')
                charImageX = 46;
            else if (c == '?')
                charImageX = 47;
            else if (c == '*')
                charImageX = 48;
            else if (c == '#')
                charImageX = 49;
            else
            	charImageX = 44;
            
            // Now draw the char with the sprite
        	// This is the total amount that this character will take up
            charWidth = getWidthOfChar(text.charAt(k), size);
            
        	// A value of 1 denotes small, 2 medium, anything else large pixel fonts.
            if (size == SMALL)
                g.setClip(hotmapX, hotmapY, BitmapFont.smallCharWidth, BitmapFont.smallCharHeight);
            else if (size == MEDIUM)
                g.setClip(hotmapX, hotmapY, BitmapFont.mediumCharWidth, BitmapFont.mediumCharHeight);
            else
            	g.setClip(hotmapX, hotmapY, BitmapFont.largeCharWidth, BitmapFont.largeCharHeight);

            // Determine how many rows down the sheet this character is stored at.  The
            // width of our sheet is 10 chars.
            charCount = charImageX / 10;
            // The sheet is shifted left by column*cellWidth and up by row*cellHeight, so the
            // wanted cell falls under the one-cell clip at (hotmapX, hotmapY). Example: LARGE '#'
            // is cell 49, which is row 4 column 9, so the sheet is drawn at hotmapX-126,
            // hotmapY-44. Upper and lower case share a cell. Char 39 is the apostrophe and shares
            // cell 43 with '"'. Unmapped chars use the blank cell 44.
            if (size == SMALL)
            {
            	g.drawImage(smallFont, 
            			hotmapX - (charImageX - (charCount * 10)) * BitmapFont.smallCharWidth, // Subtract only the remainder of the last charImageX
            			hotmapY - BitmapFont.smallCharHeight * charCount, Graphics.LEFT | Graphics.TOP);
            }
            else if (size == MEDIUM)
            {
            	g.drawImage(mediumFont, 
            			hotmapX - (charImageX - (charCount * 10)) * BitmapFont.mediumCharWidth, // Subtract only the remainder of the last charImageX
            			hotmapY - BitmapFont.mediumCharHeight * charCount, Graphics.LEFT | Graphics.TOP);
            }
            else
            {
            	g.drawImage(largeFont, 
            			hotmapX - (charImageX - (charCount * 10)) * BitmapFont.largeCharWidth,  // Subtract only the remainder of the last charImageX - the remainder becomes an offset within a row
            			hotmapY - BitmapFont.largeCharHeight * charCount, Graphics.LEFT | Graphics.TOP);
            }            
           
            // Now add the character width to hotmapX, so that the next characters will be drawn
            // with the width of this character added in
            hotmapX += charWidth;
        }
        
        // Now reset the clip rectangle
        g.setClip(clipX, clipY, clipW, clipH);
    }
    
    /**
     * Returns the width of a single character
     * @param i The character
     * @param size The size, as defined by SMALL, MEDIUM or LARGE
     * @return The width of the char in pixels, or 0 for an unknown size
     */
    private static int getWidthOfChar(char i, int size)
    {
    	// Stays 0 for a size that is not SMALL, MEDIUM or LARGE. The SMALL value set next is
    	// always replaced by the small-only block below.
    	int charWidth = 0;
        
    	// Set the initial calculated character width of the char.
    	// A value of 1 denotes small, 2 medium and 3 large pixel fonts.
		 if (size == SMALL) 
			 charWidth = BitmapFont.smallCharWidth;
		 else
			 if (size == MEDIUM) 
				 if (i == 'M' || i == 'W' || i == 'm' || i == 'w' || i == '/' || i == '*' || i == '#')
					 charWidth = BitmapFont.mediumCharWidth - 1;
				 else if (i == ':' || i == '!' || i == '.' || i == 39 || i == '\"')
					 charWidth = 3;
				 else if (i == 'I' || i == 'i' || i == 'J' || i == 'j' || i == '1')
					 charWidth = BitmapFont.mediumCharWidth - 4;
				 else if (i == '(' || i == ')' || i == ',' || i == ' ')
					 charWidth = BitmapFont.mediumCharWidth - 5;
				 else if (i == ',')
					 charWidth = BitmapFont.mediumCharWidth - 2;
				 else
					 charWidth = BitmapFont.mediumCharWidth - 2;
			 else
			 {
				 // LARGE advances range from 2 to 13 against the 14-pixel cell. Example: 'I' is
				 // 14-7 = 7, and any letter not listed is 14-5 = 9.
				 if (size == LARGE) 
					 if (i == 'C' || i == 'c' || i == 'E' || i == 'e' || i == 'G' || i == 'g' || i == 'K' || i == 'k'
							 || i == 'O' || i == 'o' || i == 'U' || i == 'u' || i == '5' || i == '6' || i == '?' || i == '#' || i == '*')
						 charWidth = BitmapFont.largeCharWidth - 4;
					 else if (i == 'A' || i == 'a' || i == 'L' || i == 'l' || i == '4' || i == '0' || i == '&')
						 charWidth = BitmapFont.largeCharWidth - 3;
					 else if (i == ')' || i == '.' || i == '\"' || i == '\'' || i == ',')
						 charWidth = 2;
					 else if (i == 'B' || i == 'b' || i == 'P' || i == 'p' || i == 'R' || i == 'r')
						 charWidth = BitmapFont.largeCharWidth - 2;
					 else if (i == 'D' || i == 'd' || i == 'M' || i == 'm' || i == 'W' || i == 'w')
						 charWidth = BitmapFont.largeCharWidth - 1;
					 else if (i == 'I' || i == 'i' || i == '1')
						 charWidth = BitmapFont.largeCharWidth - 7;
					 else if (i == 'V' || i == 'v' || i == '2' || i == 'X' || i == 'x')
						 charWidth = BitmapFont.largeCharWidth - 6;
					 else if (i == '(' || i == '!')
						 charWidth = 4;
					 else if (i == ':' || i == ' ')
						 charWidth = 6;
					 else
						 charWidth = BitmapFont.largeCharWidth - 5;
			 }
			 
			 // Small characters get their own spacing
			 if (size == SMALL)
			 {
				 // SMALL advances range from 2 to 6 against the 7-pixel cell. Example: "Hi"
				 // advances 4 + 2 = 6 pixels.
				 if (i == 'I' || i == 'i' || i == ',' || i == ':' || i == '.' || i == '!' || i == '\"' || i == '\'')
					 charWidth = 2; 
				 else if (i == 'W' || i == 'w' || i == 'M' || i == 'm' || i == '/' || i == '*' || i == '#')
					 charWidth = 6;
				 else if (i == '(' || i == ')' || i == 'J' || i == 'j' || i == ' ')
					 charWidth = 3;
				 else if (i == '&')
					 // Needs a bit of extra width
					 charWidth = 5;
				 else
					 charWidth = 4;
			 }

			 // This width moves hotmapX after each glyph and sums to strWidth for alignment.
			 // Changing it shifts both.
			 return charWidth;
    }
}
