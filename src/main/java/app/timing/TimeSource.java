/*
 * Declares no methods; SystemClock implements it and adds currentMillis itself.
 */
package app.timing;

public interface TimeSource {
}
