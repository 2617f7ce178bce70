/*
 * Lists the moves stored on a board by replaying them one by one on a fresh Board. Each row reads
 * the moving piece and any capture from the board before the move, and the check result from the
 * board after it. Each row shows an icon from image group 2.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.List;

public class MoveListScreen extends List implements Constants {

  public MoveListScreen(Board board) {
    super(Resources.getText(1), Choice.IMPLICIT);
    Board tempBoard = new Board();
    int move;
    int from;
    int to;
    int special;
    int flag;
    int piece;
    String title;
    // Zero entries get no row, but they still pass through playMove.
    for (int i = 0; i < board.moveCount; i++) {
      move = board.getStoredMove(i);
      if (move != 0) {
        // a stored move packs from, to and flag into its low three bytes
        from = (move) & 255;
        to = (move >> 8) & 255;
        special = move >> 16;
        flag = special & 255;
        // The piece is read before playMove runs, while it still stands on its source square.
        piece = tempBoard.squares[from];
        // the icon index depends on the piece's colour bit
        int index = Board.pieceIndexOf(piece)
            + (6 - 6 * (piece & 1));
        title = Board.squareName(from);
        // A value of -1 marks an empty square, so any other value on the target square is shown as
        // a capture.
        if (tempBoard.squares[to] != -1)
          title = title + " x ";
        else
          title = title + " - ";
        title = title + Board.squareName(to);
        if (flag != 0) switch (flag) {
          case 5:
            title = title + " 0-0";
            break;
          case 7:
            title = title + " 0-0-0";
            break;
          case 3:
            title = title + " e.p.";
            break;
          default:
            // Other flag values are shown as the upper-case symbol of flag plus the moving piece's
            // low bit.
            title = title + " "
                + Board.pieceSymbol(flag + (piece & 1)).toUpperCase();
        }
        // The mask keeps only the low 24 bits, which hold the from, to and flag bytes.
        tempBoard.playMove(board.getStoredMove(i) & 16777215);
        switch (tempBoard.status) {
          case Board.STATUS_CHECKMATE:
            title = title + " ++";
            break;
          case Board.STATUS_CHECK:
            title = title + " +";
            break;
          case Board.STATUS_STALEMATE:
            title = title + " =";
        }
        append(title, Resources.getImage(2, index));
      } else
        tempBoard.playMove(0);
    }
    Midlet.showScreen(this);
    addCommand(MenuScreen.BACK_COMMAND);
    setCommandListener(ChessGame.dialog);
    Midlet.showScreen(this);
  }
}
