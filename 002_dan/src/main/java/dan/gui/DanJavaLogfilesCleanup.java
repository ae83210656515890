/*
 * Deletes hs_err_pid*.log files in the current working directory whose last change is more than 30
 * days old.
 */
package dan.gui;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Loescht alte Absturzprotokolle der Java-VM (hs_err_pid*.log) im Arbeitsverzeichnis.
 */
public class DanJavaLogfilesCleanup {

	private static final long MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(30);

	public static void flushOldFiles() {
		File[] lFiles = new File(".").listFiles((pDir, pName) -> pName.startsWith("hs_err_pid") && pName.endsWith(".log"));
		// listFiles returns null when the directory cannot be read.
		if (lFiles == null) {
			return;
		}
		long lLimit = System.currentTimeMillis() - MAX_AGE_MILLIS;
		for (File lFile : lFiles) {
			if (lFile.lastModified() < lLimit) {
				// A failed delete is ignored, and the file is tried again on the next call.
				lFile.delete();
			}
		}
	}
}
