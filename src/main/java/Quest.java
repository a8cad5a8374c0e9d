/*
 * Tracks the player through an ordered list of quests read from one data file, where index picks
 * the current quest and the active and finished flags give its phase. The constructor splits each
 * quest record into text arrays and the step, talk, condition and reward tables that the other
 * methods read. Game events (countKill, countItem, search, countCombo, stageCleared) set finished
 * from the condition table, talkTo starts offer or hand-in dialogues by NPC id, offerKey accepts a
 * quest, and rewardKey calls complete to pay rewards and move index on. The drawing methods share
 * the frame and animStep counters for blinking and bobbing, and prepareTitle must run before
 * prepareDescription because the second reuses its lines and margin.
 */
import javax.microedition.lcdui.Graphics;

public final class Quest {

	/** 全角空格的宽度 **/
	private static int spaceWidth = Screen.font.stringWidth("　");
	/** 索引 **/
	public int index = 0;
	/** 是否激活 **/
	public boolean active = false;
	/** 任务标题 **/
	private String[] titles;
	/** 任务描述 **/
	private String[] descriptions;
	/** 任务文本首 **/
	private String[] prefixes;
	/** 任务文本目标 **/
	private String[] targets;
	/** 任务文本尾 **/
	private String[] suffixes;
	/** 任务步骤数据 **/
	public byte[][] stepData;
	/** 任务对话数据 **/
	public byte[][] talkData;
	/** 任务条件数据 **/
	public byte[][] condData;
	/** 任务奖励数据 **/
	private short[][] rewardData;
	
	/** 表示任务是否完成 **/
	public boolean finished;
	/** 游戏画面的引用 **/
	private GameScreen scene;
	
	public boolean listVisible;
	
	/** 任务标记浮动动画的帧 **/
	private int animStep;
	
	/** 表示任务目标完成进度 **/
	public int progress;
	
	/** 是否弹出提示 **/
	private boolean dialogOpen;
	/** 任务文本对话框 **/
	private DialogBox dialogBox;
	
	/** 是否弹出提示 **/
	private boolean rewardOpen;
	/** 奖励对话框 **/
	private DialogBox rewardBox;
	
	/** 是否推进幕 **/
	private boolean chapterEnd;
	/** 读取任务数据文件并解析各任务字段 **/
	public Quest(GameScreen scene) {
		// The scene reference is used by drawing, reward and condition code to reach stats, NPCs,
		// records and menus.
		this.scene = scene;
		try {
			// Sections are tagged: [n]...[/n] holds the quest count, and each quest i sits between
			// [i] and [/i].
			String allData = ArchiveReader.readText("/data_quest.dat");
			int length = Integer.parseInt(ImageUtil.extract(allData,"[n]", "[/n]", 0));
			titles = new String[length];
			descriptions = new String[length];
			prefixes = new String[length];
			this.targets = new String[length];
			this.suffixes = new String[length];
			// Every text starts as an empty string so the parser below can append characters one
			// at a time.
			for (int i = 0; i < length; i++) {
				titles[i] = new String();
				descriptions[i] = new String();
				prefixes[i] = new String();
				this.targets[i] = new String();
				this.suffixes[i] = new String();
			}
			// Each step and talk row is a (type, NPC id) pair; the parser writes type 0 for every
			// step row and type 2 for every talk row.
			this.stepData = new byte[length][2];
			this.talkData = new byte[length][2];
			// Left null until the record's condition-count field is read.
			this.condData = new byte[length][];
			// A quest whose data never reaches the reward count keeps a zero-filled triple, which
			// complete() pays out as type 0 with value 0.
			this.rewardData = new short[length][3];
			for (int i = 0; i < length; i++) {
				// Fields are split by '|' and a value is only stored when its closing '|' is
				// reached, so the last field needs a trailing '|'. Example
				// "A|B|C|D|E|3|1|2|0|9|1|2|50|0|": texts A to E, step NPC 3, talk NPC 1, two
				// condition bytes {0,9}, one reward triple {2,50,0}.
				String data = ImageUtil.extract(allData,"[" + i + "]", "[/" + i + "]", 0);
				int field = 0;
				int rewardSlot = 0;
				int condCount = 0;
				int condSlot = 0;
				int rewardValues = 0;
				String value = "";
				for (int j = 0; j < data.length(); j++) {
					// Every 'e' character is dropped, in text fields as well as numbers, so a text
					// containing that letter loses it.
					if (!data.substring(j, j + 1).equals("|")) {
						if (!data.substring(j, j + 1).equals("e")) {
							switch (field) {
							case 0:
								titles[i] = titles[i] + data.substring(j, j + 1);
								break;
							case 1:
								descriptions[i] = descriptions[i] + data.substring(j, j + 1);
								break;
							case 2:
								prefixes[i] = prefixes[i] + data.substring(j, j + 1);
								break;
							case 3:
								this.targets[i] = this.targets[i] + data.substring(j, j + 1);
								break;
							case 4:
								this.suffixes[i] = this.suffixes[i] + data.substring(j, j + 1);
								break;
							default:
								// Fields from 5 on are numeric and collect their digits in value
								// until the next '|'.
								value = value + data.substring(j, j + 1);
								break;
							}
						}
					}
					else {
						switch (field) {
						case 5:
							stepData[i][0] = 0;
							// The cast keeps only the low 8 bits of the parsed number.
							stepData[i][1] = (byte) Integer.parseInt(value);
							break;
						case 6:
							talkData[i][0] = 2;
							talkData[i][1] = (byte) Integer.parseInt(value);
							break;
						case 7:
							// The count decides where the condition bytes end and the reward
							// fields begin; the checks below shift with it.
							condCount = Integer.parseInt(value);
							condData[i] = new byte[condCount];
							break;
						}
						// With condCount 2, fields 8 and 9 fill condData[i][0] and [1] in order.
						if (field > 7 && field <= 7 + condCount) {
							condData[i][condSlot] = (byte) Integer.parseInt(value);
							condSlot++;
						}
						if (field == 7 + condCount + 1) {
							// Each reward is a (type, a, b) triple, so a count of 2 gives 6
							// shorts.
							rewardValues = Integer.parseInt(value) * 3;
							rewardData[i] = new short[rewardValues];
						}
						if (field > 7 + condCount + 1 && field <= 7 + condCount + 1 + rewardValues) {
							rewardData[i][rewardSlot] = (short) Integer.parseInt(value);
							rewardSlot++;
						}
						// Cleared after each '|' so the next numeric field starts empty; text
						// fields never fill value, so this has no effect for them.
						value = "";
						field++;
					}
				}
			}
		}
		catch (Exception e) {
			// Any exception is only printed, so the arrays keep whatever was parsed before it and
			// construction still completes.
			e.printStackTrace();
		}
	}
	
