/*
 * Shows one MIDP List menu. Its mode, fixed at construction, picks which packed item table refresh
 * turns into titled entries with optional images. Entries with the sign bit set are hidden and
 * skipped, and refresh toggles that bit on shared static tables according to ChessGame's state.
 * commandAction maps a choice back through the shown text in the main and game-over modes, or
 * through the list index in the other modes. It then drives ChessGame: saving, loading, starting
 * or ending a game, recording a promotion piece or level, or opening further screens.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public
class MenuScreen
      extends List
      implements CommandListener, Constants
{




  /**
   * The mode selects both the table refresh shows and how commandAction reads the choice;
   * MODE_MAIN also serves the in-game menu.
   */
  public final static int MODE_MAIN      = 0;
  public final static int MODE_PROMOTION = 1;
  public final static int MODE_PLAYERS   = 2;
  public final static int MODE_LEVEL     = 3;
  public final static int MODE_GAME_OVER = 4;

  /**
   * OR-ing INT_MIN_VALUE sets the sign bit that hides an item, and AND-ing INT_MAX_VALUE clears
   * it.
   */
  public final static int INT_MIN_VALUE = -2147483648;
  public final static int INT_MAX_VALUE =  2147483647;

  public final static Command BACK_COMMAND =
         new Command(Resources.getText(20),
                     Command.BACK, 0);

  /**
   * Static and changed by refresh, so a visibility change is seen by every MenuScreen; element 1
   * starts hidden.
   */
  private static int[] MAIN_MENU_ITEMS =
    new int[] { 2,
                INT_MIN_VALUE |
                7,
                12,
                17,
                16,
                15
              };

  /**
   * refresh hides element 3 while ChessGame.turn is -1.
   */
  private static int[] GAME_MENU_ITEMS =
    new int[] { 2,
                8,
                10,
                INT_MIN_VALUE |
                6,
                17,
                16,
                13
              };

  private static int[] GAME_OVER_MENU_ITEMS =

    new int[] { 2,
                9,
                10,
                14
              };



  /**
   * commandAction maps list positions 0 to 3 to queen, knight, rook and bishop, so the entries
   * must stay in that order.
   */
  private static int[] PROMOTION_MENU_ITEMS =

    new int[] { 3,
                34209826,
                34078755,
                34013220,
                34144293
              };
  /**
   * Used when ChessGame.turn is 1; it follows the same order rule as the table above.
   */
  private static int[] PROMOTION_MENU_ITEMS_BLACK =

    new int[] { 3,
                33816610,
                33685539,
                33620004,
                33751077
              };


  /**
   * The selected list index plus one becomes ChessGame.gameMode.
   */
  private static int[] PLAYERS_MENU_ITEMS =
    new int[] { 4,
                18,
                19
              };

  private static int[] LEVEL_MENU_ITEMS =
    new int[] { 5,
                21,
                22,
                23
              };


  public int menuType;



  public
  MenuScreen(int menuType)
  { super("", List.IMPLICIT);
    this.menuType = menuType;
  }



  // Each item value is packed from the lowest bits to highest:
  // [0-15]  index of the text resource
  // [16-23] second image argument, 0 for none
  // [24-30] first image argument, 0 for none
  // [31]    item is hidden, if it is 1
  // the first entry holds the text index of the list title


  private
  void appendItems(int[] menuItems)
  {
    setTitle(
             Resources.getText(
                               menuItems[0]
                              )
            );
    for (int i = 1; i < menuItems.length; i++)
    {
        int value = menuItems[i];
        // Skipped items move later entries up one list position, so list indices do not match
        // table positions in these menus.
        if (value < 0) continue;
        int textId   = value & 0xffff;
        int icon1    = (value >> 24) & 0x7f;
        int icon2    = (value >> 16) & 0xff;
        Image image;
        // An image is requested only when at least one image argument is nonzero.
        if (icon1+icon2 > 0)
          image =
            Resources.getImage(icon1, icon2);
        else image = null;
        append(Resources.getText(textId), image);
    }
  }



  public
  void refresh()
  {
    // Deleting from the end keeps the remaining indices valid while the list empties.
    for (int i = size()-1; i >= 0; i--) delete(i);

    switch (menuType)
    {
      case MODE_MAIN:
        // Before a game runs, the load item is shown only when a saved game exists.
        if (!ChessGame.running)
        { if (ChessGame.hasSavedGame())
               MAIN_MENU_ITEMS[1] &= INT_MAX_VALUE;
          else MAIN_MENU_ITEMS[1] |= INT_MIN_VALUE;
          appendItems(MAIN_MENU_ITEMS); break;
        }
        if (ChessGame.turn == -1)
             GAME_MENU_ITEMS[3] |= INT_MIN_VALUE;
        else GAME_MENU_ITEMS[3] &= INT_MAX_VALUE;

        appendItems(GAME_MENU_ITEMS); break;

      case MODE_PROMOTION:
        // Reset to -1 so no earlier promotion choice is left in place until commandAction records
        // a new one.
        ChessGame.promotionPiece = -1;
           if (ChessGame.turn ==
               1)
                   appendItems(PROMOTION_MENU_ITEMS_BLACK);
              else appendItems(PROMOTION_MENU_ITEMS);
        break;

      case MODE_PLAYERS:
        appendItems(PLAYERS_MENU_ITEMS); break;

      case MODE_LEVEL:
        appendItems(LEVEL_MENU_ITEMS);
        // Preselects the current level, which must be a valid index among the three entries.
        setSelectedIndex(ChessGame.level,
                         true);
        break;

      case MODE_GAME_OVER:
        appendItems(GAME_OVER_MENU_ITEMS);
        break;
    }
    // This menu handles its own selections.
    setCommandListener(this);
    Midlet.showScreen(this);
  }



  private
  static int indexOfItem(String item, int from, int to)
  {
    // Matches the shown text against resource texts from..to inclusive, because hidden items shift
    // list positions. It returns -1 when none match, which no case in commandAction handles.
    for (int i = from; i <= to; i++)
         if (item.equals(Resources.getText(i))) return i;
    return -1;
  }



  public
  void commandAction(Command c, Displayable d)
  { if ((d instanceof MoveListScreen) ||
        (d instanceof Form))
    { Midlet.showScreen(ChessGame.dialog); return; }
    List list = (List) d;
    int index = list.getSelectedIndex();
    String itemText = list.getString(index);

    switch (menuType)
    {
      case MODE_MAIN:

        switch(indexOfItem(itemText, 6, 17))
        { case 6:
            ChessGame.saveGame();
            Midlet.showScreen(ChessGame.canvas);
            ChessGame.canvas.showMessage(
                     Resources.getText(33),
                       4, false);
            break;
          case 7:
            // The game is reset, filled from storage, and then started, in that order.
            ChessGame.initGame();
            ChessGame.loadGame();
            ChessGame.startGame();
            break;
          case 8:
            Midlet.showScreen(ChessGame.canvas);
            break;
          case 10:
            new MoveListScreen(ChessGame.board);
            break;
          case 11:
            new MenuScreen(MODE_LEVEL).refresh();
            break;
          case 12:
            new MenuScreen(MODE_PLAYERS).refresh();
            break;
          case 13:
            // Ends the game, requests collection, replaces the shared dialog with a fresh main
            // menu and shows a splash screen.
            ChessGame.endGame();
            System.gc();
            ChessGame.dialog =
              new MenuScreen(MenuScreen.MODE_MAIN);
            new SplashScreen(2);
            break;
          case 15:
            ChessGame.midlet.notifyDestroyed();
            break;
          case 16:
          { Form form = new Form(Resources.getText(16));
            form.append(Resources.getText(27));
            form.addCommand(BACK_COMMAND);
            // This menu is the form's listener, so BACK on the form reaches the early return
            // above.
            form.setCommandListener(this);
            Midlet.showScreen(form);
            break;
          }
          case 17:
            Midlet.showScreen(ChessGame.options);
            break;
        }

      break;

      case MODE_GAME_OVER:
          switch (indexOfItem(itemText, 6, 17))
        { case 9:
            Midlet.showScreen(ChessGame.canvas);
            break;
          case 10:
            new MoveListScreen(ChessGame.board);
            break;
          case 14:
            ChessGame.endGame();
            System.gc();
            ChessGame.dialog =
              new MenuScreen(MODE_MAIN);
            new SplashScreen(2);
            break;
        }
      break;

      case MODE_PLAYERS:
        // Index 0 becomes mode 1, which asks for a level first; every other mode starts at once.
        ChessGame.gameMode = index + 1;
        ChessGame.initGame();
        if (index == 0) new MenuScreen(MODE_LEVEL).refresh();
         else       ChessGame.startGame();
      break;

      case MODE_PROMOTION:
        switch (index)
        { case 0:  ChessGame.promotionPiece = Board.QUEEN; break;
          case 1:  ChessGame.promotionPiece = Board.KNIGHT; break;
          case 2:  ChessGame.promotionPiece = Board.ROOK; break;
          case 3:  ChessGame.promotionPiece = Board.BISHOP; break;
        }
        // The listener is removed before the state change, so further commands on this list are
        // ignored.
        setCommandListener(null);
        ChessGame.setState(ChessGame.STATE_PROMOTION_CHOSEN);
        Midlet.showScreen(ChessGame.canvas);
      break;

      case MODE_LEVEL:
        // The list index is used directly as the level, matching the preselection made in refresh.
        ChessGame.setLevel(index);

        ChessGame.startGame();
        break;

    }
  }



  public
  void showAlert(String text)
  {
  	// The text becomes the alert's title, and the alert is shown with the platform's default
  	// timeout.
  	Alert alert = new Alert(text);
	Midlet.showScreen(alert);
  }



}
