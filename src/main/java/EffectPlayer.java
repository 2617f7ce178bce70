/*
 * Acts as the game's feedback callback. onUpdate(1) vibrates the device at level 50 for 1000 ms
 * when option 0 is set. onSelect, when option 2 is set, stores the effect index and runs it on a
 * new thread.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

public class EffectPlayer implements Callback, Runnable {
	private OptionsMenu options;
	private int effect;
	
	public EffectPlayer(OptionsMenu o) {
		options = o;
	}
	
	public void onSelect(int index) {
		if (options.isOptionSet(2) == false)
			return;
		effect = index;
		new Thread(this).start();
		System.gc();
	}
	
	public void onMove(int value) {
	}
	
	public void run() {
		switch (effect) {
			default:
				break;
		}
	}
	
	public void onUpdate(int index) {
		if (options.isOptionSet(0) == false)
			return;
		
		try {
			switch (index) {
				case 1:
					DeviceControl.startVibra(50, 1000L);
					break;
			}
		} catch (Exception e) {}
	}
	
	private void playTone(int pitch, int duration) {
		Sound tone = new Sound(pitch, duration);
		tone.setGain(255);
		tone.play(1);
	}
}
