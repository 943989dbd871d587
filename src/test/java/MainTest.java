/*
 * Drives the Main MIDlet through MicroEmulator's headless runner and checks its menu, about,
 * calculation and exit screens by the text they show. Before each test a fresh MIDlet is launched.
 * The helpers read the current Displayable through DisplayAccess, fire list selections or labelled
 * commands through it, and poll until the emulator switches screens. Calls must follow the screen
 * order: choose needs a List on screen, setBands and text need a Form, and calculate expects the
 * band count list to be current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

// Runs the Main MIDlet in MicroEmulator's headless runner and uses its screens as a person would
public class MainTest {
	/**
	 * Holds the MIDlet launched for this test, so exitDestroysTheMIDlet can check that Exit
	 * replaced it.
	 */
	private MIDlet app;

	@Before
	public void startApp() throws Exception {
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "Main" });
		app = MIDletBridge.getCurrentMIDlet();
		// Comparing with the MIDlet present before the launch shows that Headless.main started a
		// new instance for this test.
		assertNotSame(before, app);
		// With null as the old screen, any non-null screen ends the wait, so each test starts once
		// the first screen is set.
		waitForScreen(null);
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	// screen changes are queued on the emulator's event thread
	private static Displayable waitForScreen(Displayable old) throws InterruptedException {
		// Polls 250 times at 20 ms, giving a screen about five seconds to appear before the test
		// fails.
		for (int i = 0; i < 250; ++i) {
			Displayable d = display().getCurrent();
			// Compares by identity, so returning to the very same screen object is not seen as a
			// change.
			if (d != null && d != old) {
				return d;
			}
			Thread.sleep(20);
		}
		fail("screen did not change from " + old);
		// Never reached because fail throws; the return only satisfies the compiler.
		return null;
	}

	private static int indexOf(Choice choice, String item) {
		for (int i = 0; i < choice.size(); ++i) {
			if (choice.getString(i).equals(item)) {
				return i;
			}
		}
		fail("no item " + item);
		return -1;
	}

	// picks an item on the current list and selects it
	private static Displayable choose(String item) throws InterruptedException {
		List list = (List) display().getCurrent();
		// The item is selected before SELECT_COMMAND is fired, so the MIDlet's command handler can
		// read the chosen index.
		list.setSelectedIndex(indexOf(list, item), true);
		display().commandAction(List.SELECT_COMMAND, list);
		return waitForScreen(list);
	}

	// fires a command of the current screen by its label
	private static Displayable press(String label) throws InterruptedException {
		Displayable d = display().getCurrent();
		// Commands are read from the emulator's UI peer of the current screen, and the first one
		// whose label matches is fired.
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); ++i) {
			Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			if (command.getLabel().equals(label)) {
				display().commandAction(command, d);
				return waitForScreen(d);
			}
		}
		fail("no command " + label);
		return null;
	}

	private static void setBands(Form form, String[] colors) {
		for (int i = 0; i < colors.length; ++i) {
			// Assumes form item i is the ChoiceGroup for band i; items past colors.length keep
			// their selection.
			ChoiceGroup band = (ChoiceGroup) form.get(i);
			band.setSelectedIndex(indexOf(band, colors[i]), true);
		}
	}

	private static String text(Displayable d) {
		Form form = (Form) d;
		String text = "";
		for (int i = 0; i < form.size(); ++i) {
			// Joins the texts with no separator, so line breaks in expected strings come from the
			// items themselves, and every item must be a StringItem or the cast fails.
			text += ((StringItem) form.get(i)).getText();
		}
		return text;
	}

	// from the band count list: chooses the bands, sets their colours, shows the result
	private static String calculate(String bandCount, String[] colors) throws InterruptedException {
		setBands((Form) choose(bandCount), colors);
		return text(press("Next"));
	}

	@Test
	public void startShowsMainMenu() {
		List menu = (List) display().getCurrent();
		assertEquals("Resistor Calc", menu.getTitle());
		assertEquals(3, menu.size());
		assertEquals("Calculation About Exit", menu.getString(0) + " " + menu.getString(1) + " " + menu.getString(2));
	}

	@Test
	public void aboutShowsVersionAndBackReturnsToMenu() throws Exception {
		assertEquals("Resistor Calc 1.0\n(c) 2006 resistorsoft.example", text(choose("About")));
		assertEquals("Resistor Calc", press("Back").getTitle());
	}

	@Test
	public void calculationOfFourBands() throws Exception {
		choose("Calculation");
		assertEquals("Resistance: 1000 ohm\nTolerance: +/-5%",
				calculate("4 bands", new String[] { "brown", "black", "red", "gold" }));
		// Two Backs lead from the result to the band form and then to the band count list, where
		// calculate must start.
		press("Back");
		press("Back");
		assertEquals("Resistance: 1000 ohm\nTolerance: +/-0,25%",
				calculate("4 bands", new String[] { "brown", "black", "red", "blue" }));
	}

	@Test
	public void exitDestroysTheMIDlet() throws Exception {
		choose("Exit");
		assertNotSame(app, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void goldAndSilverMultipliersPutThePointBetweenDigits() throws Exception {
		choose("Calculation");
		assertEquals("Resistance: 4.7 ohm\nTolerance: +/-20%",
				calculate("3 bands", new String[] { "yellow", "purple", "gold" }));
		press("Back");
		press("Back");
		assertEquals("Resistance: 2.21 ohm\nTolerance: +/-1 %\nTemp. coeff: +/-100 ppm/K",
				calculate("6 bands", new String[] { "red", "red", "brown", "silver", "brown", "brown" }));
	}

	@Test
	public void bandFormKeepsItsStateBetweenScreens() throws Exception {
		choose("Calculation");
		choose("6 bands");
		// Returning to the count list before picking 4 bands checks that the 4 band form shows 4
		// items, not the 6 just seen.
		press("Back");
		Form bands = (Form) choose("4 bands");
		assertEquals(4, bands.size());
		String[] colors = { "brown", "black", "red", "gold" };
		setBands(bands, colors);
		press("Next");
		press("Back");
		// Back from the result keeps the chosen colours
		for (int i = 0; i < colors.length; ++i) {
			ChoiceGroup band = (ChoiceGroup) bands.get(i);
			assertEquals(colors[i], band.getString(band.getSelectedIndex()));
		}
		// a second result replaces the first
		colors[2] = "orange";
		setBands(bands, colors);
		assertEquals("Resistance: 10 kiloohm\nTolerance: +/-5%", text(press("Next")));
	}
}
