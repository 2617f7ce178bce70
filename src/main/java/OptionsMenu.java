/*
 * Multiple-choice list of two on/off options, persisted as a two-byte record under the "options"
 * key. The constructor reads the record and falls back to both options on when it is missing,
 * unreadable or not two bytes long. The save command writes the boxes back as 1 or 0 bytes and
 * returns to ChessGame.dialog. isOptionSet answers from those in-memory bytes, which change only
 * on save, not as boxes are ticked.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class OptionsMenu extends List implements CommandListener, Constants {
	private static final String OPTIONS_KEY = "options";
	public static final int MAX_OPTIONS = 2;
	public static final int INDEX_FIRST = 0;
	public static final int INDEX_SECOND = 1;
	private static final int OPTION_LENGTH = 2;
	private static final String[] OPTION_LABELS = new String[]{Resources.getText(25), Resources.getText(26)};
	private byte[] optionValues;
	private Command saveCommand = new Command(Resources.getText(20), Command.BACK, 1);

	public OptionsMenu() {
		super(Resources.getText(17), Choice.MULTIPLE, OPTION_LABELS, null);

		try {
			// A read failure is swallowed, so the length check below supplies the defaults.
			this.optionValues = RecordStorage.readRecord(OPTIONS_KEY);
		} catch (Exception e) {
		}

		if (this.optionValues == null || this.optionValues.length != OPTION_LENGTH) {
			this.optionValues = new byte[OPTION_LENGTH];
			this.optionValues[0] = 1;
			this.optionValues[1] = 1;
		}

		this.setSelectedIndex(0, this.optionValues[0] == 1);
		this.setSelectedIndex(1, this.optionValues[1] == 1);
		this.addCommand(this.saveCommand);
		this.setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == this.saveCommand) {
			if (this.optionValues == null) {
				this.optionValues = new byte[OPTION_LENGTH];
			}

			this.optionValues[0] = (byte)(this.isSelected(0) ? 1 : 0);
			this.optionValues[1] = (byte)(this.isSelected(1) ? 1 : 0);

			try {
				RecordStorage.writeRecord(OPTIONS_KEY, this.optionValues);
			} catch (Exception e) {
				// The alert is shown with the dialog set as the screen after it, and the return
				// skips the normal switch below.
				Midlet.display.setCurrent(new Alert("error while saving options"), ChessGame.dialog);
				return;
			}

			Midlet.showScreen(ChessGame.dialog);
		}

	}

	public boolean isOptionSet(int index) {
		// Indexes at or above MAX_OPTIONS answer false.
		if (this.optionValues != null && index < MAX_OPTIONS) {
			return this.optionValues[index] == 1;
		} else {
			return false;
		}
	}
}
