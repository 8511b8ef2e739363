import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet that the phone starts: it shows the one GameCanvas and runs its thread.
public final class GameMIDlet extends MIDlet {

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas(this);
			running = true;
			new Thread(canvas).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	// The exit menu's 'yes'.
	final void shutdown() {
		destroyApp(true);
		notifyDestroyed();
	}

	boolean running;
	private GameCanvas canvas;
}
