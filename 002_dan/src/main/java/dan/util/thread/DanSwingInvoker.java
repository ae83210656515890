package dan.util.thread;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Fuehrt construct() im Swing-Thread (EDT) aus; ein Ergebnis kann mit setValue hinterlegt werden.
 */
public abstract class DanSwingInvoker implements Runnable {

	/**
	 * AtomicReference, so a value set in the EDT is visible to the thread that waited for it.
	 */
	private final AtomicReference<Object> iValue = new AtomicReference<>();

	public abstract void construct();

	public void setValue(Object pValue) {
		iValue.set(pValue);
	}

	public Object getValue() {
		return iValue.get();
	}

	@Override
	public void run() {
		construct();
	}

	/** Im EDT sofort ausfuehren, sonst im EDT ausfuehren und darauf warten */
	public void runInSwingThread() {
		if (EventQueue.isDispatchThread()) {
			construct();
		} else {
			invokeAndWait();
		}
	}

	/** Spaeter im EDT ausfuehren */
	public void invokeLater() {
		// Returns at once; construct runs whenever the EDT reaches it.
		EventQueue.invokeLater(this);
	}

	/** Im EDT ausfuehren und warten; ein RuntimeException/Error aus construct() wird hier weitergeworfen */
	public void invokeAndWait() {
		if (EventQueue.isDispatchThread()) {
			// EventQueue.invokeAndWait throws when called from the EDT, so construct runs
			// directly.
			construct();
			return;
		}
		try {
			EventQueue.invokeAndWait(this);
		} catch (InvocationTargetException pEx) {
			Throwable lCause = pEx.getCause();
			if (lCause instanceof RuntimeException) {
				throw (RuntimeException) lCause;
			}
			if (lCause instanceof Error) {
				throw (Error) lCause;
			}
			// Any other cause is wrapped in a RuntimeException.
			throw new RuntimeException(lCause);
		} catch (InterruptedException pEx) {
			// The interrupt flag is restored and the method returns. construct may still run later
			// in the EDT.
			Thread.currentThread().interrupt();
		}
	}
}
