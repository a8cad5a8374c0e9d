/*
 * Runs play on a map. start loads a map, places its cast, party and camera, and holds
 * PlayerStats.state at 30 for a delay before play (31). Each tick either counts down a state,
 * stays frozen under a modal popup, dialogue or quest window, or runs the script or the hero's
 * walk, then the actors, the camera and the combo timer. keyPressed hands a key to the first open
 * layer: modal popup, dialogue, quest offer, quest reward, script, then fire and the soft keys.
 * paint draws the world, then the HUD and popups over it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game itself: the stage and its cast, the script, the quests, the titles, the open
 * dialogue and the open popup (menu), ticked and painted by the Screen.
 */
public final class GameScreen
{
	/** The chapter, raised by a chapter-end quest reward. */
	public static int mode;
	/** The running combo: hits with no long pause between them. */
	public static int combo;

	/**
	 * Ticks without a hit before the combo ends; every hit in attack resets comboTicks to this.
	 */
	private static final int COMBO_TICKS = 15;
	/**
	 * How far in front of the hero an enemy can be hit; attack also accepts half an actor width
	 * behind.
	 */
	private static final int REACH = 40;

	public PlayerStats stats = new PlayerStats();
	public Inventory inventory = new Inventory();
	public Achievements titleList;
	public Quest quest;
	public ScriptRunner script;
	public DrawUtil prompt;
	public StageScene stage;

	public Image questMarkImage;
	public Image arrowImage;
	public byte firstTitle = -1;
	public byte firstTreasure = -1;
	/**
	 * Title shown on the status bar, set with the left soft key on the new-title popup; negative
	 * shows none.
	 */
	public int activeTitle = -1;
	/** Clears by stage: [row][col][0] for map row * 10 + col + 1. */
	public int[][][] records = new int[3][10][1];
	/**
	 * Stages the stage-list popup offers, laid out like records; only the first stage is open at
	 * the start.
	 */
	public boolean[][] openedAreas = new boolean[3][10];

	// Fields of the command list (10), the menu tabs (32) and the shop (35), screens this code
	// does not contain.
	public int phase;
	public int currentTab;
	public boolean busy;
	public byte[] commandScript = new byte[1];
	public int buySlot;
	public int buyIndex;
	public int activeTab;
	public int scrollRow;

	/**
	 * What state 30 turns into when its ticks run out; start sets it to 31.
	 */
	private byte nextState = 31;
	private int stateTicks;
	/**
	 * Entrance kept for the return after state 51 and reused by setState.
	 */
	private byte returnEntrance;

	public byte menu;
	private boolean menuModal;
	private boolean menuFramed;
	/**
	 * A non-modal popup closes itself after these ticks; a modal one waits for a key.
	 */
	private int menuTicks;
	/**
	 * Restored by closeMenu when a modal popup closes.
	 */
	private byte stateBeforeMenu;
	private int cursor;
	private int[] stageList;

	public DialogBox dialogue;
	/**
	 * Lines of the dialogue section split only at '\n'; each is shown in its own DialogBox.
	 */
	private String[] dialogueLines;
	private int dialogueLine;
	private byte dialogueType;

	private int comboTicks;
	/**
	 * The hero's tile column last tick; tileEvent runs only when it changes.
	 */
	private int lastTileX;

	public GameScreen()
	{
		// Static counters outlive the instance, so a new game clears them here.
		mode = 0;
		combo = 0;
		questMarkImage = loadImage("res_ui", "ui_quest_mark");
		arrowImage = loadImage("res_ui", "ui_page_arrow");
		titleList = new Achievements(stats);
		quest = new Quest(this);
		script = new ScriptRunner(stats);
		prompt = new DrawUtil(0);
		stage = new StageScene("/map/tiles.sce", "/map/");
		openedAreas[0][0] = true;
	}

	public static Image loadImage(String pack, String name)
	{
		try
		{
			return Image.createImage("/" + pack + "/" + name + ".png");
		}
		catch(IOException e)
		{
			return null;
		}
	}

