// Stand-in for Nokia's UI API class com.nokia.mid.ui.DeviceControl, which no registry serves:
// the vibrator is a device, so this only prints the call and its values.
package com.nokia.mid.ui;

public class DeviceControl {
	public static void startVibra(int freq, long duration) {
		System.out.println("DeviceControl.startVibra(" + freq + ", " + duration + ")");
	}
}
