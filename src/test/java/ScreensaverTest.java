/*
 * Starts the packaged screensaver MIDlet once in MicroEmulator's Headless mode, then runs every
 * test against it through the emulator's DisplayAccess. Tests press commands and keys as a user
 * would, then poll until the expected screen title or canvas appears. Results are read back in
 * several ways: from the saved record store, from pixels painted into an offscreen image, from
 * private canvas fields read by reflection, and from live thread stacks. Each test begins on the
 * "Settings" list, which startMidlet guarantees by restarting the MIDlet from the launcher.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the built MIDlet suite in MicroEmulator's Headless mode and drives it through the
 * emulator's DisplayAccess, with commands and keys, as a user does.
 */
public class ScreensaverTest {

	/**
	 * Static so that the emulator is launched only once per test JVM; later tests restart the
	 * MIDlet from the already running launcher instead.
	 */
	private static boolean emulatorStarted = false;

	/** Each test gets a fresh start of the MIDlet from the emulator's launcher. */
	@Before
	public void startMidlet() throws Exception {
		// The first call launches the jar. Later calls destroy any running MIDlet, wait for the
		// launcher, and choose Start. Every path ends only when the "Settings" list is shown, so
		// each test may assume that screen.
		if (!emulatorStarted) {
			emulatorStarted = true;
			Headless.main(new String[] {"target/screensaver.jar"});
		} else {
			if (!"Launcher".equals(current().getTitle())) {
				MIDletBridge.notifyDestroyed();
			}
			waitForTitle("Launcher");
			command("Start");
		}
		waitForTitle("Settings");
	}

	private static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** The shown screen, or null while no MIDlet runs. */
	private static Displayable current() {
		// getMIDletAccess is null between MIDlets, for example on the launcher after a destroy.
		// waitForTitle depends on this null check so it can poll through that gap.
		return MIDletBridge.getMIDletAccess() == null ? null : access().getCurrent();
	}

