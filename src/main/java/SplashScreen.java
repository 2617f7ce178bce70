/*
 * Full-screen canvas that shows splash images from bank 3 in turn, each centred and held for its
 * time in the stage table, advancing when that time is up or on any key release. A background
 * thread sleeps for the current stage's duration plus 10 ms and repaints; paint draws the image
 * and advances once the time has passed, so time is checked only on repaint. After the last stage
 * bank 3 is cleared and ChessGame.dialog is refreshed, and the finished flag stops the thread and
 * makes further advances do nothing.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SplashScreen extends FullCanvas implements Constants, Runnable {
	private int stageId;
	private int imageHeight;
	private int imageWidth;
	private int originX;
	private int originY;
	private int stageIndex;
	private boolean needsFullClear;
	private long stageStartTime;
	private long stageDuration;
	private boolean finished;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private String versionText = "v" + ChessGame.midlet.getAppProperty("MIDlet-Version");
	// Pairs of image id and display time in milliseconds.
	private static final int[] STAGE_DURATIONS = new int[]{0, 1500, 1, 1500, 2, 3000};

	public SplashScreen(int stage) {
		this.showStage(stage);
		// Set before the thread starts, so its loop runs.
		this.finished = false;
		new Thread(this).start();
		Midlet.showScreen(this);
	}

	private void showStage(int stage) {
		this.stageIndex = stage;
		this.stageId = STAGE_DURATIONS[stage * 2];
		this.stageDuration = STAGE_DURATIONS[stage * 2 + 1];
		// Loads resource set 0 when the stage image is not in bank 3.
		if (Resources.getImage(3, this.stageId) == null) {
			Resources.loadResource(0);
		}

		this.imageWidth = Resources.getImageWidth(3, this.stageId);
		this.imageHeight = Resources.getImageHeight(3, this.stageId);
		// Centres the image: e.g. a 128-wide screen and 100-wide image give 14; a larger image
		// gives a negative offset.
		this.originX = this.getWidth() - this.imageWidth >> 1;
		this.originY = this.getHeight() - this.imageHeight >> 1;
		// The white fill in paint is needed only when the image does not cover the whole screen.
		this.needsFullClear = this.imageWidth != this.getWidth() || this.imageHeight != this.getHeight();
		this.stageStartTime = System.currentTimeMillis();
	}

	protected void advanceStage() {
		if (!this.finished) {
			// The table holds three pairs, so stage 2 is the last.
			if (this.stageIndex == STAGE_DURATIONS.length / 2 - 1) {
				this.finished = true;
				Resources.clearBank(3);
				ChessGame.dialog.refresh();
			} else {
				this.showStage(this.stageIndex + 1);
				this.repaint();
				this.serviceRepaints();
			}

		}
	}

	protected void keyReleased(int keyCode) {
		this.advanceStage();
	}

	public void paint(Graphics graphics) {
		if (this.needsFullClear) {
			// 16777215 is 0xFFFFFF, white.
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		}

		Resources.drawImage(3, this.stageId, graphics, this.originX, this.originY);
		if (System.currentTimeMillis() - this.stageStartTime >= this.stageDuration) {
			this.advanceStage();
		}

	}

	public void run() {
		try {
			while(!this.finished) {
				try {
					Thread.sleep(this.stageDuration + 10L);
				} catch (Exception e) {
				}

				this.repaint();
				this.serviceRepaints();
			}

		} catch (Exception e) {
		}
	}
}
