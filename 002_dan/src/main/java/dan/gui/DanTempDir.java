package dan.gui;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Temporaeres Verzeichnis des Programms (java.io.tmpdir/DanSoftware/) fuer Ausdrucke, Anhaenge u.ae.
 */
public class DanTempDir {

	/**
	 * Two days, i.e. 2 × 24 × 3,600,000 = 172,800,000 ms.
	 */
	private static final long MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(2);
	private static DanTempDir sInstance;
	private final AtomicLong iCounter = new AtomicLong();
	private final File iDir;

	private DanTempDir() {
		iDir = new File(System.getProperty("java.io.tmpdir"), "DanSoftware");
		// mkdirs does nothing if the directory already exists, so every start can call it.
		iDir.mkdirs();
	}

	public static synchronized DanTempDir getInstance() {
		if (sInstance == null) {
			sInstance = new DanTempDir();
		}
		return sInstance;
	}

	/** Pfad des Verzeichnisses, mit abschliessendem Trenner */
	public String getTempDir() {
		return iDir.getAbsolutePath() + File.separator;
	}

	/** Eindeutiger Dateiname (ohne Verzeichnis), pExtension ohne Punkt oder null */
	public String getTempFileName(String pExtension) {
		// The time alone can repeat within one millisecond; the counter keeps names from this
		// instance distinct, e.g. "DanSoftware<millis>_3" plus ".pdf".
		String lName = "DanSoftware" + System.currentTimeMillis() + "_" + iCounter.incrementAndGet();
		return pExtension == null ? lName : lName + "." + pExtension;
	}

	/** Vollstaendiger Pfad einer Datei mit lesbarem Namen; gibt es sie schon, wird eine Nummer angehaengt */
	public String getTempFileNameSpecial(String pName, String pExtension) {
		// Replaces characters that Windows does not allow in file names, e.g. "a/b:c" becomes
		// "a_b_c".
		String lBase = pName.replaceAll("[\\\\/:*?\"<>|]", "_");
		File lFile = new File(iDir, lBase + "." + pExtension);
		// Tries name.ext, then name_1.ext, name_2.ext and so on; the file itself is not created
		// here.
		for (int i = 1; lFile.exists(); i++) {
			lFile = new File(iDir, lBase + "_" + i + "." + pExtension);
		}
		return lFile.getAbsolutePath();
	}

	/** Loescht Dateien, die aelter als zwei Tage sind */
	public void flushOldFiles() {
		deleteOlderThan(iDir, MAX_AGE_MILLIS);
	}

	/**
	 * Subdirectories are emptied first, so that the later delete of the directory can succeed;
	 * File.delete refuses a non-empty directory.
	 */
	static void deleteOlderThan(File pDir, long pMaxAgeMillis) {
		File[] lFiles = pDir.listFiles();
		// listFiles gives null for a missing directory or a read error.
		if (lFiles == null) {
			return;
		}
		long lLimit = System.currentTimeMillis() - pMaxAgeMillis;
		for (File lFile : lFiles) {
			if (lFile.isDirectory()) {
				deleteOlderThan(lFile, pMaxAgeMillis);
			}
			if (lFile.lastModified() < lLimit) {
				lFile.delete();
			}
		}
	}
}