	/**
	 * Loads a map, places its cast and its script, and plays it after delay ticks of transition.
	 */
	public final void start(byte map, byte entrance, int delay)
	{
		script.setActive(false);
		stage.load(map);
		// Set first, since placeActor, the camera and isRunning read the map through this static.
		PlayerStats.map = stage;
		// All slots go dark first, so a slot the new cast does not list stays out of tick, attack
		// and paint.
		for(int i = 0; i < stats.actors.length; i++)
			stats.actors[i].enabled = false;
		for(int i = 0; i < stage.cast.length; i++)
		{
			// Row is SLOT X Y HP KIND DROP; slots 3 to 7 are the same objects as stats.enemies, so
			// this also arms the enemies.
			int[] row = stage.cast[i];
			Actor actor = stats.actors[row[0]];
			actor.x = row[1];
			actor.y = row[2];
			actor.hp = row[3];
			actor.kind = row[4];
			actor.drop = row[5];
			actor.enabled = true;
			actor.limitsLocked = false;
			actor.stop();
			actor.setFacingLeft(true);
			actor.setLimits(0, stage.limitX, 0, stage.limitY);
			actor.refreshPosition();
		}
		for(int i = 0; i < stats.npcs.length; i++)
			stats.npcs[i].enabled = false;
		for(int i = 0; i < stage.people.length; i++)
		{
			Actor person = stats.npcs[stage.people[i][0]];
			person.x = stage.people[i][1];
			person.y = stage.people[i][2];
			person.enabled = true;
		}
		for(int i = 0; i < stats.party.length; i++)
		{
			stats.party[i].stop();
			stats.party[i].setLimits(0, stage.limitX, 0, stage.limitY);
		}
		// Control returns to the player before placing, so hero() below is the player.
		stats.handControlToPlayer();
		stats.setEntrance(entrance);
		PlayerStats.placeActor(entrance, stats.player);
		// Synced to the entrance tile so arriving does not fire a tile event.
		lastTileX = stats.player.tileX;
		PlayerStats.resetCamera();
		// followActor only sets a target and switches to mode 0; copying the target snaps the
		// camera there with no scroll, and mode 1 turns following back on.
		PlayerStats.followActor(stats.player);
		PlayerStats.cameraX = PlayerStats.cameraTargetX;
		PlayerStats.cameraY = PlayerStats.cameraTargetY;
		PlayerStats.setCameraMode((byte)1);
		stats.setTimer(0);
		stats.bossComboIntact = map == 15 || map == 20 || map == 25 || map == 30;
		combo = 0;
		comboTicks = 0;
		script.loadLevel(map);
		// A map with an entry page starts its script at once; play itself begins after the
		// state-30 delay.
		if(stage.scriptPage >= 0)
			script.startPage(false, stage.scriptPage);
		setNextState((byte)31);
		changeState((byte)30, entrance, delay);
	}

	public final void setState(byte state)
	{
		// Reuses the last entrance and a 10-tick delay.
		changeState(state, returnEntrance, 10);
	}

	public final void setNextState(byte state)
	{
		nextState = state;
	}

	/**
	 * Enters state for delay ticks: 30 then goes on to the next state, 51 (stage cleared) shows its
	 * banner and then goes back to the village at entrance.
	 */
	public final void changeState(byte state, byte entrance, int delay)
	{
		PlayerStats.state = state;
		// State 51 gets 20 extra ticks for its banner, e.g. delay 10 gives 30.
		stateTicks = state == 51 ? delay + 20 : delay;
		returnEntrance = entrance;
	}

	/**
	 * Opens a popup; a modal one holds the game in state 36 until a key closes it. 6 a new title,
	 * 7 and 8 quest progress notes, 9 a first treasure, 10 the tutorial's free play, 11 the stage
	 * list, 12 the quest panel.
	 */
	public final void openMenu(byte type, boolean modal, boolean framed)
	{
		menu = type;
		menuModal = modal;
		menuFramed = framed;
		menuTicks = 20;
		if(type == 11)
		{
			// Thirty slots cover the 3 by 10 areas; an open area at row 1, col 2 lists as stage
			// 13, and the array is trimmed to the count.
			stageList = new int[30];
			int count = 0;
			for(int row = 0; row < openedAreas.length; row++)
				for(int col = 0; col < openedAreas[row].length; col++)
					if(openedAreas[row][col])
						stageList[count++] = row * 10 + col + 1;
			int[] opened = new int[count];
			System.arraycopy(stageList, 0, opened, 0, count);
			stageList = opened;
			cursor = 0;
		}
		// A modal popup over another keeps the first saved state, so closing returns to play and
		// not to 36.
		if(modal && PlayerStats.state != 36)
		{
			stateBeforeMenu = PlayerStats.state;
			PlayerStats.state = 36;
		}
	}

