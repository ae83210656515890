/*
 * Moves a client between tenants through an export file, and answers the import's questions the
 * way a user would. Each test saves data in the current tenant and exports it with exportieren. It
 * then switches to a new tenant with neuerMandant and calls importieren through importiere.
 * importiere starts a background thread that finds the shown choice dialogs and clicks buttons on
 * the event thread. The tests check the database and the protocol, and restore the old tenant in
 * finally so later tests see the original one.
 */
package dan.project.nursing.formstate.umzugKlient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.application.zippzappInterface.dialogs.ZippZappAuswahlDialog;
import dan.bewegungsdaten.umzug.DanUmzugPDFHandler;
import dan.database.DanConnection;
import dan.finanz.FinanzTestDaten;
import dan.project.nursing.formstate.umzugKlient.util.UmzugAuswahlDialog;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.Angehoeriger;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Dokumentenart;
import dan.stammdaten.businessObjects.ExternesDokument;
import dan.stammdaten.businessObjects.Konfession;
import dan.stammdaten.businessObjects.Mahlzeit;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.MassnahmenTermin;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.shared.AktuellComboBoxModel;
import dan.test.DanTestDatabase;
import dan.util.DanDate;
import dan.util.Geschlecht;
import dan.util.MassnahmeArt;
import dan.util.Personentyp;
import dan.util.Uhr;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Klientenumzug: ein Bewohner wird mit Konfession, Angehoerigem und externem Dokument in eine Umzugsdatei exportiert und
 * in einen anderen Mandanten importiert; die Rueckfragen beantwortet der Test wie ein Benutzer.
 */
class UmzugVonKlientTest
{
	/**
	 * A fresh directory per test holds the export file and the document folder.
	 */
	@TempDir
	Path iTemp;

	/** Die Maske, ohne Fenster: Bewohner und Datei gibt der Test vor */
	private static FSUmzugVonKlientAbstract maske()
	{
		// Both hooks return null because the tests hand the resident and file straight to
		// exportieren and importieren.
		return new FSUmzugVonKlientAbstract()
		{
			@Override
			protected Bewohner getBewohner()
			{
				return null;
			}

			@Override
			protected File waehleDatei(boolean pExport)
			{
				return null;
			}
		};
	}

	/**
	 * Beantwortet die Rueckfragen des Imports: neuer Bewohner, die Konfession wird "ev." zugeordnet; pPersonZuordnen: bei
	 * "Person schon vorhanden?" wird die erste Person zugeordnet statt neu angelegt
	 */
	private static Thread benutzer(List<String> pFragen, boolean pPersonZuordnen)
	{
		// Polls every 100 ms for visible dialogs and answers each one it sees; the loop ends only
		// when the thread is interrupted.
		Thread lThread = new Thread(() -> {
			try
			{
				while (true)
				{
					Thread.sleep(100);
					for (Window lWindow : Window.getWindows())
					{
						// Only the two choice dialog types are handled; any other window is left
						// alone.
						if (lWindow.isShowing() && (lWindow instanceof ZippZappAuswahlDialog || lWindow instanceof UmzugAuswahlDialog))
						{
							JDialog lDialog = (JDialog) lWindow;
							// The title is recorded before answering, so tests can count questions
							// and check which ones were asked.
							pFragen.add(lDialog.getTitle());
							// The clicks run on the event thread; invokeAndWait blocks this thread
							// until the answer has been handled.
							SwingUtilities.invokeAndWait(() -> {
								if (lDialog instanceof UmzugAuswahlDialog)
								{
									JTable lTable = finde(lDialog, JTable.class, null);
									// Selects the row whose first column is "ev.", with the last
									// match winning. If none matches, nothing is selected and the
									// dialog gets "Neu anlegen" instead of "Zuordnen".
									for (int i = 0; i < lTable.getRowCount(); i++)
									{
										if ("ev.".equals(lTable.getValueAt(i, 0)))
										{
											lTable.setRowSelectionInterval(i, i);
										}
									}
									finde(lDialog, JButton.class, lTable.getSelectedRow() >= 0 ? "Zuordnen" : "Neu anlegen").doClick();
								}
								else if (pPersonZuordnen && lDialog.getTitle().startsWith("Person schon vorhanden?"))
								{
									// Always links the first listed person; the caller passes true
									// only when an existing match is wanted.
									finde(lDialog, JTable.class, null).setRowSelectionInterval(0, 0);
									finde(lDialog, JButton.class, "Zuordnen").doClick();
								}
								else
								{
									// Every other question is answered by creating a new record,
									// which the Mahlzeit and Dokumentenart tests depend on.
									finde(lDialog, JButton.class, "Neu anlegen").doClick();
								}
							});
						}
					}
				}
			}
			catch (InterruptedException pEx)
			{
				// Import beendet
			}
			catch (Exception pEx)
			{
				// This ends only the helper thread; the test thread sees the failure only through
				// its later assertions.
				throw new IllegalStateException(pEx);
			}
		});
		// As a daemon, the thread cannot keep the JVM alive if it is never interrupted.
		lThread.setDaemon(true);
		lThread.start();
		return lThread;
	}

