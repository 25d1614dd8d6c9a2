package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves, built on MIDP 2.0.
 */
public class DirectUtils {

    /**
     * A mutable image of that size filled with the colour. MicroEmulator's mutable images are
     * opaque, so the alpha byte of argb is dropped: 0 gives black.
     */
    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(argb & 0xFFFFFF);
        g.fillRect(0, 0, width, height);
        return image;
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                // Only bit 8192 is read; Nokia's DirectGraphics also flips vertically and rotates
                // for other manipulation bits.
                int transform = (manipulation & 8192) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