	private void closeMenu()
	{
		if(menuModal && PlayerStats.state == 36)
			PlayerStats.state = stateBeforeMenu;
		menu = 0;
	}

	/**
	 * Shows section index of a dialogue file, one line a page; type 5 belongs to the script, 6 is a
	 * quest offer and 7 a quest turn-in.
	 */
	public final void startDialogue(String path, byte type, int index)
	{
		String text;
		try
		{
			text = ArchiveReader.readText(path);
		}
		catch(IOException e)
		{
			throw new RuntimeException(e.getMessage());
		}
		// Text between [index] and [/index]; a missing tag gives empty text, which wrapText makes
		// one empty line.
		text = ImageUtil.extract(text, "[" + index + "]", "[/" + index + "]", 0).trim();
		// Width MAX_VALUE means only '\n' breaks here; each DialogBox rewraps its line to the
		// panel and pages it.
		dialogueLines = ImageUtil.wrapText(text, Screen.font, Integer.MAX_VALUE);
		dialogueLine = 0;
		dialogueType = type;
		showLine();
	}

	private void showLine()
	{
		dialogue = new DialogBox((byte)10, dialogueLines[dialogueLine], 8, Screen.height - 100, Screen.width - 16, 92, false);
	}

	private void nextPage()
	{
		// Pages within the current line first, then the next line, then the end.
		if(dialogue.pageDown())
			return;
		if(++dialogueLine < dialogueLines.length)
			showLine();
		else
			endDialogue();
	}

	public final void endDialogue()
	{
		if(dialogue == null)
			return;
		// Cleared before the follow-up, so a dialogue that the script step or quest window opens
		// is not wiped.
		dialogue = null;
		switch(dialogueType)
		{
		case 5:
			script.advanceStep();
			break;
		case 6:
			quest.showOffer();
			break;
		case 7:
			quest.showReward();
			break;
		}
	}

	public final void tick()
	{
		if(menu != 0)
		{
			// A modal popup freezes the whole tick; a non-modal one counts down while play goes
			// on.
			if(menuModal)
				return;
			if(--menuTicks <= 0)
				menu = 0;
		}
		switch(PlayerStats.state)
		{
		case 30:
			if(--stateTicks <= 0)
			{
				PlayerStats.state = nextState;
				stage.setActive(true);
			}
			return;
		case 51:
			if(--stateTicks <= 0)
				start((byte)127, returnEntrance, 10);
			return;
		case 31:
			break;
		default:
			return;
		}
		// Open dialogue or quest windows pause walking, actors, camera and timers.
		if(dialogue != null || quest.isOfferOpen() || quest.isRewardOpen())
			return;
		if(script.getActive())
		{
			script.isTriggerReady();
			script.tick();
		}
		else
			walk(stats.hero());
		for(int i = 0; i < stats.party.length; i++)
			stats.party[i].tick();
		for(int i = 0; i < stats.actors.length; i++)
			if(stats.actors[i].enabled)
				stats.actors[i].tick();
		stats.tick();
		// The combo ends after COMBO_TICKS without a hit; titles 4 and 5 are checked before the
		// reset so they see the final count.
		if(comboTicks > 0 && --comboTicks == 0)
		{
			titleList.tryUnlock((byte)4);
			titleList.tryUnlock((byte)5);
			combo = 0;
		}
		Actor hero = stats.hero();
		// Tile events fire only in play with no script, on the first tick in a new column.
		if(hero.tileX != lastTileX && PlayerStats.state == 31 && !script.getActive())
		{
			lastTileX = hero.tileX;
			tileEvent(hero);
		}
	}

