/*
 * Static vibration timings. longPattern alternates off and on durations for Vibrator.vibrate,
 * starting with a 0 ms wait; its 19 entries total 5900 ms per cycle.
 */
package app.battery.tasks;

public class VibrationPatterns {

	public static long[] offsetTimes = new long[]{ 0 , 100, 200, 300, 400 };
	public static long[] durationTimes = new long[]{ 150, 100, 100, 100, 50 };

	public static long[] shortPattern(){
		return new long[] {15, 10};
	}

	public static long[] longPattern(){
		return new long[] {0, 200, 200, 200, 200, 200, 500, 500, 200, 500, 200, 500, 500, 200, 200, 200, 200, 200, 1000};
	}

}