	private int textX = 24; // 文本框X坐标（相对于任务页面）
	private int textY = 43; // 文本框Y坐标（相对于任务页面）
	private String[] lineTexts; // 绘制的每行任务名称
	private int[] lineColors; // 每行任务名称对应颜色
	private String[] allLines; // 所有文本行（包括任务名和描述）
	private int[] lineColorsAll; // 所有颜色（任务名红色，描述浅色）
	private int scrollOffset; // 滚动偏移量（第几行开始显示）
	private int visibleLines; // 可显示行数（根据屏幕和行高计算）
	private int leftX; // 左侧边距
	private int topOffset; // 顶部偏移
	private int textMargin; // 文本水平边距
	private int holdTicks = 0; // 按键持续计数

	/** 初始化任务名称，准备文本行和颜色 **/
	public final void prepareTitle(int id, int a) {
        // % and / bind left to right, so this is (175 % spaceWidth) / 2; with spaceWidth 12 it
        // gives 7 / 2 = 3.
        textMargin = 175% spaceWidth / 2;
        String[] texts;
        if (this.index >= 0 && this.hasQuest()) {
            // With textMargin 3 the wrap width is 175 - 6 = 169 pixels.
            texts = ImageUtil.wrapText(this.titles[this.index], Screen.font, 175 - (textMargin << 1));
        } else {
            texts = new String[1];
            texts[0] = "无";
        }
        this.lineTexts = new String[texts.length];
        this.lineColors = new int[texts.length];
        for (int i = 0; i < texts.length; ++i) {
            this.lineColors[i] = 16711680;
            this.lineTexts[i] = texts[i];
        }
    }

	/** 追加任务描述到文本框 **/
	public final void prepareDescription(int a, int id) {
		// Rows that fit in 240 pixels, with the leftover split evenly above and below: a font
		// height of 18 gives 13 rows and topOffset (240 % 18) / 2 = 3.
		visibleLines = 240 / Screen.fontHeight;
		leftX = 175 % spaceWidth / 2;
		topOffset = 240 % Screen.fontHeight / 2;
		String[] texts,strings;
		if (this.index >= 0 && hasQuest()) {
			// Uses textMargin and lineTexts from prepareTitle, which must run first.
			strings = ImageUtil.wrapText(descriptions[index], Screen.font, 175 - (textMargin << 1));
			texts = new String[strings.length + lineTexts.length];
			this.lineColorsAll = new int[strings.length + lineTexts.length];
			for (int i = 0; i < lineTexts.length; i++) {
				texts[i] = this.lineTexts[i];
				lineColorsAll[i] = 16711680;
			}
			for (int i = 0; i < strings.length; i++) {
				this.lineColorsAll[i + this.lineTexts.length] = 15919310;
				texts[i + this.lineTexts.length] = strings[i];
			}
		} else {
			// lineColorsAll is not rebuilt on this branch and keeps its earlier contents.
			texts = new String[1];
			texts[0] = "无";
		}
		this.allLines = new String[texts.length];
		for (int i = 0; i < texts.length; i++) {
			this.allLines[i] = texts[i];
		}
		// Rebuilding the text always scrolls back to the first line.
		this.scrollOffset = 0;
	}
	
