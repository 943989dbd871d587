/*
 * Decodes resistor color bands into a readable resistance, tolerance and temperature coefficient.
 * commandAction is the single dispatcher: it checks which screen raised a command and moves from
 * the main menu to the band-count list, then the band form, then the result. Each screen is built
 * the first time it is shown and reused after that. The band form and the result builder share
 * bandCount and bandChoices, so the choices must be populated for the current count before
 * buildResultText reads them.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Each value array lines up by position with its color-index array, not with colorNames. A band's
 * selected popup index therefore selects both the listed color and its value, so the paired arrays
 * must keep the same length and order.
 */
public class Main extends MIDlet implements CommandListener {
	// color names list
	private final static String[] colorNames = { "black", "brown", "red",
			"orange", "yellow", "green", "blue", "purple", "dark", "white",
			"gold", "silver" };

	// color indices for the multiplier band
	private final static int[] multiplierColorIndices = { 0, 1, 2, 3, 4, 5, 6, 7, 10,
			11 };

	// multipliers suffixes
	private final static String[] multiplierSuffixes = { " ohm", "0 ohm",
			"00 ohm", " kiloohm", "0 kiloohm", "00 kiloohm", " megaohm",
			"0 megaohm", " ohm", " ohm", };

	// color indices for tolerances
	private final static int[] toleranceColorIndices = { 0, 1, 2, 3, 5, 6, 7,
			8, 10, 11 };

	// tolerance values
	private final static String[] toleranceValues = { "20", "1", "2", "3",
			"0,5", "0,25", "0,1", "0,05", "5", "10" };

	// temp. coefficient indices
	private final static int[] tempCoeffColorIndices = { 0, 1, 2, 3, 4, 6, 7, 8 };

	// temp. coeffitient values
	private final static int[] tempCoeffValues = { 200, 100, 50, 15, 25, 10, 5,
			1 };

	private List mainMenu;

	private List bandCountMenu;

	private Form aboutForm;

	private Form bandForm;

	private Form resultForm;

	private Display display;

	private Command nextCommand = new Command("Next", Command.SCREEN, 1);

	private Command backCommand = new Command("Back", Command.BACK, 1);

	/**
	 * There are six groups, and index i is labelled band i+1. Groups 0 and 1 are filled once with
	 * every color name and keep their selections. Groups 2 to 5 are refilled by
	 * populateBandChoices for each band count.
	 */
	private ChoiceGroup[] bandChoices;

	/**
	 * This holds 3, 4 or 6 once chosen in the band-count list. It stays 0 until then, so no result
	 * can be built before a count is picked.
	 */
	private int bandCount;

	public Main() {
	}

	private void initDisplay() {
		display = Display.getDisplay(this);
	}

	private void showResult() {
		if (resultForm == null) {
			createResultForm();
		}
		// The form holds only the result text, so the previous text is removed before the new text
		// is appended.
		if (resultForm.size() > 0) {
			resultForm.delete(0);
		}
		resultForm.append(buildResultText());
		display.setCurrent(resultForm);
	}

