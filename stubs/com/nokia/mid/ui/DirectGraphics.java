/*
 * Stand-in for the phone vendor's com.nokia.mid.ui.DirectGraphics, which no registry serves.
 * Only the member the game calls: drawImage with a manipulation value (0, 90, 180 or 270 degrees
 * counter-clockwise, plus 8192 for a horizontal flip). It draws for real through MIDP's
 * Graphics.drawRegion with the matching Sprite transform.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{
	public void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