	private static Command findCommand(String label) {
		Vector commands = access().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			if (command.getLabel().equals(label)) {
				return command;
			}
		}
		// Fails the test with the title of the screen that lacked the command. The first command
		// whose label matches exactly is the one returned.
		throw new AssertionError("no command " + label + " on " + current().getTitle());
	}

	private static void command(String label) {
		// Delivers the command to whatever screen is current at that moment. Tests that must
		// target a screen behind an alert call commandAction on it directly.
		access().commandAction(findCommand(label), current());
	}

	private static void key(int keyCode) {
		// A press followed by a release, as a real key stroke produces. Canvases see both events.
		access().keyPressed(keyCode);
		access().keyReleased(keyCode);
	}

	private static void waitUntil(String what, long millis, BooleanSupplier check) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The check runs before the deadline test, so a condition that already holds returns at
		// once. Otherwise it polls every 50 ms and fails once millis have passed.
		while (!check.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	private static void waitForTitle(final String title) throws Exception {
		waitUntil(title, 5000, () -> current() != null && title.equals(current().getTitle()));
	}

	private static Canvas waitForCanvas(long millis, Displayable other) throws Exception {
		// A null other accepts any canvas. A given canvas is skipped, so the wait ends only when a
		// different canvas object becomes current.
		waitUntil("canvas", millis, () -> current() instanceof Canvas && current() != other);
		return (Canvas) current();
	}

	/** Picks a colour in the picker opened by the given command with LEFT and RIGHT, then ends it with the button. */
	private static void pickColour(String label, String button, int... gameActions) throws Exception {
		command(label);
		Canvas picker = waitForCanvas(5000, null);
		for (int gameAction : gameActions) {
			key(picker.getKeyCode(gameAction));
		}
		// Gives the picker time to handle the keys and repaint before the closing command is sent.
		Thread.sleep(300);
		command(button);
		waitForTitle("Settings");
	}

	/** The fields of the one saved record, in the order the MIDlet writes them. */
	private static String[] saved() throws Exception {
		// The false argument means the store must already exist. Exactly one record, with id 1, is
		// expected.
		RecordStore store = RecordStore.openRecordStore("SavedSettings", false);
		assertEquals(1, store.getNumRecords());
		DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		// The two booleans are turned into "true"/"false" strings so all six fields fit one array.
		// The tests read indices 2 to 4 as the background, horizontal-line and vertical-line
		// colours.
		String[] fields = {"" + input.readBoolean(), "" + input.readBoolean(),
				input.readUTF(), input.readUTF(), input.readUTF(), input.readUTF()};
		store.closeRecordStore();
		return fields;
	}

	/** The given rows of the canvas as the emulator paints them, as 0xRRGGBB pixels. */
	private static int[] pixels(Canvas canvas, int fromRow, int toRow) {
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		// Paints the current display, not necessarily the given canvas, into an image the size of
		// that canvas.
		access().paint(image.getGraphics());
		int[] pixels = new int[canvas.getWidth() * (toRow - fromRow)];
		// fromRow is inclusive and toRow exclusive. For a 240-pixel-wide canvas, rows 10 to 11
		// yield 240 values. The mask drops alpha.
		image.getRGB(pixels, 0, canvas.getWidth(), 0, fromRow, canvas.getWidth(), toRow - fromRow);
		return IntStream.of(pixels).map(pixel -> pixel & 0xFFFFFF).toArray();
	}

	/** The colour most pixels of the given rows have. */
	private static int commonColour(Canvas canvas, int fromRow, int toRow) {
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		int best = 0;
		for (int pixel : pixels(canvas, fromRow, toRow)) {
			counts.merge(pixel, 1, Integer::sum);
			// A leader changes only when another colour's count strictly exceeds its own, so ties
			// keep the earlier colour. For pixels A, B, B the best colour goes A (1), stays A when
			// B reaches 1, then becomes B at 2.
			if (counts.get(pixel) > counts.getOrDefault(best, 0)) {
				best = pixel;
			}
		}
		return best;
	}

	private static Canvas openPreview() throws Exception {
		command("Preview");
		Canvas canvas = waitForCanvas(5000, null);
		// Lets the preview finish its first paint before pixels or fields are read.
		Thread.sleep(300);
		return canvas;
	}

	private static String text(Displayable canvas, String name) throws Exception {
		// getDeclaredField looks only at the runtime class of the canvas, not at its superclasses.
		Field field = canvas.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (String) field.get(canvas);
	}

	/** The threads now running a canvas clock. */
	private static Set<Thread> clockThreads() {
		// A snapshot of threads whose stack at that moment contains a frame of class ClockUpdater.
		return Thread.getAllStackTraces().entrySet().stream()
				.filter(entry -> Stream.of(entry.getValue()).anyMatch(frame -> frame.getClassName().equals("ClockUpdater")))
				.map(Map.Entry::getKey).collect(Collectors.toSet());
	}

	private static String clock(Calendar now) {
		int minute = now.get(Calendar.MINUTE);
		// Hour without padding, minute padded to two digits: 9:05, 14:30.
		return now.get(Calendar.HOUR_OF_DAY) + ":" + (minute < 10 ? "0" : "") + minute;
	}

	private static TextField openTimeout() throws Exception {
		// Reuses the form when it is already open. The form's first item must be the TextField.
		if (!"Time out".equals(current().getTitle())) {
			command("Time out");
			waitForTitle("Time out");
		}
		return (TextField) ((Form) current()).get(0);
	}

	@Test
	public void startShowsSettingsListWithChoicesAndCommands() {
		List list = (List) current();
		// Exactly two choices, in this order.
		assertEquals(2, list.size());
		assertEquals("Horizontal lines", list.getString(0));
		assertEquals("Vertical lines", list.getString(1));
		for (String label : new String[] {"Background colour", "Horizontal lines colour", "Vertical lines colour",
				"Time out", "Preview", "Save settings", "Activate", "Help", "About", "Exit"}) {
			// findCommand fails the test for any missing label.
			findCommand(label);
		}
	}

	@Test
	public void colourPickerStoresChosenColourAndCancelKeepsOld() throws Exception {
		command("Background colour");
		Canvas picker = waitForCanvas(5000, null);
		key(picker.getKeyCode(Canvas.RIGHT));
		Thread.sleep(300);
		assertTrue("the swatch is drawn in green", IntStream.of(pixels(picker, 0, picker.getHeight())).anyMatch(pixel -> pixel == 0x00FF00));
		command("OK");
		waitForTitle("Settings");
		// LEFT from the first colour wraps to the last, Yellow-Green, and RIGHT from there to the first, Red
		pickColour("Horizontal lines colour", "OK", Canvas.LEFT);
		pickColour("Vertical lines colour", "OK", Canvas.LEFT, Canvas.RIGHT);
		pickColour("Background colour", "Cancel", Canvas.LEFT);
		command("Save settings");
		String[] fields = saved();
		assertEquals("00ff00", fields[2]);
		assertEquals("9acd32", fields[3]);
		assertEquals("ff0000", fields[4]);
	}

	@Test
	public void timeoutKeepsOnlyWholeMinutesFromOneToSixty() throws Exception {
		TextField field = openTimeout();
		Form form = (Form) current();
		Command ok = findCommand("OK");
		Command back = findCommand("Back");
		String old = field.getString();
		field.setString("61");
		// The alerts replace the form, so OK and Back are sent to the saved form and command
		// objects, not through command().
		access().commandAction(ok, form);
		waitForTitle("Value out of bounds!");
		field.setString("");
		access().commandAction(ok, form);
		waitForTitle("Field is empty");
		access().commandAction(back, form);
		waitForTitle("Settings");
		field = openTimeout();
		// After Back, the rejected entries are gone and the old value is still there.
		assertEquals(old, field.getString());
		field.setString("5");
		command("OK");
		waitForTitle("Settings");
		assertEquals("5", openTimeout().getString());
		command("Back");
		waitForTitle("Settings");
	}

	@Test
	public void previewShowsUnsavedSettingsAndAnyKeyReturns() throws Exception {
		List list = (List) current();
		list.setSelectedIndex(0, true);
		list.setSelectedIndex(1, false);
		pickColour("Background colour", "OK", Canvas.RIGHT, Canvas.RIGHT);
		pickColour("Horizontal lines colour", "OK", Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT);
		Canvas canvas = openPreview();
		// Rows from 1 down are mostly background, while row 10 is mostly the colour of the
		// horizontal lines.
		assertEquals(0x0000FF, commonColour(canvas, 1, canvas.getHeight()));
		assertEquals(0xFFFFFF, commonColour(canvas, 10, 11));
		// Any key, here 5, closes the preview.
		key(Canvas.KEY_NUM5);
		waitForTitle("Settings");
	}

	@Test
	public void savedSettingsComeBackAtNextStart() throws Exception {
		List list = (List) current();
		list.setSelectedIndex(0, false);
		list.setSelectedIndex(1, true);
		pickColour("Background colour", "OK", Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT);
		openTimeout().setString("7");
		command("OK");
		waitForTitle("Settings");
		command("Save settings");
		// Restarts the MIDlet inside the test, so the checks that follow can only pass from the
		// stored record.
		startMidlet();
		list = (List) current();
		assertEquals(false, list.isSelected(0));
		assertEquals(true, list.isSelected(1));
		Canvas canvas = openPreview();
		assertEquals(0xFFFFFF, commonColour(canvas, 1, canvas.getHeight()));
		key(Canvas.KEY_NUM5);
		waitForTitle("Settings");
		assertEquals("7", openTimeout().getString());
	}

	@Test
	public void activatedScreensaverAppearsWithSavedSettingsAndHashTurnsItOff() throws Exception {
		((List) current()).setSelectedIndex(1, false);
		pickColour("Background colour", "OK", Canvas.LEFT, Canvas.LEFT);
		// One minute is the shortest accepted time out, so the waits below allow 70 seconds.
		openTimeout().setString("1");
		command("OK");
		waitForTitle("Settings");
		command("Save settings");
		// an unsaved change that the screensaver must not show
		pickColour("Background colour", "OK", Canvas.RIGHT);
		command("Activate");
		// Passes only if the screensaver appears by itself within the time out.
		Canvas screensaver = waitForCanvas(70000, null);
		Thread.sleep(300);
		// Shows the saved colour, not the unsaved change made just before Activate.
		assertEquals(0xFFFF00, commonColour(screensaver, 1, screensaver.getHeight()));
		// any key but # keeps the screensaver on and starts the wait again
		key(Canvas.KEY_NUM1);
		Thread.sleep(300);
		assertTrue(current() instanceof Canvas);
		waitForCanvas(70000, screensaver);
		key(Canvas.KEY_POUND);
		waitForTitle("Settings");
	}

	@Test
	public void helpAndAboutReturnToTheList() throws Exception {
		for (String label : new String[] {"Help", "About"}) {
			command(label);
			waitForTitle(label);
			command("OK");
			waitForTitle("Settings");
		}
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		command("Exit");
		waitForTitle("Launcher");
	}

	@Test
	public void canvasClockFollowsTheDeviceClock() throws Exception {
		Set<Thread> before = clockThreads();
		openPreview();
		key(Canvas.KEY_NUM5);
		waitForTitle("Settings");
		Set<Thread> left = clockThreads().stream().filter(thread -> !before.contains(thread)).collect(Collectors.toSet());
		// Leaving the first preview must leave exactly one new clock thread running, the one
		// checked further down.
		assertEquals(1, left.size());
		Canvas canvas = openPreview();
		Calendar now = Calendar.getInstance();
		// Calendar months count from zero, hence the +1; the date is day/month/year without
		// padding.
		assertEquals(now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR),
				text(canvas, "dateText"));
		// Waits past a full minute so the time text must have been refreshed at least once.
		Thread.sleep(61000);
		Calendar later = Calendar.getInstance();
		String updated = text(canvas, "timeText");
		// The value may also match the time 2 seconds earlier, in case a minute boundary falls
		// between the canvas update and this read.
		later.add(Calendar.SECOND, -2);
		assertTrue(updated, updated.equals(clock(Calendar.getInstance())) || updated.equals(clock(later)));
		// the clock of the canvas that was left has stopped
		assertTrue(left.stream().noneMatch(Thread::isAlive));
		key(Canvas.KEY_NUM5);
		waitForTitle("Settings");
	}
}
