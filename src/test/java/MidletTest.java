/*
 * Drives the running Midlet through the Phone helper as a user would, with menu picks by text id,
 * keypad presses on the board canvas and waits on the static state of ChessGame. Phone.start runs
 * the emulator once for the class, so every test shares one Midlet and one game; each test
 * therefore begins with Phone.newGame or Phone.mainMenu, which ends any game still on. Checks that
 * need the whole JVM to end, such as Exit or another locale, run the Midlet in a child process
 * through Phone.child.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of the game, each driven through the Midlet as the user drives it. */
public class MidletTest {
	@BeforeClass
	public static void start() {
		Phone.start();
	}

	@AfterClass
	public static void end() {
		Phone.mainMenu();
	}

	@Test
	public void startShowsTheSplashThenTheMainMenu() {
		assertTrue(Phone.splashShown);
		// The main menu's texts in order: 12 starts a game, 17 opens the options, 16 the About
		// screen and 15 exits, as the picks in Phone use them.
		assertEquals(Phone.texts(12, 17, 16, 15), Phone.firstMenu);
	}

	@Test
	public void onePlayerAgainstThePhone() {
		Phone.newGame(1, 21);
		Phone.play("e2", "e4");
		assertEquals(Board.PAWN, Phone.at("e4"));
		assertEquals(Board.EMPTY_SQUARE, Phone.at("e2"));
		// The legal replies are taken from a Board built from the game's board before the phone
		// answers, so its stored second move must be one of them.
		int[] answers = new Board(ChessGame.board).legalMoves();
		Phone.waitFor(() -> ChessGame.board.moveCount == 2 && ChessGame.playerTurn, "the phone's move");
		int answer = ChessGame.board.getStoredMove(1);
		assertTrue(Arrays.stream(answers, 1, answers[0] + 1).anyMatch(move -> move == answer));
		// Once the phone has moved, only white's clock runs; waiting for more than one extra
		// second shows it ticks while black's stays put.
		int white = ChessGame.clocks[0], black = ChessGame.clocks[1];
		Phone.waitFor(() -> ChessGame.clocks[0] > white + 1, "white's clock");
		assertEquals(black, ChessGame.clocks[1]);
	}

	@Test
	public void twoPlayersTakeTurnsOnOnePhone() {
		Phone.newGame(2, 0);
		Phone.play("e2", "e4");
		Phone.play("e7", "e5");
		Phone.play("g1", "f3");
		assertEquals(Board.PAWN + Board.BLACK, Phone.at("e5"));
		assertEquals(Board.KNIGHT, Phone.at("f3"));
		// en passant: d5 takes the pawn that has just passed it
		Phone.playOn(ChessGame.board, "a7a6", "d2d4", "a6a5", "d4d5");
		Phone.play("c7", "c5");
		Phone.play("d5", "c6");
		assertEquals(Board.PAWN, Phone.at("c6"));
		assertEquals(Board.EMPTY_SQUARE, Phone.at("c5"));
	}

	@Test
	public void aRefusedMoveLeavesTheBoardAndThePick() {
		Phone.newGame(2, 0);
		int[] squares = ChessGame.board.squares.clone();
		Phone.drop("e2", "e5");
		// Text 29 is the message shown for a refused move.
		Phone.message(29);
		assertArrayEquals(squares, ChessGame.board.squares);
		// The refused drop keeps e2 picked; FIRE on it again clears the pick, and FIRE on the
		// empty e4 picks nothing.
		assertEquals(Phone.square("e2"), Board.squareIndex(ChessGame.selectedX, ChessGame.selectedY));
		Phone.cursorTo("e2");
		Phone.press(Phone.KEY_FIRE);
		assertEquals(-1, ChessGame.selectedX);
		Phone.cursorTo("e4");
		Phone.press(Phone.KEY_FIRE);
		assertEquals(-1, ChessGame.selectedX);
	}

	@Test
	public void aPawnOnTheLastRankIsPromotedToThePickedPiece() {
		Phone.newGame(2, 0);
		Phone.playOn(ChessGame.board, "a2a4", "b7b5", "a4b5", "a7a6", "b5a6", "c8b7", "a6b7", "b8c6");
		Phone.drop("b7", "b8");
		Phone.waitFor(() -> Phone.shown() instanceof MenuScreen, "the promotion menu");
		assertEquals(Phone.texts(34, 35, 36, 37), Phone.items());
		// Of the four promotion texts 34 to 37, picking 35 must give a knight on b8.
		Phone.pick(35);
		Phone.waitFor(() -> ChessGame.board.moveCount == 9, "the promotion");
		assertEquals(Board.KNIGHT, Phone.at("b8"));
	}

