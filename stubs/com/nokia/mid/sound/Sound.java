// Stand-in for Nokia's sound API class com.nokia.mid.sound.Sound, which no registry serves:
// the speaker is a device, so this plays nothing.
package com.nokia.mid.sound;

public class Sound {
	public Sound(int freq, long duration) {}

	public void setGain(int gain) {}

	public void play(int loop) {}
}
