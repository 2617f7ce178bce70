/*
 * Background thread that puts up a log form at once and then, for mode 0, loads resource set 1,
 * resets cursor and selection, builds the board canvas and hands the first move either to the
 * human or to the AI. Any exception is appended as text to that form.
 */
import javax.microedition.lcdui.Form;

class GameStarter extends Thread {
	int mode;
	Form logForm = new Form(Resources.getText(40));

	GameStarter(int mode) {
		this.logForm.append(" ");
		Midlet.showScreen(this.logForm);
		this.mode = mode;
	}

	public void run() {
		try {
			if (this.mode == 0) {
				Resources.loadResource(1);
				ChessGame.cursorX = 4;
				ChessGame.cursorY = 6;
				ChessGame.selectedY = -1;
				ChessGame.selectedX = -1;
				ChessGame.blink = 0;
				// In game mode 2 the human plays whichever side is to move now; otherwise the
				// human is white.
				if (ChessGame.gameMode == 2) {
					ChessGame.humanSide = ChessGame.board.sideToMove();
				} else {
					ChessGame.humanSide = 0;
				}

				ChessGame.canvas = new BoardCanvas();
				ChessGame.running = true;
				if (ChessGame.turn != -1) {
					System.gc();
					if (ChessGame.board.sideToMove() == ChessGame.humanSide) {
						ChessGame.playerTurn = true;
						ChessGame.setState(ChessGame.STATE_PLAYER_TURN);
					} else {
						ChessGame.aiThinking = true;
						ChessGame.progress = 0;
						ChessGame.ai.wakeUp();
					}
				} else {
					ChessGame.playerTurn = false;
				}
			}
		} catch (Exception e) {
			this.logForm.append("Ex: " + e.toString());
		}

	}
}
