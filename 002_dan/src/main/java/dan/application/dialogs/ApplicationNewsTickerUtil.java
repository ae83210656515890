/*
 * Gathers the text of the plain files in the news directory into one block, with a "name:" header
 * above each file's content, and hands it to the toolbar's news ticker. Files whose trimmed
 * content is empty are skipped unless the developer flag is set. If nothing is collected, the
 * toolbar gets null.
 */
package dan.application.dialogs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import dan.application.Application;
import dan.application.ApplicationToolbar;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.database.DanConnection;

/**
 * Neuigkeiten: Textdateien im Verzeichnis NEWS; liegen welche vor, zeigt die Werkzeugleiste den
 * Neuigkeiten-Knopf mit ihrem Inhalt. Im Entwicklermodus werden auch leere Dateien gezeigt.
 */
public class ApplicationNewsTickerUtil {

	private final boolean iDeveloperMode;

	public ApplicationNewsTickerUtil(boolean pDeveloperMode, DanConnection pDanConnection) {
		iDeveloperMode = pDeveloperMode;
	}

	public void check(ApplicationToolbar pToolbar) {
		// listFiles returns null when the directory is missing or unreadable; the null check below
		// then leaves the text empty, so the toolbar receives null.
		File[] lFiles = new File(Application.APPLICATION_NEWS_PFAD).listFiles(File::isFile);
		StringBuilder lText = new StringBuilder();
		if (lFiles != null) {
			// File order is by path name, so "a.txt" is listed before "b.txt".
			Arrays.sort(lFiles);
			for (File lFile : lFiles) {
				try {
					String lInhalt = new String(Files.readAllBytes(lFile.toPath()), StandardCharsets.UTF_8).trim();
					if (!lInhalt.isEmpty() || iDeveloperMode) {
						lText.append(lFile.getName()).append(":\n").append(lInhalt).append("\n\n");
					}
				} catch (Exception pEx) {
					ErrorHandling.printStackTraceOfException(pEx);
				}
			}
		}
		// The final trim drops the blank line after the last entry.
		pToolbar.setNewsTickerText(lText.length() == 0 ? null : lText.toString().trim());
	}
}
