import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to a box and shown a page at a time. Type 8 is the hint bar, drawn on a dark
 * ground, that turns its own pages every 20 paints and starts over after the last; the other
 * types are drawn over a panel their caller paints, and their callers turn the pages.
 */
public final class DialogBox
{
	private byte type;
	private int x;
	private int y;
	private int width;
	private String[] lines;
	private int linesPerPage;
	private int page;
	private boolean centered;
	private int paints;

	public DialogBox(byte type, String text, int x, int y, int width, int height, boolean centered)
	{
		this.type = type;
		this.x = x;
		this.y = y;
		this.width = width;
		this.centered = centered;
		this.lines = ImageUtil.wrapText(text, Screen.font, width - 8);
		this.linesPerPage = Math.max(1, (height - 4) / Screen.fontHeight);
	}

	public final void paint(Graphics g)
	{
		if(type == 8)
		{
			if(++paints % 20 == 0 && !pageDown())
				page = 0;
			DrawUtil.fillRect(g, x, y, width, linesPerPage * Screen.fontHeight + 4, 0x202020);
		}
		int color = type == 8 ? 0xffffff : 0x3c2814;
		for(int i = 0; i < linesPerPage && page * linesPerPage + i < lines.length; i++)
		{
			String line = lines[page * linesPerPage + i];
			if(centered)
				DrawUtil.drawText(g, line, x + width / 2, y + 2 + i * Screen.fontHeight, color, Graphics.TOP | Graphics.HCENTER);
			else
				DrawUtil.drawText(g, line, x + 4, y + 2 + i * Screen.fontHeight, color, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void pageUp()
	{
		if(page > 0)
			page--;
	}

	/**
	 * Returns false on the last page, where it stays.
	 */
	public final boolean pageDown()
	{
		if((page + 1) * linesPerPage >= lines.length)
			return false;
		page++;
		return true;
	}

	public final void close()
	{
		lines = new String[0];
		page = 0;
	}
}