	/** 绘制任务描述文本框 **/
	public final void drawPanelText(Graphics graphics) {
		// When active, draws up to visibleLines rows starting at scrollOffset and skips rows past
		// the end; when not active it draws one fixed notice instead.
		if (this.hasQuest()) {
			if (this.active) {
				for (int i = 0; i < this.visibleLines; i++) {
					if (i + scrollOffset < allLines.length) {
						// Row i sits at textY + topOffset + i * fontHeight, e.g. row 2 with font
						// height 16 and offset 0 is at y 43 + 32 = 75.
						DrawUtil.drawOutlinedText(graphics, allLines[i + scrollOffset], textX + leftX, textY + topOffset + i * Screen.fontHeight, lineColorsAll[i + scrollOffset], 0, 0);
					}
				}
			} else
				DrawUtil.drawOutlinedText(graphics, "未接任务", textX + leftX, textY + topOffset, 16711680, 0, 0);
		}
	}

	/** 向上翻任务描述文本框 **/
	public final void pageUp() {
		// Moves back one page and clamps at the top: offset 10 with 13 visible rows goes to 0.
		if (scrollOffset - this.visibleLines >= 0) {
			scrollOffset -= this.visibleLines;
		} else {
			scrollOffset = 0;
		}
	}

	/** 向下翻任务描述文本框 **/
	public final void pageDown() {
		if (this.allLines.length > this.visibleLines) { // 如果允许上下滚动
			// Moves forward one page but never past the offset where the last page is full: with
			// 40 lines and 15 visible, 0 goes to 15, then 15 goes to 25 rather than 30.
			if (scrollOffset + this.visibleLines < allLines.length - this.visibleLines) {
				scrollOffset += this.visibleLines;
			} else {
				scrollOffset = allLines.length - this.visibleLines;
			}
		}
	}

	/** 绘制当前任务的完成目标 **/
	public final void drawObjective(Graphics g) {
		 if (!this.active || this.index < 0) return;
        String targetStr = "";
        // Only counting conditions (types 1 and 4) add a counter against condData[index][3], e.g.
        // progress 2 of 5 shows "（2/5）".
        switch (this.condData[this.index][0]) {
        case 1:
        case 4:
            targetStr = "（" + this.progress + "/" + this.condData[this.index][3] + "）";
        }
        if (!this.finished) {
            if (PlayerStats.isRunning()) {
                int offset = 0;
                // While the game runs, the line shows on 5 of every 6 frames so it blinks; frame
                // is advanced only by drawGuide.
                switch (this.frame % 6) {
                    case 0: case 1: case 2: case 3: case 4:
                        // The whole line is drawn first, then the target text is drawn again in
                        // another colour at an x offset equal to the prefix width, so it covers
                        // the target part of the line.
                        DrawUtil.drawOutlinedText(g, this.prefixes[this.index] + this.targets[this.index] + this.suffixes[this.index] + targetStr, 2, 46, 16777215, 37119, 0);
                        offset = Screen.font.stringWidth(this.prefixes[this.index]);
                        DrawUtil.drawOutlinedText(g, this.targets[this.index], 2 + offset, 46, 16711680, 5263440, 0); break;
                }
            } else {
                DrawUtil.drawOutlinedText(g, this.prefixes[this.index] + this.targets[this.index] + this.suffixes[this.index] + targetStr, 2, 46, 16777215, 37119, 0);
                int offset = Screen.font.stringWidth(this.prefixes[this.index]);
                DrawUtil.drawOutlinedText(g, this.targets[this.index], 2 + offset, 46, 16711680, 5263440, 0);
            }
        } else {
            String name = "";
            // The hand-in NPC name comes from talkData[index][1]; ids outside 0 to 3 leave the
            // name empty.
            switch (this.talkData[this.index][1]) {
            case 0: name = "单婉莺"; break;
            case 1: name = "村长"; break;
            case 2: name = "书生"; break;
            case 3: name = "刘婶"; break;
            }
            if (PlayerStats.isRunning()) {
                switch (this.frame % 6) {
                    case 0: case 1: case 2: case 3: case 4:
                        DrawUtil.drawOutlinedText(g, "到" + name + "处交付任务", 2, 46, 16777215, 37119, 0);
                        int offset = Screen.font.stringWidth("到");
                        DrawUtil.drawOutlinedText(g, name, 2 + offset, 46, 16711680, 5263440, 0); break;
                }
            } else {
                DrawUtil.drawOutlinedText(g, "到" + name + "处交付任务", 2, 46, 16777215, 37119, 0);
                int offset = Screen.font.stringWidth("到");
                DrawUtil.drawOutlinedText(g, name, 2 + offset, 46, 16711680, 5263440, 0);
            }
        }
        // Adds a centred hint two font heights below the objective line once the quest is finished
        // and the game is not running.
        if (this.finished && !PlayerStats.isRunning()) {
            DrawUtil.drawOutlinedText(g, "任务已完成，左键返回村庄", Screen.width / 2, 46 + (Screen.fontHeight << 1), 16777215, 43263, Graphics.TOP | Graphics.HCENTER);
        }
	}

