/*
 * Checks the start in the village on a 240-wide screen, walking right by a held key, and that quit
 * ends the game loop.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class VillageTest
{
	@Test
	public void startsInTheVillageAndTheHeroWalks() throws Exception
	{
		Game.start();
		assertEquals(127, PlayerStats.mapId);
		assertEquals(31, PlayerStats.state);
		assertSame(Game.screen, Game.screen.display.getCurrent());
		assertEquals(240, Screen.width);
		assertEquals(4, Game.scene.stage.people.length);
		int x = Game.stats.player.x;
		Game.screen.keyPressed(-4);
		Game.ticks(5);
		assertTrue(Game.stats.player.x > x);
	}

	@Test
	public void quitEndsTheLoop() throws Exception
	{
		Game.launch();
		Thread loop = null;
		// Finds the loop thread by a Screen.run stack frame; after quit it must end within two
		// seconds and leave _Project.instance null.
		for(Thread thread : Thread.getAllStackTraces().keySet())
			for(StackTraceElement frame : thread.getStackTrace())
				if(frame.getClassName().equals("Screen") && frame.getMethodName().equals("run"))
					loop = thread;
		assertNotNull(loop);
		_Project.instance.quit();
		loop.join(2000);
		assertFalse(loop.isAlive());
		assertNull(_Project.instance);
	}
}
