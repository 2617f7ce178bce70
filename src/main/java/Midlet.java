/*
 * Serves as the application entry point. The constructor loads the locale, registers the MIDlet
 * and gets the Display. startApp creates the options and the main menu before the splash screen,
 * and showScreen lets other screens become current.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
	public static Display display;
	
	public Midlet() {
		Resources.initLocale();
		ChessGame.midlet = this;
		display = Display.getDisplay(this);
	}
	
	public void startApp() {
		ChessGame.options = new OptionsMenu();
		ChessGame.dialog = new MenuScreen(MenuScreen.MODE_MAIN);
		new SplashScreen(1);
	}
	public void pauseApp() {}
	public void destroyApp(boolean unconditional) {}
	
	public static void showScreen(Displayable d) {
		display.setCurrent(d);
	}
}