	/**
	 * Digits are the selected indices of the digit bands, since colorNames starts with black at 0.
	 * The multiplier's selected index picks the suffix. Index 8 places a decimal point and index 9
	 * adds "0." or a point. For example, 4 bands brown, black, red, gold give "10" + "00 ohm" and
	 * toleranceValues[8] "5", so the result is 1000 ohm +/-5%.
	 */
	private String buildResultText() {
		String result = "Resistance: ";
		int multiplier = 0;
		switch (bandCount) {
		case 3:
			multiplier = bandChoices[2].getSelectedIndex();
			if (multiplier == 9) {
				result += "0.";
			}
			result += bandChoices[0].getSelectedIndex();
			if (multiplier == 8) {
				result += ".";
			}
			result += bandChoices[1].getSelectedIndex()
					+ multiplierSuffixes[multiplier] + "\nTolerance: +/-20%";
			break;
		case 4:
			multiplier = bandChoices[2].getSelectedIndex();
			if (multiplier == 9) {
				result += "0.";
			}
			result += bandChoices[0].getSelectedIndex();
			if (multiplier == 8) {
				result += ".";
			}
			result += bandChoices[1].getSelectedIndex()
					+ multiplierSuffixes[multiplier] + "\nTolerance: +/-"
					+ toleranceValues[bandChoices[3].getSelectedIndex()] + "%";
			break;
		case 6:
			// With 6 bands the multiplier moves to the fourth group. Index 9 puts the point after
			// the first digit and index 8 after the second, so 1, 0, 0 with gold becomes "10.0
			// ohm".
			multiplier = bandChoices[3].getSelectedIndex();
			result += bandChoices[0].getSelectedIndex();
			if (multiplier == 9) {
				result += ".";
			}
			result += bandChoices[1].getSelectedIndex();
			if (multiplier == 8) {
				result += ".";
			}
			result += bandChoices[2].getSelectedIndex()
					+ multiplierSuffixes[multiplier] + "\nTolerance: +/-"
					+ toleranceValues[bandChoices[4].getSelectedIndex()]
					+ " %\nTemp. coeff: +/-"
					+ tempCoeffValues[bandChoices[5].getSelectedIndex()]
					+ " ppm/K";
			break;
		}
		return result;
	}

	private void createResultForm() {
		resultForm = new Form("Resistance");
		resultForm.setCommandListener(this);
		resultForm.addCommand(backCommand);
	}

	/**
	 * Pass false when returning from the result so the groups are not refilled and the user's
	 * selections are kept.
	 */
	private void showBandForm(boolean populateList) {
		if (bandForm == null) {
			createBandForm();
		}
		if (populateList) {
			populateBandChoices();
		}
		display.setCurrent(bandForm);
	}

	/**
	 * Refilling resets the selection in the variable bands. Clearing first stops entries from
	 * piling up on each visit.
	 */
	private void populateBandChoices() {
		switch (bandCount) {
		case 3:
			clearChoiceGroup(bandChoices[2]);
			for (int i = 0; i < multiplierColorIndices.length; ++i) {
				bandChoices[2].append(colorNames[multiplierColorIndices[i]], null);
			}
			break;
		case 4:
			clearChoiceGroup(bandChoices[2]);
			for (int i = 0; i < multiplierColorIndices.length; ++i) {
				bandChoices[2].append(colorNames[multiplierColorIndices[i]], null);
			}
			clearChoiceGroup(bandChoices[3]);
			for (int i = 0; i < toleranceColorIndices.length; ++i) {
				bandChoices[3]
						.append(colorNames[toleranceColorIndices[i]], null);
			}
			break;
		case 6:
			clearChoiceGroup(bandChoices[2]);
			// With 6 bands the third group is a digit, so it takes the full color list instead of
			// multiplier colors.
			for (int i = 0; i < colorNames.length; ++i) {
				bandChoices[2].append(colorNames[i], null);
			}
			clearChoiceGroup(bandChoices[3]);
			for (int i = 0; i < multiplierColorIndices.length; ++i) {
				bandChoices[3].append(colorNames[multiplierColorIndices[i]], null);
			}
			clearChoiceGroup(bandChoices[4]);
			for (int i = 0; i < toleranceColorIndices.length; ++i) {
				bandChoices[4]
						.append(colorNames[toleranceColorIndices[i]], null);
			}
			clearChoiceGroup(bandChoices[5]);
			for (int i = 0; i < tempCoeffColorIndices.length; ++i) {
				bandChoices[5]
						.append(colorNames[tempCoeffColorIndices[i]], null);
			}
			break;
		}
		// Form item i is always bandChoices[i], so items are trimmed from the end or appended in
		// order. Going from 3 to 6 appends groups 3 to 5, and going from 6 to 4 deletes items 5
		// and 4.
		int size = bandForm.size();
		if (bandCount < size) {
			for (int i = size - 1; i > bandCount - 1; --i) {
				bandForm.delete(i);
			}
		} else if (bandCount > size) {
			for (int i = size; i < bandCount; ++i) {
				bandForm.append(bandChoices[i]);
			}
		}
	}