	/** 与指定NPC对话时触发任务对话 **/
	public final void talkTo(int npc) {
		// A finished active quest starts the hand-in dialogue whatever npc is passed. An
		// unfinished one reacts only to its talk NPC with talk type 2, and an inactive one only to
		// its step NPC with step type 0. Dialogue ids come in pairs per quest: index 3 uses 7 for
		// the offer and 8 for the hand-in.
		if (this.active) {
			if (this.finished) {
				_Project.instance.game.scene.startDialogue("/dialogue/d_quest.ugt", (byte)7, 2 + (this.index << 1));
			} else if (this.index < talkData.length && this.talkData[this.index][1] == npc) {
				switch (this.talkData[this.index][0]) {
				case 2:
					_Project.instance.game.scene.startDialogue("/dialogue/d_quest.ugt", (byte)7, 2 + (this.index << 1));
					break;
				}
			}
		} else if (this.index < stepData.length && this.stepData[this.index][1] == npc) {
			switch (this.stepData[this.index][0]) {
			case 0:
				_Project.instance.game.scene.startDialogue("/dialogue/d_quest.ugt", (byte)6, 1 + (this.index << 1));
				break;
			}
		}
	}
	
	/** 完成任务，发放奖励并推进到下一任务 **/
	private void complete() {
		// Resetting the counter keeps the hold path in drawMarkers from firing again right after.
		holdTicks = 0;
		// The dialogue is closed before any reward runs, since some rewards open menus or start a
		// scene.
		_Project.instance.game.scene.endDialogue();
		// Rewards are paid only when the talk type is 2 or 3; any other type still advances the
		// quest below.
		switch (talkData[index][0]) {
		case 2:
		case 3:
			// The triple is read when i reaches its last slot (i = 2, 5, 8, ...): [i-2] is the
			// type, [i-1] and [i] its arguments. Example {3,100,0, 1,4,2} calls addExp(100) at i =
			// 2, then addItem(0, 4, 2) at i = 5.
			for (int i = 0; i < rewardData[index].length; i++) {
				if ((i + 1) % 3 == 0) {
					switch (this.rewardData[index][i - 2]) {
					case 0:
						_Project.instance.game.scene.stats.addReward(rewardData[index][i - 1]);
						break;
					case 1:
						_Project.instance.game.scene.stats.addItem(0, (byte)rewardData[index][i - 1], rewardData[index][i]);
						break;
					case 2:
						// From index 15 on, money is halved; showReward() shows the same halved amount and
						// must stay in step with this.
						if (this.index < 15) {
							_Project.instance.game.scene.stats.addMoney(rewardData[index][i - 1]);
						} else {
							// Integer division, so 301 at index 15 pays 150.
							_Project.instance.game.scene.stats.addMoney(rewardData[index][i - 1] / 2);
						}
						break;
					case 3:
						_Project.instance.game.scene.stats.addExp(rewardData[index][i - 1]);
						break;
					case 4:
						// Adds one skill point per loop pass; a value of 0 or less adds none.
						for (int a = 0; a < rewardData[index][i - 1]; a++) {
							_Project.instance.game.scene.stats.addSkillPoint();
						}
						break;
					case 5:
						_Project.instance.game.scene.titleList.unlock(rewardData[index][i - 1]);
						// Only the first title ever unlocked is recorded, because firstTitle stays
						// -1 until then.
						if (scene.firstTitle == -1) {
							scene.firstTitle = (byte)rewardData[index][i - 1];
						}
						break;
					case 6:
						_Project.instance.game.scene.stats.addItem(1, (byte)rewardData[index][i - 1], rewardData[index][i]);
						if (scene.firstTreasure == -1)
							scene.firstTreasure = (byte)rewardData[index][i - 1];
						// flags[1] makes menu 9 open on the first treasure only.
						if (!scene.stats.flags[1]) {
							scene.openMenu((byte)9, true, true);
							scene.stats.flags[1] = true;
						}
						break;
					case 8:
						scene.start((byte)126, (byte)1, 10);
						break;
					case 9:
						scene.stats.flags[rewardData[index][i - 1]] = true;
						break;
					case 10:
						// This only records the chapter end; rewardKey acts on it after complete() returns.
						chapterEnd = true;
						break;
					}
				}
			}
			break;
		}
		// After the last quest, index equals the quest count and hasQuest() returns false.
		index++;
		active = false;
		finished = false;
		// A next quest with step type 1 becomes active at once, without an offer dialogue.
		if (index < this.stepData.length) {
			switch (this.stepData[index][0]) {
			case 1:
				active = true;
				break;
			}
		}
	}
	
	/** 始终返回false **/
	public final boolean c() {
		return false;
	}
	
	/** 提示闪烁计数 **/
	private int frame;
	
