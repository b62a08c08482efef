/*
 * Builds the settings list in the constructor, which makes itself the current screen; the start,
 * pause and destroy callbacks do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMIDlet extends MIDlet {
    
    /**
     * Setup the display.
     */
    public MainMIDlet() {
		new SettingsList(Display.getDisplay(this), this);
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }
}
