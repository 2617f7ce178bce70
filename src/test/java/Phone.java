import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: runs the real Midlet in MicroEmulator's headless host and drives it as a user does,
 * through its lists, the soft key and the board canvas' keys. Run as a program, it starts the Midlet,
 * prints the main menu's items and picks Exit.
 */
class Phone {
	/**
	 * Keypad digits as chars; -6 is the soft key code that keyPressed gets.
	 */
	static final int KEY_FIRE = '5', KEY_UP = '2', KEY_DOWN = '8', KEY_LEFT = '4', KEY_RIGHT = '6', SOFT_KEY = -6;

	/** Sam Loyd's shortest stalemate, white's tenth move ending it; 6. Qxd7+ gives check. */
	static final String[] LOYD_STALEMATE = { "e2e3", "a7a5", "d1h5", "a8a6", "h5a5", "h7h5", "h2h4", "a6h6", "a5c7",
			"f7f6", "c7d7", "e8f7", "d7b7", "d8d3", "b7b8", "d3h7", "b8c8", "f7g6", "c8e6" };

	/** Captures, both castlings, a promotion and a check, white's last move giving it. */
	static final String[] SPECIAL_MOVES = { "e2e4", "d7d5", "e4d5", "d8d5", "g1f3", "c8g4", "f1e2", "b8c6", "e1g1",
			"e8c8", "h2h4", "b7b6", "h4h5", "e7e6", "h5h6", "g8f6", "h6g7", "a7a6", "g7h8q", "f8c5", "e2a6" };

	static boolean splashShown;
	static java.util.List<String> firstMenu;

	static synchronized void start(String... options) {
		// One Midlet per JVM: later calls reuse the running one.
		if (Midlet.display != null)
			return;
		java.util.List<String> args = new ArrayList<>(Arrays.asList(options));
		// The system class loader makes the Midlet's statics the same ones the tests read.
		args.addAll(Arrays.asList("--usesystemclassloader", "Midlet"));
		org.microemu.app.Headless.main(args.toArray(new String[0]));
		waitFor(() -> shown() instanceof SplashScreen || shown() instanceof MenuScreen, "the first screen");
		// The first wait may already find the menu, and then the splash counts as not shown.
		splashShown = shown() instanceof SplashScreen;
		waitFor(() -> shown() instanceof MenuScreen && !items().isEmpty(), "the main menu");
		firstMenu = items();
	}

	public static void main(String[] args) {
		start("--quit"); // the host's own option: the JVM ends when the MIDlet is destroyed
		for (String item : firstMenu)
			System.out.println("item: " + item);
		pick(15);
	}

