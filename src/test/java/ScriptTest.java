/*
 * Plays scripted scenes by key presses: the tutorial on map 126 from its first prompt to the
 * stage-clear banner and back to the village, the self-paging hints of two prompts, and a boss
 * intro on map 15 that hands over to the fight. The loops press fire on each dialogue page or tick
 * once. Their iteration limits make a stuck script fail an assertion instead of hanging.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ScriptTest
{
	/** The keys the tutorial's prompts ask for, in order: 6, 3, 3, 5, 5, 5, *, 0, #. */
	private static final int[] PROMPT_KEYS = {54, 51, 51, 53, 53, 53, '*', '0', '#'};

	@Test
	public void theTutorialPlaysByKeysToTheStageClearBanner() throws Exception
	{
		Game.start();
		Game.scene.start((byte)126, (byte)1, 10);
		int prompt = 0;
		// Each round presses fire on menu 10 or a dialogue page, answers a ready prompt with its
		// key, or else ticks once, and ends when play resumes with no script running.
		for(int i = 0; i < 3000 && (PlayerStats.state != 31 || Game.scene.script.getActive()); i++)
			if(Game.scene.menu == 10 || Game.scene.dialogue != null)
				Game.press(-5);
			else if(PlayerStats.state == 31 && Game.scene.script.isTriggerReady())
			{
				if(prompt == 0)
				{
					// A wrong key first: ten ticks after '3' the first prompt still waits and the
					// hero is still at x 40.
					Game.press(51);
					Game.ticks(10);
					assertTrue(Game.scene.script.isTriggerReady());
					assertEquals(40, Game.stats.player.x);
				}
				// During prompts 3 to 5 the hero must stay at least 20 pixels inside both screen
				// edges, measured from cameraX.
				if(prompt >= 3 && prompt <= 5)
					assertTrue(Game.stats.player.x - PlayerStats.cameraX >= 20 && Game.stats.player.x - PlayerStats.cameraX < Screen.width - 20);
				Game.press(PROMPT_KEYS[prompt++]);
				// After '0', control passes to the third ally within 20 ticks and the player actor
				// is no longer controlled.
				if(PROMPT_KEYS[prompt - 1] == '0')
				{
					for(int t = 0; t < 20 && Game.stats.hero() != Game.stats.thirdAlly; t++)
						Game.ticks(1);
					assertSame(Game.stats.thirdAlly, Game.stats.hero());
					assertFalse(Game.stats.player.controlled);
				}
			}
			else
				Game.ticks(1);
		assertEquals(PROMPT_KEYS.length, prompt);
		assertSame(Game.stats.player, Game.stats.hero());
		// Control is back with the player, somewhere in x 1092 to 2070, and holding right then
		// walks on for up to 1000 ticks until the next script starts.
		assertTrue(Game.stats.player.x >= 1092 && Game.stats.player.x <= 2070);
		Game.screen.keyPressed(-4);
		for(int i = 0; i < 1000 && !Game.scene.script.getActive(); i++)
			Game.ticks(1);
		Game.screen.keyReleased(-4);
		assertTrue(Game.scene.script.getActive());
		// That script runs to state 51, the clear banner, and then play returns on map 127 with no
		// script active.
		for(int i = 0; i < 3000 && PlayerStats.state != 51; i++)
			if(Game.scene.dialogue != null)
				Game.press(-5);
			else
				Game.ticks(1);
		assertEquals(51, PlayerStats.state);
		assertSame(Game.stats.player, Game.stats.hero());
		Game.until(31, 100);
		assertEquals(127, PlayerStats.mapId);
		assertFalse(Game.scene.script.getActive());
	}

	@Test
	public void theLongHintsOfStarAndPoundTurnTheirOwnPagesWhileThePromptWaits() throws Exception
	{
		Game.start();
		Game.scene.start((byte)126, (byte)1, 10);
		for(int prompt = 0; prompt < PROMPT_KEYS.length; prompt++)
		{
			for(int i = 0; i < 3000 && (PlayerStats.state != 31 || !Game.scene.script.isTriggerReady()); i++)
				if(Game.scene.menu == 10 || Game.scene.dialogue != null)
					Game.press(-5);
				else
					Game.ticks(1);
			// The '*' and '#' hints turn their own pages, so the hint bar's pixels must change
			// within 20 ticks while the prompt waits.
			if(PROMPT_KEYS[prompt] == '*' || PROMPT_KEYS[prompt] == '#')
			{
				int[] first = hintBar();
				Game.ticks(20);
				assertFalse("the hint bar kept its page (is a font with Chinese text installed?)", Arrays.equals(first, hintBar()));
			}
			Game.press(PROMPT_KEYS[prompt]);
		}
	}

	/** The pixels of the hint bar's top 23 rows, as the scene paints them now. */
	private static int[] hintBar()
	{
		// Painting the whole scene into a 23-row image keeps only its top rows, and getRGB reads
		// them row by row with a scan length of Screen.width.
		Image image = Image.createImage(Screen.width, 23);
		Game.scene.paint(image.getGraphics());
		int[] pixels = new int[Screen.width * 23];
		image.getRGB(pixels, 0, Screen.width, 0, 0, Screen.width, 23);
		return pixels;
	}

	@Test
	public void aBossIntroPlaysIntoTheFight() throws Exception
	{
		Game.start();
		Game.enter(15);
		assertTrue(Game.scene.script.getActive());
		Game.playScript(1000);
		assertFalse(Game.scene.script.getActive());
		// After the intro, actor 0 is gone, the hero is at x 320 with camera mode 1, and one fire
		// press from 20 pixels left of the boss takes it below 150 hp.
		assertFalse(Game.stats.actors[0].enabled);
		assertEquals(320, Game.stats.player.x);
		assertEquals(1, PlayerStats.cameraMode);
		Actor boss = Game.stats.enemies[0];
		assertTrue(boss.enabled);
		Game.stats.player.x = boss.x - 20;
		Game.press(-5);
		assertTrue(boss.hp < 150);
	}
}