	/**
	 * Depth-first search that returns the first matching component, or null if none is found. A
	 * non-null pText is compared as a JButton label, so it may only be given together with
	 * JButton.class.
	 */
	private static <T extends Component> T finde(Container pContainer, Class<T> pClass, String pText)
	{
		for (Component lComponent : pContainer.getComponents())
		{
			if (pClass.isInstance(lComponent) && (pText == null || pText.equals(((JButton) lComponent).getText())))
			{
				return pClass.cast(lComponent);
			}
			if (lComponent instanceof Container)
			{
				T lGefunden = finde((Container) lComponent, pClass, pText);
				if (lGefunden != null)
				{
					return lGefunden;
				}
			}
		}
		return null;
	}

	/**
	 * Every call uses the surname "Linde" and is saved right away, so calls with the same first
	 * name create look-alike people for the import to match.
	 */
	private static Angehoeriger angehoeriger(String pVorname) throws Exception
	{
		Angehoeriger lAngehoeriger = new Angehoeriger();
		lAngehoeriger.setPersonentyp(Personentyp.BEZUGSPERSON);
		lAngehoeriger.setNachname("Linde");
		lAngehoeriger.setVorname(pVorname);
		FinanzTestDaten.save(lAngehoeriger);
		return lAngehoeriger;
	}

	/** Legt den Mandanten pBezeichnung (mit der Hauswaehrung des aktuellen) an und macht ihn zum aktuellen */
	private static Mandant neuerMandant(DanConnection pConnection, String pBezeichnung) throws Exception
	{
		// The home currency is copied from the current tenant before switching, and the new tenant
		// becomes current. Callers restore the old tenant themselves.
		Mandant lNeu = new Mandant();
		lNeu.setBezeichnung(pBezeichnung);
		lNeu.setValue(Mandant.MAND_HAUSWAEHRUNG_ID, pConnection.getCurrentMandant().getValue(Mandant.MAND_HAUSWAEHRUNG_ID));
		FinanzTestDaten.save(lNeu);
		pConnection.setCurrentMandant(lNeu);
		return lNeu;
	}

	private static Bewohner importiere(FSUmzugVonKlientAbstract pMaske, File pDatei, List<String> pFragen) throws Exception
	{
		return importiere(pMaske, pDatei, pFragen, false);
	}

	/**
	 * The answering thread starts before importieren, which would otherwise wait on its dialogs.
	 * The finally stops it even when the import throws.
	 */
	private static Bewohner importiere(FSUmzugVonKlientAbstract pMaske, File pDatei, List<String> pFragen, boolean pPersonZuordnen)
			throws Exception
	{
		Thread lBenutzer = benutzer(pFragen, pPersonZuordnen);
		try
		{
			return pMaske.importieren(pDatei);
		}
		finally
		{
			lBenutzer.interrupt();
		}
	}