	/**
	 * 4/6 or left/right walk the hero while held; a block tile ahead or a step out of its limits
	 * stops it.
	 */
	private void walk(Actor hero)
	{
		boolean left = Screen.isKey(2, 0) || Screen.isKey(11, 0);
		boolean right = Screen.isKey(3, 0) || Screen.isKey(13, 0);
		if(!hero.canAct())
			return;
		// Both or neither direction held stops a walk.
		if(left != right)
		{
			hero.setFacingLeft(left);
			// Hero x 100 facing right at speed 4: next is 104, the tile ahead is (104 + 8) / 16 =
			// 7, checked on the row above the feet.
			int next = hero.x + (left ? -hero.speed : hero.speed);
			int ahead = (next + (left ? -Actor.WIDTH / 2 : Actor.WIDTH / 2)) / SceneBase.TILE;
			if((left ? next < hero.minX : next > hero.maxX) || stage.hasTrigger((byte)0, (byte)(left ? 2 : 3), ahead, (hero.y - 1) / SceneBase.TILE))
				hero.stop();
			else if(hero.action != 1)
				hero.setAction((byte)1);
		}
		else if(hero.action == 1)
			hero.stop();
	}

	private void tileEvent(Actor hero)
	{
		// Direction 2 is left and 3 right, as in walk.
		byte direction = (byte)(hero.isFacingLeft() ? 2 : 3);
		if(!stage.hasTrigger((byte)1, direction, hero.tileX, hero.tileY))
			return;
		int tile = stage.tileAt(1, hero.tileX, hero.tileY);
		switch(stage.eventKind(tile))
		{
		case 0:
			hero.stop();
			openMenu((byte)11, true, false);
			break;
		case 1:
			hero.stop();
			stats.finishLevel();
			// The event's argument is the entrance used when the banner ends.
			changeState((byte)51, stage.eventArg(tile), 10);
			break;
		case 2:
			if(quest.isSearchQuest())
				quest.search();
			break;
		case 3:
			script.startPage(false, stage.eventArg(tile));
			break;
		}
	}

	/**
	 * The hero attacks (action 21): enemies in reach in front of it lose hp, each hit adds to the
	 * combo, and an enemy at hp 0 is a kill.
	 */
	private void attack()
	{
		Actor hero = stats.hero();
		// Only an idle or walking hero that is not busy can swing.
		if(!hero.canAct() || hero.busy)
			return;
		hero.setAction((byte)21);
		for(int i = 0; i < stats.enemies.length; i++)
		{
			Actor enemy = stats.enemies[i];
			// Distance in the facing direction: hero x 100 facing left hits an enemy at 70 (30)
			// but not at 150 (-50).
			int ahead = hero.isFacingLeft() ? hero.x - enemy.x : enemy.x - hero.x;
			if(!enemy.enabled || enemy.hp <= 0 || ahead < -Actor.WIDTH / 2 || ahead > REACH)
				continue;
			// Clamped so an overkill still lands on exactly 0, the kill test below.
			enemy.hp = Math.max(0, enemy.hp - stats.attack);
			// Each enemy hit adds one, so a swing through two enemies adds two.
			combo++;
			comboTicks = COMBO_TICKS;
			quest.countCombo(combo);
			if(enemy.hp == 0)
			{
				// Disabled, so it takes no more hits and is no longer painted.
				enemy.enabled = false;
				stats.killCount++;
				quest.countKill((byte)enemy.kind);
				if(enemy.drop >= 0)
					stats.addItem(0, (byte)enemy.drop, 1);
				titleList.tryUnlock((byte)3);
			}
		}
	}

	/**
	 * Fire or 5 next to a village person talks to that person; elsewhere it attacks.
	 */
	private void fire()
	{
		Actor hero = stats.hero();
		// Talking only in the village, to the first person within 24 pixels; otherwise fire
		// attacks.
		if(PlayerStats.isRunning())
			for(int i = 0; i < stats.npcs.length; i++)
				if(stats.npcs[i].enabled && Math.abs(stats.npcs[i].x - hero.x) <= 24)
				{
					hero.stop();
					quest.talkTo(i);
					return;
				}
		attack();
	}

