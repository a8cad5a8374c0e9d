import javax.microedition.lcdui.Graphics;

/**
 * A tile map read from a text file, one directive a line ('#' starts a comment line):
 * tile ID COLOR TYPE KIND ARG (config: TYPE 0 plain, 1 block, 2 event), size W H,
 * bg COLOR..., run LAYER ID X Y N (N tiles in a row), entrance E X Y,
 * actor SLOT X Y HP KIND DROP, npc ID X Y, script PAGE (the page that starts on entry).
 */
public class SceneBase
{
	public static final int TILE = 16;
	public static final byte BLOCK = 1;
	public static final byte EVENT = 2;

	private String mapPath;
	private int[] tileColors = new int[64];
	private byte[] tileTypes = new byte[64];
	private byte[] eventKinds = new byte[64];
	private byte[] eventArgs = new byte[64];

	private int width;
	private int height;
	private short[][] layers;
	private int[] colors;
	private int level;
	public boolean active;
	public int position;
	public String label;

	public int[] entranceX;
	public int[] entranceY;
	/** Rows of SLOT X Y HP KIND DROP. */
	public int[][] cast;
	/** Rows of ID X Y. */
	public int[][] people;
	/** The script page that starts on entry, -1 for none. */
	public int scriptPage;

	public SceneBase(String configPath, String mapPath)
	{
		this.mapPath = mapPath;
		parse(configPath);
	}

	public final void loadScript(String name)
	{
		width = 0;
		height = 0;
		layers = new short[2][0];
		colors = new int[] {0};
		level = 0;
		entranceX = new int[4];
		entranceY = new int[4];
		cast = new int[0][];
		people = new int[0][];
		scriptPage = -1;
		parse(mapPath + name);
	}

	private void parse(String path)
	{
		String text;
		try
		{
			text = ArchiveReader.readText(path);
		}
		catch(java.io.IOException e)
		{
			throw new RuntimeException(e.getMessage());
		}
		int start = 0;
		while(start < text.length())
		{
			int end = text.indexOf('\n', start);
			if(end < 0)
				end = text.length();
			String line = text.substring(start, end).trim();
			start = end + 1;
			if(line.length() == 0 || line.charAt(0) == '#')
				continue;
			int space = line.indexOf(' ');
			String word = space < 0 ? line : line.substring(0, space);
			int[] v = numbers(space < 0 ? "" : line.substring(space + 1));
			if(word.equals("tile"))
			{
				tileColors[v[0]] = v[1];
				tileTypes[v[0]] = (byte)v[2];
				eventKinds[v[0]] = (byte)v[3];
				eventArgs[v[0]] = (byte)v[4];
			}
			else if(word.equals("size"))
			{
				width = v[0];
				height = v[1];
				layers = new short[2][width * height];
			}
			else if(word.equals("bg"))
				colors = v;
			else if(word.equals("run"))
				for(int i = 0; i < v[4]; i++)
					layers[v[0]][v[3] * width + v[2] + i] = (short)v[1];
			else if(word.equals("entrance"))
			{
				entranceX[v[0]] = v[1];
				entranceY[v[0]] = v[2];
			}
			else if(word.equals("actor"))
				cast = append(cast, v);
			else if(word.equals("npc"))
				people = append(people, v);
			else if(word.equals("script"))
				scriptPage = v[0];
		}
	}

	private static int[][] append(int[][] rows, int[] row)
	{
		int[][] more = new int[rows.length + 1][];
		System.arraycopy(rows, 0, more, 0, rows.length);
		more[rows.length] = row;
		return more;
	}

	/**
	 * The numbers of a line, split on spaces; 0x marks hexadecimal.
	 */
	private static int[] numbers(String s)
	{
		int[] v = new int[8];
		int count = 0;
		int start = 0;
		while(start < s.length())
		{
			int end = s.indexOf(' ', start);
			if(end < 0)
				end = s.length();
			String word = s.substring(start, end);
			start = end + 1;
			if(word.length() == 0)
				continue;
			v[count++] = word.startsWith("0x") ? Integer.parseInt(word.substring(2), 16) : Integer.parseInt(word);
		}
		int[] result = new int[count];
		System.arraycopy(v, 0, result, 0, count);
		return result;
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

	public final short tileAt(int layer, int x, int y)
	{
		if(layer >= layers.length || x < 0 || x >= width || y < 0 || y >= height)
			return 0;
		return layers[layer][y * width + x];
	}

	public final boolean checkBlock(int tile, byte direction)
	{
		return tileTypes[tile] == BLOCK;
	}

	public final boolean checkEvent(int tile, byte direction)
	{
		return tileTypes[tile] == EVENT;
	}

	public final byte eventKind(int tile)
	{
		return eventKinds[tile];
	}

	public final byte eventArg(int tile)
	{
		return eventArgs[tile];
	}

	public final int computeLimitX()
	{
		return width * TILE;
	}

	public final int computeLimitY()
	{
		return height * TILE;
	}

	public final void setActive(boolean active)
	{
		this.active = active;
	}

	public final void setPosition(int position)
	{
		this.position = position;
	}

	public final void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * How many background colours the map has.
	 */
	public final int getCount()
	{
		return colors.length;
	}

	/**
	 * Which background colour is painted.
	 */
	public final void setLevel(int level)
	{
		this.level = level;
	}

	/**
	 * The background colour, then the tiles of layer 1 that the camera sees.
	 */
	public final void paint(Graphics g)
	{
		DrawUtil.fillRect(g, 0, 0, Screen.width, Screen.height, colors[level]);
		int first = PlayerStats.cameraX / TILE;
		for(int x = first; x <= first + Screen.width / TILE + 1 && x < width; x++)
			for(int y = 0; y < height; y++)
			{
				int tile = tileAt(1, x, y);
				if(tile != 0)
					DrawUtil.fillRect(g, PlayerStats.toScreenX(x * TILE), PlayerStats.toScreenY(y * TILE), TILE, TILE, tileColors[tile]);
			}
	}
}