	private static void clearChoiceGroup(ChoiceGroup group) {
		if (group != null) {
			// Deleting from the last index down keeps the remaining indices valid while deleting.
			for (int i = group.size() - 1; i >= 0; --i) {
				group.delete(i);
			}
		}
	}

	private void createBandForm() {
		bandChoices = new ChoiceGroup[6];
		for (int i = 0; i < bandChoices.length; ++i) {
			bandChoices[i] = new ChoiceGroup("Band " + (i + 1), Choice.POPUP);
		}
		for (int i = 0; i < colorNames.length; ++i) {
			bandChoices[0].append(colorNames[i], null);
			bandChoices[1].append(colorNames[i], null);
		}
		bandForm = new Form("Bands colors");
		bandForm.setCommandListener(this);
		bandForm.addCommand(nextCommand);
		bandForm.addCommand(backCommand);
		bandForm.append(bandChoices[0]);
		bandForm.append(bandChoices[1]);
		// Three groups are shown at first, matching the smallest band count. Later counts are
		// adjusted in populateBandChoices.
		bandForm.append(bandChoices[2]);
	}

	private void showBandCountList() {
		if (bandCountMenu == null) {
			createBandCountList();
		}
		display.setCurrent(bandCountMenu);
	}

	private void createBandCountList() {
		bandCountMenu = new List("Num. of bands", Choice.IMPLICIT);
		bandCountMenu.setCommandListener(this);
		bandCountMenu.addCommand(backCommand);
		bandCountMenu.addCommand(nextCommand);
		bandCountMenu.append("3 bands", null);
		bandCountMenu.append("4 bands", null);
		bandCountMenu.append("6 bands", null);
	}

	private void showAbout() {
		if (aboutForm == null) {
			createAboutForm();
		}
		display.setCurrent(aboutForm);
	}

	private void createAboutForm() {
		aboutForm = new Form("About");
		aboutForm.setCommandListener(this);
		aboutForm.addCommand(backCommand);
		aboutForm.append("Resistor Calc 1.0" + "\n" + "(c) 2006 resistorsoft.example");
	}

	private void showMainMenu() {
		if (mainMenu == null) {
			createMainMenu();
		}
		// The selection is reset to the first entry each time the menu is shown.
		mainMenu.setSelectedIndex(0, true);
		display.setCurrent(mainMenu);
	}

	private void createMainMenu() {
		mainMenu = new List("Resistor Calc", Choice.IMPLICIT);
		mainMenu.setCommandListener(this);
		mainMenu.addCommand(nextCommand);
		mainMenu.append("Calculation", null);
		mainMenu.append("About", null);
		mainMenu.append("Exit", null);
	}

	public void startApp() throws MIDletStateChangeException {
		initDisplay();
		showMainMenu();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	private void exitApp() {
		destroyApp(true);
		notifyDestroyed();
	}

	public void commandAction(Command command, Displayable d) {
		// The command itself is not checked, so Next and selecting an implicit list item both act
		// on the highlighted entry.
		if (d == mainMenu) {
			switch (mainMenu.getSelectedIndex()) {
			case 0:
				showBandCountList();
				break;
			case 1:
				showAbout();
				break;
			case 2:
				exitApp();
				break;
			}
		}
		if (d == aboutForm) {
			if (command == backCommand) {
				showMainMenu();
			}
		}
		if (d == bandCountMenu) {
			if (command == backCommand) {
				showMainMenu();
			} else {
				bandCount = bandCountMenu.getSelectedIndex();
				// This maps list index 0 to 3, 1 to 4 and 2 to 6 bands.
				bandCount = bandCount > 1 ? 6 : bandCount + 3;
				showBandForm(true);
			}
		}
		if (d == bandForm) {
			if (command == backCommand) {
				showBandCountList();
			} else {
				showResult();
			}
		}
		if (d == resultForm) {
			if (command == backCommand) {
				// The band form is shown again with its current selections, so one band can be
				// changed without re-entering the others.
				showBandForm(false);
			}
		}
	}
}