	@Test
	void bewohnerZiehtInAnderenMandantenUm() throws Exception
	{
		DanConnection lConnection = FinanzTestDaten.connect();
		Mandant lAlt = lConnection.getCurrentMandant();
		Konfession lEvangelisch = new Konfession();
		lEvangelisch.setValue(Konfession.KONF_BEZEICHNUNG, "evangelisch");
		FinanzTestDaten.save(lEvangelisch);
		Bewohner lBewohner = FinanzTestDaten.bewohner("Umzug", null);
		File lDokumente = iTemp.resolve("dokumente").toFile();
		lBewohner.setKonfession(lEvangelisch);
		lBewohner.setPathOfExterneDokumente(lDokumente.getPath());
		FinanzTestDaten.save(lBewohner);
		AngehoerigenBeziehung lBeziehung = new AngehoerigenBeziehung();
		lBeziehung.setBewohner(lBewohner);
		lBeziehung.setAngehoeriger(angehoeriger("Hans"));
		FinanzTestDaten.save(lBeziehung);
		File lArztbrief = new File(lDokumente, "Arztbrief.txt");
		Files.createDirectories(lDokumente.toPath());
		Files.writeString(lArztbrief.toPath(), "Befund");
		ExternesDokument lDokument = new ExternesDokument();
		lDokument.setPerson(lBewohner);
		lDokument.setPfad(lArztbrief.getPath());
		FinanzTestDaten.save(lDokument);

		FSUmzugVonKlientAbstract lMaske = maske();
		File lDatei = iTemp.resolve("umzug.zip").toFile();
		// The document folder is still present here, so the file's content goes into the export.
		lMaske.exportieren(lBewohner, lDatei);
		// A second export to an existing file must fail.
		assertThrows(Exception.class, () -> lMaske.exportieren(lBewohner, lDatei));
		// Deleting the original means the later check of "Befund" proves the content was restored
		// from the archive.
		Files.delete(lArztbrief.toPath());

		Mandant lNeu = neuerMandant(lConnection, "Haus Birke");
		try
		{
			// The target tenant only has "ev.", not "evangelisch", so the denomination must be
			// mapped in the dialog. The answering thread selects exactly this row.
			Konfession lEv = new Konfession();
			lEv.setValue(Konfession.KONF_BEZEICHNUNG, "ev.");
			FinanzTestDaten.save(lEv);
			// A matching "Hans" already exists in the target tenant, so the import links to him
			// instead of creating a new one.
			Angehoeriger lHans = angehoeriger("Hans");
			ArrayList<String> lFragen = new ArrayList<String>();

			Bewohner lImportiert = importiere(lMaske, lDatei, lFragen);

			assertNotNull(lImportiert, lMaske.getSketchButtons().getProtokoll());
			// Exactly two questions must have been asked during the import.
			assertEquals(2, lFragen.size(), lFragen + lMaske.getSketchButtons().getProtokoll());
			Bewohner lGelesen = (Bewohner) BusinessObjectUtil.getBusinessObject(lImportiert.getId(), Bewohner.class);
			assertEquals("Umzug", lGelesen.getNachname());
			// The imported resident belongs to the new tenant, not the exporting one.
			assertEquals(lNeu.getId(), ((Mandant) lGelesen.getValue("PERS_MAND_ID")).getId());
			assertEquals(lEv.getId(), lGelesen.getKonfession().getId(), lMaske.getSketchButtons().getProtokoll());
			ArrayList<AngehoerigenBeziehung> lBeziehungen = AngehoerigenBeziehung.queryAngehoerigenBeziehungen(lGelesen);
			assertEquals(1, lBeziehungen.size(), lMaske.getSketchButtons().getProtokoll());
			assertEquals(lHans.getId(), lBeziehungen.get(0).getAngehoeriger().getId());
			assertEquals("Befund", Files.readString(lArztbrief.toPath()), lMaske.getSketchButtons().getProtokoll());
			assertEquals(lArztbrief.getPath(), ExternesDokument.queryDokumenteUmzug(lGelesen, null).get(0).getPfad());
		}
		finally
		{
			lConnection.setCurrentMandant(lAlt);
		}
	}