	/**
	 * While the game runs, draws a bobbing marker over the NPC tied to the current step and
	 * handles hold-to-complete for talk type 3. The 24x29 sprite cell is picked by source x: 0 for
	 * an offer, 24 for a quest in progress, 48 for one ready to hand in.
	 */
	public final void drawMarkers(Graphics g) {
		if (PlayerStats.isRunning()) {
			int h = 0;
			// animStep cycles 0 to 5 and each lift value lasts two steps, so the marker rises 0,
			// 2, then 4 pixels and drops back.
			switch (this.animStep) {
			case 0:
			case 1:
				h = 0;
				break;
			case 2:
			case 3:
				h = 2;
				break;
			case 4:
			case 5:
				h = 4;
				break;
			}
			if (!this.active) {
				if (this.index < this.stepData.length) {
					switch (this.stepData[this.index][0]) {
					case 0:
						// The x is shifted by 12, half the sprite width, to centre it; the y
						// places the sprite's bottom 5 pixels above the NPC's height, raised by h.
						DrawUtil.drawImageClipped(g, scene.questMarkImage, PlayerStats.toScreenX(scene.stats.npcs[this.stepData[this.index][1]].x) - 12, PlayerStats.toScreenY(scene.stats.npcs[this.stepData[this.index][1]].y) - scene.stats.npcs[this.stepData[this.index][1]].height - 29 - 5 - h, 0, 0, 24, 29);
						break;
					}
				}
			} else {
				if (this.index < this.talkData.length) {
					switch (this.talkData[this.index][0]) {
					case 2:
						if (this.finished) {
							DrawUtil.drawImageClipped(g, scene.questMarkImage, PlayerStats.toScreenX(scene.stats.npcs[this.talkData[this.index][1]].x) - 12, PlayerStats.toScreenY(scene.stats.npcs[this.talkData[this.index][1]].y) - scene.stats.npcs[this.talkData[this.index][1]].height - 29 - 5 - h, 48, 0, 24, 29);	
						} else {
							DrawUtil.drawImageClipped(g, scene.questMarkImage, PlayerStats.toScreenX(scene.stats.npcs[this.talkData[this.index][1]].x) - 12, PlayerStats.toScreenY(scene.stats.npcs[this.talkData[this.index][1]].y) - scene.stats.npcs[this.talkData[this.index][1]].height - 29 - 5 - h, 24, 0, 24, 29);	
						}
						break;
					}
				}
			}
			// The bob animation pauses while the state is 36, but the marker is still drawn.
			if (PlayerStats.state != 36) {
				if (this.animStep + 1 <= 5) {
					this.animStep++;
				} else {
					this.animStep = 0;
				}
			}
			if (active) { // 处理是否推进任务
				// Talk type 3 finishes the quest by holding key 11, or key 13 while the player's
				// state is 1, with no dialogue.
				switch (this.talkData[this.index][0]) {
				case 3:
					if (Screen.isKey(11, 0) ||  (Screen.isKey(13, 0) && _Project.instance.game.scene.stats.player.state == 1)) {
						this.holdTicks++;
						// The equality check makes complete() fire once per 5 consecutive held frames;
						// releasing the key resets the count.
						if (holdTicks == 5) { // 连续5帧后完成任务
							complete();
						}
					} else
						holdTicks = 0;
					break;
				}
			}
		}
	}
	
	/** 设置任务状态 **/
	public final void setState(boolean active, boolean finished, byte index, int progress) {
		// Assigns the four values directly, with no reward or condition checks.
		this.active = active;
		this.finished = finished;
		this.index = index;
		this.progress = progress;
	}

	/** 弹出任务文本对话框 **/
	public final void showOffer() {
		// Sets the player's action to 0 before opening the box; the text is the title, a newline,
		// a two-space full-width indent, then the description.
		_Project.instance.game.scene.stats.player.setAction((byte)0);
		dialogBox = new DialogBox((byte)10, titles[index] + "： " + '\n' + "　　" + descriptions[index] + " ", 36, 60, 147, 174, false);
		dialogOpen = true;
	}
	
	/** 任务文本对话框是否激活 **/
	public final boolean isOfferOpen() {
		return dialogOpen;
	}
	
	/** 绘制任务文本对话框 **/
	public final void drawOffer(Graphics g) {
		if (dialogOpen) {
			// A 183-pixel body panel from y 56 and a 25-pixel footer ending at y 264, with two
			// 14x15 arrow cells taken from one image at x 36 and x 190.
			_Project.instance.game.scene.drawPanel(g, 32, 56, 176, 183, true, 16314584);
			_Project.instance.game.scene.drawPanel(g, 32, 239, 176, 25, true, 16314584);
			DrawUtil.drawImageClipped(g, _Project.instance.game.scene.arrowImage, 36, 264 - _Project.instance.game.scene.arrowImage.getHeight() - 5, 0, 0, 14, 15);
			DrawUtil.drawImageClipped(g, _Project.instance.game.scene.arrowImage, 174 + 16, 264 - _Project.instance.game.scene.arrowImage.getHeight() - 5, 14, 0, 14, 15);
			// Paging is also polled on every draw, so holding a key keeps scrolling the box.
			if (Screen.isKey(1, 2) || Screen.isKey(15, 2)) {
				dialogBox.pageDown();
			} if (Screen.isKey(0, 2) || Screen.isKey(9, 2)) {
				dialogBox.pageUp();
			}
			dialogBox.paint(g);
		}
	}
	
