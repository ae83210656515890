package dan.bewegungsdaten.umzug;

import dan.exceptionHandling.DanException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Die Umzugsdatei eines Klienten: ein ZIP-Archiv mit der XML-Datei der Daten und den Dateien der externen Dokumente
 * (je ein Eintrag mit dem Namen, den die XML-Datei nennt).
 */
public class DanUmzugPDFHandler
{
	/** Der Eintrag der XML-Datei im Archiv */
	public static final String XML_EINTRAG = "UmzugKlient.xml";

	/** Eine Datei eines externen Dokuments: Name und Inhalt */
	public static class ExterneDokumentDatei
	{
		private final String iFilename;
		private final byte[] iContent;

		public ExterneDokumentDatei(String pFilename, byte[] pContent)
		{
			iFilename = pFilename;
			iContent = pContent;
		}

		public String getFilename()
		{
			return iFilename;
		}

		public byte[] getContent()
		{
			return iContent;
		}
	}

	/** Schreibt das Archiv pZip aus der XML-Datei pXml und den Dokumenten pDateien; eine vorhandene Datei wird nicht ersetzt. */
	public void schreibeArchiv(File pZip, File pXml, List<ExterneDokumentDatei> pDateien) throws Exception
	{
		if (pZip.exists())
		{
			throw new DanException("Datei besteht bereits: " + pZip.getPath());
		}
		try (ZipOutputStream lOut = new ZipOutputStream(new FileOutputStream(pZip)))
		{
			// The XML entry is written first. Unpacking finds it by name, not by position.
			lOut.putNextEntry(new ZipEntry(XML_EINTRAG));
			lOut.write(Files.readAllBytes(pXml.toPath()));
			for (ExterneDokumentDatei lDatei : pDateien)
			{
				// Document file names become entry names unchanged. Two documents with the same
				// name, or one named like XML_EINTRAG, make ZipOutputStream throw a
				// duplicate-entry ZipException.
				lOut.putNextEntry(new ZipEntry(lDatei.getFilename()));
				lOut.write(lDatei.getContent());
			}
		}
	}

	/**
	 * Entpackt das Archiv pZip in das Verzeichnis pVerzeichnis und liefert die XML-Datei. Eintraege, deren Name kein
	 * einfacher Dateiname ist (Verzeichnisse, ".."), werden abgelehnt.
	 */
	public File entpackeArchiv(File pZip, File pVerzeichnis) throws Exception
	{
		try (InputStream lFile = new FileInputStream(pZip); ZipInputStream lIn = new ZipInputStream(lFile))
		{
			for (ZipEntry lEintrag = lIn.getNextEntry(); lEintrag != null; lEintrag = lIn.getNextEntry())
			{
				String lName = lEintrag.getName();
				// Comparing with getName() rejects any name that contains a path separator, so
				// every entry lands directly in pVerzeichnis.
				if (lEintrag.isDirectory() || !new File(lName).getName().equals(lName) || ".".equals(lName) || "..".equals(lName))
				{
					throw new DanException("Ungültiger Eintrag in der Umzugsdatei: " + lName);
				}
				// Without copy options, an existing target file throws FileAlreadyExistsException,
				// so nothing already in pVerzeichnis is overwritten.
				Files.copy(lIn, new File(pVerzeichnis, lName).toPath());
			}
		}
		// A missing XML entry is detected only after all other entries have been extracted.
		File lXml = new File(pVerzeichnis, XML_EINTRAG);
		if (!lXml.exists())
		{
			throw new DanException("Die Datei " + pZip.getName() + " ist keine Umzugsdatei.");
		}
		return lXml;
	}
}