	public final void keyPressed(int key)
	{
		if(menu != 0 && menuModal)
		{
			menuKey(key);
			return;
		}
		if(dialogue != null)
		{
			if(key == -5 || key == Screen.KEY_NUM5 || key == -6)
				nextPage();
			return;
		}
		if(quest.isOfferOpen())
		{
			quest.offerKey(key);
			return;
		}
		if(quest.isRewardOpen())
		{
			// A reward that raises the chapter unlocks title 9.
			int chapter = mode;
			quest.rewardKey(key);
			if(mode != chapter)
				titleList.tryUnlock((byte)9);
			return;
		}
		if(PlayerStats.state != 31)
			return;
		if(script.getActive())
		{
			// The script takes keys only when its trigger is ready; other keys are dropped.
			if(script.isTriggerReady())
				script.handleKey(key);
			return;
		}
		switch(key)
		{
		case -5:
		case Screen.KEY_NUM5:
			fire();
			break;
		case -6:
			// Outside the village, a finished active quest lets the right soft key go back to map
			// 127 at entrance 1.
			if(!PlayerStats.isRunning() && quest.active && quest.finished)
				start((byte)127, (byte)1, 10);
			break;
		case -7:
			quest.prepareTitle(0, 0);
			quest.prepareDescription(0, 0);
			openMenu((byte)12, true, false);
			break;
		}
	}

	private void menuKey(int key)
	{
		boolean up = key == -1 || key == Screen.KEY_NUM2;
		boolean down = key == -2 || key == Screen.KEY_NUM8;
		boolean fire = key == -5 || key == Screen.KEY_NUM5;
		switch(menu)
		{
		case 6:
			// The left soft key wears the new title; any key closes the popup.
			if(key == -6)
				activeTitle = titleList.lastUnlocked;
			closeMenu();
			break;
		case 10:
			closeMenu();
			// Closing the tutorial popup lets the script go on.
			script.advanceStep();
			break;
		case 11:
			if(up && cursor > 0)
				cursor--;
			else if(down && cursor < stageList.length - 1)
				cursor++;
			else if(fire && stageList.length > 0)
			{
				closeMenu();
				start((byte)stageList[cursor], (byte)0, 10);
			}
			else if(key == -7)
				closeMenu();
			break;
		case 12:
			if(up)
				quest.pageUp();
			else if(down)
				quest.pageDown();
			else if(key == -7)
				closeMenu();
			break;
		default:
			closeMenu();
			break;
		}
	}

	public final void drawPanel(Graphics g, int x, int y, int w, int h, boolean border, int color)
	{
		DrawUtil.fillRect(g, x, y, w, h, color);
		if(border)
			drawBorder(g, 1, x, y, w, h, 0x6b4423);
	}

	public final void drawBorder(Graphics g, int thickness, int x, int y, int w, int h, int color)
	{
		for(int i = 0; i < thickness; i++)
			DrawUtil.drawRect(g, x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i, color);
	}

	public final void paint(Graphics g)
	{
		if(PlayerStats.map == null)
			return;
		// Odd shake ticks shift the world 3 pixels, so it jitters while shakeTicks counts down.
		int shake = stats.shakeTicks % 2 == 0 ? 0 : 3;
		g.translate(shake, 0);
		stage.paint(g);
		for(int i = 0; i < stats.npcs.length; i++)
			if(stats.npcs[i].enabled)
				stats.npcs[i].paint(g);
		for(int i = 0; i < stats.actors.length; i++)
			if(stats.actors[i].isVisible())
				stats.actors[i].paint(g);
		stats.hero().paint(g);
		if(stage.scriptPage >= 0)
		{
			script.render(g);
			script.renderMarkers(g);
		}
		// Undone before the HUD, so only the world shakes.
		g.translate(-shake, 0);
		// The transition hides the world under a black screen.
		if(PlayerStats.state == 30)
			DrawUtil.fillRect(g, 0, 0, Screen.width, Screen.height, 0);
		if(!script.getActive())
			paintStatus(g);
		quest.drawObjective(g);
		quest.drawMarkers(g);
		quest.drawGuide(g);
		if(dialogue != null)
		{
			drawPanel(g, 4, Screen.height - 104, Screen.width - 8, 100, true, 0xf8e8c8);
			dialogue.paint(g);
		}
		quest.drawOffer(g);
		quest.drawReward(g);
		if(menu != 0)
			paintMenu(g);
		if(PlayerStats.state == 51)
		{
			drawPanel(g, 0, Screen.height / 2 - 20, Screen.width, 40, true, 0x202020);
			DrawUtil.drawOutlinedText(g, "过关！", Screen.width / 2, Screen.height / 2 - Screen.fontHeight / 2, 0xffd700, 0, Graphics.TOP | Graphics.HCENTER);
		}
		prompt.advance();
	}

