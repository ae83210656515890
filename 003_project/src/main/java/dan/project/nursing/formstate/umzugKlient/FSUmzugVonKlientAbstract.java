package dan.project.nursing.formstate.umzugKlient;

import dan.bewegungsdaten.umzug.DanUmzugPDFHandler;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.framework.blueprint.DTBluePrintColumn;
import dan.project.nursing.business.wrapper.WrappedUmzugKlient;
import dan.project.nursing.formstate.umzugKlient.util.DanUmzugXMLConverter;
import dan.stammdaten.businessObjects.Bewohner;
import dan.util.logging.DanLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Maske "Umzug von Klient": exportiert die gewaehlten Daten eines Bewohners in eine Umzugsdatei und liest eine
 * Umzugsdatei als Bewohner in den aktuellen Mandanten ein. Welcher Bewohner exportiert wird und welche Datei, legt die
 * Maske fest, in der der Zustand liegt.
 */
public abstract class FSUmzugVonKlientAbstract
{
	/**
	 * Order matters: WBSketchButtons is created last because its constructor reads iResources and
	 * iWrappedUmzugKlient.
	 */
	private final ResourceBundle iResources = ResourceBundle.getBundle("dan.resources.umzugKlient");
	private final WrappedUmzugKlient iWrappedUmzugKlient = new WrappedUmzugKlient();
	private final WBSketchButtons iSketchButtons = new WBSketchButtons();

	/** Der Bewohner, dessen Daten exportiert werden; null ohne Auswahl */
	protected abstract Bewohner getBewohner();

	/** Die Umzugsdatei, die der Benutzer zum Export (pExport) oder Import waehlt; null: abgebrochen */
	protected abstract File waehleDatei(boolean pExport);

	public WBSketchButtons getSketchButtons()
	{
		return iSketchButtons;
	}

	/** Schreibt die gewaehlten Daten von pBewohner in die Umzugsdatei pDatei (eine vorhandene wird nicht ersetzt). */
	public void exportieren(Bewohner pBewohner, File pDatei) throws Exception
	{
		// A fresh temporary directory is created per export. The finally block removes it even
		// when the export fails.
		File lVerzeichnis = Files.createTempDirectory("umzug").toFile();
		try
		{
			DanUmzugXMLConverter lConverter = new DanUmzugXMLConverter(iWrappedUmzugKlient, iSketchButtons);
			lConverter.exportDaten(pBewohner);
			File lXml = new File(lVerzeichnis, DanUmzugPDFHandler.XML_EINTRAG);
			lConverter.writeToFile(lXml);
			new DanUmzugPDFHandler().schreibeArchiv(pDatei, lXml, lConverter.getExterneDokumentDateiList());
			// Logged only after the archive has been written.
			iSketchButtons.setValuePROTOKOLL("\n" + pBewohner + " exportiert: " + pDatei.getPath());
		}
		finally
		{
			loesche(lVerzeichnis);
		}
	}

	/** Liest die Umzugsdatei pDatei ein; liefert den angelegten Bewohner, null wenn keiner angelegt wurde. */
	public Bewohner importieren(File pDatei) throws Exception
	{
		File lVerzeichnis = Files.createTempDirectory("umzug").toFile();
		try
		{
			DanUmzugXMLConverter lConverter = new DanUmzugXMLConverter(iWrappedUmzugKlient, iSketchButtons);
			// The archive is unpacked into the temporary directory. External documents are read
			// from there, so the directory must exist until importDaten returns.
			lConverter.readFromFile(new DanUmzugPDFHandler().entpackeArchiv(pDatei, lVerzeichnis));
			lConverter.setExterneDokumentDateiZielverzeichnis(lVerzeichnis.getPath());
			Bewohner lBewohner = lConverter.importDaten(new Bewohner());
			// A null resident is reported in the protocol, not thrown.
			iSketchButtons.setValuePROTOKOLL(lBewohner == null ? "\nKein Bewohner angelegt." : "\nImport beendet: " + pDatei.getPath());
			return lBewohner;
		}
		finally
		{
			loesche(lVerzeichnis);
		}
	}

