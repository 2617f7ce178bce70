/*
 * Checks the move rules of Board through legalMoves, whose first entry is the count of moves that
 * follow, and through playMove, applyMove and revertMove, on positions reached from the opening by
 * Phone.playOn. A move counts as legal when Phone.move finds it in that list, so each rule is
 * shown by a move that must be found or must give 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BoardTest {
	@Test
	public void legalMovesKeepTheOwnKingOutOfCheck() {
		// The opening position has 20 moves: 16 pawn moves and 4 knight moves.
		assertEquals(20, new Board().legalMoves()[0]);
		// Bb4 pins the knight on c3 to the king: it may not move
		Board pinned = Phone.playOn(new Board(), "e2e4", "e7e5", "b1c3", "f8b4", "d2d3", "g8f6");
		// Moving the knight off c3 would open the line from b4 to e1, while a2a3 leaves the pin in
		// place and stays legal.
		assertEquals(0, Phone.move(pinned, "c3d5"));
		assertNotEquals(0, Phone.move(pinned, "a2a3"));
		// in check, a move that does not answer it is not legal
		Board check = Phone.playOn(new Board(), "e2e4", "e7e5", "d2d3", "f8b4");
		// After d2d3 the bishop on b4 checks the king through c3 and d2; c2c3 blocks that line,
		// a2a3 does not.
		assertEquals(0, Phone.move(check, "a2a3"));
		assertNotEquals(0, Phone.move(check, "c2c3"));
	}

	@Test
	public void castlingNeedsUnmovedKingAndRookAndSafeSquares() {
		String[] opening = { "e2e4", "e7e5", "g1f3", "b8c6", "f1c4", "g8f6" };
		assertNotEquals(0, Phone.move(Phone.playOn(new Board(), opening), "e1g1"));
		Board kingMoved = Phone.playOn(new Board(), opening);
		Phone.playOn(kingMoved, "e1e2", "a7a6", "e2e1", "a6a5");
		// The king stands on e1 again, but having moved it has lost the right to castle.
		assertEquals(0, Phone.move(kingMoved, "e1g1"));
		Board rookMoved = Phone.playOn(new Board(), opening);
		Phone.playOn(rookMoved, "h1g1", "a7a6", "g1h1", "a6a5");
		// The same holds for the rook brought back to h1.
		assertEquals(0, Phone.move(rookMoved, "e1g1"));
		// the bishop on a6 sees f1, which the king passes
		Board attacked = Phone.playOn(new Board(), "e2e4", "b7b6", "g2g3", "c8a6", "f1g2", "b8c6", "g1f3", "g8f6");
		assertEquals(0, Phone.move(attacked, "e1g1"));
		// the knight on d6 gives check and leaves f8 and g8 free
		Board inCheck = Phone.playOn(new Board(), "b1c3", "e7e6", "c3b5", "g8f6", "a2a3", "f8e7", "b5d6");
		assertEquals(Board.STATUS_CHECK, inCheck.status);
		assertEquals(0, Phone.move(inCheck, "e8g8"));
	}

	@Test
	public void aRookThatCouldHaveBeenTakenKeepsItsCastlingRight() {
		// the bishop on g7 could take the rook on a1 once b2 moves, and every legal move is tried and taken back
		Board board = Phone.playOn(new Board(), "b2b3", "g7g5", "c1b2", "a7a6", "a2a3", "f8g7", "a3a4", "g8f6", "a4a5");
		// After white's last move the game has generated black's legal moves, trying and taking
		// back each one, yet h8 still holds the unmoved-rook value and short castling is still
		// found.
		assertEquals(Board.UNMOVED_ROOK + 1, board.squares[Phone.square("h8")]);
		assertNotEquals(0, Phone.move(board, "e8g8"));
	}

	@Test
	public void aPawnReachingTheLastRankHasFourPromotions() {
		Board board = Phone.playOn(new Board(), "a2a4", "b7b5", "a4b5", "a7a6", "b5a6", "c8b7", "a6b7", "b8c6");
		for (String piece : new String[] { "q", "n", "r", "b" })
			assertNotEquals(0, Phone.move(board, "b7b8" + piece));
		int[] moves = board.legalMoves();
		int fromB7 = 0;
		for (int i = 1; i <= moves[0]; i++)
			if ((moves[i] & 255) == Phone.square("b7"))
				fromB7++;
		// The pawn on b7 may push to b8 or take the rook on a8, since c8 is empty after the bishop
		// was taken, each in four promotions: 2 × 4 = 8.
		assertEquals(8, fromB7);
	}

	@Test
	public void enPassantOnlyRightAfterADoubleStep() {
		Board board = Phone.playOn(new Board(), "e2e4", "a7a6", "e4e5", "d7d5");
		assertNotEquals(0, Phone.move(board, "e5d6"));
		Phone.playOn(board, "a2a3", "a6a5");
		// One move pair later the chance to take en passant is gone.
		assertEquals(0, Phone.move(board, "e5d6"));
		Board twoSingleSteps = Phone.playOn(new Board(), "e2e4", "d7d6", "e4e5", "a7a6", "a2a3", "d6d5");
		// The pawn reached d5 in two single steps, so no en passant square is left behind.
		assertEquals(0, Phone.move(twoSingleSteps, "e5d6"));
	}

	@Test
	public void statusAfterPlayMove() {
		assertEquals(Board.STATUS_PLAYING, Phone.playOn(new Board(), "e2e4").status);
		assertEquals(Board.STATUS_CHECK, Phone.playOn(new Board(), "e2e4", "f7f5", "d1h5").status);
		assertEquals(Board.STATUS_CHECKMATE, Phone.playOn(new Board(), "f2f3", "e7e5", "g2g4", "d8h4").status);
		assertEquals(Board.STATUS_STALEMATE, Phone.playOn(new Board(), Phone.LOYD_STALEMATE).status);
	}

	@Test
	public void revertMoveGivesBackTheSquares() {
		Board board = Phone.playOn(new Board(), "e2e4", "d7d5", "e4d5", "c7c6", "d5c6", "g8f6", "c6b7", "e7e6",
				"g1f3", "f8e7", "f1e2", "e8g8");
		for (String text : new String[] { "e1g1", "b7a8q", "b7c8n", "e2a6", "f3e5" }) {
			int[] before = board.squares.clone();
			board.applyMove(Phone.move(board, text));
			// Each move must change the squares, so the equality after revertMove proves a real
			// take-back; the list covers castling, a queen promotion taking the rook on a8, a
			// knight promotion taking the bishop on c8, and two plain moves.
			assertFalse(text, java.util.Arrays.equals(before, board.squares));
			board.revertMove();
			assertArrayEquals(text, before, board.squares);
		}
	}
}
