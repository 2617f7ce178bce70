/*
 * Holds, in static fields, the game state shared by the canvas, the menus and the AI thread, and
 * steps a move through its phases. selectSquare checks a human move against the legal moves, then
 * enters STATE_PROMOTION, whose chooser ends in STATE_PROMOTION_CHOSEN, or goes straight to
 * STATE_SHOW_MOVE. A move from the AI enters through STATE_AI_MOVE_FOUND. After the canvas has
 * flashed the move, it calls setState(STATE_MAKE_MOVE), which plays the move, reports mate,
 * stalemate or check, and hands the next turn to the human or wakes the AI. saveGame and loadGame
 * store the clocks, the move codes and the played moves, and loading replays those moves on the
 * board.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ChessGame implements Constants, GameConstants {
	private static final String SAVE_NAME = "chess_savegame";
	/**
	 * Cursor offsets indexed 0..8 in keypad order, row by row. Index 4 does not move the cursor.
	 */
	public static int[] DX_OFFSETS = { -1, 0, 1, -1, 0, 1, -1, 0, 1 };
	public static int[] DY_OFFSETS = { -1, -1, -1, 0, 0, 0, 1, 1, 1 };
	
	public static final int STATE_PROMOTION_CHOSEN = 0;
	public static final int STATE_PROMOTION = 1;
	public static final int STATE_SHOW_MOVE = 2;
	public static final int STATE_MAKE_MOVE = 3;
	public static final int STATE_PLAYER_TURN = 4;
	public static final int STATE_AI_MOVE_FOUND = 5;
	public static final int MODE_TWO_PLAYER = 2;
	public static final int NO_SQUARE = -1;
	public static final int MAX_PLAYERS = 2;
	public static final int MODE_VS_AI = 1;
	
	public static int state;
	public static MenuScreen dialog;
	public static BoardCanvas canvas;
	public static OptionsMenu options;
	public static Midlet midlet;
	public static Board board;
	public static AiSearchThread ai;
	public static Callback feedback;
	public static int promotionPiece;
	public static int fromSquare;
	public static int toSquare;
	public static int pieceType;
	public static int chosenMove;
	public static int moveFlag;
	public static int movingPiece;
	public static int promotedPiece;
	public static int frameCounter;
	public static boolean aiThinking;
	public static int pendingMove;
	public static int progress;
	public static int progressMax;
	public static boolean playerTurn;
	public static int cursorX;
	public static int cursorY;
	public static int selectedX;
	public static int selectedY;
	public static int blink;
	public static int humanSide;
	public static boolean running;
	public static int[] clocks = new int[2];
	public static int[] moveBits = new int[2];
	public static int gameMode;
	public static int level;
	public static int turn;
	
	public static final void reset() {
		turn = 0;
		clocks[1] = clocks[0] = 0;
		pendingMove = moveBits[1] = moveBits[0] = 0;
		aiThinking = false;
	}

	public static void tickClock() {
		// A negative turn means the game is over. The clock is also paused while a move flashes on
		// the canvas.
		if (turn < 0 || state == STATE_SHOW_MOVE)
			return;
		
		clocks[turn]++;
	}

	public static void setTotal(int c) {
		progressMax = c;
	}

	/**
	 * Scales the count to a 0..20 bar width against setTotal's value, so 15 of 30 gives 10. A
	 * progressMax of 0 throws an ArithmeticException.
	 */
	public static void updateProgress(int c) {
		progress = c * 20 / progressMax;
	}

	public static void setSquareCode(int side, int move, boolean captures) {
		int start = move & BYTE_MASK;
		int end = (move >> 8) & BYTE_MASK;
		// Each square is an index on a 12-wide board. Index 26 gives column 26 % 12 + 8 = 10 and
		// row 10 - 26 / 12 = 8.
		int startX = (start % 12) + 10 - 2;
		int startY = 10 - (start / 12);
		int endX = (end % 12) + 10 - 2;
		int endY = 10 - (end / 12);
		// five 5-bit glyph indices as drawn by the canvas' drawBits
		int moveCode = startX | (startY << 5) | (endX << 15) | (endY << 20);
		// The middle field, at bits 10 to 14, is glyph 18 for a capture and glyph 19 otherwise.
		if (captures)
			moveCode |= 0x4800;
		else
			moveCode |= 0x4c00;
		
		// Side 2 writes the code to the AI's pending-move display. Sides 0 and 1 write to their
		// last-move slots.
		if (side == 2)
			pendingMove = moveCode;
		else
			moveBits[side] = moveCode;
	}
	
	/**
	 * Synchronized because both the canvas thread and the AI thread change the state.
	 */
	public static synchronized void setState(int action) {
		state = action;
		switch (action) {
			case STATE_MAKE_MOVE:
				board.moveText(fromSquare, toSquare, movingPiece, promotedPiece, moveFlag);
				
				if (promotionPiece == NONE)
					promotionPiece++;
				
				// The capture test reads the destination before playMove, while it still holds the
				// captured piece.
				setSquareCode(board.sideToMove(), chosenMove, board.squares[toSquare] != Board.EMPTY_SQUARE);
				board.playMove(chosenMove);
				
				switch (board.status) {
					case Board.STATUS_CHECKMATE:
						canvas.showMessage(Resources.getText(31), 16, false);
						// A turn of NO_SQUARE stops the clock, blocks the handover below and skips
						// the autosave.
						turn = NO_SQUARE;
						dialog = new MenuScreen(MenuScreen.MODE_GAME_OVER);
						break;
					case Board.STATUS_STALEMATE:
						canvas.showMessage(Resources.getText(32), 16, false);
						turn = NO_SQUARE;
						dialog = new MenuScreen(MenuScreen.MODE_GAME_OVER);
						break;
					case Board.STATUS_CHECK:
						canvas.showMessage(Resources.getText(30), 4, false);
						feedback.onUpdate(1);
						break;
				}
				toSquare = fromSquare = promotedPiece = movingPiece = promotionPiece = selectedX = NONE;
				
				// In two-player mode humanSide follows the side to move, so both sides are played
				// by hand.
				if (gameMode == MODE_TWO_PLAYER)
					humanSide = 1 - humanSide;
				if (turn != NO_SQUARE) {
					turn = (1 - turn);
					
					System.gc();
					
					if (board.sideToMove() == humanSide) {
						playerTurn = true;
						state = STATE_PLAYER_TURN;
					} else {
						aiThinking = true;
						progress = 0;
						ai.wakeUp();
					}
				}
				
				// Saving only happens while the game is still running, so a finished game is never
				// autosaved.
				if (options.isOptionSet(1) && turn != NO_SQUARE) {
					saveGame();
				}
				break;
			case STATE_SHOW_MOVE:
				// Builds the pieces paint shows during the flash. Without a promotion, the
				// destination shows the moving piece. The colour of the side to move goes into bit
				// 0.
				movingPiece = pieceType;
				promotedPiece = promotionPiece;
				if (promotionPiece <= 0)
					promotedPiece = pieceType;
				
				frameCounter = 0;
				int color = board.sideToMove();
				movingPiece |= color;
				promotedPiece |= color;
				break;
			case STATE_PROMOTION_CHOSEN:
				// The promotion piece goes in bits 16 and up, the same bits selectSquare reads as
				// special move flags.
				chosenMove |= (promotionPiece << 16);
				moveFlag = promotionPiece;
				setState(STATE_SHOW_MOVE);
				break;
			case STATE_AI_MOVE_FOUND:
				aiThinking = false;
				feedback.onUpdate(1);
				setState(STATE_SHOW_MOVE);
				break;
		}
	}
	
	public static final void moveCursor(int dir) {
		cursorX += DX_OFFSETS[dir];
		cursorY += DY_OFFSETS[dir];
		
		// The cursor wraps on both axes, so moving left from column 0 lands on column 7.
		if (cursorX < 0)
			cursorX += 8;
		if (cursorX > 7)
			cursorX -= 8;
		if (cursorY < 0)
			cursorY += 8;
		if (cursorY > 7)
			cursorY -= 8;
		
		blink = 0;
		canvas.repaint();
		canvas.serviceRepaints();
	}
	
	public static final void selectSquare() throws Exception {
		// The first press selects a square holding one of humanSide's pieces. A second press on
		// the same square deselects it. A press on any other square tries the move.
		if (selectedX >= 0) {
			if (selectedX == cursorX && selectedY == cursorY) {
				selectedY = selectedX = NONE;
				return;
			}
			int sel = Board.squareIndex(selectedX, selectedY);
			int tar = Board.squareIndex(cursorX, cursorY);
			
			int startType = board.pieceTypeAt(sel);
			boolean found = false;
			Board copy = new Board(board);
			// moves[0] holds the number of moves, and the moves themselves are in entries 1 to
			// moves[0].
			int[] moves = copy.legalMoves();
			
			int move = Board.packMove(sel, tar);
			int mt = (copy.squares[sel] & ~1);
			// For an unmoved king, a castling move with the same from and to is preferred over an
			// ordinary king step.
			if (mt == Board.UNMOVED_KING) {
				for (int i = 1; i <= moves[0]; i++) {
					int special = (moves[i] & 0x3f0000) >> 16;
					if ((special == Board.CASTLE_SHORT || special == Board.CASTLE_LONG) && (moves[i] & 0xffff) == move) {
						move = moves[i];
						found = true;
						break;
					}
				}
			}
			if (found == false) {
				for (int i = 1; i <= moves[0]; i++) {
					// The first move whose low 16 bits match is accepted. Only en passant keeps
					// its full value with the flags, and other moves stay as plain packed squares.
					if ((moves[i] & 0xffff) == move) {
						if (Board.getMoveFlags(moves[i]) == Board.EN_PASSANT)
							move = moves[i];
						found = true;
						break;
					}
				}
			}
			canvas.clearMessage();
			if (found == false) {
				canvas.showMessage(Resources.getText(29), 4, false);
				canvas.repaint();
				return;
			}
			
			fromSquare = sel;
			toSquare = tar;
			pieceType = startType;
			chosenMove = move;
			
			// A pawn reaching the far rank for humanSide (row 0 for side 0, row 7 otherwise) opens
			// the promotion menu instead of flashing the move.
			int firstRow = (humanSide == 0) ? 0 : 7;
			if (cursorY == firstRow && startType == Board.PAWN) {
				setState(STATE_PROMOTION);
				MenuScreen menu = new MenuScreen(MenuScreen.MODE_PROMOTION);
				menu.refresh();
			} else {
				setState(STATE_SHOW_MOVE);
			}

			// Input stays locked until setState(STATE_MAKE_MOVE) hands the turn back.
			playerTurn = false;
			selectedY = selectedX = NONE;
		} else {
			int start = Board.squareIndex(cursorX, cursorY);
			int color = board.colorAt(start);
			
			if (color == humanSide) {
				selectedX = cursorX;
				selectedY = cursorY;
			}
		}
	}
	
	public static final void initGame() {
		board = new Board();
		ai = new AiSearchThread(board);
		
		reset();
	}
	
	/**
	 * The fields are read in the order saveGame writes them. setLevel needs ai, so initGame must
	 * run first. Each move is replayed with bit 22 cleared. On an error, the fields already read
	 * keep their new values.
	 */
	public static void loadGame() {
		try {
			byte[] data = RecordStorage.readRecord(SAVE_NAME);
			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(bin);
			
			turn = in.readInt();
			setLevel(in.readInt());
			gameMode = in.readInt();
			
			moveBits[0] = in.readInt();
			moveBits[1] = in.readInt();
			clocks[0] = in.readInt();
			clocks[1] = in.readInt();
			
			int max = in.readInt();
			for (int i = 0; i < max; i++) {
				int move = in.readInt();
				board.playMove(move & ~(1 << 22));
			}
		} catch (Exception e) {
			dialog.showAlert("error while reading save game");
		}
	}
	
	public static void startGame() {
		new GameStarter(0).start();
	}
	
	public static void endGame() {
		running = false;
		
		// Clears resource banks 0 to 4 and stops the AI thread.
		for (int i = 0; i <= 4; i++) {
			Resources.clearBank(i);
		}
		if (ai != null) {
			ai.requestStop();
			ai = null;
		}
	}
	
	public static void saveGame() {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			
			out.writeInt(turn);
			out.writeInt(level);
			out.writeInt(gameMode);
			
			out.writeInt(moveBits[0]);
			out.writeInt(moveBits[1]);
			out.writeInt(clocks[0]);
			out.writeInt(clocks[1]);
			
			// Writes the first moveCount entries of the move stack, which is the list that
			// loadGame replays.
			out.writeInt(board.moveCount);
			for (int i = 0; i < board.moveCount; i++) {
				int move = board.moveStack[i];
				out.writeInt(move);
			}

			RecordStorage.writeRecord(SAVE_NAME, bout.toByteArray());
		} catch (Exception e) {
			dialog.showAlert("error while saving game");
		}
	}
	
	public static void setLevel(int value) {
		level = value;
		ai.setDepthLimit(value);
	}
	
	public static boolean hasSavedGame() {
		try {
			// readRecord returns null for an empty store, so this is true only when a record
			// exists.
			return (RecordStorage.readRecord(SAVE_NAME) != null);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Prints each legal move to standard output, numbered from 1.
	 */
	public static final void printMoves() {
		int[] moves = board.legalMoves();
		for (int i = 1; i <= moves[0]; i++)
			System.out.println(i + ": " + board.moveDescription(moves[i]));
	}
}
