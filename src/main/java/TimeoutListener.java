/*
 * Handles the timeout form's commands: OK parses the field and stores it only when it is a whole
 * number from 1 to 60, otherwise shows an alert over the form; Back discards the entry. Both paths
 * that leave the form return to the settings list.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class TimeoutListener implements CommandListener {

    private final SettingsList settings;
    private final TextField minutesField;
    private final Command okCommand;
    private final Command backCommand;

    TimeoutListener(SettingsList settings, Command okCommand, TextField minutesField, Command backCommand) {

        this.settings = settings;
        this.minutesField = minutesField;
        this.okCommand = okCommand;
        this.backCommand = backCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {

        if (command == okCommand) {

            try {

                // An empty field, or text such as a lone minus sign, throws NumberFormatException
                // and falls through to the empty-field alert.
                int value = Integer.parseInt(minutesField.getString());

                // Bounds are inclusive: 1 and 60 pass, while 0 and 61 are rejected and the form
                // stays after the alert.
                if (value < 1 || value > 60) {
                    // alert user that value entered is out of bounds
                    SettingsList.getDisplay(settings).setCurrent(new Alert("Value out of bounds!", "Waiting entered must have a value between 0 to 61.", null, AlertType.INFO));
                } else {
                    // The raw field text is stored, not the parsed int, so the saved string is
                    // exactly what was typed, for example 15.
                    SettingsList.setTimeoutMinutes(settings, minutesField.getString());
                    SettingsList.getDisplay(settings).setCurrent(settings);
                }

            } catch (NumberFormatException nfe) {
                SettingsList.getDisplay(settings).setCurrent(new Alert("Field is empty", "Please enter a value.", null, AlertType.ERROR));
            }

            // now refresh RAM
            System.gc();

        } else if (command == backCommand) {
            SettingsList.getDisplay(settings).setCurrent(settings);
            // now refresh RAM
            System.gc();
        }
    }
}