	@Test
	public void castlingMovesTheRookUnlessTheKingPassesAnAttackedSquare() {
		Phone.newGame(2, 0);
		// the bishop on a6 sees f1
		Phone.playOn(ChessGame.board, "e2e4", "b7b6", "g2g3", "c8a6", "f1g2", "b8c6", "g1f3", "g8f6");
		Phone.drop("e1", "g1");
		// f1 is attacked, so the castling is refused; FIRE on e1 drops the pick before d2d3 closes
		// the bishop's diagonal and castling goes through.
		Phone.message(29);
		Phone.cursorTo("e1");
		Phone.press(Phone.KEY_FIRE);
		Phone.playOn(ChessGame.board, "d2d3", "e7e6");
		Phone.play("e1", "g1");
		assertEquals(Board.KING, Phone.at("g1"));
		assertEquals(Board.ROOK, Phone.at("f1"));
		assertEquals(Board.EMPTY_SQUARE, Phone.at("h1"));
	}

	@Test
	public void checkmateEndsTheGame() {
		Phone.newGame(2, 0);
		Phone.playOn(ChessGame.board, "f2f3", "e7e5");
		Phone.play("g2", "g4");
		Phone.play("d8", "h4");
		Phone.message(31);
		Phone.press(Phone.SOFT_KEY);
		// After checkmate the soft key opens a menu of texts 9, 10 and 14; 10 opens the move list,
		// where the fourth move is written with ++ for mate.
		Phone.waitFor(() -> Phone.items().equals(Phone.texts(9, 10, 14)), "the game-over menu");
		Phone.pick(10);
		Phone.waitFor(() -> Phone.shown() instanceof MoveListScreen, "the move list");
		assertEquals("D8 - H4 ++", Phone.items().get(3));
		Phone.back(MoveListScreen.class);
		Phone.pick(14);
		Phone.mainMenu();
	}

	@Test
	public void checkAndStalemateAreShown() {
		Phone.newGame(2, 0);
		// Ten moves go straight to the board, then the check on d7 and its answer go through the
		// keypad so that message 30 is seen.
		Phone.playOn(ChessGame.board, Arrays.copyOf(Phone.LOYD_STALEMATE, 10));
		Phone.play("c7", "d7");
		Phone.message(30);
		Phone.play("e8", "f7");
		Phone.playOn(ChessGame.board, Arrays.copyOfRange(Phone.LOYD_STALEMATE, 12, 18));
		Phone.play("c8", "e6");
		Phone.message(32);
		Phone.press(Phone.SOFT_KEY);
		Phone.pick(10);
		Phone.waitFor(() -> Phone.shown() instanceof MoveListScreen, "the move list");
		assertEquals("C8 - E6 =", Phone.items().get(18));
	}

	@Test
	public void theMoveListWritesEveryKindOfMove() {
		Phone.newGame(2, 0);
		// Twenty moves go straight to the board and e2a6 is played through the keypad as the 21st,
		// giving 21 lines.
		Phone.playOn(ChessGame.board, Arrays.copyOf(Phone.SPECIAL_MOVES, 20));
		Phone.play("e2", "a6");
		Phone.press(Phone.SOFT_KEY);
		Phone.pick(10);
		Phone.waitFor(() -> Phone.shown() instanceof MoveListScreen, "the move list");
		java.util.List<String> lines = Phone.items();
		assertEquals(21, lines.size());
		assertEquals(Arrays.asList("E2 - E4", "D7 - D5", "E4 x D5"), lines.subList(0, 3));
		assertEquals(Arrays.asList("E1 - G1 0-0", "E8 - C8 0-0-0"), lines.subList(8, 10));
		assertEquals(Arrays.asList("G7 x H8 Q", "F8 - C5", "E2 x A6 +"), lines.subList(18, 21));
		Phone.back(MoveListScreen.class);
		Phone.pick(8);
		Phone.waitFor(() -> Phone.shown() == ChessGame.canvas, "the board");
	}

	@Test
	public void aSavedGameIsLoadedWithThePhoneToMove() {
		Phone.setOptions(false, false);
		// Autosave is off, so only the save picked by text 6 writes the game before the menu ends
		// it and text 7 loads it back.
		Phone.newGame(1, 22);
		Phone.play("e2", "e4");
		Phone.press(Phone.SOFT_KEY);
		Phone.pick(6);
		Phone.message(33);
		int[] squares = ChessGame.board.squares.clone(), clocks = ChessGame.clocks.clone();
		Phone.mainMenu();
		Phone.pick(7);
		assertArrayEquals(squares, ChessGame.board.squares);
		assertEquals(ChessGame.MODE_VS_AI, ChessGame.gameMode);
		assertEquals(1, ChessGame.level);
		assertEquals(clocks[0], ChessGame.clocks[0]);
		// After loading it is the phone's turn, so black's clock may already have run on.
		assertTrue(ChessGame.clocks[1] >= clocks[1]);
		Phone.waitFor(() -> ChessGame.board.moveCount == 2 && ChessGame.playerTurn, "the phone's move");
	}

