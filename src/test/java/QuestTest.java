/*
 * Drives quests through the emulated game by key presses on Game's helpers, and checks the Quest
 * object the scene holds. A quest is offered by talk, declined with the right soft key or accepted
 * with the left one, counted in a stage and paid back in the village. Each test calls Game.start
 * first, so it begins in the village in play state 31, and most use setState to jump to a later
 * quest.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuestTest
{
	@Test
	public void aQuestIsOfferedByTalkDeclinedAndAccepted() throws Exception
	{
		Game.start();
		Quest quest = Game.scene.quest;
		// At the start person 2 offers nothing, so talking opens no dialogue, while person 1 does.
		Game.talkTo(2);
		assertNull(Game.scene.dialogue);
		Game.talkTo(1);
		assertNotNull(Game.scene.dialogue);
		Game.readDialogue();
		assertTrue(quest.isOfferOpen());
		// The digit 8 leaves the offer open, and the right soft key then closes it without making
		// the quest active.
		Game.press(56);
		Game.press(-7);
		assertFalse(quest.isOfferOpen());
		assertFalse(quest.active);
		// Talking again and answering with the left soft key accepts, and this first quest is
		// already finished on acceptance.
		Game.answer(1, -6);
		assertTrue(quest.active);
		assertTrue(quest.finished);
	}

	@Test
	public void aKillQuestCountsInTheStageAndIsPaidInTheVillage() throws Exception
	{
		Game.start();
		Quest quest = Game.scene.quest;
		// Jumps to quest index 1, which three kills on map 1 finish, bringing progress to 3.
		quest.setState(false, false, (byte)1, 0);
		Game.answer(0, -6);
		Game.enter(1);
		for(int i = 0; i < 3; i++)
		{
			assertFalse(quest.finished);
			Game.kill(Game.stats.enemies[i]);
		}
		assertEquals(3, quest.progress);
		assertTrue(quest.finished);
		// The left soft key leaves the finished stage, and until waits up to 50 ticks for play
		// back on village map 127.
		Game.press(-6);
		Game.until(31, 50);
		assertEquals(127, PlayerStats.mapId);
		Game.talkTo(0);
		Game.readDialogue();
		assertTrue(quest.isRewardOpen());
		Game.press(-6);
		// The reward is money 500 and level 3, and the index moves on to 2 with no quest active.
		assertEquals(500, Game.stats.getMoney());
		assertEquals(3, Game.stats.getLevel());
		assertEquals(2, quest.index);
		assertFalse(quest.active);
	}

	@Test
	public void aFiveHitComboIsPlayedOnStageOneAndPaid() throws Exception
	{
		Game.start();
		Quest quest = Game.scene.quest;
		quest.setState(false, false, (byte)2, 0);
		Game.answer(0, -6);
		assertTrue(quest.active);
		Game.enter(1);
		Actor hero = Game.stats.player;
		// Up to 300 rounds: press 5 when an enabled enemy is ahead of the hero within 30 pixels,
		// otherwise hold 6 for one tick, until the quest is finished.
		for(int i = 0; i < 300 && !quest.finished; i++)
		{
			boolean inReach = false;
			for(int j = 0; j < Game.stats.enemies.length; j++)
				inReach |= Game.stats.enemies[j].enabled && Game.stats.enemies[j].x - hero.x <= 30 && Game.stats.enemies[j].x >= hero.x;
			if(inReach)
				Game.press(53);
			else
				Game.hold(54, 1);
		}
		assertTrue(quest.finished);
		Game.press(-6);
		Game.until(31, 50);
		Game.answer(0, -6);
		assertEquals(3, quest.index);
		assertFalse(quest.active);
	}

	@Test
	public void aSearchTileFindsWhatTheQuestAsksFor() throws Exception
	{
		Game.start();
		Quest quest = Game.scene.quest;
		// Quest index 4 on map 2: from tile column 29, holding right for six ticks finds the item,
		// and menu 8 closes by itself within 25 ticks.
		quest.setState(true, false, (byte)4, 0);
		Game.enter(2);
		Game.stats.player.x = 29 * SceneBase.TILE;
		Game.hold(-4, 6);
		assertEquals(1, quest.progress);
		assertTrue(quest.finished);
		assertEquals(8, Game.scene.menu);
		Game.ticks(25);
		assertEquals(0, Game.scene.menu);
	}

	@Test
	public void anItemQuestAndItsTreasureReward() throws Exception
	{
		Game.start();
		Quest quest = Game.scene.quest;
		// Quest 3 is finished by the second kill on map 2, not by the first one with 20 ticks
		// after it.
		quest.setState(true, false, (byte)3, 0);
		Game.enter(2);
		Game.kill(Game.stats.enemies[0]);
		Game.ticks(20);
		assertFalse(quest.finished);
		Game.kill(Game.stats.enemies[1]);
		assertTrue(quest.finished);
		Game.enter(127);
		Game.answer(2, -6);
		// The reward is three of item 0 and the first treasure at level 1, and menu 9 opens with
		// firstTreasure 5.
		assertEquals(3, Game.scene.inventory.getCount((byte)0));
		assertTrue(Game.scene.inventory.treasureOwned[0]);
		assertEquals(1, Game.scene.inventory.treasureLevels[0]);
		assertEquals(9, Game.scene.menu);
		assertEquals(5, Game.scene.firstTreasure);
	}

	@Test
	public void theLastQuestEndsTheChapter() throws Exception
	{
		Game.start();
		Quest quest = Game.scene.quest;
		// Area 4 of row 1 is opened beforehand, so the check below shows the chapter's end closing
		// it again.
		Game.scene.openedAreas[1][4] = true;
		for(int chapter = 1; chapter <= 2; chapter++)
		{
			// Quest 7 answered in two rounds: mode follows the chapter, the index goes back to 6
			// and flag 3 is set, and title 9 unlocks only in chapter 2.
			quest.setState(true, true, (byte)7, 0);
			Game.answer(1, -6);
			assertEquals(chapter, GameScreen.mode);
			assertEquals(6, quest.index);
			assertTrue(Game.stats.flags[3]);
			assertFalse(Game.scene.openedAreas[1][4]);
			assertTrue(Game.scene.openedAreas[0][0]);
			assertEquals(chapter == 2, Game.scene.titleList.isUnlocked(9));
			Game.press(-7);
			Game.until(31, 50);
		}
	}
}
