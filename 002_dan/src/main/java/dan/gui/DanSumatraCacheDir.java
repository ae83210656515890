package dan.gui;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Zwischenspeicher des PDF-Betrachters im temporaeren Verzeichnis des Programms.
 */
public class DanSumatraCacheDir {

	private static final long MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(7);

	/**
	 * The directory is fixed when the object is created, from the program's temp directory.
	 */
	private final File iDir = new File(DanTempDir.getInstance().getTempDir(), "sumatra");

	/** Loescht Dateien, die aelter als sieben Tage sind */
	public void flushOldFiles() {
		// Files older than seven days are deleted.
		DanTempDir.deleteOlderThan(iDir, MAX_AGE_MILLIS);
	}
}
