/*
 * Supplies wall-clock milliseconds through System.currentTimeMillis as a TimeSource.
 */
package app.timing;

public class SystemClock implements TimeSource {
	
	public static SystemClock instance;
	
	public long currentMillis() {
		return System.currentTimeMillis();
	}
}
