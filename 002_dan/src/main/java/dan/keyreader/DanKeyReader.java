/*
 * Keeps one reader per program, opened on the first getInstance. The constructor polls once, so a
 * state exists before any listener registers, then starts a daemon thread polling every half
 * second. poll and addKeyReaderListener share the instance lock, so a new listener gets the
 * current state and then each later change, none lost or doubled.
 */
package dan.keyreader;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import dan.keyreader.device.DanKeyReaderDevice;
import dan.keyreader.events.DanKeyReaderListenerWithStatus;
import dan.keyreader.events.DanKeyReaderSchluessel;
import dan.keyreader.events.DanKeyReaderStatus;

/**
 * Fragt das Lesegeraet regelmaessig ab und meldet Zustandsaenderungen an die Listener.
 */
public class DanKeyReader {

	private static final long POLL_MILLIS = 500;
	private static DanKeyReader sInstance;

	private final DanKeyReaderDevice iDevice;
	private final List<DanKeyReaderListenerWithStatus> iListeners = new ArrayList<>();
	private DanKeyReaderStatus iStatus;
	private String iKeyCode;

	private DanKeyReader(DanKeyReaderDevice pDevice) {
		iDevice = pDevice;
		poll();
		Thread lThread = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(POLL_MILLIS);
				} catch (InterruptedException pEx) {
					// Interrupting the thread ends polling for good; as a daemon it does not keep
					// the JVM alive.
					return;
				}
				poll();
			}
		}, "DanKeyReader");
		lThread.setDaemon(true);
		lThread.start();
	}

	public static synchronized DanKeyReader getInstance() {
		if (sInstance == null) {
			sInstance = new DanKeyReader(DanKeyReaderDevice.open());
		}
		return sInstance;
	}

	/** Registriert den Listener und meldet ihm sofort den aktuellen Zustand */
	public synchronized void addKeyReaderListener(DanKeyReaderListenerWithStatus pListener) {
		iListeners.add(pListener);
		pListener.statusChanged(iStatus, iKeyCode == null ? null : new DanKeyReaderSchluessel(iKeyCode));
	}

	private synchronized void poll() {
		DanKeyReaderStatus lStatus;
		String lKeyCode = null;
		if (!iDevice.isConnected()) {
			lStatus = DanKeyReaderStatus.KEIN_LESER;
		} else {
			lKeyCode = iDevice.readKeyCode();
			// No connected device gives KEIN_LESER without reading; otherwise a null code means no
			// key.
			lStatus = lKeyCode == null ? DanKeyReaderStatus.KEIN_SCHLUESSEL : DanKeyReaderStatus.SCHLUESSEL_ERKANNT;
		}
		// A key swapped for another between two polls, same status but a different code, is
		// reported too.
		if (lStatus != iStatus || !Objects.equals(lKeyCode, iKeyCode)) {
			iStatus = lStatus;
			iKeyCode = lKeyCode;
			for (DanKeyReaderListenerWithStatus lListener : iListeners) {
				// Listeners run on the polling thread with the lock held; each gets a new key
				// object.
				lListener.statusChanged(lStatus, lKeyCode == null ? null : new DanKeyReaderSchluessel(lKeyCode));
			}
		}
	}
}
