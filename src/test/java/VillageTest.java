import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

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
		int x = Game.scene.stats.player.x;
		Game.screen.keyPressed(-4);
		Game.ticks(5);
		assertTrue(Game.scene.stats.player.x > x);
	}
}
