package dan.bewegungsdaten.bewohner.dialogs.externeDokumente;

import dan.bewegungsdaten.umzug.DanUmzugPDFHandler;
import dan.exceptionHandling.DanException;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.ExternesDokument;
import dan.stammdaten.businessObjects.TransactionHandler;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Lesen und Ablegen der Dateien externer Dokumente: abgelegt wird im Verzeichnis der externen Dokumente des Bewohners
 * des Handlers. Eine vorhandene Datei wird nur nach Rueckfrage (pUeberschreibenFragen) ersetzt, sonst abgelehnt.
 */
public class WBExternalDokumentUtilHandler
{
	private final ExterneDokumenteHandler iHandler;
	private final ResourceBundle iResources;
	private final Component iParent;
	private final boolean iUeberschreibenFragen;

	public WBExternalDokumentUtilHandler(ExterneDokumenteHandler pHandler, ResourceBundle pResources, Component pParent, boolean pUeberschreibenFragen)
	{
		iHandler = pHandler;
		iResources = pResources;
		iParent = pParent;
		iUeberschreibenFragen = pUeberschreibenFragen;
	}

	/** Name und Inhalt der Datei des Dokuments; null, wenn es die Datei nicht gibt */
	public DanUmzugPDFHandler.ExterneDokumentDatei readFileForUmzugExport(ExternesDokument pDokument) throws Exception
	{
		// A missing path, a missing file or a directory all yield null rather than an exception.
		if (pDokument.getPfad() == null || !new File(pDokument.getPfad()).isFile())
		{
			return null;
		}
		File lDatei = new File(pDokument.getPfad());
		// Only the bare file name is kept, because entpackeArchiv rejects entry names that contain
		// a directory.
		return new DanUmzugPDFHandler.ExterneDokumentDatei(lDatei.getName(), Files.readAllBytes(lDatei.toPath()));
	}

	/** Der Inhalt der (entpackten) Datei pDateiname */
	public byte[] readFileForUmzugImport(String pDateiname) throws Exception
	{
		return Files.readAllBytes(new File(pDateiname).toPath());
	}

	/** Legt pDatei unter pDateiname im Verzeichnis des Bewohners ab und speichert pDokument mit diesem Pfad. */
	public void writeFileForUmzugImport(ExternesDokument pDokument, String pDateiname, byte[] pDatei) throws Exception
	{
		Bewohner lBewohner = iHandler.getFilterBewohner();
		String lVerzeichnis = lBewohner.getPathOfExterneDokumente();
		if (lVerzeichnis == null)
		{
			throw new DanException(MessageFormat.format(iResources.getString("umzug.keinVerzeichnis"), lBewohner));
		}
		File lZiel = new File(lVerzeichnis, pDateiname);
		// An existing file is rejected outright when pUeberschreibenFragen is false. When it is
		// true, the file is replaced only after the user answers Yes.
		if (lZiel.exists() && !(iUeberschreibenFragen && JOptionPane.showConfirmDialog(iParent,
				MessageFormat.format(iResources.getString("umzug.ueberschreiben"), lZiel.getPath()), null, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION))
		{
			throw new DanException(MessageFormat.format(iResources.getString("umzug.dateiBesteht"), lZiel.getPath()));
		}
		// Creates the resident's document directory if it does not exist yet.
		Files.createDirectories(lZiel.getParentFile().toPath());
		Files.write(lZiel.toPath(), pDatei);
		// The path is set only after the file is written. addDocument runs only after a successful
		// save.
		pDokument.setPfad(lZiel.getPath());
		TransactionHandler.save(pDokument);
		iHandler.addDocument(pDokument);
	}
}
