/*
 * Draws the chess screen into an off-screen image and then copies that image to the display in one
 * step. The screen holds the 8x8 board with its pieces, the selection and cursor frames, both
 * clocks, the turn markers, the AI progress bar, the encoded last moves and an optional centred
 * message box. While the canvas is shown, a thread started in showNotify ticks the message timer
 * and the game clock, repaints, and sleeps for the rest of each DELAY_SHORT period. Key presses
 * are turned into cursor moves and square selections on ChessGame's static state, which paint
 * reads back.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BoardCanvas extends FullCanvas implements GameConstants, Constants, Runnable {
	public static final int MSG_NONE = 0;
	public static final int MSG_ID = 0;
	public String messageText;
	public int messageTicks;
	public boolean messageBlocking;
	private Image buffer;
	private Graphics bufferGraphics;
	private Font font;
	private int fontHeight;
	public int scratch;
	private int width;
	private int height;
	private Thread thread;
	
	/**
	 * The feedback player is created here because it needs the options object. The back buffer
	 * matches the canvas size, so paint can redraw the whole screen every frame.
	 */
	public BoardCanvas() {
		ChessGame.feedback = new EffectPlayer(ChessGame.options);
		buffer = Image.createImage(getWidth(), getHeight());
		bufferGraphics = buffer.getGraphics();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontHeight = font.getHeight();
		
		width = getWidth();
		height = getHeight();
		Midlet.showScreen(this);
	}
	
	/**
	 * Converts cell coordinates to pixels and outlines the cell, starting UNIT pixels up and to
	 * the left. type indexes HIGHLIGHT_COLORS: paint passes 0 for the selected square, or for the
	 * cursor when nothing is selected, and 2 for the cursor while a piece is selected.
	 */
	private void drawCursorBox(Graphics g, int x, int y, int type) {
		int px = x * CELL_SIZE;
		int py = y * CELL_SIZE;
		
		g.setColor(HIGHLIGHT_COLORS[type]);
		g.drawRect(px - UNIT, py - UNIT, CELL_SIZE + UNIT, CELL_SIZE + UNIT);
	}
	
	/**
	 * Collects the decimal digits least significant first, then draws them most significant first
	 * using bank 4 glyphs. It returns the x just past the last glyph so the caller can continue
	 * drawing after it.
	 */
	private int drawNumber(Graphics g, int x, int y, int number, int padding, int xpos) {
		int[] digits = new int[10];
		int len = 0;
		do {
			int digit = number % 10;
			number /= 10;
			digits[len++] = digit;
		} while (number != 0);
		// A padding of 0 draws every digit. A negative padding draws exactly -padding digits with
		// zero fill, so 7 with -2 gives "07". A positive padding caps the count and drops high
		// digits, so 1234 with 3 gives "234".
		if (padding == 0)
			padding = len;
		if (padding < 0)
			padding = -padding;
		else if (len < padding)
			padding = len;
		for (int i = padding - 1; i >= 0; i--) {
			Resources.drawImage(4, digits[i], g, x, y);
			x += Resources.getImageWidth(4, digits[i]) + 1;
		}
		return x;
	}
	
	/**
	 * Splits the seconds into h, m and s, with glyph 20 drawn between the fields. For example,
	 * 3725 gives 1, 2 and 5, drawn as "1", "02", "05". Ten or more hours drop the seconds, and
	 * 1000 or more hours show only the hours.
	 */
	private void drawTime(Graphics g, int x, int y, int secs) {
		int adv = Resources.getImageWidth(4, 20) + UNIT;
		int seconds = secs % 60;
		secs /= 60;
		int minutes = secs % 60;
		int hours = secs / 60;
		int off;
		if (hours >= 1000)
			drawNumber(g, x, y, hours, 5, 0);
		else if (hours > 9) {
			off = drawNumber(g, x, y, hours, 3, 0);
			Resources.drawImage(4, 20, g, off, y);
			drawNumber(g, off + adv, y, minutes, -2, 0);
		} else {
			off = drawNumber(g, x, y, hours, 1, 0);
			Resources.drawImage(4, 20, g, off, y);
			off = drawNumber(g, off + adv, y, minutes, -2, 0);
			Resources.drawImage(4, 20, g, off, y);
			drawNumber(g, off + adv, y, seconds, -2, 0);
		}
	}
	
	/**
	 * Draws an outline w by h and, once w reaches DOT_SIZE, a fill line along its second row.
	 * paint passes the 0..20 AI progress as w.
	 */
	private final void drawBarBox(Graphics g, int x, int y, int w, int h, int edge, int fill) {
		bufferGraphics.setColor(edge);
		bufferGraphics.drawRect(x, y, w - UNIT, h - UNIT);
		if (w >= DOT_SIZE) {
			bufferGraphics.setColor(fill);
			bufferGraphics.drawLine(x + UNIT, y + UNIT, x + w - UNIT - UNIT, y + UNIT);
		}
	}
	
	/**
	 * Draws the low five 5-bit fields of bits as glyph indices, lowest field first and 4 px apart.
	 * These are the codes built by ChessGame.setSquareCode.
	 */
	private void drawBits(Graphics g, int x, int y, int bits) {
		for (int i = 0; i < 5; i++) {
			int v = bits & 0x1f;
			bits >>= 5;
			Resources.drawImage(4, v, g, x, y);
			x += 4;
		}
	}
	
	public void paint(Graphics g) {
		int py = 0;
		int i = 0;
		// Board squares are stored 12 per row. Eight visible squares are read, then dst skips 4,
		// and the first visible square is at BOARD_MARGIN + 6.
		int dst = BOARD_MARGIN + 6;
		int selectedX = ChessGame.selectedX;
		int selectedY = ChessGame.selectedY;
		int cursorX = ChessGame.cursorX;
		int cursorY = ChessGame.cursorY;
		Board board = ChessGame.board;
		int fill = HIGHLIGHT_COLOR;
		int blink = ChessGame.blink;
		// The counter advances on every paint. It drives the move blink and the switch to
		// STATE_MAKE_MOVE.
		int frame = (ChessGame.frameCounter)++;
		
		try {
			for (i = 0; i < 8; i++) {
				int px = 0;
				int parity = i & 1;
				for (int j = 0; j < 8; j++) {
					int type = board.pieceTypeAt(dst), color = board.colorAt(dst);
					// While a move is being shown, even frames draw the destination with its
					// result piece (colour in bit 0) and the origin as empty. Odd frames show the
					// board unchanged, so the move flashes.
					if (ChessGame.state == ChessGame.STATE_SHOW_MOVE && ((frame & 1) == 0)) {
						if (dst == ChessGame.toSquare) {
							type = ChessGame.promotedPiece & 0xfe;
							color = ChessGame.promotedPiece & 1;
						}
						if (dst == ChessGame.fromSquare)
							color = ChessGame.NO_SQUARE;
					}
					int p = (color != ChessGame.NO_SQUARE) ? Board.pieceIndexOf(type) : ChessGame.NO_SQUARE;
					// parity restarts from the row number each row and flips each column, which
					// gives the checkered pattern.
					int tile = (parity != 0) ? DARK_SQUARE : LIGHT_SQUARE_ALT;
					
					bufferGraphics.setColor(tile);
					bufferGraphics.fillRect(px, py, CELL_SIZE, CELL_SIZE);
					if (color >= 0) {
						Resources.drawImage(color, p, bufferGraphics, px, py);
					}
					dst++;
					px += CELL_SIZE;
					parity = 1 - parity;
				}
				dst += 4;
				py += CELL_SIZE;
			}
			if (ChessGame.playerTurn) {
				if (selectedX >= 0) {
					drawCursorBox(bufferGraphics, selectedX, selectedY, 0);
					drawCursorBox(bufferGraphics, cursorX, cursorY, 2);
				} else {
					drawCursorBox(bufferGraphics, cursorX, cursorY, 0);
				}
			}
			// frameCounter has already been incremented by this paint, so the move is committed on
			// the third paint after setState reset it to 0.
			if (ChessGame.state == ChessGame.STATE_SHOW_MOVE && ChessGame.frameCounter >= 3)
				ChessGame.setState(ChessGame.STATE_MAKE_MOVE);
			
			bufferGraphics.setColor(WHITE);
			bufferGraphics.drawLine(0, height - UNIT, width, height - UNIT);
			Resources.drawImage(4, 24, bufferGraphics, SIDE_PANEL_X - 4, 0);
			
			// clocks[0] is drawn at PANEL_Y and clocks[1] at TOP_ROW. The marker for the side
			// whose turn it is goes next to the matching clock.
			drawTime(bufferGraphics, SIDE_PANEL_X, PANEL_Y, ChessGame.clocks[0]);
			drawTime(bufferGraphics, SIDE_PANEL_X, TOP_ROW, ChessGame.clocks[1]);
			if (ChessGame.turn == 0)
				Resources.drawImage(4, 22, bufferGraphics, MESSAGE_X, MESSAGE_Y);
			if (ChessGame.turn == 1)
				Resources.drawImage(4, 23, bufferGraphics, MESSAGE_X, STATUS_Y);
			if (ChessGame.aiThinking) {
				Resources.drawImage(4, 21, bufferGraphics, SIDE_PANEL_X, BAR_Y);
				drawBarBox(bufferGraphics, SIDE_PANEL_X + UNIT, BAR_Y + UNIT, ChessGame.progress, DOT_SIZE, fill, 0x3737ff);
				
				// blink flips at the end of every paint, so the pending AI move code shows on
				// alternate frames only.
				if (blink == 0) {
					if (ChessGame.pendingMove != 0) {
						if (ChessGame.turn == 0)
							drawBits(bufferGraphics, SIDE_PANEL_X + 2, HINT_Y, ChessGame.pendingMove);
						else
							drawBits(bufferGraphics, SIDE_PANEL_X + 2, HINT_Y_B, ChessGame.pendingMove);
					}
				}
			}
			int move = ChessGame.moveBits[0];
			if (move != ZERO)
				drawBits(bufferGraphics, SCORE_X, SCORE_Y_A, move);
			move = ChessGame.moveBits[1];
			if (move != ZERO)
				drawBits(bufferGraphics, SCORE_X, SCORE_Y_B, move);
			
			// The box is centred using the small system font. The fill and the border are slightly
			// larger than the text.
			if (messageTicks > 0) {
				int textWidth = font.stringWidth(messageText);
				int msgX = (width - textWidth) >> 1;
				int msgY = (height - fontHeight) >> 1;
				bufferGraphics.setFont(font);
				bufferGraphics.setColor(MAX_BYTE, MAX_BYTE, ALPHA_MAX);
				bufferGraphics.fillRect(msgX - UNIT, msgY - DOT_SIZE + 1, textWidth + DOT_SIZE - 1, fontHeight + DOT_SIZE - 1);
				bufferGraphics.setColor(0);
				bufferGraphics.drawRect(msgX - UNIT - 1, msgY - DOT_SIZE, textWidth + DOT_SIZE, fontHeight + DOT_SIZE);
				bufferGraphics.drawString(messageText, msgX, msgY, Graphics.LEFT | Graphics.TOP);
			}
			g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
			ChessGame.blink = 1 - ChessGame.blink;
		} catch (Exception e) {
		}
	}
	
	protected void keyPressed(int keyCode) {
		try {
			// A blocking message swallows every key until it expires. Any other key that gets
			// through dismisses a non-blocking message.
			if (messageTicks > 0 && messageBlocking)
				return;
			messageTicks = 0;
			
			// These raw codes only refresh the current menu dialog. They are handled before the
			// turn check, so they also work during the AI's turn.
			if (keyCode == -6 || keyCode == -7 || keyCode == -5) {
				ChessGame.dialog.refresh();
				return;
			}
			if (ChessGame.playerTurn == false)
				return;
			
			int action = getGameAction(keyCode);
			
			if (keyCode == KEY_NUM0) {
				ChessGame.printMoves();
			}
			if (keyCode == KEY_NUM5 || action == FIRE)
				ChessGame.selectSquare();
			else {
				// Keys 1 to 9 map to offset indices 0 to 8 on a 3x3 keypad grid. The arrow actions
				// below reuse indices 1, 7, 3 and 5, while 5 itself was handled above as select.
				if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
					ChessGame.moveCursor(keyCode - KEY_NUM1);
				} else {
					switch (action) {
						case UP:
							ChessGame.moveCursor(1);
							break;
						case DOWN:
							ChessGame.moveCursor(7);
							break;
						case LEFT:
							ChessGame.moveCursor(3);
							break;
						case RIGHT:
							ChessGame.moveCursor(5);
							break;
					}
				}
			}
		} catch (Exception ex) {}
	}
	
	public void run() {
		Thread t = Thread.currentThread();
		
		// The loop runs until hideNotify or a new showNotify replaces thread. Each pass is paced
		// to DELAY_SHORT, and the sleep happens only when time is left over.
		while (t == thread) {
			try {
				long startTime = System.currentTimeMillis();
				tickMessage();
				ChessGame.tickClock();
				
				repaint();
				serviceRepaints();
				
				long timeTaken = System.currentTimeMillis() - startTime;
				
				timeTaken = DELAY_SHORT - timeTaken;
				
				if (timeTaken > BoardCanvas.MSG_NONE)
					Thread.sleep(timeTaken);
			} catch (Exception e) {}
		}
	}
	
	public void showMessage(String str, int time, boolean blocking) {
		messageText = str;
		messageTicks = time;
		messageBlocking = blocking;
		
		// A blocking call spins here until the run thread has counted messageTicks down to 0, or
		// until the canvas is hidden and no longer counting.
		while (blocking && messageTicks > 0 && super.isShown()) {
			Thread.yield();
		}
	}
	
	public void clearMessage() {
		messageTicks = BoardCanvas.MSG_NONE;
	}
	
	public void tickMessage() {
		if (messageTicks > 0)
			messageTicks--;
	}
	
	protected void showNotify() {
		thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Clearing the field lets the running loop end after its current pass.
	 */
	protected void hideNotify() {
		thread = null;
		System.gc();
	}
}
