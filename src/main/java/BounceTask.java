import java.util.TimerTask;

import javax.microedition.lcdui.Display;

/**
 * Timer task that switches the display to a fresh bouncing canvas.
 */
public final class BounceTask extends TimerTask
{
	private Display display = null;
	private SettingsList menu = null;
	
	/* Constructor, takes display and settings list parameters which are stored in instance variables in order for when Screen is switched back to the SettingsList
	   the settings list can be shown on the screen */
	public BounceTask(Display display, SettingsList menu)
	{
		this.display = display;
		this.menu = menu;
	}
	
	public final void run()
	{
		/* Set current screen to the BouncingCanvas screen */
		display.setCurrent(new BouncingCanvas(display, menu));
	}
}
