import org.microemu.app.Headless;

/**
 * Starts _Project inside the emulator, headless on a 240x320 screen, the way the emulator starts
 * a MIDlet. start() then stops the game's own loop so that a test steps it tick by tick.
 */
final class Game
{
	static Screen screen;
	static GameScreen scene;
	static PlayerStats stats;

	static void launch() throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "--rms", "memory", "_Project"});
		for(int i = 0; i < 100 && (_Project.instance == null || _Project.instance.game.scene == null); i++)
			Thread.sleep(50);
		screen = _Project.instance.game;
		scene = screen.scene;
		stats = scene.stats;
	}

	static void start() throws Exception
	{
		launch();
		Screen.running = false;
		Thread.sleep(200);
		until(31, 50);
	}

	static void ticks(int n)
	{
		for(int i = 0; i < n; i++)
			screen.step();
	}

	/** A key pressed for one tick, then released. */
	static void press(int key)
	{
		screen.keyPressed(key);
		screen.step();
		screen.keyReleased(key);
		screen.step();
	}

	static void hold(int key, int ticks)
	{
		screen.keyPressed(key);
		ticks(ticks);
		screen.keyReleased(key);
		screen.step();
	}

	/** Ticks until the state is reached, at most limit ticks. */
	static void until(int state, int limit)
	{
		for(int i = 0; i < limit && PlayerStats.state != state; i++)
			screen.step();
	}

	/** Enters a map as the stage list does, and waits for play. */
	static void enter(int map)
	{
		scene.start((byte)map, (byte)0, 10);
		until(31, 50);
	}

	/** Plays the running script page, turning every dialogue page, until free play. */
	static void playScript(int limit)
	{
		for(int i = 0; i < limit && (PlayerStats.state != 31 || scene.script.getActive()); i++)
			if(scene.dialogue != null)
				press(-5);
			else
				screen.step();
	}

	/** The hero steps beside a village person and talks. */
	static void talkTo(int person)
	{
		stats.player.x = stats.npcs[person].x;
		press(-5);
	}

	/** Talks to a village person, reads the dialogue through and answers its box with key. */
	static void answer(int person, int key)
	{
		talkTo(person);
		readDialogue();
		press(key);
	}

	/** Turns dialogue pages until the dialogue ends. */
	static void readDialogue()
	{
		while(scene.dialogue != null)
			press(-5);
	}

	/** The hero stands beside the enemy and hits it until it falls, within one combo. */
	static void kill(Actor enemy)
	{
		stats.player.x = enemy.x - 20;
		while(enemy.hp > 0)
		{
			press(-5);
			ticks(3);
		}
	}
}
