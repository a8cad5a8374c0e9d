import javax.microedition.lcdui.Graphics;

/**
 * A figure of the world: the hero, an ally, a script actor, an enemy or a village person.
 * Action 0 is idle and 1 walks by speed each tick the way the actor faces; every other action
 * runs FRAMES frames and goes back to 0. A jump (action 2) carries the actor JUMP forward a frame.
 */
public final class Actor
{
	public static final int FRAMES = 4;
	public static final int WIDTH = 16;
	public static final int JUMP = 25;

	public int x;
	public int y;
	public int height = 40;
	public int speed = 4;
	public byte action;
	public int frame;
	public byte mode;
	public byte state;
	public byte group;
	public int depth;
	public boolean busy;
	public int hp;
	public int kind;
	/** The item an enemy drops when killed, -1 for none. */
	public int drop = -1;
	public boolean enabled;
	public boolean controlled;
	public int minX;
	public int maxX;
	public int minY;
	public int maxY;
	public int moveRange;
	public boolean limitsLocked;
	/** The tile the actor stands on, kept by refreshPosition. */
	public int tileX;
	public int tileY;
	public int color;
	private boolean facingLeft;

	public Actor()
	{
	}

	public Actor(int color)
	{
		this.color = color;
	}

	public final void setAction(byte action)
	{
		this.action = action;
		this.frame = 0;
	}

	public final void performAction(byte code)
	{
		setAction(code);
	}

	public final boolean canAct()
	{
		return action == 0 || action == 1;
	}

	/**
	 * Steps the running action one frame; after its last frame the actor is idle again.
	 */
	public final void advanceFrame()
	{
		frame++;
		if(action > 1 && frame >= FRAMES)
			setAction((byte)0);
	}

	public final void stop()
	{
		setAction((byte)0);
		busy = false;
	}

	public final boolean isFacingLeft()
	{
		return facingLeft;
	}

	public final void setFacingLeft(boolean left)
	{
		facingLeft = left;
	}

	public final void setControlled(boolean controlled)
	{
		this.controlled = controlled;
	}

	public final void setGroup(byte group)
	{
		this.group = group;
	}

	public final void setLimits(int minX, int maxX, int minY, int maxY)
	{
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	public final void refreshPosition()
	{
		tileX = x / SceneBase.TILE;
		tileY = y / SceneBase.TILE;
	}

	/**
	 * The second pose is the one taken in the air, during a jump (action 2).
	 */
	public final boolean isAltPose()
	{
		return action == 2;
	}

	public final boolean isVisible()
	{
		return enabled;
	}

	/**
	 * Walks, or steps the running action.
	 */
	public final void tick()
	{
		if(action == 1 || action == 2)
			x += (facingLeft ? -1 : 1) * (action == 1 ? speed : JUMP);
		if(action > 1)
			advanceFrame();
		refreshPosition();
	}

	public final void paint(Graphics g)
	{
		int left = PlayerStats.toScreenX(x - WIDTH / 2);
		int top = PlayerStats.toScreenY(y - height) - (isAltPose() ? 12 : 0);
		DrawUtil.fillRect(g, left, top, WIDTH, height, color);
		DrawUtil.drawRect(g, left, top, WIDTH - 1, height - 1, action == 21 ? 0xff0000 : 0);
		DrawUtil.fillRect(g, facingLeft ? left : left + WIDTH - 4, top + 6, 4, 4, 0xffffff);
	}
}