	/** Runs main in a JVM of its own and gives the items it printed; fails unless picking Exit ended it. */
	static java.util.List<String> child(String... properties) throws Exception {
		java.util.List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djava.awt.headless=true", "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(properties));
		command.add("Phone");
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// A minute for Exit to end the child JVM; otherwise it is killed and the test fails.
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new AssertionError("Exit did not end the MIDlet");
		}
		java.util.List<String> items = new ArrayList<>();
		for (String line : new String(process.getInputStream().readAllBytes(), "UTF-8").split("\n"))
			if (line.startsWith("item: "))
				items.add(line.substring(6));
		return items;
	}

	static Displayable shown() {
		return Midlet.display.getCurrent();
	}

	static void waitFor(BooleanSupplier condition, String what) {
		// Polls every 50 ms for at most 60 seconds, then fails.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	static java.util.List<String> items() {
		Displayable screen = shown(); // once: the phone may switch screens meanwhile
		java.util.List<String> items = new ArrayList<>();
		for (int i = 0; screen instanceof List && i < ((List) screen).size(); i++)
			items.add(((List) screen).getString(i));
		return items;
	}

	static java.util.List<String> texts(int... ids) {
		java.util.List<String> texts = new ArrayList<>();
		for (int id : ids)
			texts.add(Resources.getText(id));
		return texts;
	}

	/** Waits for a list that shows the text with this id, selects that item and picks it. */
	static void pick(int textId) {
		String text = Resources.getText(textId);
		waitFor(() -> items().contains(text), text);
		List list = (List) shown();
		// Selecting fires no command, so the list's listener is called with SELECT_COMMAND as on a
		// key press.
		list.setSelectedIndex(items().indexOf(text), true);
		((CommandListener) list).commandAction(List.SELECT_COMMAND, list);
	}

	/** Waits for a screen of this class and presses the soft key that holds its Back command. */
	static void back(Class<?> screen) {
		waitFor(() -> screen.isInstance(shown()), screen.getName());
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		// Only the soft button with code -6 holds Back.
		for (Object button : DeviceFactory.getDevice().getSoftButtons())
			if (((J2SEButton) button).getKeyCode() == SOFT_KEY) {
				// The Back command may be bound to the button only after the screen shows.
				waitFor(() -> ((SoftButton) button).getCommand() != null, "Back on the soft key");
				input.buttonPressed((J2SEButton) button, '\0');
				input.buttonReleased((J2SEButton) button, '\0');
			}
	}

	/** Back to the main menu, ending a game that is on. */
	static void mainMenu() {
		if (ChessGame.running) {
			// The soft key opens the game menu only when no search runs and no move is being
			// shown.
			waitFor(() -> !ChessGame.aiThinking && ChessGame.state != ChessGame.STATE_SHOW_MOVE, "the move to end");
			press(SOFT_KEY);
			// turn is -1 once the game is over, when 14 instead of 13 leaves it.
			pick(ChessGame.turn == -1 ? 14 : 13);
		}
		waitFor(() -> shown() == ChessGame.dialog && items().contains(Resources.getText(12)), "the main menu");
	}

	/** A new game from the main menu: 1 or 2 players, and for one player the level's text id. */
	static void newGame(int players, int level) {
		mainMenu();
		pick(12);
		pick(players == 1 ? 18 : 19);
		if (players == 1)
			pick(level);
		waitFor(() -> ChessGame.playerTurn && shown() == ChessGame.canvas, "the board");
	}

	static void setOptions(boolean vibration, boolean autosave) {
		mainMenu();
		pick(17);
		ChessGame.options.setSelectedIndex(0, vibration);
		ChessGame.options.setSelectedIndex(1, autosave);
		back(OptionsMenu.class);
		waitFor(() -> shown() == ChessGame.dialog, "the main menu");
	}

	static void press(int... keys) {
		for (int key : keys)
			ChessGame.canvas.keyPressed(key);
	}

	/** Puts the cursor on a square such as "e2" with the arrow keys of the keypad. */
	static void cursorTo(String square) {
		// Rank 8 is y 0: "e2" gives x 4, y 6.
		int x = square.charAt(0) - 'a', y = '8' - square.charAt(1);
		while (ChessGame.cursorX < x) press(KEY_RIGHT);
		while (ChessGame.cursorX > x) press(KEY_LEFT);
		while (ChessGame.cursorY < y) press(KEY_DOWN);
		while (ChessGame.cursorY > y) press(KEY_UP);
	}

	/** Picks the piece on one square and drops it on another. */
	static void drop(String from, String to) {
		waitFor(() -> ChessGame.playerTurn, "the player's turn");
		cursorTo(from);
		press(KEY_FIRE);
		cursorTo(to);
		press(KEY_FIRE);
	}

	/** Drops a piece, then waits for the game to play the move out. */
	static void play(String from, String to) {
		int moves = ChessGame.board.moveCount;
		drop(from, to);
		waitFor(() -> ChessGame.board.moveCount > moves, "the move " + from + "-" + to);
		synchronized (ChessGame.class) { // until setState is through with the move
		}
	}

	/** Waits for the canvas to show the text with this id. */
	static void message(int textId) {
		waitFor(() -> Resources.getText(textId).equals(ChessGame.canvas.messageText), Resources.getText(textId));
	}

	static String printed(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush, so all text is in bytes when the action returns.
		System.setOut(new PrintStream(bytes, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	static int square(String name) {
		return Board.squareIndex(name.charAt(0) - 'a', '8' - name.charAt(1));
	}

	static int at(String square) {
		return ChessGame.board.squares[square(square)];
	}

	/** The legal move written as "e2e4", or "b7b8n" for a promotion; 0 when there is none. */
	static int move(Board board, String text) {
		int[] moves = board.legalMoves();
		// The promotion flag sits above bit 16: r 4, n 6, b 8, q 10; "b7b8n" gives 6.
		int flag = text.length() > 4 ? 2 * ("rnbq".indexOf(text.charAt(4)) + 2) : 0;
		// The low 16 bits hold the packed from and to squares.
		for (int i = 1; i <= moves[0]; i++)
			if ((moves[i] & 0xffff) == Board.packMove(square(text), square(text.substring(2)))
					&& (flag == 0 || (moves[i] >> 16) == flag))
				return moves[i];
		// 0 is never a legal move here, so it marks none; playOn fails on it.
		return 0;
	}

	/** Plays these moves on the board with the rules alone, as the game does after each move. */
	static Board playOn(Board board, String... moves) {
		for (String text : moves) {
			int move = move(board, text);
			if (move == 0)
				throw new AssertionError("not legal: " + text);
			board.playMove(move);
		}
		return board;
	}
}
