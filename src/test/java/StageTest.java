/*
 * Checks stages: every listed map loads through start into play, fire hits only an enemy ahead,
 * and the stage exit, the village exit menu and walking limits work. Each test starts from
 * Game.start in the village.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StageTest
{
	private static final int[] MAPS = {1, 2, 3, 4, 5, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 126, 127};

	@Test
	public void everyListedMapLoadsThroughStart() throws Exception
	{
		Game.start();
		for(int i = 0; i < MAPS.length; i++)
		{
			Game.enter(MAPS[i]);
			assertEquals(MAPS[i], PlayerStats.mapId);
			assertEquals(31, PlayerStats.state);
			// Each map is at least a screen wide, its whole cast is enabled, and stage.getCount()
			// is above 1 exactly on the maps hasDusk names.
			assertTrue(Game.scene.stage.getWidth() * SceneBase.TILE >= Screen.width);
			for(int j = 0; j < Game.scene.stage.cast.length; j++)
				assertTrue(Game.stats.actors[Game.scene.stage.cast[j][0]].enabled);
			assertEquals(Game.scene.stage.getCount() - 1 > 0, hasDusk(MAPS[i]));
		}
	}

	private static boolean hasDusk(int map)
	{
		// For example, 16 lies in 15 to 20 and gives true, while 13 and 21 give false.
		return map == 11 || map == 12 || map >= 15 && map <= 20 || map == 29;
	}

	@Test
	public void theVillageExitListsTheOpenedStagesAndStartsOne() throws Exception
	{
		Game.start();
		// With area 0 of row 1 open, walking right from x 580 brings menu 11 and state 36 within
		// 40 ticks; down then fire starts map 11 with the hero at x 40.
		Game.scene.openedAreas[1][0] = true;
		Game.stats.player.x = 580;
		Game.screen.keyPressed(-4);
		for(int i = 0; i < 40 && Game.scene.menu != 11; i++)
			Game.ticks(1);
		Game.screen.keyReleased(-4);
		assertEquals(11, Game.scene.menu);
		assertEquals(36, PlayerStats.state);
		Game.press(-2);
		Game.press(-5);
		Game.until(31, 50);
		assertEquals(11, PlayerStats.mapId);
		assertEquals(0, Game.scene.menu);
		assertEquals(40, Game.stats.player.x);
	}

	@Test
	public void aKillIsCountedAndDropsItsItem() throws Exception
	{
		Game.start();
		Game.enter(1);
		Actor wolf = Game.stats.enemies[0];
		Game.stats.player.x = wolf.x - 20;
		Game.press(-5);
		// A fire press from 20 pixels left leaves the hero in place and starts combo 1. A second
		// press 4 ticks later takes the enemy to 0 hp, disabled, with one kill counted and one
		// item 4 dropped, and the combo falls to 0 within 20 ticks.
		assertEquals(wolf.x - 20, Game.stats.player.x);
		assertEquals(1, GameScreen.combo);
		Game.ticks(4);
		Game.press(-5);
		assertEquals(0, wolf.hp);
		assertFalse(wolf.enabled);
		assertEquals(1, Game.stats.killCount);
		assertEquals(1, Game.scene.inventory.getCount((byte)4));
		Game.ticks(20);
		assertEquals(0, GameScreen.combo);
	}

	@Test
	public void anEnemyBehindTheHeroIsNotHit() throws Exception
	{
		Game.start();
		Game.enter(1);
		Actor wolf = Game.stats.enemies[0];
		// Placed 20 pixels right of the enemy, the hero's fire press leaves its 20 hp and no
		// combo.
		Game.stats.player.x = wolf.x + 20;
		Game.press(-5);
		assertEquals(20, wolf.hp);
		assertEquals(0, GameScreen.combo);
	}

	@Test
	public void theExitClearsTheStageAndTheVillageComesBack() throws Exception
	{
		Game.start();
		Game.enter(1);
		// Holding right from tile column 57 reaches the exit: state 51 and a record of 1, then the
		// village with the hero at x 560.
		Game.stats.player.x = 57 * SceneBase.TILE;
		Game.hold(-4, 10);
		assertEquals(51, PlayerStats.state);
		assertEquals(1, Game.scene.records[0][0][0]);
		Game.until(31, 100);
		assertEquals(127, PlayerStats.mapId);
		assertEquals(560, Game.stats.player.x);
	}

	@Test
	public void aBlockTileAndTheLimitsStopTheWalk() throws Exception
	{
		Game.start();
		// Holding left from x 60 stops at x 40 with action 0; with limits of 0 to 600, holding
		// right from 590 stops at 598 and opens no menu.
		Game.stats.player.x = 60;
		Game.hold(-3, 20);
		assertEquals(40, Game.stats.player.x);
		assertEquals(0, Game.stats.player.action);
		Game.stats.player.setLimits(0, 600, 0, 320);
		Game.stats.player.x = 590;
		Game.hold(-4, 10);
		assertEquals(598, Game.stats.player.x);
		assertEquals(0, Game.scene.menu);
	}
}
