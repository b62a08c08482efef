/*
 * Serves as the settings screen: a two-item check list for horizontal and vertical lines plus
 * commands for the three colours, the timeout, preview, saving, activation, help, about and exit.
 * Settings are loaded from the SavedSettings record store when it holds exactly one record, and
 * saved back to that single record as two booleans followed by four UTF strings. The colour
 * pickers and the timeout and info listeners write back through the setters and static helpers,
 * then make this list current again. Activation schedules a one-shot BounceTask after the timeout
 * and sends the MIDlet to the background.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * The midlet's interface.
 *
 */

public final class SettingsList
	extends List
	implements CommandListener {

	/**
	 * Public flag set by setActive; true from activation until setActive(false).
	 */
	public boolean active = false;
    /**
     * Colours are kept as six-digit hex strings, the form ColourPicker writes through the setters
     * below.
     */
    private String backgroundColour = "000000";
    private String horizontalColour = "00ff00";
    private String verticalColour = "00ff00";
    /**
     * Timeout in minutes, kept as text and parsed each time the timer is scheduled;
     * TimeoutListener only stores values from 1 to 60.
     */
    private String timeoutMinutes = "1";
	private Command backgroundCommand = null;
	private Command horizontalCommand = null;
	private Command verticalCommand = null;
	private Command timeoutCommand = null;
	private Command previewCommand = null;
	private Command activateCommand = null;
	private Command exitCommand = null;
	private Command saveCommand = null;
	private Command helpCommand = null;
	private Command aboutCommand = null;
    private Display display = null;
    private MainMIDlet midlet = null;
    private Timer timer = null;
    private BounceTask task = null;

	public SettingsList(Display display, MainMIDlet midlet) {

		// MULTIPLE makes each entry a check box; the two entries appended below are read by index
		// with isSelected as the line switches.
		super("Settings", List.MULTIPLE);

		this.display = display;
        this.midlet = midlet;

		append("Horizontal lines", null);
		append("Vertical lines", null);

        backgroundCommand = new Command("Background colour", Command.ITEM, 1);
		addCommand(backgroundCommand);
        horizontalCommand = new Command("Horizontal lines colour", Command.ITEM, 1);
		addCommand(horizontalCommand);
        verticalCommand = new Command("Vertical lines colour", Command.ITEM, 1);
		addCommand(verticalCommand);
        timeoutCommand = new Command("Time out", Command.ITEM, 1);
		addCommand(timeoutCommand);
        previewCommand = new Command("Preview", Command.ITEM, 1);
		addCommand(previewCommand);
        saveCommand = new Command("Save settings", Command.ITEM, 1);
        addCommand(saveCommand);
        activateCommand = new Command("Activate", Command.ITEM, 1);
		addCommand(activateCommand);
        helpCommand = new Command("Help", Command.ITEM, 1);
        addCommand(helpCommand);
        aboutCommand = new Command("About", Command.ITEM, 1);
        addCommand(aboutCommand);
		exitCommand = new Command("Exit", Command.EXIT, 1);
		addCommand(exitCommand);

        setCommandListener(this);

		RecordStore store = null;
		try {

			// Passing true creates the store when missing, so a first run finds zero records and
			// keeps the field defaults.
			store = RecordStore.openRecordStore("SavedSettings", true);

			// Exactly one record is expected, since saving only ever adds record 1 or overwrites
			// it.
			if (store.getNumRecords() == 1) {

				// if we have a saved record, then read it
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				// The read order must match the save branch: two booleans, then the background,
				// horizontal, vertical and timeout strings.
				setSelectedIndex(0, input.readBoolean());
				setSelectedIndex(1, input.readBoolean());
				backgroundColour = input.readUTF();
				horizontalColour = input.readUTF();
				verticalColour = input.readUTF();
				timeoutMinutes = input.readUTF();

				input.close();
			}

		} catch (Exception e) {
			// A failed read keeps the fields already read and leaves the rest at their defaults;
			// the list is still shown.
			e.printStackTrace();
		} finally {
			// close the store on every path, an empty store and a failed read included
			closeStore(store);
		}

		display.setCurrent(this);
	}

	/**
	 * Turning on creates a timer and a BounceTask that fires once after the timeout, for example
	 * "5" gives 300000 ms, and sends the MIDlet to the background. Turning off cancels both, so it
	 * needs an earlier activation that created them.
	 */
	public final void setActive(boolean active) {

		this.active  = active;

		if (active) {
            timer = new Timer();
            task = new BounceTask(display, this);
            timer.schedule(task, Integer.parseInt(timeoutMinutes) * 60000);
            // A null Displayable asks the device to move this MIDlet to the background.
            display.setCurrent(null);
        } else {
			// stop the pending timer task
			task.cancel();
            task = null;
            timer.cancel();
			timer = null;

			// now refresh RAM
            System.gc();
        }
	}

	/**
	 * Schedules a fresh one-shot task after the stored timeout and moves the MIDlet to the
	 * background again. The previous timer is cancelled first, so its thread ends.
	 */
	public final void restartTimer() {

		// cancel the old timer, then schedule a new one
		timer.cancel();
        // A cancelled Timer cannot accept new tasks, so a new one is created for the next wait.
        timer = new Timer();
        task = new BounceTask(display, this);
        timer.schedule(task, Integer.parseInt(timeoutMinutes) * 60000);
        display.setCurrent(null);

        // now refresh RAM
        System.gc();
	}

    /**
     * Called by ColourPicker for target 1; the value is only stored and is used by the next
     * preview or save.
     */
    public final void setBackgroundColour(String value) {
        this.backgroundColour = value;
    }

    public final void setHorizontalColour(String value) {
        this.horizontalColour = value;
    }

    public final void setVerticalColour(String value) {
        this.verticalColour = value;
    }

	/**
	 * Dispatches on the command object; each branch builds its screen fresh and hands control to
	 * it, and those screens come back here through display.
	 */
	public final void commandAction(Command command, Displayable displayable) {

		if (command == backgroundCommand) {
			// The byte tells the picker which setter its OK calls: 1 background, 2 horizontal, 3
			// vertical.
			new ColourPicker(this, display, (byte)1);
		} else if (command == horizontalCommand) {
			new ColourPicker(this, display, (byte)2);
		} else if (command == verticalCommand) {
			new ColourPicker(this, display, (byte)3);
		} else if (command == timeoutCommand) {

            // The EXIT type is only a hint to the device; TimeoutListener matches this object
            // itself, not its type.
            Command okCommand = new Command("OK", Command.EXIT, 1);
            Command backCommand = new Command("Back", Command.BACK, 1);

			Form form = new Form("Time out");

            form.addCommand(okCommand);
            form.addCommand(backCommand);

			// declare the text field and append it
			TextField minutesField = new TextField("Enter waiting period (1-60 minutes)", timeoutMinutes, 7, TextField.NUMERIC);
            // A maximum size of 7 and NUMERIC limit input to a short integer; the 1 to 60 range is
            // checked by TimeoutListener.
            form.append(minutesField);

            // declare a listener to check the value the user entered
            form.setCommandListener(new TimeoutListener(this, okCommand, minutesField, backCommand));

            display.setCurrent(form);
        } else if (command == previewCommand) {
            // activate the preview screen
            
			display.setCurrent(new BouncingCanvas(this, display, isSelected(0), isSelected(1), backgroundColour, horizontalColour, verticalColour));
		} else if (command == activateCommand) {
			setActive(true);
		} else if (command == saveCommand) {

			RecordStore store = null;
			try {

				store = RecordStore.openRecordStore("SavedSettings",true);
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream output = new DataOutputStream(byteStream);
				output.writeBoolean(isSelected(0));
				output.writeBoolean(isSelected(1));
				output.writeUTF(backgroundColour);
				output.writeUTF(horizontalColour);
				output.writeUTF(verticalColour);
				output.writeUTF(timeoutMinutes);
				byte[] buffer = byteStream.toByteArray();

				// Zero records means no earlier save, so addRecord creates record 1; otherwise
				// record 1 is overwritten, keeping the single record the constructor expects.
				if (store.getNumRecords() == 0) {
					store.addRecord(buffer, 0, buffer.length);
				} else {
					store.setRecord(1, buffer, 0, buffer.length);
				}

				output.close();

			} catch (Exception e) {
				System.out.println("An error occured whist creating record store.");
				e.printStackTrace();
				// An Alert set this way returns to the settings list once dismissed.
				display.setCurrent(new Alert("Save failed", "The settings could not be saved.", null, AlertType.ERROR));
			} finally {
				// close the store also when writing the record failed
				closeStore(store);
			}
		} else if (command == helpCommand) {

			Form helpForm = new Form("Help");
			// Static text shown until OK, whose HelpListener brings this list back.
			helpForm.append("This application has to be activated every time the device is restarted. The screensaver remains activated unless the phone is restarted or the user exits the application (by pressing # and then exit when the screensaver is active on screen).\n\n" +
							"1. Press any key to exit preview mode.\n" +
							"2.Press any key to exit the screensaver when active but press # to access the settings menu to make any changes.\n" +
							"3.Lastly, make sure that any other screensavers that might be active are de-activated in order for this application to work properly.\n\n" +
							"Enjoy!");

			Command okCommand = new Command("OK", Command.OK, 1);
            helpForm.addCommand(okCommand);
            helpForm.setCommandListener(new HelpListener(this, okCommand));

            display.setCurrent(helpForm);
        } else if (command == aboutCommand) {

			Form aboutForm = new Form("About");
			aboutForm.append("Time Screensaver v1.0 2009\nJohn Doe(South Africa)\nWebsite: screensaver.example\n" +
								"Please send your comments and suggestions to feedback@mail.example. Your reviews on GetJar will also be very much appreciated!");

			Command okCommand = new Command("OK", Command.OK, 1);
            aboutForm.addCommand(okCommand);
            aboutForm.setCommandListener(new AboutListener(this, okCommand));

            display.setCurrent(aboutForm);
        } else if (command == exitCommand) {
        	try {
				// destroyApp is empty and its exception is ignored; notifyDestroyed then tells the
				// platform the MIDlet has ended.
				midlet.destroyApp(true);
			} catch (MIDletStateChangeException e) { }
			midlet.notifyDestroyed();
		}
	}

	/**
	 * Closes a store that was opened, for the finally blocks that read and write the settings.
	 */
	static void closeStore(RecordStore store) {
		try {
			// A null store means openRecordStore failed, so there is nothing to close.
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static accessor the listener classes use to switch screens back to this list.
	 */
	static Display getDisplay(SettingsList settings) {
		return settings.display;
	}

	/**
	 * Stores the text as given without checking it, so callers must pass a parseable number, since
	 * setActive and restartTimer parse it; returns the same value.
	 */
	static String setTimeoutMinutes(SettingsList settings, String value) {
		settings.timeoutMinutes = value;
		return value;
	}
}
