import static org.junit.Assert.*;

import org.junit.Test;

public class AiSearchThreadTest {
	/** The move that the search thread hands to the game for this position. */
	static int answer(Board board) {
		// The search reports its move through ChessGame's statics, so they are set before the
		// thread starts.
		ChessGame.board = board;
		ChessGame.feedback = new NullListener(null);
		ChessGame.aiThinking = true;
		AiSearchThread ai = new AiSearchThread(board);
		ai.wakeUp(); // at once, most likely before the thread waits
		// chosenMove is read only after the search has cleared aiThinking.
		Phone.waitFor(() -> !ChessGame.aiThinking, "the search");
		ai.requestStop();
		return ChessGame.chosenMove;
	}

	@Test
	public void takesAHangingQueen() {
		Board board = Phone.playOn(new Board(), "e2e4", "g8f6", "d1h5");
		assertEquals(Phone.move(board, "f6h5"), answer(board));
	}

	@Test
	public void findsAMateInOne() {
		Board board = Phone.playOn(new Board(), "f2f3", "e7e5", "g2g4");
		// After 1. f3 e5 2. g4, Qh4 is mate.
		assertEquals(Phone.move(board, "d8h4"), answer(board));
	}
}
