/*
 * Stand-in for the Nokia UI API's DirectGraphics, a device API that no registry serves: drawing
 * with a manipulation, here FLIP_HORIZONTAL.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;

    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