	/** 触发任务文本对话框按键事件 **/
	public final void offerKey(int keyCode) {
		// -6 accepts the quest and -7 closes the box without accepting.
		switch (keyCode) {
		case -1:
		case Screen.KEY_NUM2:
			if (Screen.isKey(0, 2) || Screen.isKey(9, 2)) {
				dialogBox.pageUp();
			}
			break;
		case -2:
		case Screen.KEY_NUM8:
			if (Screen.isKey(1, 2) || Screen.isKey(15, 2)) {
				dialogBox.pageDown();
			}
			break;
		case -7:
			dialogOpen = false;
			break;
		case -6:
			// Accepting resets progress and clears finished, then checks the conditions that may
			// already be met.
			active = true;
			progress = 0;
			finished = false;
			dialogOpen = false;
			if (index < condData.length) {
				switch (condData[index][0]) {
				case 0:
					finished = true;
					break;
				case 2:
					// Type 2 counts as met if scene.records at [c1][c2][c3] already reaches c4.
					if (scene.records[condData[index][1]][condData[index][2]][condData[index][3]] >= condData[index][4]) {
						finished = true;
					}
					break;
				}
			}
			// Type 7 rewards take effect on accept rather than in complete: (0, 0) opens every
			// area, any other pair opens area [a][b].
			for (int i = 0; i < this.rewardData[index].length; i++) {
				if ((i + 1) % 3 == 0) {
					switch (this.rewardData[index][i - 2]) {
					case 7:
						if (rewardData[index][i - 1] == 0 && rewardData[index][i] == 0) {
							for (int y = 0; y < _Project.instance.game.scene.openedAreas.length; y++) {
								for (int x = 0; x < _Project.instance.game.scene.openedAreas[y].length; x++) {
									_Project.instance.game.scene.openedAreas[y][x] = true;
								}
								
							}
						} else {
							_Project.instance.game.scene.openedAreas[rewardData[index][i - 1]][rewardData[index][i]] = true;
						}
						break;
					}
				}
			}
			_Project.instance.game.scene.stats.refreshStats();
			break;
		}
	}
	
	/** 触发任务完成量 **/
	public final void countCombo(int combo) {
		if (this.hasQuest()) {
			switch (this.condData[this.index][0]) {
			case 5:
				// Type 5: on map c1, the quest finishes once combo reaches c2.
				if (PlayerStats.mapId == this.condData[this.index][1]) {
					if (combo >= this.condData[this.index][2]) {
						this.finished = true;
					}
				}
				break;
			}
		}
	}

	/** 判断当前任务条件类型是否为6 **/
	public final boolean isSearchQuest() {
		if (this.hasQuest()) {
			switch (this.condData[this.index][0]) {
			case 6:
				return true;
			}
		}
		return false;
	}

	/** 在指定地图推进条件类型6的任务进度 **/
	public final void search() {
		if (this.hasQuest()) {
			switch (this.condData[this.index][0]) {
			case 6:
				if (PlayerStats.mapId == this.condData[this.index][1]) {
					// Progress stops at c2; each counted find opens menu 8, and reaching c2
					// finishes the quest.
					if (this.progress + 1 <= this.condData[this.index][2]) {
						this.progress++;
						scene.openMenu((byte)8, false ,false);
						if (this.progress == this.condData[this.index][2]) {
							this.finished = true;
						}
					}
				}
				break;
			}
		}
	}
	
	/** 根据指定编号更新任务进度 **/
	public final void countKill(byte kind) {
		if (this.hasQuest()) {
			switch (this.condData[this.index][0]) {
			case 1:
				// Type 1: on map c1, each event for kind c2 counts one toward c3.
				if (PlayerStats.mapId == this.condData[this.index][1]) {
					if (kind == this.condData[this.index][2]) {
						if (this.progress + 1 <= this.condData[this.index][3]) {
							this.progress++;
							if (this.progress == this.condData[this.index][3]) {
								this.finished = true;
							}
						}
					}
				}
				break;
			case 4:
				// Type 4 counts a matching event only when ImageUtil.random(100) is below 50, and
				// opens menu 7 when it does.
				if (PlayerStats.mapId == this.condData[this.index][1]) {
					if (kind == this.condData[this.index][2]) {
						if (this.progress + 1 <= this.condData[this.index][3]) {
							if (ImageUtil.random(100) < 50) {
								this.progress++;
								scene.openMenu((byte)7, false, false);
							}
							if (this.progress == this.condData[this.index][3]) {
								this.finished = true;
							}
						}
					}
				}
				break;
			case 7:
				if (PlayerStats.mapId == this.condData[this.index][1]) {
					// Type 7 finishes on map c1 once no visible enemy has hp above 0; hidden
					// enemies are ignored, and an empty list finishes at once.
					boolean allDown = true;
					for (int i = 0; i < scene.stats.enemies.length; i++) {
						if (this.scene.stats.enemies[i].isVisible()) {
							if (this.scene.stats.enemies[i].hp > 0)
								allDown = false;
						}
					}
					if (allDown) {
						this.finished = true;
					}
				}
				break;
			}
		}
	}
	