	private void paintStatus(Graphics g)
	{
		drawPanel(g, 0, 0, Screen.width, 42, false, 0x302018);
		String line = "等级" + stats.getLevel() + "  金钱" + stats.getMoney();
		if(activeTitle >= 0)
			line += "  " + titleList.getTitle(activeTitle);
		DrawUtil.drawText(g, line, 4, 2, 0xffffff, Graphics.TOP | Graphics.LEFT);
		String second = PlayerStats.isRunning() ? "村庄" : "第" + PlayerStats.mapId + "关";
		if(stats.timer > 0)
			second += "  时间" + stats.timer / 15;
		if(combo > 0)
			second += "  " + combo + "连击";
		DrawUtil.drawText(g, second, 4, 4 + Screen.fontHeight, 0xffd700, Graphics.TOP | Graphics.LEFT);
	}

	private void paintMenu(Graphics g)
	{
		int center = Screen.width / 2;
		int anchor = Graphics.TOP | Graphics.HCENTER;
		switch(menu)
		{
		case 6:
			drawPanel(g, 20, 120, 200, 190, true, 0xf8f0d8);
			DrawUtil.drawOutlinedText(g, "获得称号：" + titleList.getTitle(titleList.lastUnlocked), center, 128, 0xffd700, 0, anchor);
			titleList.badges[titleList.lastUnlocked].paint(g);
			DrawUtil.drawText(g, "左键佩戴", center, 290, 0x6b4423, anchor);
			break;
		case 7:
		case 8:
			drawPanel(g, 40, 80, 160, Screen.fontHeight + 6, true, 0x302018);
			DrawUtil.drawText(g, "任务进度 " + quest.progress, center, 83, 0xffffff, anchor);
			break;
		case 9:
			drawPanel(g, 30, 120, 180, 60, true, 0xf8f0d8);
			DrawUtil.drawText(g, "获得秘宝：" + inventory.names[firstTreasure], center, 130, 0x6b4423, anchor);
			break;
		case 10:
			drawPanel(g, 20, 110, 200, 80, true, 0xf8f0d8);
			DrawUtil.drawText(g, "自由练习：击败擂台上的敌人", center, 120, 0x6b4423, anchor);
			DrawUtil.drawText(g, "然后向右前进", center, 124 + Screen.fontHeight, 0x6b4423, anchor);
			break;
		case 11:
			// The panel grows with the list, one row of fontHeight + 2 per stage.
			drawPanel(g, 40, 60, 160, 30 + stageList.length * (Screen.fontHeight + 2), true, 0xf8f0d8);
			DrawUtil.drawText(g, "选择关卡", center, 64, 0x6b4423, anchor);
			for(int i = 0; i < stageList.length; i++)
				DrawUtil.drawText(g, "第" + stageList[i] + "关", center, 86 + i * (Screen.fontHeight + 2), i == cursor ? 0xff0000 : 0x3c2814, anchor);
			break;
		case 12:
			drawPanel(g, 20, 40, 200, 250, true, 0x3c2814);
			quest.drawPanelText(g);
			break;
		}
		if(menuFramed)
			drawBorder(g, 2, 0, 0, Screen.width, Screen.height, 0xffd700);
	}
}
