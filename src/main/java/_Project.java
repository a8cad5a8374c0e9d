/*
 * Starts the program in the MIDlet constructor, since startApp is empty. The constructor publishes
 * itself as instance, builds the Screen with its Display, runs Screen.init and starts the screen's
 * thread; quit clears instance and running before calling notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class _Project extends MIDlet
{
	public static _Project instance;
	public Screen game;
	
	public _Project() 
	{
		instance = this;
		this.game = new Screen();
		this.game.display = Display.getDisplay( this );

		Screen.init();
		(new Thread( this.game )).start();
		this.game.start();
	}
	
	protected void startApp()
	{
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp( boolean unconditional ) {
		quit();
	}
	
	public final void quit() {
		instance = null;
		Screen.running = false;
		notifyDestroyed();
	}
}