	/** 满足条件类型2时标记任务完成 **/
	public final void stageCleared(int row, int col) {
		if (index < condData.length) {
			switch (condData[index][0]) {
			case 2:
				// Type 2: the quest finishes when row and col match c1 and c2.
				if (row == condData[index][1] && col == condData[index][2]) {
					finished = true;
				}
				break;
			}
		}
	}
	
	/** 累加条件类型3的任务进度 **/
	public final void countItem(int id, int count) {
		if (index < condData.length) {
			switch (condData[index][0]) {
			case 3:
				if (id == condData[index][1]) {
					// Type 3: adds count for id c1; overshooting clamps progress to c2 and still
					// finishes.
					if (this.progress + count <= condData[index][2]) {
						this.progress += count;
						if (this.progress == condData[index][2]) {
							this.finished = true;
						}
					} else {
						this.progress = condData[index][2];
						this.finished = true;
					}
				}
				break;
			}
		}
	}
	
	/** 判断任务条件类型是否为0 **/
	public final boolean isMetOnAccept() {
		// Reads condData[index] without checking index first, so it needs a current quest.
		if (condData[index][0] == 0) {
			return true;
		}
		return false;
	}

	/** 生成任务奖励对话框 **/
	public final void showReward() {
		rewardOpen = true;
		String str = "";
		// Only reward types 1 to 6 add a line; the others are paid or applied without being
		// listed.
		if (this.rewardData[this.index].length > 0) {
			for (int i = 0; i < this.rewardData[this.index].length; i++) {
				if ((i + 1) % 3 == 0) {
					switch (this.rewardData[this.index][i - 2]) {
					case 1:
						str = str + "\n获得道具：" + _Project.instance.game.scene.inventory.names[this.rewardData[this.index][i - 1]] + "：" + this.rewardData[this.index][i] + "个 ";
						break;
					case 2:
						// Uses the same index-15 halving as complete, so the amount shown matches
						// the amount paid.
						if (this.index < 15) {
							str = str + "\n获得金钱：" + this.rewardData[this.index][i - 1] + " ";
						} else {
							str = str + "\n获得金钱：" + this.rewardData[this.index][i - 1] / 2 + " ";
						}
						break;
					case 3:
						str = str + "\n获得经验：" + this.rewardData[this.index][i - 1] + " ";
						break;
					case 4:
						str = str + "\n获得技能点：" + this.rewardData[this.index][i - 1] + " ";
						break;
					case 5:
						str = str + "\n获得称号：" + _Project.instance.game.scene.titleList.titles[this.rewardData[this.index][i - 1]] + " ";
						break;
					case 6:
						// The treasure name comes from the same inventory.names table as items,
						// indexed by a.
						str = str + "\n获得秘宝：" + _Project.instance.game.scene.inventory.names[this.rewardData[this.index][i - 1]] + " ";
						break;
					}
				}
			}
		}
		rewardBox = new DialogBox((byte)10, titles[index] + "： " + '\n' + "　　" + str + " ", 36, 60, 147, 174, false);
	}

	/** 奖励对话框是否可见 **/
	public final boolean isRewardOpen() {
		return rewardOpen;
	}
	
	/** 绘制奖励文本对话框 **/
	public final void drawReward(Graphics g) {
		if (rewardOpen) {
			_Project.instance.game.scene.drawPanel(g, 32, 56, 176, 183, true, 16314584);
			_Project.instance.game.scene.drawPanel(g, 32, 239, 176, 25, true, 16314584);
			DrawUtil.drawImageClipped(g, _Project.instance.game.scene.arrowImage, 36, 264 - _Project.instance.game.scene.arrowImage.getHeight() - 5, 0, 0, 14, 15);
			DrawUtil.drawImageClipped(g, _Project.instance.game.scene.arrowImage, 174 + 16, 264 - _Project.instance.game.scene.arrowImage.getHeight() - 5, 14, 0, 14, 15);
			if (Screen.isKey(1, 2) || Screen.isKey(15, 2)) {
				rewardBox.pageDown();
			} if (Screen.isKey(0, 2) || Screen.isKey(9, 2)) {
				rewardBox.pageUp();
			}
			rewardBox.paint(g);
		}
	}
	