	@Test
	void imDialogZugeordneterAngehoerigerWirdVerknuepftStattNeuAngelegt() throws Exception
	{
		DanConnection lConnection = FinanzTestDaten.connect();
		Mandant lAlt = lConnection.getCurrentMandant();
		Bewohner lBewohner = FinanzTestDaten.bewohner("Zuordnung", null);
		AngehoerigenBeziehung lBeziehung = new AngehoerigenBeziehung();
		lBeziehung.setBewohner(lBewohner);
		lBeziehung.setAngehoeriger(angehoeriger("Hans"));
		FinanzTestDaten.save(lBeziehung);
		FSUmzugVonKlientAbstract lMaske = maske();
		File lDatei = iTemp.resolve("umzug.zip").toFile();
		lMaske.exportieren(lBewohner, lDatei);

		neuerMandant(lConnection, "Haus Eiche");
		try
		{
			// mit Geburtsdatum kein eindeutiger Treffer: der Import fragt "Person schon vorhanden?"
			Angehoeriger lHans = angehoeriger("Hans");
			lHans.setGeburtsdatum(new DanDate(1, 2, 1950));
			FinanzTestDaten.save(lHans);
			ArrayList<String> lFragen = new ArrayList<String>();

			Bewohner lImportiert = importiere(lMaske, lDatei, lFragen, true);

			assertNotNull(lImportiert, lMaske.getSketchButtons().getProtokoll());
			assertTrue(lFragen.stream().anyMatch(lFrage -> lFrage.startsWith("Person schon vorhanden?")), lFragen.toString());
			ArrayList<AngehoerigenBeziehung> lBeziehungen = AngehoerigenBeziehung
					.queryAngehoerigenBeziehungen((Bewohner) BusinessObjectUtil.getBusinessObject(lImportiert.getId(), Bewohner.class));
			assertEquals(1, lBeziehungen.size(), lMaske.getSketchButtons().getProtokoll());
			assertEquals(lHans.getId(), lBeziehungen.get(0).getAngehoeriger().getId());
			// Only one Bezugsperson named Hans may appear in the query result, so linking must not
			// have created a second one.
			assertEquals(1, Person.queryPersonenShort(Personentyp.BEZUGSPERSON, AktuellComboBoxModel.ALLE).stream()
					.filter(lPerson -> "Hans".equals(lPerson.getVorname())).count());
		}
		finally
		{
			lConnection.setCurrentMandant(lAlt);
		}
	}