	@Test
	public void aSavedGameReplaysToTheSameBoard() {
		Phone.mainMenu();
		ChessGame.initGame();
		Phone.playOn(ChessGame.board, Phone.SPECIAL_MOVES);
		// These values differ from the ones set before loadGame, so each assertion shows the value
		// was read back from the save.
		ChessGame.gameMode = ChessGame.MODE_TWO_PLAYER;
		ChessGame.setLevel(2);
		ChessGame.turn = 1;
		ChessGame.clocks[0] = 61;
		ChessGame.clocks[1] = 7;
		int[] squares = ChessGame.board.squares.clone();
		ChessGame.saveGame();
		ChessGame.endGame();
		ChessGame.initGame();
		ChessGame.gameMode = ChessGame.MODE_VS_AI;
		ChessGame.setLevel(0);
		ChessGame.loadGame();
		assertArrayEquals(squares, ChessGame.board.squares);
		assertEquals(ChessGame.MODE_TWO_PLAYER, ChessGame.gameMode);
		assertEquals(2, ChessGame.level);
		assertEquals(1, ChessGame.turn);
		assertArrayEquals(new int[] { 61, 7 }, ChessGame.clocks);
		ChessGame.endGame();
	}

	@Test
	public void optionsAreKeptInTheRecordStore() {
		for (boolean on : new boolean[] { false, true }) {
			Phone.setOptions(on, !on);
			OptionsMenu read = new OptionsMenu();
			// A fresh OptionsMenu reads the options from the record store, so both settings, tried
			// each way, must survive.
			assertEquals(on, read.isOptionSet(0));
			assertEquals(!on, read.isOptionSet(1));
		}
	}

	@Test
	public void autosaveAndVibrationFollowTheOptions() throws Exception {
		for (boolean on : new boolean[] { false, true }) {
			Phone.setOptions(on, on);
			try {
				RecordStorage.deleteRecord("chess_savegame");
			} catch (java.io.IOException e) { // none saved
			}
			Phone.newGame(1, 21);
			Phone.playOn(ChessGame.board, "e2e4", "f7f5");
			String printed = Phone.printed(() -> {
				Phone.play("d1", "h5"); // check, and g7-g6 is the phone's only answer
				Phone.waitFor(() -> ChessGame.board.moveCount == 4 && ChessGame.playerTurn, "the phone's move");
			});
			// Splitting with limit -1 keeps trailing empty parts, so the count of parts less one
			// is the count of printed calls.
			assertEquals(on ? 2 : 0, printed.split("startVibra", -1).length - 1);
			assertEquals(on, ChessGame.hasSavedGame());
		}
	}

	@Test
	public void aboutEndGameAndExit() throws Exception {
		Phone.mainMenu();
		Phone.pick(16);
		Phone.waitFor(() -> Phone.shown() instanceof Form, "the About screen");
		// The About screen is a Form whose first item holds text 27.
		assertEquals(Resources.getText(27), ((StringItem) ((Form) Phone.shown()).get(0)).getText());
		Phone.back(Form.class);
		Phone.newGame(2, 0);
		Phone.press(Phone.SOFT_KEY);
		// Text 13 ends a running game, which brings the splash back.
		Phone.pick(13);
		Phone.waitFor(() -> Phone.shown() instanceof SplashScreen, "the splash");
		Phone.mainMenu();
		// Exit ends the JVM too, so the Midlet runs in one of its own
		assertEquals(Phone.texts(12, 17, 16, 15), Phone.child());
	}

	@Test
	public void germanTextsWithAGermanLocale() throws Exception {
		ResourceBank german = new ResourceBank(Constants.BANK_COUNT, Constants.BANK_SIZES);
		german.loadResource("s2");
		java.util.List<String> texts = new java.util.ArrayList<>();
		for (int id : new int[] { 12, 17, 16, 15 })
			texts.add(german.getString(Constants.LOCALE_TEXT_IDS[1], id));
		assertEquals(texts, Phone.child("-Dmicroedition.locale=de"));
	}

	@Test
	public void keyZeroPrintsTheLegalMoves() {
		Phone.newGame(2, 0);
		String printed = Phone.printed(() -> Phone.press('0'));
		// Key 0 prints one line per legal move, so the opening gives 20 lines.
		assertEquals(20, printed.split("\n").length);
		assertTrue(printed.contains("[P E2->E4]"));
	}
}
