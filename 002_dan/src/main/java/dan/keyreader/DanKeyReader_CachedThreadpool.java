/*
 * Wraps a cached pool that reuses idle threads and starts new ones on demand.
 */
package dan.keyreader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Thread-Pool fuer die Verarbeitung von Schluessel-Ereignissen */
public class DanKeyReader_CachedThreadpool {

	private final ExecutorService iPool;

	public DanKeyReader_CachedThreadpool(String pName) {
		AtomicInteger lCount = new AtomicInteger();
		iPool = Executors.newCachedThreadPool(pRunnable -> {
			// Threads are named pName-1, pName-2 and so on, counted per pool; as daemons they do
			// not keep the JVM alive.
			Thread lThread = new Thread(pRunnable, pName + "-" + lCount.incrementAndGet());
			lThread.setDaemon(true);
			return lThread;
		});
	}

	public ExecutorService getKeyReaderThreadPool() {
		return iPool;
	}
}
