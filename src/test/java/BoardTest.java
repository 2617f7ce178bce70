import static org.junit.Assert.*;

import org.junit.Test;

public class BoardTest {
	@Test
	public void aRookThatCouldHaveBeenTakenKeepsItsCastlingRight() {
		// the bishop on g7 could take the rook on a1 once b2 moves, and every legal move is tried and taken back
		Board board = Phone.playOn(new Board(), "b2b3", "g7g5", "c1b2", "a7a6", "a2a3", "f8g7", "a3a4", "g8f6", "a4a5");
		assertEquals(Board.UNMOVED_ROOK + 1, board.squares[Phone.square("h8")]);
		assertNotEquals(0, Phone.move(board, "e8g8"));
	}
}