	/** 触发奖励结算 **/
	public final void rewardKey(int keyCode) {
		switch (keyCode) {
		case -1:
		case Screen.KEY_NUM2:
			if (Screen.isKey(0, 2) || Screen.isKey(9, 2)) {
				rewardBox.pageUp();
			}
			break;
		case -2:
		case Screen.KEY_NUM8:
			if (Screen.isKey(1, 2) || Screen.isKey(15, 2)) {
				rewardBox.pageDown();
			}
			break;
		case -7:
			rewardOpen = false;
			break;
		case -6:
			rewardOpen = false;
			// Cleared before complete(), so only a type 10 reward of this quest can set it.
			chapterEnd = false;
			complete();
			_Project.instance.game.scene.stats.refreshStats();
			if (chapterEnd) {
				// Runs only while mode is 0 or 1, so a chapter end in mode 2 finishes the quest
				// without a reset.
				if (GameScreen.mode + 1 <= 2) {
					GameScreen.mode++;
					// Restarts the quest line at index 6 with progress set to 6, inactive and
					// unfinished.
					index = 6;
					active = false;
					finished = false;
					progress = 6;
					// Every flag is cleared first, so only flags 0 to 3, set true below, survive
					// the reset.
					for (int i = 0; i < _Project.instance.game.scene.stats.flags.length; i++) {
						_Project.instance.game.scene.stats.flags[i] = false;
					}
					for (int y = 0; y < scene.openedAreas.length; y++) {
						for (int x = 0; x < scene.openedAreas[y].length; x++) {
							// Row 0 of openedAreas stays open and every other row is closed.
							if (y != 0)
								scene.openedAreas[y][x] = false;
						}
					}
					_Project.instance.game.scene.stats.flags[0] = true;
					_Project.instance.game.scene.stats.flags[1] = true;
					_Project.instance.game.scene.stats.flags[3] = true;
					_Project.instance.game.scene.stats.flags[2] = true;
					_Project.instance.game.scene.stats.refreshStats();
					// The next state (31) is set before switching to state 30.
					scene.setNextState((byte) 31);
					scene.setState((byte) 30);
				}
			}
			break;
		}
	}
	
	/** 任务索引是否有效 **/
	public final boolean hasQuest() {
		// Only the upper bound is checked, so a negative index also returns true.
		if (index < titles.length)
			return true;
		return false;
	}

	/** 任务流程向导标记 **/
	public final void drawGuide(Graphics g) {
		// Draws blinking guide borders for quests 2 and 3 while they are active and unfinished; a
		// border shows when frame % 4 is 0 or 1. break guide leaves the outer switch at once and
		// skips the later checks.
		if (hasQuest()) {
			guide: switch (index) {
			case 2:
				if (this.active && !this.finished) {
					switch (PlayerStats.state) {
					case 31:
						switch (this.frame % 4) {
						case 0: case 1:
							// Frames a 24x24 box in the screen's bottom-right corner.
							scene.drawBorder(g, 2, Screen.width - 24, Screen.height - 24, 24, 24, 16711680); break;
						}
						break;
					case 32:
						// Phase 0 highlights the tab strip unless tab 1 is already open; phase 1
						// goes on to the tab check; any other phase stops here.
						switch (scene.phase) {
						case 0:
							switch (scene.currentTab) {
							case 1:
								break;
							default:
								switch (this.frame % 4) {
								case 0: case 1:
										scene.drawBorder(g, 2, 52, 4, 39, 17, 16711680); break;
								}
							}
							break;
						case 1:
							break;
						default: break guide;
						}
						switch (scene.currentTab) {
						case 1:
							// The tab-1 border is hidden while the scene is busy.
							if (!_Project.instance.game.scene.busy) {
								switch (this.frame % 4) {
								case 0: case 1:
										scene.drawBorder(g, 2, 197, 55, 20, 20, 16711680); break;
								}
							}
							break;
						}
						break;
					}
				}
				break;
			case 3:
				if (this.active && !this.finished) {
					switch (PlayerStats.state) {
					case 10:
						// Shown only when the first command entry is 1.
						if (scene.commandScript[0] == 1) {
							switch (this.frame % 4) {
							case 0: case 1:
									// Boxes the centred word, moved up by half the menu rows: with
									// height 320, font height 16 and 4 commands the top is 160 - 8
									// - 32 - 2 = 118.
									scene.drawBorder(g, 2, Screen.width / 2 - Screen.font.stringWidth("买卖") / 2 - 6, Screen.height / 2 - Screen.fontHeight / 2 - scene.commandScript.length / 2 * Screen.fontHeight - 2, Screen.font.stringWidth("买卖") + 12, Screen.fontHeight + 4, 16711680); break;
							}
						}
						break;
					case 35:
						// Slot 0 highlights the header unless buyIndex is 0; slots 1 and 2 go on
						// to the item check; any other slot stops here.
						switch (scene.buySlot) {
						case 0:
							switch (scene.buyIndex) {
							case 0:
								break;
							default:
								switch (this.frame % 4) {
								case 0: case 1:
									scene.drawBorder(g, 2, 12, 4, 92, 18, 16711680); break;
								}
								break;
							}
							break;
						case 1:
						case 2: 
							break;
						default:
							break guide;
						}
						switch (scene.buyIndex) {
						case 0:
							switch (scene.activeTab) {
							case 0: 
								if (!_Project.instance.game.scene.busy) {
									// The first item box is shown only while the list is scrolled
									// to its top row and the scene is not busy.
									if (scene.scrollRow <= 0) {
										switch (this.frame % 4) {
										case 0: case 1:
											scene.drawBorder(g, 2, 40, 56, 34, 34, 16711680); break;
										}
									}
								}
								break;
							}
							break;
						case 1:
							break;
						}
						break;
					case 31:
						break;
					}
				}
				break;
			}
			// frame advances only while hasQuest() is true, and it also drives the blink in drawObjective.
			this.frame++;
		}
	}
}