	@Test
	void imDialogNeuAngelegteMahlzeitDesTerminsWirdGespeichert() throws Exception
	{
		DanConnection lConnection = FinanzTestDaten.connect();
		Mandant lAlt = lConnection.getCurrentMandant();
		Bewohner lBewohner = FinanzTestDaten.bewohner("Termin", null);
		Massnahme lMassnahme = new Massnahme();
		lMassnahme.setBewohner(lBewohner);
		lMassnahme.setMassnahmenArt(MassnahmeArt.BEHANDLUNGSPFLEGE);
		lMassnahme.setPflegemassnahme("Blutdruck messen");
		lMassnahme.setProblemNummer(Long.valueOf(1));
		lMassnahme.setVariantenNummer(Long.valueOf(1));
		// Valid from the start of yesterday, so the measure and its 8 o'clock appointment are
		// already active at export time.
		lMassnahme.setGueltigVonMitZeit(Uhr.getTime().getPreviousDay().getStartOfDay());
		Mahlzeit lFruehstueck = new Mahlzeit();
		lFruehstueck.setValue(Mahlzeit.MAHL_BEZEICHNUNG, "Frühstück");
		MassnahmenTermin lTermin = new MassnahmenTermin();
		lTermin.setMassnahme(lMassnahme);
		lTermin.setGueltigVon(Uhr.getTime().getPreviousDay());
		lTermin.setValue(MassnahmenTermin.MSTE_UHRZEIT, Uhr.getTime().getStartOfDay().getNextHour(8));
		lTermin.setValue(MassnahmenTermin.MSTE_MAHL_ID, lFruehstueck);
		// The meal is referenced by the appointment and is carried along by the export.
		FinanzTestDaten.save(lMassnahme, lFruehstueck, lTermin);
		FSUmzugVonKlientAbstract lMaske = maske();
		File lDatei = iTemp.resolve("umzug.zip").toFile();
		lMaske.exportieren(lBewohner, lDatei);

		neuerMandant(lConnection, "Haus Ulme");
		try
		{
			// No answers are special here, so the meal question is answered with "Neu anlegen".
			Bewohner lImportiert = importiere(lMaske, lDatei, new ArrayList<String>());

			assertNotNull(lImportiert, lMaske.getSketchButtons().getProtokoll());
			ArrayList<Mahlzeit> lMahlzeiten = BusinessObjectUtil.queryAll(Mahlzeit.class);
			// Exactly one meal may exist afterwards, and the imported appointment must point to
			// it.
			assertEquals(1, lMahlzeiten.size(), lMaske.getSketchButtons().getProtokoll());
			assertEquals("Frühstück", lMahlzeiten.get(0).getBezeichnung());
			Massnahme lNeu = Massnahme.queryMassnahmePrioSorted(lImportiert, true, true, null).get(0);
			assertEquals(lMahlzeiten.get(0).getId(), MassnahmenTermin.queryTermineKomplett(lNeu).get(0).getMahlzeit().getId());
		}
		finally
		{
			lConnection.setCurrentMandant(lAlt);
		}
	}

	@Test
	void imDialogNeuAngelegteDokumentenartWirdGespeichert() throws Exception
	{
		DanConnection lConnection = FinanzTestDaten.connect();
		Mandant lAlt = lConnection.getCurrentMandant();
		Bewohner lBewohner = FinanzTestDaten.bewohner("Dokumentenart", null);
		File lDokumente = iTemp.resolve("dokumente").toFile();
		lBewohner.setPathOfExterneDokumente(lDokumente.getPath());
		File lBefund = new File(lDokumente, "Befund.txt");
		Files.createDirectories(lDokumente.toPath());
		Files.writeString(lBefund.toPath(), "Befund");
		Dokumentenart lArztbrief = new Dokumentenart();
		lArztbrief.setBezeichnung("Arztbrief");
		ExternesDokument lDokument = new ExternesDokument();
		lDokument.setPerson(lBewohner);
		lDokument.setPfad(lBefund.getPath());
		lDokument.setValue(ExternesDokument.EXDO_DOAR_ID, lArztbrief);
		FinanzTestDaten.save(lBewohner, lArztbrief, lDokument);
		// This setting is switched on only for this test and switched back off in finally, so
		// other tests run without it.
		DanTestDatabase.einstellung("customid.125006", true);
		try
		{
			FSUmzugVonKlientAbstract lMaske = maske();
			File lDatei = iTemp.resolve("umzug.zip").toFile();
			lMaske.exportieren(lBewohner, lDatei);
			// The source file is removed after export, so the import can only get it from the
			// archive.
			Files.delete(lBefund.toPath());

			neuerMandant(lConnection, "Haus Linde");
			Bewohner lImportiert = importiere(lMaske, lDatei, new ArrayList<String>());

			assertNotNull(lImportiert, lMaske.getSketchButtons().getProtokoll());
			ArrayList<Dokumentenart> lArten = BusinessObjectUtil.queryAll(Dokumentenart.class);
			// The document type created through the dialog exists once and is the one the imported
			// document uses.
			assertEquals(1, lArten.size(), lMaske.getSketchButtons().getProtokoll());
			assertEquals("Arztbrief", lArten.get(0).getBezeichnung());
			assertEquals(lArten.get(0).getId(), ExternesDokument.queryDokumenteUmzug(lImportiert, null).get(0).getDokumentenArt().getId());
		}
		finally
		{
			DanTestDatabase.einstellung("customid.125006", false);
			lConnection.setCurrentMandant(lAlt);
		}
	}

