package dan.stammdaten.businessObjects;

import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.util.DanRootDirApplication;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Der Ordner archiv/<Name> im Anwendungsverzeichnis fuer die PDFs einer Art von Rechnungsausdrucken; er wird beim ersten Zugriff angelegt. */
public abstract class RechnungPdfArchiv {

	protected RechnungPdfArchiv(String pName) {
		try {
			// createDirectories also makes missing parents and does nothing if the folder already
			// exists.
			Files.createDirectories(Paths.get(DanRootDirApplication.getInstance().getRootDirApplication(), "archiv", pName));
		} catch (IOException pEx) {
			// The exception is unchecked, so the getInstance methods need no throws clause.
			throw new DanWrappedRunTimeException(pEx);
		}
	}
}
