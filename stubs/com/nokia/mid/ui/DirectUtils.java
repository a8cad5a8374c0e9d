/*
 * Stand-in for the phone vendor's com.nokia.mid.ui.DirectUtils, which no registry serves.
 * Only getDirectGraphics(Graphics): it wraps the MIDP Graphics in a DirectGraphics whose
 * drawImage maps the manipulation onto a javax.microedition.lcdui.game.Sprite transform.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils
{
	private static final int FLIP_HORIZONTAL = 8192;

	public static DirectGraphics getDirectGraphics(final Graphics g)
	{
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation)
			{
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transformOf(manipulation),
						x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
			}
		};
	}

	/**
	 * Rotations here turn counter-clockwise, Sprite's turn clockwise; the flip comes first.
	 */
	private static int transformOf(int manipulation)
	{
		boolean flip = (manipulation & FLIP_HORIZONTAL) != 0;
		switch (manipulation & ~FLIP_HORIZONTAL)
		{
		case 90:
			return flip ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT270;
		case 180:
			return flip ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
		case 270:
			return flip ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT90;
		default:
			return flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
		}
	}
}
