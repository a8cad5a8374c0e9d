/*
 * Draws tutorial guide markers over the map and also offers static drawing helpers for lines,
 * rectangles, text, clipped or transformed image cells and digit strings. Each marker is a button
 * cell from buttonImage, a digit cell from numberImage and, for some kinds, an arrow part from
 * arrowImage. All three are placed at map positions converted with PlayerStats.toScreenX and
 * toScreenY. Two counters drive the animation: frame, cycled 0 to 3 by advance, picks the button
 * and digit pose, while step cycles 0 to 5 on every drawPart call. showHint must run before
 * drawTile paints tiles 19 to 27, because those tiles paint the dialog it builds.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DrawUtil 
{
	/**
	 * Shared by every instance and reset to 0 by the one-argument constructor; paint reads this
	 * many entries from kinds, xs and ys, and draws nothing while it is 0.
	 */
	private static int count = 0;
	/**
	 * Marker kind per entry, read by paint; entry i is drawn at xs[i], ys[i].
	 */
	private byte[] kinds;
	private int[] xs;
	private int[] ys;
	private Image arrowImage;
	/**
	 * Strip of 7×7 digit glyphs side by side; glyph n starts at source x n*7, so digit 11 starts
	 * at 77.
	 */
	public Image numberImage;
	private Image buttonImage;
	/**
	 * The current hint box; showHint closes and replaces it, and drawTile paints it for tiles 19
	 * to 27 while the scene script is active.
	 */
	private DialogBox dialog;
	/**
	 * Animation pose 0 to 3, advanced by advance; poses 0 and 1 use the small button cell, poses 2
	 * and 3 the larger one.
	 */
	private int frame;
	/**
	 * Counter 0 to 5 that moves on each drawPart call rather than once per repaint, so the arrow
	 * bob speed depends on how many parts are drawn per repaint.
	 */
	private int step;
	
	/**
	 * Resets the shared count and step, then loads the three guide sheets from res_ui; frame keeps
	 * its default 0.
	 */
	public DrawUtil(int capacity)
	{
		step = 0;
		count = 0;
		this.arrowImage = GameScreen.loadImage("res_ui", "ui_guide_arrow");
		this.numberImage = GameScreen.loadImage("res_ui", "ui_guide_num");
		this.buttonImage = GameScreen.loadImage("res_ui", "ui_guide_button");
	}
	
	/**
	 * Each kind picks a digit and an optional arrow part: kind 2, for example, draws the button,
	 * digit 3 and part 1. Kinds 0, 4, 17 and values above 18 draw nothing here.
	 */
	public final void paint(Graphics g)
	{
		if(count > 0)
			for(int i = 0; i < count; i++)
			{
				switch(kinds[i])
				{
				case 1: // '\001'
					drawArrow(g, xs[i], ys[i]);
					drawNumber(g, 1, xs[i], ys[i]);
					drawPart(g, (byte)0, xs[i], ys[i]);
					break;

				case 2: // '\002'
					drawArrow(g, xs[i], ys[i]);
					drawNumber(g, 3, xs[i], ys[i]);
					drawPart(g, (byte)1, xs[i], ys[i]);
					break;

				case 3: // '\003'
					drawArrow(g, xs[i], ys[i]);
					drawNumber(g, 2, xs[i], ys[i]);
					drawPart(g, (byte)2, xs[i], ys[i]);
					break;

				case 5: // '\005'
					drawArrow(g, xs[i], ys[i]);
					drawNumber(g, 0, xs[i], ys[i]);
					break;

				case 6: // '\006'
					drawArrow(g, xs[i], ys[i]);
					drawNumber(g, 1, xs[i], ys[i]);
					break;

				case 7: // '\007'
					drawArrow(g, xs[i], ys[i]);
					drawNumber(g, 2, xs[i], ys[i]);
					break;

				case 8: // '\b'
					drawArrow(g, xs[i], ys[i]);
					drawNumber(g, 3, xs[i], ys[i]);
					break;

				case 9: // '\t'
					drawArrow(g, xs[i], ys[i]);
					drawNumber(g, 4, xs[i], ys[i]);
					break;

				case 10: // '\n'
					drawArrow(g, xs[i], ys[i]);
					drawNumber(g, 5, xs[i], ys[i]);
					break;

				case 11: // '\013'
					drawArrow(g, xs[i], ys[i]);
					drawNumber(g, 6, xs[i], ys[i]);
					break;

				case 12: // '\f'
					drawArrow(g, xs[i], ys[i]);
					drawNumber(g, 7, xs[i], ys[i]);
					break;

				case 13: // '\r'
					drawArrow(g, xs[i], ys[i]);
					drawNumber(g, 8, xs[i], ys[i]);
					break;

				case 14: // '\016'
					drawArrow(g, xs[i], ys[i]);
					drawNumber(g, 9, xs[i], ys[i]);
					break;

				case 15: // '\017'
					drawArrow(g, xs[i], ys[i]);
					drawNumber(g, 10, xs[i], ys[i]);
					break;

				case 16: // '\020'
					drawArrow(g, xs[i], ys[i]);
					drawNumber(g, 11, xs[i], ys[i]);
					break;

				case 18: // '\022'
					drawArrow(g, xs[i], ys[i]);
					drawNumber(g, 6, xs[i], ys[i]);
					drawPart(g, (byte)4, xs[i], ys[i]);
					break;
				}
			}

	}      

	/**
	 * Types 19 to 27 pick the message; any other type keeps the empty string but still builds a
	 * dialog. The old dialog is closed first so only one stays open, and the new one sits at (0,
	 * 0) with the full Screen.width and height 23.
	 */
	public final void showHint(byte type)
	{
		String message = "";
		switch(type)
		{
		case 19: 
			message = "4(\u5DE6)\u952E\u30016(\u53F3)\u952E\u8FDB\u884C\u79FB\u52A8";
			break;

		case 20: 
			message = "\u5C0F\u5FC3\u9677\u9631\uFF011\u952E\u30012(\u4E0A)\u952E\u30013\u952E\u8FDB\u884C\u8DF3\u8DC3";
			break;

		case 21: 
			message = "\u7A7A\u4E2D\u53EF\u8FDB\u884C\u7B2C\u4E8C\u6B21\u8DF3\u8DC3";
			break;

		case 22: 
			message = "5(\u4E2D)\u952E\u8FDB\u884C\u653B\u51FB";
			break;

		case 23: 
			message = "\u653B\u51FB\u5206\u4E3A3\u6BB5\uFF0C5(\u4E2D)\u952E\u7EE7\u7EED\u653B\u51FB";
			break;

		case 24: 
			message = "5(\u4E2D)\u952E\u6700\u540E\u4E00\u51FB";
			break;

		case 25: 
			message = "\u4EFB\u610F\u65F6\u95F4\u4EFB\u610F\u6280\u80FD\u7684\u7EC4\u5408\u662F\u6E38\u620F\u7684\u7279\u8272\uFF0C*\u952E\u4F7F\u7528\u201C\u9F99\u7FD4\u201D\u8FFD\u51FB\u654C\u4EBA";
			break;

		case 26: // '\032'
			message = "#\u952E\u4F7F\u7528\u6280\u80FD\u201C\u9F99\u817E\u201D\uFF0C\u6E38\u620F\u4E2D\u5404\u79CD\u6280\u80FD\u53EF\u4EE5\u968F\u610F\u7EC4\u5408";
			break;

		case 27: // '\033'
			message = "0\u952E\u4F7F\u7528\u6280\u80FD\u201C\u6D41\u661F\u201D";
			break;
		}
		if(dialog != null)
		{
			dialog.close();
			dialog = null;
		}
		dialog = new DialogBox((byte)8, message, 0, 0, Screen.width, 23, false);
	}

	/**
	 * Cases 0 and 4 and unlisted tiles draw nothing. For tiles 19 to 27 the hint dialog is painted
	 * first, and only while the script runs, so the arrow and glyph land on top of it.
	 */
	public final void drawTile(Graphics g, int tile, int xPos, int yPos)
	{
		switch(tile)
		{
		case 0: // '\0'
		case 4: // '\004'
			break;

		case 1: // '\001'
			drawArrow(g, xPos, yPos);
			drawNumber(g, 1, xPos, yPos);
			drawPart(g, (byte)0, xPos, yPos);
			break;

		case 3: // '\003'
			drawArrow(g, xPos, yPos);
			drawNumber(g, 2, xPos, yPos);
			drawPart(g, (byte)2, xPos, yPos);
			break;

		case 5: // '\005'
		case 6: // '\006'
		case 7: // '\007'
		case 8: // '\b'
		case 9: // '\t'
		case 10: // '\n'
		case 11: // '\013'
		case 12: // '\f'
		case 13: // '\r'
		case 14: // '\016'
		case 15: // '\017'
		case 16: // '\020'
			drawArrow(g, xPos, yPos);
			// Tiles 5 to 16 map to digits 0 to 11 in order: tile 9 gives digit 4, read from source
			// x 28.
			drawNumber(g, tile - 5, xPos, yPos);
			break;

		case 17: // '\021'
			drawArrow(g, xPos, yPos);
			drawNumber(g, 4, xPos, yPos);
			drawPart(g, (byte)3, xPos, yPos);
			break;

		case 18: // '\022'
			drawArrow(g, xPos, yPos);
			drawNumber(g, 6, xPos, yPos);
			drawPart(g, (byte)4, xPos, yPos);
			break;

		case 2: // '\002'
			drawArrow(g, xPos, yPos);
			drawNumber(g, 3, xPos, yPos);
			drawPart(g, (byte)1, xPos, yPos);
			break;

		case 20: // '\024'
		case 21: // '\025'
			// Needs dialog to have been set by an earlier showHint call; the active check reaches
			// the current scene's script through _Project.instance.
			if(_Project.instance.game.scene.script.getActive())
				dialog.paint(g);
			drawArrow(g, xPos, yPos);
			drawNumber(g, 3, xPos, yPos);
			drawPart(g, (byte)1, xPos, yPos);
			break;

		case 22: // '\026'
		case 23: // '\027'
		case 24: // '\030'
			if(_Project.instance.game.scene.script.getActive())
				dialog.paint(g);
			drawArrow(g, xPos, yPos);
			drawNumber(g, 5, xPos, yPos);
			break;

		case 25: // '\031'
			if(_Project.instance.game.scene.script.getActive())
				dialog.paint(g);
			drawArrow(g, xPos, yPos);
			drawNumber(g, 11, xPos, yPos);
			break;

		case 26: // '\032'
			if(_Project.instance.game.scene.script.getActive())
				dialog.paint(g);
			drawArrow(g, xPos, yPos);
			drawNumber(g, 10, xPos, yPos);
			break;

		case 27: // '\033'
			if(_Project.instance.game.scene.script.getActive())
				dialog.paint(g);
			drawArrow(g, xPos, yPos);
			drawNumber(g, 0, xPos, yPos);
			break;

		case 19: // '\023'
			if(_Project.instance.game.scene.script.getActive())
				dialog.paint(g);
			drawArrow(g, xPos, yPos);
			drawNumber(g, 6, xPos, yPos);
			drawPart(g, (byte)4, xPos, yPos);
			break;
		}
	}

	/**
	 * Cycles frame 0, 1, 2, 3, 0; each call moves the button and digit to the next pose.
	 */
	public final void advance()
	{
		if(frame + 1 < 4)
			frame++;
		else
			frame = 0;
	}

	/**
	 * x goes through toScreenX and y through toScreenY. Frames 0 and 1 use the 19×20 cell;
	 * frames 2 and 3 use the 35×24 cell at source x 19, drawn 8 pixels left and 2 up.
	 */
	private void drawArrow(Graphics g, int x, int y)
	{
		switch(frame % 4)
		{
		case 0: // '\0'
		case 1: // '\001'
			drawImageClipped(g, buttonImage, PlayerStats.toScreenX(x), PlayerStats.toScreenY(y), 0, 0, 19, 20);
			break;

		case 2: // '\002'
		case 3: // '\003'
			drawImageClipped(g, buttonImage, PlayerStats.toScreenX(x) - 8, PlayerStats.toScreenY(y) - 2, 19, 0, 35, 24);
			break;
		}
	}

	private void drawNumber(Graphics g, int number, int x, int y)
	{
		switch(frame % 4)
		{
		case 0: // '\0'
		case 1: // '\001'
			// The 7×7 glyph starts at x + 6, centred on x + 9 of the 19-wide button, so for screen
			// x 100 it spans 106 to 112. Its top is y + 5 here and y + 7 in poses 2 and 3,
			// following the larger button.
			drawImageClipped(g, numberImage, ((PlayerStats.toScreenX(x) + 9) - 3), ((PlayerStats.toScreenY(y) + 9) - 4), number * 7, 0, 7, 7);
			break;

		case 2: // '\002'
		case 3: // '\003'
			drawImageClipped(g, numberImage, ((PlayerStats.toScreenX(x) + 9) - 3), ((PlayerStats.toScreenY(y) + 9) - 2), number * 7, 0, 7, 7);
			break;
		}
	}

	private void drawPart(Graphics g, byte part, int x, int y)
	{
		// Step values 0 to 5 give offsets 0, 1, 2, 3, 2, 0, so the arrow slides out three pixels
		// and back over six calls.
		int offset = 0;
		switch(step)
		{
		case 0: // '\0'
			offset = 0;
			break;

		case 1: // '\001'
			offset = 1;
			break;

		case 2: // '\002'
			offset = 2;
			break;

		case 3: // '\003'
			offset = 3;
			break;

		case 4: // '\004'
			offset = 2;
			break;

		case 5: // '\005'
			offset = 0;
			break;
		}
		// Parts 0 and 4 draw cells as stored, while parts 1 and 3 use transform 4, a horizontal
		// flip. Because the flip mirrors the whole sheet before the clip selects a cell, the
		// flipped cases use mirrored source x values: part 0's cells at 0, 17, 34 and 51 become
		// 50, 33, 16 and 0 in part 1, and they move left by the offset instead of right. Part 2 is
		// a fixed 20×43 cell with transform 3 and no bob.
		switch(part)
		{
		case 0:
			switch(offset)
			{
			case 0:
				drawImageClipped(g, arrowImage, PlayerStats.toScreenX(x) - 18, PlayerStats.toScreenY(y) - 2 - 30, 0, 0, 17, 16);
				break;

			case 1:
				drawImageClipped(g, arrowImage, (PlayerStats.toScreenX(x) - 18) + 1, PlayerStats.toScreenY(y) - 2 - 30, 17, 0, 17, 16);
				break;

			case 2:
				drawImageClipped(g, arrowImage, (PlayerStats.toScreenX(x) - 18) + 2, (PlayerStats.toScreenY(y) - 2 - 30) - 1, 34, 0, 17, 17);
				break;

			case 3:
				drawImageClipped(g, arrowImage, (PlayerStats.toScreenX(x) - 18) + 3, PlayerStats.toScreenY(y) - 2 - 30, 51, 0, 16, 17);
				break;
			}
			break;

		case 1:
			switch(offset)
			{
			case 0:
				drawImageClippedRotated(g, arrowImage, PlayerStats.toScreenX(x) + 24, PlayerStats.toScreenY(y) - 2 - 19, 50, 0, 17, 16, (byte)4);
				break;

			case 1:
				drawImageClippedRotated(g, arrowImage, (PlayerStats.toScreenX(x) + 24) - 1, PlayerStats.toScreenY(y) - 2 - 19, 33, 0, 17, 16, (byte)4);
				break;

			case 2:
				drawImageClippedRotated(g, arrowImage, (PlayerStats.toScreenX(x) + 24) - 2, (PlayerStats.toScreenY(y) - 2 - 19) - 1, 16, 0, 17, 17, (byte)4);
				break;

			case 3:
				drawImageClippedRotated(g, arrowImage, (PlayerStats.toScreenX(x) + 24) - 3, PlayerStats.toScreenY(y) - 2 - 19, 0, 0, 16, 17, (byte)4);
				break;
			}
			break;

		case 2:
			drawImageClippedRotated(g, arrowImage, PlayerStats.toScreenX(x) - 16 + 20, PlayerStats.toScreenY(y) - 25 - 43, 0, 0, 20, 43, (byte)3);
			break;

		case 3:
			switch(offset)
			{
			case 0: // '\0'
				drawImageClippedRotated(g, arrowImage, (PlayerStats.toScreenX(x) - 30) + 2, PlayerStats.toScreenY(y), 51, 16, 16, 18, (byte)4);
				break;

			case 1:
				drawImageClippedRotated(g, arrowImage, (PlayerStats.toScreenX(x) - 30) + 2, PlayerStats.toScreenY(y), 35, 16, 16, 18, (byte)4);
				break;

			case 2:
				drawImageClippedRotated(g, arrowImage, (PlayerStats.toScreenX(x) - 30) + 1, PlayerStats.toScreenY(y), 18, 17, 17, 17, (byte)4);
				break;

			case 3:
				drawImageClippedRotated(g, arrowImage, PlayerStats.toScreenX(x) - 30, PlayerStats.toScreenY(y), 0, 17, 18, 17, (byte)4);
				break;
			}
			break;

		case 4:
			switch(offset)
			{
			case 0:
				drawImageClipped(g, arrowImage, PlayerStats.toScreenX(x) + 32, PlayerStats.toScreenY(y), 0, 16, 16, 18);
				break;

			case 1:
				drawImageClipped(g, arrowImage, PlayerStats.toScreenX(x) + 32, PlayerStats.toScreenY(y), 16, 16, 16, 18);
				break;

			case 2:
				drawImageClipped(g, arrowImage, PlayerStats.toScreenX(x) + 32, PlayerStats.toScreenY(y), 32, 17, 17, 17);
				break;

			case 3:
				drawImageClipped(g, arrowImage, PlayerStats.toScreenX(x) + 32, PlayerStats.toScreenY(y), 49, 17, 18, 17);
				break;
			}
			break;
		}
		// Wraps after 5, which gives the six-call cycle that the offset table above follows.
		if(step + 1 <= 5)
			step++;
		else
			step = 0;
	}
	
	public DrawUtil() {
	}

	/**
	 * Maps a transform code to a DirectGraphics manipulation value
	 * (rotation in degrees, 8192 adds a horizontal flip).
	 */
	public static int rotationOf(int op) {
		// Code 0 and any unlisted code return 0, meaning no transform; codes 5 to 7 combine the
		// flip with 270, 180 and 90, as 8462 = 8192 + 270.
		int rotation = 0;
		
		switch (op) {
			case 1: rotation = 270; break;
			case 2: rotation = 180; break;
			case 3: rotation = 90; break;
			case 4: rotation = 8192; break;
			case 5: rotation = 8462; break;
			case 6: rotation = 8372; break;
			case 7: rotation = 8282; break;
		}

		return rotation;
	}

	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
		g.setColor( color );
		g.drawLine(x1, y1, x2, y2);
	}

	public static void drawRect(Graphics g, int x, int y, int w, int h, int color) {
		g.setColor( color );
		g.drawRect(x, y, w, h);
	}

	public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
		g.setColor( color );
		g.fillRect(x, y, w, h);
	}

	public static void drawText(Graphics g, String text, int x, int y, int color, int anchor) {
		g.setColor( color );
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Stamps the text in outlineColor at four one-pixel offsets, then once in fillColor at (x, y);
	 * the fill has to come last so it sits over the outline.
	 */
	public static void drawOutlinedText(Graphics g, String text, int x, int y, 
								int fillColor, int outlineColor, int anchor) {
		// Draw outline
		g.setColor(outlineColor);
		g.drawString(text, x+1, y, anchor);
		g.drawString(text, x-1, y, anchor);
		g.drawString(text, x, y+1, anchor);
		g.drawString(text, x, y-1, anchor);

		// Draw text in fill color
		g.setColor(fillColor);
		g.drawString(text, x, y, anchor);
	}

	public static void drawImage(Graphics g, Image src, int x, int y) {
		if (src != null) {
			g.drawImage(src, x, y, 0);
		}
	}

	/**
	 * Shows a w×h cell of a sprite sheet by clipping to the destination and drawing the whole
	 * sheet shifted by (sx, sy). With dx 100, sx 14 and w 7, the sheet starts at x 86 and the clip
	 * keeps only its columns 14 to 20. A null source or an empty size draws nothing.
	 */
	public static void drawImageClipped(Graphics g, Image src, int dx, int dy,
			int sx, int sy, int w, int h) {
		if (src == null || w <= 0 || h <= 0) {
			return;
		}

		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();

		// setClip replaces the caller's clip rather than intersecting it, so the clip is saved
		// above and put back after the draw.
		g.setClip(dx, dy, w, h);
		g.drawImage(src, dx - sx, dy - sy, 0);
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}

	/**
	 * Draws an image rotated and/or flipped using the transform codes of rotationOf.
	 */
	public static void drawImageRotated(Graphics g, Image src, int x, int y, byte transform) {
		if (src != null) {
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			dg.drawImage(src, x, y, 0, rotationOf(transform));
		}
	}
	
	/**
	 * Uses the same clip technique as drawImageClipped, but draws the sheet through DirectGraphics
	 * with rotationOf(transform), so sx and sy must point at the cell's place in the transformed
	 * sheet.
	 */
	public static void drawImageClippedRotated(Graphics g, Image src, int dx, int dy,
			int sx, int sy, int w, int h, byte transform) {
		if (src == null || w <= 0 || h <= 0) {
			return;
		}

		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();

		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		g.setClip(dx, dy, w, h);
		dg.drawImage(src, dx - sx, dy - sy, 0, rotationOf(transform));
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}

	/**
	 * Draws the digits of the absolute value of number from left to right, using a glyph strip
	 * indexed by digit*glyphWidth. Alignment 1 moves x left by half the string width, alignment 2
	 * by the full width, and other values leave x as the left edge. For example, 123 with
	 * glyphWidth 8 and alignment 1 starts 12 pixels to the left.
	 */
	public static void drawNumberAligned(Graphics g, Image src, int number, int x, int y,
			int glyphWidth, int glyphHeight, int spacing, boolean scale, int alignment) {
		int zero = '0';
		number = Math.abs(number);
		String numberStr = Integer.toString(number);
		int length = numberStr.length();

		if (alignment != 0) {
			if (alignment == 1) {
				x -= (length * glyphWidth) >> 1;
			} else if (alignment == 2) {
				x -= length * glyphWidth;
			}
		}

		for (int i = 0; i < numberStr.length(); i++) {
			// Converts the character to its digit value, which picks the glyph's source x.
			int digit = numberStr.charAt(i) - zero;

			drawImageClipped(g, src, x, y, 
					digit * glyphWidth, 0, glyphWidth, glyphHeight);
			x += glyphWidth;
		}
	}
}
