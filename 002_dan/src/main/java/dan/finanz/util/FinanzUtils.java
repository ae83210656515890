package dan.finanz.util;

import dan.util.Uhr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Hilfen der Finanzbuchhaltung */
public class FinanzUtils
{
	/**
	 * Archiviert einen Export: die Dateien des Exportverzeichnisses (mit pDateinamenTeile nur die, deren Name einen der
	 * Teile enthaelt) und die Einstellungen und Fehler als HTML in einer ZIP-Datei pPrefix_JJJJMMTT_HHmmss.zip im
	 * Archivverzeichnis. Ein Fehler geht an pFehler; false, wenn keine Datei entstanden ist.
	 */
	public static boolean zipExportVerzeichnisUndEinstellungen(String pExportVerzeichnis, String pEinstellungenHTML, String pFehlerHTML, File pArchivVerzeichnis,
		String pPrefix, ArrayList<String> pDateinamenTeile, Consumer<Exception> pFehler)
	{
		// The name has one-second precision. Two exports with the same prefix in the same second
		// write the same file, and the later one overwrites it.
		File lZip = new File(pArchivVerzeichnis, pPrefix + "_" + Uhr.getTime().toFreeFormatString("yyyyMMdd_HHmmss") + ".zip");
		try
		{
			pArchivVerzeichnis.mkdirs();
			try (ZipOutputStream lOut = new ZipOutputStream(new FileOutputStream(lZip)))
			{
				// listFiles returns null if the directory is missing or unreadable. The ZIP then
				// holds only the two HTML entries.
				File[] lDateien = new File(pExportVerzeichnis).listFiles();
				if (lDateien != null)
				{
					for (File lDatei : lDateien)
					{
						// Subdirectories are skipped. Only plain files directly in the export
						// directory are added.
						if (lDatei.isFile() && isGewaehlt(lDatei.getName(), pDateinamenTeile))
						{
							lOut.putNextEntry(new ZipEntry(lDatei.getName()));
							try (InputStream lIn = new FileInputStream(lDatei))
							{
								lIn.transferTo(lOut);
							}
							lOut.closeEntry();
						}
					}
				}
				schreibe(lOut, "Einstellungen.html", pEinstellungenHTML);
				// A null HTML text throws inside the block. The error then goes to pFehler, false
				// is returned, and a partial ZIP may remain.
				schreibe(lOut, "Exportfehler.html", pFehlerHTML);
			}
			// This check runs after try-with-resources has closed the stream, so all entries are
			// written.
			return lZip.isFile();
		}
		catch (Exception pEx)
		{
			pFehler.accept(pEx);
			return false;
		}
	}

	private static boolean isGewaehlt(String pName, ArrayList<String> pDateinamenTeile)
	{
		// A null or empty list selects every file.
		if (pDateinamenTeile == null || pDateinamenTeile.isEmpty())
		{
			return true;
		}
		for (String lTeil : pDateinamenTeile)
		{
			// Plain substring match, case-sensitive. For example, "EXP" does not select
			// "export.txt".
			if (pName.contains(lTeil))
			{
				return true;
			}
		}
		return false;
	}

	private static void schreibe(ZipOutputStream pOut, String pName, String pInhalt) throws Exception
	{
		pOut.putNextEntry(new ZipEntry(pName));
		pOut.write(pInhalt.getBytes(StandardCharsets.UTF_8));
		pOut.closeEntry();
	}
}
