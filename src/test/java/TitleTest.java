/*
 * Checks how titles unlock by the first quest, the thousandth kill, all eleven others and a
 * one-combo boss kill, and how each pop-up closes.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TitleTest
{
	@Test
	public void theFirstQuestsTitlePopsUpIsWornAndTheTutorialStarts() throws Exception
	{
		Game.start();
		// The second answer finishes the first quest and pops title 0 in menu 6, which stays 20
		// ticks until the left soft key wears it and map 126 starts.
		Game.answer(1, -6);
		Game.answer(1, -6);
		assertEquals(6, Game.scene.menu);
		assertEquals(0, Game.scene.titleList.lastUnlocked);
		Game.ticks(20);
		assertEquals(6, Game.scene.menu);
		Game.press(-6);
		assertEquals(0, Game.scene.menu);
		assertTrue(Achievements.isActive(0));
		Game.until(31, 50);
		assertEquals(126, PlayerStats.mapId);
		assertTrue(Game.scene.script.getActive());
	}

	@Test
	public void theThousandthKillUnlocksATitleThatAnotherKeyCloses() throws Exception
	{
		Game.start();
		Game.enter(1);
		// The next kill unlocks title 3 with state 36, and the right soft key closes it with no
		// title worn.
		Game.stats.killCount = 999;
		Game.kill(Game.stats.enemies[0]);
		assertTrue(Game.scene.titleList.isUnlocked(3));
		assertEquals(6, Game.scene.menu);
		assertEquals(36, PlayerStats.state);
		Game.press(-7);
		assertEquals(31, PlayerStats.state);
		assertEquals(-1, Game.scene.activeTitle);
	}

	@Test
	public void theLastTitleFollowsTheOtherEleven() throws Exception
	{
		Game.start();
		Achievements titles = Game.scene.titleList;
		// Title 11 stays locked until each of titles 0 to 10 is unlocked.
		for(int i = 0; i <= 10; i++)
		{
			assertFalse(titles.isUnlocked(11));
			titles.unlock(i);
		}
		assertTrue(titles.isUnlocked(11));
		assertEquals(11, titles.lastUnlocked);
	}

	@Test
	public void theBossTitleNeedsTheBossDeadWithinTheFirstCombo() throws Exception
	{
		Game.start();
		Game.enter(15);
		Game.playScript(1000);
		Game.kill(Game.stats.enemies[0]);
		Game.ticks(20);
		assertTrue(Game.scene.titleList.isUnlocked(5));

		// A fresh start: one hit, then 20 idle ticks end that combo, so the later kill leaves
		// title 5 locked.
		Game.start();
		Game.enter(15);
		Game.playScript(1000);
		Actor boss = Game.stats.enemies[0];
		Game.stats.player.x = boss.x - 20;
		Game.press(-5);
		Game.ticks(20);
		Game.kill(boss);
		Game.ticks(20);
		assertFalse(Game.scene.titleList.isUnlocked(5));
	}
}