	@Test
	void dateinamenAusserhalbDesZielverzeichnissesWerdenAbgelehnt() throws Exception
	{
		FinanzTestDaten.connect();
		File lDokumente = iTemp.resolve("dokumente").toFile();
		// The gender is serialized with the move-specific converter, so the hand-written XML uses
		// the format the import parses. The birth date is written as epoch milliseconds.
		String lGeschlecht = new dan.project.nursing.formstate.umzugKlient.util.WBDataTypeConverterFactoryUmzug().get(Geschlecht.class)
				.serialize(Geschlecht.WEIBLICH);
		// The document name "../boese.txt" points one level above the documents folder, which
		// resolves to the temp directory itself.
		String lXml = "<UmzugKlient><Bewohner PERS_NACHNAME=\"Boese\" PERS_VORNAME=\"Berta\" PERS_GESCHLECHT=\"" + lGeschlecht
				+ "\" PERS_GEBURTSDATUM=\"" + new DanDate(1, 2, 1940).getDate().getTime() + "\" PERS_EXTERNE_DOKUMENTE_PFAD=\"" + lDokumente.getPath()
				+ "\"/><ExternesDokumentOhne><ExternesDokumentDatei ExternesDokumentDateiname=\"../boese.txt\" ExternesDokumentZipDateiname=\"ExtDok.1\"/>"
				+ "</ExternesDokumentOhne></UmzugKlient>";
		File lDatei = iTemp.resolve("boese.zip").toFile();
		try (ZipOutputStream lOut = new ZipOutputStream(new FileOutputStream(lDatei)))
		{
			lOut.putNextEntry(new ZipEntry(DanUmzugPDFHandler.XML_EINTRAG));
			lOut.write(lXml.getBytes(StandardCharsets.UTF_8));
			lOut.putNextEntry(new ZipEntry("ExtDok.1"));
			lOut.write("boese".getBytes(StandardCharsets.UTF_8));
		}
		FSUmzugVonKlientAbstract lMaske = maske();

		// A bad document name does not stop the import: a resident is still returned and the
		// rejection is written to the protocol.
		assertNotNull(importiere(lMaske, lDatei, new ArrayList<String>()));

		assertTrue(lMaske.getSketchButtons().getProtokoll().contains("Ungültiger Dateiname für externes Dokument: ../boese.txt"),
				lMaske.getSketchButtons().getProtokoll());
		// Checks the exact place where "../boese.txt" would land relative to the documents folder.
		assertFalse(iTemp.resolve("boese.txt").toFile().exists());

		// This second archive has no XML entry, only an entry whose own name leaves the target
		// folder.
		File lEintrag = iTemp.resolve("eintrag.zip").toFile();
		try (ZipOutputStream lOut = new ZipOutputStream(new FileOutputStream(lEintrag)))
		{
			lOut.putNextEntry(new ZipEntry("../boese.txt"));
			lOut.write("boese".getBytes(StandardCharsets.UTF_8));
		}
		// Unlike the bad document name, a bad archive entry aborts the import with an exception,
		// and nothing is written outside the folder.
		Exception lEx = assertThrows(Exception.class, () -> lMaske.importieren(lEintrag));
		assertTrue(lEx.getMessage().contains("Ungültiger Eintrag"), lEx.getMessage());
		assertFalse(iTemp.resolve("boese.txt").toFile().exists());
	}
}
