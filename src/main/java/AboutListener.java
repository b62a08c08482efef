/*
 * Returns from the About form to the settings list when its OK command fires, then hints garbage
 * collection; any other command on that form is ignored.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class AboutListener implements CommandListener {

    private final SettingsList settings;
    private final Command okCommand;

    AboutListener(SettingsList settings, Command okCommand) {
        this.settings = settings;
        this.okCommand = okCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {

        if (command == okCommand) {
            SettingsList.getDisplay(settings).setCurrent(settings);
            System.gc();
        }
    }
}
