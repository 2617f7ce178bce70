import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Test helper: runs the real Midlet in MicroEmulator's headless host and drives it as a user does,
 * through its lists and the board canvas' keys. Run as a program, it starts the Midlet, prints the
 * main menu's items and picks Exit.
 */
class Phone {
	static final int KEY_FIRE = '5', KEY_UP = '2', KEY_DOWN = '8', KEY_LEFT = '4', KEY_RIGHT = '6', SOFT_KEY = -6;

	/** Sam Loyd's shortest stalemate, white's tenth move ending it. */
	static final String[] LOYD_STALEMATE = { "e2e3", "a7a5", "d1h5", "a8a6", "h5a5", "h7h5", "h2h4", "a6h6", "a5c7",
			"f7f6", "c7d7", "e8f7", "d7b7", "d8d3", "b7b8", "d3h7", "b8c8", "f7g6", "c8e6" };

	static boolean splashShown;
	static java.util.List<String> firstMenu;

	static synchronized void start() {
		if (Midlet.display != null)
			return;
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "Midlet" });
		waitFor(() -> shown() instanceof SplashScreen || shown() instanceof MenuScreen, "the first screen");
		splashShown = shown() instanceof SplashScreen;
		waitFor(() -> shown() instanceof MenuScreen && ((List) shown()).size() > 0, "the main menu");
		firstMenu = items();
	}

	public static void main(String[] args) {
		start();
		for (String item : items())
			System.out.println(item);
		pick(15);
	}

	static Displayable shown() {
		return Midlet.display.getCurrent();
	}

	static void waitFor(BooleanSupplier condition, String what) {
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
		List list = (List) shown();
		java.util.List<String> items = new java.util.ArrayList<>();
		for (int i = 0; i < list.size(); i++)
			items.add(list.getString(i));
		return items;
	}

	static java.util.List<String> texts(int... ids) {
		java.util.List<String> texts = new java.util.ArrayList<>();
		for (int id : ids)
			texts.add(Resources.getText(id));
		return texts;
	}

	/** Waits for a list that shows the text with this id, selects that item and picks it. */
	static void pick(int textId) {
		String text = Resources.getText(textId);
		waitFor(() -> shown() instanceof List && items().contains(text), text);
		List list = (List) shown();
		list.setSelectedIndex(items().indexOf(text), true);
		((javax.microedition.lcdui.CommandListener) list).commandAction(List.SELECT_COMMAND, list);
	}

	/** Back to the main menu, ending a game that is on. */
	static void mainMenu() {
		if (ChessGame.running) {
			waitFor(() -> !ChessGame.aiThinking && ChessGame.state != ChessGame.STATE_PLAY, "the move to end");
			ChessGame.dialog.refresh();
			pick(ChessGame.turn == -1 ? 14 : 13);
		}
		waitFor(() -> shown() == ChessGame.dialog && items().contains(Resources.getText(12)), "the main menu");
	}

	/** A new game from the main menu: 1 or 2 players, and for one player the level text id. */
	static void newGame(int players, int level) {
		mainMenu();
		pick(12);
		pick(players == 1 ? 18 : 19);
		if (players == 1)
			pick(level);
		waitFor(() -> ChessGame.playerTurn && shown() == ChessGame.canvas, "the board");
	}

	static void press(int... keys) {
		for (int key : keys)
			ChessGame.canvas.keyPressed(key);
	}

	/** Puts the cursor on a square such as "e2" with the arrow keys of the keypad. */
	static void cursorTo(String square) {
		int x = square.charAt(0) - 'a', y = '8' - square.charAt(1);
		while (ChessGame.cursorX < x) press(KEY_RIGHT);
		while (ChessGame.cursorX > x) press(KEY_LEFT);
		while (ChessGame.cursorY < y) press(KEY_DOWN);
		while (ChessGame.cursorY > y) press(KEY_UP);
	}

	/** Picks the piece on one square and drops it on another, then waits for the move to be played out. */
	static void play(String from, String to) {
		waitFor(() -> ChessGame.playerTurn, "the player's turn");
		int moves = ChessGame.board.moveCount;
		cursorTo(from);
		press(KEY_FIRE);
		cursorTo(to);
		press(KEY_FIRE);
		waitFor(() -> ChessGame.board.moveCount > moves, "the move " + from + "-" + to);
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
		int flag = text.length() > 4 ? 2 * ("rnbq".indexOf(text.charAt(4)) + 2) : 0;
		for (int i = 1; i <= moves[0]; i++)
			if ((moves[i] & 0xffff) == Board.packMove(square(text), square(text.substring(2)))
					&& (flag == 0 || (moves[i] >> 16) == flag))
				return moves[i];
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
