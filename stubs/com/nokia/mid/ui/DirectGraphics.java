package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the one drawing call
 * the game makes.
 */
public interface DirectGraphics {

    /** manipulation 8192, the game's only one, mirrors the image left to right. */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
