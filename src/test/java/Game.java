import org.microemu.app.Headless;

/**
 * Starts _Project inside the emulator, headless and on a 240x320 screen, then stops its loop so
 * that the tests step it themselves.
 */
final class Game
{
	static Screen screen;
	static GameScreen scene;

	static void start() throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "--rms", "memory", "_Project"});
		for(int i = 0; i < 100 && (_Project.instance == null || _Project.instance.game.scene == null); i++)
			Thread.sleep(50);
		Screen.running = false;
		Thread.sleep(200);
		screen = _Project.instance.game;
		scene = screen.scene;
		ticks(12);
	}

	static void ticks(int n)
	{
		for(int i = 0; i < n; i++)
			screen.step();
	}

	/** A key pressed for one tick. */
	static void press(int key)
	{
		screen.keyPressed(key);
		screen.step();
		screen.keyReleased(key);
		screen.step();
	}

	/** Ticks until the state is reached, at most limit ticks. */
	static void until(int state, int limit)
	{
		for(int i = 0; i < limit && PlayerStats.state != state; i++)
			screen.step();
	}
}