	private static void loesche(File pVerzeichnis) throws Exception
	{
		try (Stream<java.nio.file.Path> lPfade = Files.walk(pVerzeichnis.toPath()))
		{
			// Reverse order deletes files before their directories. Failed deletes are ignored.
			lPfade.sorted(Comparator.reverseOrder()).forEach(pPfad -> pPfad.toFile().delete());
		}
	}

	/** Die Schaltflaechen der Maske: je Datenbereich ein Haken, Export, Import und das Protokoll. */
	public class WBSketchButtons extends JPanel
	{
		private final JTextArea iProtokoll = new JTextArea(15, 60);

		WBSketchButtons()
		{
			super(new BorderLayout());
			JPanel lHaken = new JPanel(new GridLayout(0, 3));
			for (DTBluePrintColumn<Boolean> lSpalte : iWrappedUmzugKlient.getBluePrint().getSpalten())
			{
				JCheckBox lBox = new JCheckBox(iResources.getString(lSpalte.getName()), iWrappedUmzugKlient.getValue(lSpalte));
				// Each box writes into the wrapper at once, so the next export uses the current
				// selection.
				lBox.addActionListener(pEvent -> iWrappedUmzugKlient.setValue(lSpalte, Boolean.valueOf(lBox.isSelected())));
				lHaken.add(lBox);
			}
			JButton lExport = new JButton(iResources.getString("button.export"));
			lExport.addActionListener(pEvent -> starte(true));
			JButton lImport = new JButton(iResources.getString("button.import"));
			lImport.addActionListener(pEvent -> starte(false));
			JPanel lKnoepfe = new JPanel(new FlowLayout(FlowLayout.LEFT));
			lKnoepfe.add(lExport);
			lKnoepfe.add(lImport);
			JPanel lOben = new JPanel(new BorderLayout());
			lOben.add(lHaken, BorderLayout.CENTER);
			lOben.add(lKnoepfe, BorderLayout.SOUTH);
			add(lOben, BorderLayout.NORTH);
			iProtokoll.setEditable(false);
			add(new JScrollPane(iProtokoll), BorderLayout.CENTER);
		}

		private void starte(boolean pExport)
		{
			Bewohner lBewohner = getBewohner();
			// Only export needs a selected resident; import creates its own.
			if (pExport && lBewohner == null)
			{
				setValuePROTOKOLL("\n" + iResources.getString("meldung.keinBewohner"));
				return;
			}
			File lDatei = waehleDatei(pExport);
			// A cancelled file dialog ends the action without a message.
			if (lDatei == null)
			{
				return;
			}
			try
			{
				if (pExport)
				{
					exportieren(lBewohner, lDatei);
				}
				else
				{
					importieren(lDatei);
				}
			}
			catch (Exception pEx)
			{
				// Errors go to the protocol instead of escaping the button listener.
				exceptionHandling(pEx);
			}
		}

		/** Haengt pText an das Protokoll an */
		public void setValuePROTOKOLL(String pText)
		{
			// The log gets the text trimmed; the text area gets it unchanged, including the
			// leading newline.
			DanLogger.getLogger().info(pText.trim());
			iProtokoll.append(pText);
		}

		/** Haengt pText als neue Zeile an das Protokoll an */
		public void appendValuePROTOKOLL(String pText)
		{
			setValuePROTOKOLL("\n" + pText);
		}

		/** Schreibt den Fehler ins Protokoll (und ins Log) */
		public void exceptionHandling(Exception pEx)
		{
			ErrorHandling.printStackTraceOfException(pEx, false);
			iProtokoll.append("\n" + ErrorHandling.getExceptionMessage(pEx));
		}

		public String getProtokoll()
		{
			return iProtokoll.getText();
		}
	}
}
