/*
 * Wraps a boolean whose getter and setter both synchronize on this object, so every thread reads
 * the latest written value.
 */
package dan.application;

/** Threadsicherer boolescher Wert */
public class WBSynchronizedBoolean {

	private boolean iValue;

	public WBSynchronizedBoolean(boolean pValue) {
		iValue = pValue;
	}

	public synchronized boolean getBoolean() {
		return iValue;
	}

	public synchronized void setBoolean(boolean pValue) {
		iValue = pValue;
	}
}
