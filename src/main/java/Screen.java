import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and the game loop: about 15 ticks a second, each one handing the keys
 * that came in on to the GameScreen, ticking it and painting it.
 */
public class Screen extends Canvas implements Runnable
{
	public static int width;
	public static int height;
	public static Font font;
	public static int fontHeight;
	public static boolean running;

	/**
	 * Logical keys as bits: held now, and pressed since the last tick.
	 */
	private static int held;
	private static int pressed;

	public Display display;
	public GameScreen scene;

	private int[] queue = new int[32];
	private boolean[] queueDown = new boolean[32];
	private int queued;

	public Screen()
	{
		setFullScreenMode(true);
	}

	public static void init()
	{
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		fontHeight = font.getHeight();
		width = _Project.instance.game.getWidth();
		height = _Project.instance.game.getHeight();
		running = true;
	}

	/**
	 * Mode 0: the key is held now. Mode 2: it was pressed since the last tick.
	 */
	public static boolean isKey(int key, int mode)
	{
		switch(mode)
		{
		case 0:
			return (held & (1 << key)) != 0;
		case 2:
			return (pressed & (1 << key)) != 0;
		}
		return false;
	}

	/**
	 * 0 up, 1 down, 2 left, 3 right, 4 fire, 5 left soft, 6 right soft, 7 to 16 the digits, 17 '*',
	 * 18 '#'; -1 for any other code.
	 */
	private static int logicalKey(int keyCode)
	{
		if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			return 7 + keyCode - KEY_NUM0;
		switch(keyCode)
		{
		case -1: return 0;
		case -2: return 1;
		case -3: return 2;
		case -4: return 3;
		case -5: return 4;
		case -6: return 5;
		case -7: return 6;
		case KEY_STAR: return 17;
		case KEY_POUND: return 18;
		}
		return -1;
	}

	public final void start()
	{
		GameScreen village = new GameScreen();
		village.start((byte)127, (byte)0, 10);
		scene = village;
		display.setCurrent(this);
	}

	public void run()
	{
		while(running)
		{
			long begin = System.currentTimeMillis();
			step();
			long rest = 66 - (System.currentTimeMillis() - begin);
			try
			{
				Thread.sleep(rest > 0 ? rest : 1);
			}
			catch(InterruptedException e)
			{
			}
		}
	}

	/**
	 * One tick: the queued keys, the scene's tick, then the picture.
	 */
	public final void step()
	{
		if(scene == null)
			return;
		synchronized(queue)
		{
			for(int i = 0; i < queued; i++)
			{
				int key = logicalKey(queue[i]);
				if(queueDown[i])
				{
					if(key >= 0)
					{
						held |= 1 << key;
						pressed |= 1 << key;
					}
					scene.keyPressed(queue[i]);
				}
				else if(key >= 0)
					held &= ~(1 << key);
			}
			queued = 0;
		}
		scene.tick();
		pressed = 0;
		repaint();
		serviceRepaints();
	}

	private void enqueue(int keyCode, boolean down)
	{
		synchronized(queue)
		{
			if(queued < queue.length)
			{
				queue[queued] = keyCode;
				queueDown[queued] = down;
				queued++;
			}
		}
	}

	public void keyPressed(int keyCode)
	{
		enqueue(keyCode, true);
	}

	public void keyReleased(int keyCode)
	{
		enqueue(keyCode, false);
	}

	public void paint(Graphics g)
	{
		if(scene != null)
			scene.paint(g);
	}
}
