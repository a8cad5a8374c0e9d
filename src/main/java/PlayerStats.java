/**
 * The world and the hero: the game state, the camera, the cast of the map and the hero's
 * money, experience, items and counters.
 */
public final class PlayerStats
{
	/** 31 play, 30 a transition, 36 a modal popup, 51 stage cleared. */
	public static byte state = 30;
	public static byte mapId;
	public static int stageIndex;
	public static StageScene map;
	public static int scriptResult;

	public static int cameraX;
	public static int cameraY;
	public static int cameraTargetX;
	public static int cameraTargetY;
	public static int cameraSpeedX = 16;
	public static int cameraSpeedY = 8;
	/** 0: the camera goes where it is sent; 1: it follows the controlled hero. */
	public static byte cameraMode = 1;

	public Actor player = new Actor(0x2050d0);
	public Actor firstAlly = new Actor(0x20a0a0);
	public Actor secondAlly = new Actor(0x8040c0);
	public Actor thirdAlly = new Actor(0xc08020);
	/** The player and the three allies it hands over to. */
	public Actor[] party = {player, firstAlly, secondAlly, thirdAlly};
	/** Script slots; 3 to 7 are the map's enemies. */
	public Actor[] actors = new Actor[9];
	public Actor[] enemies = new Actor[5];
	/** 0 单婉莺, 1 村长, 2 书生, 3 刘婶. */
	public Actor[] npcs = new Actor[4];
	public boolean[] flags = new boolean[16];

	public int killCount;
	public int itemUseCount;
	public int purchaseTotal;
	public boolean bossComboIntact;
	private int money;
	private int exp;
	private int level = 1;
	public int attack;
	public int skillPoints;
	public int rewardPoints;
	public int area;
	public int entrance;
	public int timer;
	public int shakeTicks;

	public PlayerStats()
	{
		for(int i = 0; i < actors.length; i++)
			actors[i] = new Actor(i >= 3 && i < 8 ? 0xc02020 : 0x808080);
		System.arraycopy(actors, 3, enemies, 0, enemies.length);
		for(int i = 0; i < npcs.length; i++)
			npcs[i] = new Actor(0x30a030);
		player.enabled = true;
		player.controlled = true;
		refreshStats();
	}

	public static boolean isRunning()
	{
		return map != null && map.isCity;
	}

	/**
	 * The hero cannot hand over to an ally in the village.
	 */
	public static boolean isSwitchBlocked()
	{
		return map == null || map.isCity;
	}

	public static void placeActor(byte entrance, Actor actor)
	{
		actor.x = map.entranceX[entrance];
		actor.y = map.entranceY[entrance];
		actor.refreshPosition();
	}

	public static int toScreenX(int x)
	{
		return x - cameraX;
	}

	public static int toScreenY(int y)
	{
		return y - cameraY;
	}

	public static void scrollCameraTo(int x, int y)
	{
		cameraMode = 0;
		cameraTargetX = clamp(x, map.limitX - Screen.width);
		cameraTargetY = clamp(y, map.limitY - Screen.height);
	}

	public static void followActor(Actor actor)
	{
		scrollCameraTo(actor.x - Screen.width / 2, actor.y - Screen.height * 2 / 3);
	}

	public static void setCameraMode(byte mode)
	{
		cameraMode = mode;
	}

	public static void resetCamera()
	{
		cameraSpeedX = 16;
		cameraSpeedY = 8;
		cameraMode = 1;
	}

	private static int clamp(int value, int max)
	{
		return Math.max(0, Math.min(value, max));
	}

	/**
	 * Moves a coordinate toward its target by speed, stopping on it exactly.
	 */
	private static int approach(int value, int target, int speed)
	{
		if(Math.abs(target - value) <= speed)
			return target;
		return value < target ? value + speed : value - speed;
	}

	/**
	 * The party member the keys move: the controlled ally, else the player.
	 */
	public final Actor hero()
	{
		if(firstAlly.controlled)
			return firstAlly;
		if(secondAlly.controlled)
			return secondAlly;
		if(thirdAlly.controlled)
			return thirdAlly;
		return player;
	}

	public final boolean isPlayerBusy()
	{
		return hero().busy || !hero().canAct();
	}

	/**
	 * An ally's turn ends when its action has run out: the player takes the keys back. Then the
	 * camera, the timer and the shake, once a tick.
	 */
	public final void tick()
	{
		if(hero() != player && hero().action == 0)
			handControlToPlayer();
		if(cameraMode == 1)
		{
			followActor(hero());
			cameraMode = 1;
		}
		cameraX = approach(cameraX, cameraTargetX, cameraSpeedX);
		cameraY = approach(cameraY, cameraTargetY, cameraSpeedY);
		if(timer > 0)
			timer--;
		if(shakeTicks > 0)
			shakeTicks--;
	}

	public final int getLevel()
	{
		return level;
	}

	public final int getMoney()
	{
		return money;
	}

	public final void addMoney(int amount)
	{
		money += amount;
		_Project.instance.game.scene.titleList.tryUnlock((byte)7);
	}

	public final void addExp(int amount)
	{
		exp += amount;
		refreshStats();
	}

	public final void addSkillPoint()
	{
		skillPoints++;
	}

	public final void addReward(int points)
	{
		rewardPoints += points;
	}

	/**
	 * Kind 0 is an item, kind 1 a treasure; id indexes Inventory.names either way.
	 */
	public final void addItem(int kind, byte id, int count)
	{
		GameScreen scene = _Project.instance.game.scene;
		scene.inventory.slots[id] += count;
		if(kind == 1)
		{
			int treasure = id - scene.inventory.firstTreasure();
			scene.inventory.treasureOwned[treasure] = true;
			scene.inventory.treasureLevels[treasure] += count;
			scene.titleList.tryUnlock((byte)8);
		}
		scene.quest.countItem(id, count);
		scene.titleList.tryUnlock((byte)2);
	}

	/**
	 * The level follows experience, 100 a level; the attack follows the level.
	 */
	public final void refreshStats()
	{
		int before = level;
		level = Math.min(99, 1 + exp / 100);
		attack = 8 + level * 2;
		if(level > before)
			_Project.instance.game.scene.titleList.tryUnlock((byte)6);
	}

	/**
	 * Records a cleared stage (maps 1 to 30) and gives control back to the player.
	 */
	public final void finishLevel()
	{
		if(mapId >= 1 && mapId <= 30)
		{
			GameScreen scene = _Project.instance.game.scene;
			scene.records[(mapId - 1) / 10][(mapId - 1) % 10][0]++;
			scene.quest.stageCleared((mapId - 1) / 10, (mapId - 1) % 10);
		}
		handControlToPlayer();
	}

	/**
	 * The player takes the keys again; the allies let go of them.
	 */
	public final void handControlToPlayer()
	{
		for(int i = 0; i < party.length; i++)
			party[i].setControlled(i == 0);
	}

	public final void setArea(int area)
	{
		this.area = area;
	}

	public final void setEntrance(int entrance)
	{
		this.entrance = entrance;
	}

	public final void setTimer(int ticks)
	{
		timer = ticks;
	}

	public final void shake(int ticks)
	{
		shakeTicks += ticks;
	}
}
