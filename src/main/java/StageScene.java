/**
 * Configures the scene for one stage and reports whether a map cell holds a block or event
 * trigger. For each known map index, load sets PlayerStats.stageIndex, loads that stage's .sce
 * script, marks whether it is the city map, sets the tile layers to the single layer 1 and clears
 * position and label; some stages also jump to their last level. It then clears the active flag,
 * cursor and offset and recomputes limitX and limitY. hasTrigger reads the tile under (x, y) in
 * each layer through tileAt and passes it to checkBlock or checkEvent.
 */
public final class StageScene extends SceneBase
{
	/**
	 * Layer indices that hasTrigger scans in order; load always sets this to the single layer 1.
	 */
	private byte[] tiles;
	public boolean isCity;
	public int cursor;
	public int limitX;
	public int offset;
	public int limitY;

	public StageScene(String configPath, String mapPath) {
		super(configPath, mapPath);
	}

	public final void load(byte mapIndex)
	{
		// Stored before the switch, so an unlisted mapIndex still updates mapId. In that case the
		// script, tiles, isCity and stageIndex keep their earlier values, and the resets below
		// still run.
		PlayerStats.mapId = mapIndex;
		
		switch (mapIndex) {
			case 1:
				PlayerStats.stageIndex = 1;
				loadScript("map_tree1.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				break;
			case 2:
				PlayerStats.stageIndex = 7;
				loadScript("map_tree2.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				break;
			case 3:
				PlayerStats.stageIndex = 9;
				loadScript("map_tree3.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				break;
			case 4:
				PlayerStats.stageIndex = 11;
				loadScript("map_tree4.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				break;
			case 5:
				PlayerStats.stageIndex = 13;
				loadScript("map_tree5.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				break;
			case 11:
				PlayerStats.stageIndex = 3;
				loadScript("map_precipice1.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				// Maps 11, 12, 15 to 20 and 29 also select the last level, getCount() - 1, so a
				// count of 3 selects level 2. This runs after loadScript and setPosition.
				this.setLevel(this.getCount() - 1);
				break;
			case 12:
				PlayerStats.stageIndex = 15;
				loadScript("map_precipice2.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				this.setLevel(this.getCount() - 1);
				break;
			case 13:
				PlayerStats.stageIndex = 17;
				loadScript("map_precipice3.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				break;
			case 14:
				PlayerStats.stageIndex = 19;
				loadScript("map_precipice4.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				break;
			case 15:
				PlayerStats.stageIndex = 20;
				loadScript("map_precipice5.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				this.setLevel(this.getCount() - 1);
				break;
			case 16:
				PlayerStats.stageIndex = 25;
				loadScript("map_shanzhuang1.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				this.setLevel(this.getCount() - 1);
				break;
			case 17:
				PlayerStats.stageIndex = 27;
				loadScript("map_shanzhuang2.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				this.setLevel(this.getCount() - 1);
				break;
			case 18:
				PlayerStats.stageIndex = 29;
				loadScript("map_shanzhuang3.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				this.setLevel(this.getCount() - 1);
				break;
			case 19:
				PlayerStats.stageIndex = 31;
				loadScript("map_shanzhuang4.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				this.setLevel(this.getCount() - 1);
				break;
			case 20:
				// Maps 20 and 23 share stageIndex 35, as 14 and 26 share 19 and 16 and 29 share
				// 25, so stageIndex alone does not identify the map.
				PlayerStats.stageIndex = 35;
				loadScript("map_shanzhuang5.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				this.setLevel(this.getCount() - 1);
				break;
			case 21:
				PlayerStats.stageIndex = 5;
				loadScript("map_duantianya1.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				break;
			case 22:
				PlayerStats.stageIndex = 33;
				loadScript("map_duantianya2.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				break;
			case 23:
				PlayerStats.stageIndex = 35;
				loadScript("map_duantianya3.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				break;
			case 24:
				PlayerStats.stageIndex = 37;
				loadScript("map_duantianya4.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				break;
			case 25:
				PlayerStats.stageIndex = 40;
				loadScript("map_duantianya5.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				break;
			case 26:
				PlayerStats.stageIndex = 19;
				loadScript("map_shanzhai1.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				break;
			case 27:
				PlayerStats.stageIndex = 21;
				loadScript("map_shanzhai2.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				break;
			case 28:
				PlayerStats.stageIndex = 23;
				loadScript("map_shanzhai3.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				break;
			case 29:
				PlayerStats.stageIndex = 25;
				loadScript("map_shanzhai4.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				this.setLevel(this.getCount() - 1);
				break;
			case 30:
				PlayerStats.stageIndex = 30;
				loadScript("map_shanzhai5.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				break;
			case 126:
				PlayerStats.stageIndex = 43;
				loadScript("map_tut.sce");
				this.isCity = false;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				break;
			case 127:
				loadScript("map_city.sce");
				// Only the city map sets isCity, and it leaves stageIndex as it was.
				this.isCity = true;
				this.tiles = new byte[1];
				this.tiles[0] = 1;
				this.setPosition(0);
				this.setLabel("");
				break;
		}
		// Runs for every mapIndex after the switch, so the limits are computed once the stage's
		// script and level are in place.
		this.setActive(false);
		this.cursor = 0;
		this.limitX = this.computeLimitX();
		this.offset = 0;
		this.limitY = this.computeLimitY();
	}

	public final boolean hasTrigger(byte triggerType, byte direction, int x, int y)
	{
		short tile;
		// x is clamped into the map, so x -3 checks column 0 and an x equal to the width checks
		// the last column, while a y outside the map returns false at once.
		if(x < 0)
		{
			x = 0;
		}
		if(x >= PlayerStats.map.getWidth())
		{
			x = PlayerStats.map.getWidth() - 1;
		}
		if(y < 0 || y >= PlayerStats.map.getHeight())
		{
			return false;
		}
		// Layers whose tile is 0 are skipped, and the first layer whose tile passes the check
		// returns true; a triggerType other than 0 or 1 always ends in false.
		for(int i = 0; i < tiles.length; i++)
			if((tile = tileAt(tiles[i], x, y)) != 0)
				switch(triggerType)
				{
				case 0: // '\0'
					if(checkBlock(tile, direction))
					{
						return true;
					}
					break;

				case 1: // '\001'
					if(checkEvent(tile, direction))
					{
						return true;
					}
					break;
				}
		return false;
	}
}
