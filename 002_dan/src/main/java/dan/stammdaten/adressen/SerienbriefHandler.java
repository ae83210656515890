/*
 * Builds the data source for form letters: a model with one String column per placeholder and one
 * row per recipient, written to a CSV file in the temp directory and opened on the desktop. The
 * constructor sets the mode. With a recipient combo box, the model has a single row for the
 * selected person and the controller's current business object. With a list of invoices, it has
 * one row per invoice, built from that invoice's recipient and resident. createSerienbriefModel
 * fills each row through setZeile. buildSerienbriefPanel and exportiere read the combo box, which
 * only the first constructor sets.
 */
package dan.stammdaten.adressen;

import java.io.File;
import java.util.List;

import dan.application.Application;
import dan.controlling.basic.BasicController;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.database.DanConnection;
import dan.gui.DanButton;
import dan.gui.DanPanel;
import dan.gui.DanTempDir;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.export.DanReportExportUtil;
import dan.project.reporter.export.ExcelExportContainer;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.util.DanUtil;
import dan.util.Uhr;

/**
 * Daten fuer Serienbriefe: je Empfaenger eine Zeile mit Anschrift, Klient und Benutzer. Die Spaltennamen
 * sind die Platzhalter der Vorlagen («Name», «KlientName» ...).
 */
public class SerienbriefHandler {

	/**
	 * Column order of the model; setZeile writes its value i into column i, so a new placeholder
	 * needs an entry here and one at the same position in setZeile's value array.
	 */
	private static final String[] SPALTEN = { "Anrede", "TitelName", "Name", "Vorname", "Strasse", "Postleitzahl", "Ort",
			"KlientName", "KlientVorname", "KlientGeburtsdatum", "BenutzerName", "BenutzerVorname", "Datum" };

	private final BasicController iController;
	/**
	 * Null in invoice mode.
	 */
	private final DanComboBox2 iEmpfaengerAuswahl;
	/**
	 * Non-null only in invoice mode; createSerienbriefModel picks its branch by checking this for
	 * null.
	 */
	private final List<Rechnung> iRechnungen;

	/** Serienbrief an die in pEmpfaengerAuswahl gewaehlte Person zum aktuellen Bewohner des Controllers */
	public SerienbriefHandler(BasicController pController, DanComboBox2 pEmpfaengerAuswahl) {
		iController = pController;
		iEmpfaengerAuswahl = pEmpfaengerAuswahl;
		iRechnungen = null;
	}

	/** Serienbrief an die Empfaenger der Rechnungen, je Rechnung eine Zeile */
	public SerienbriefHandler(BasicController pController, List<Rechnung> pRechnungen) {
		iController = pController;
		iEmpfaengerAuswahl = null;
		iRechnungen = pRechnungen;
	}

	/** Der Knopf "Serienbrief" neben der Auswahl des Empfaengers */
	public DanPanel buildSerienbriefPanel() {
		DanPanel lPanel = GUIFactory.getPanelSub();
		// Clicking runs exportiere, which shows failures through the controller instead of
		// throwing them.
		DanButton lButton = GUIFactory.getButtonText("Serienbrief", "Serienbriefdaten für diesen Empfänger erstellen", pEvent -> exportiere());
		lButton.setName("Serienbrief");
		lPanel.addToPanel(lButton, 0, 0);
		return lPanel;
	}

	/**
	 * Declares every SPALTEN entry as a String column, then fills the rows: invoice i goes to row
	 * i, so three invoices give rows 0 to 2, while the combo-box mode writes only row 0. Reading
	 * errors propagate to the caller.
	 */
	public DanRModel createSerienbriefModel() throws Exception {
		DanRFlexibleModelDef lModelDef = new DanRFlexibleModelDef("Serienbrief");
		for (String lSpalte : SPALTEN) {
			lModelDef.addColumnDef(new DanRFlexibleColumnDef(lSpalte, String.class));
		}
		DanRFlexibleModel lModel = new DanRFlexibleModel(lModelDef);
		if (iRechnungen != null) {
			for (int i = 0; i < iRechnungen.size(); i++) {
				Rechnung lRechnung = iRechnungen.get(i);
				setZeile(lModel, i, lRechnung.getEmpfaenger(), lRechnung.getBewohnerNICHTSammelrechnung());
			}
		} else {
			Object lEmpfaenger = iEmpfaengerAuswahl.getSelectedItemFullFiltered();
			Object lBewohner = iController.getCurrentBusinessObject();
			// Selections of other types are passed as null, which leaves the recipient or client
			// columns empty instead of failing a cast.
			setZeile(lModel, 0, lEmpfaenger instanceof Person ? (Person) lEmpfaenger : null,
					lBewohner instanceof Bewohner ? (Bewohner) lBewohner : null);
		}
		return lModel;
	}

	/**
	 * Fills one row: names come from the recipient, while street, postcode and city come from the
	 * PERS_DIENSTHERR_ID person when that value is a Person, otherwise from the recipient. The
	 * user columns come from the connection's current user, and the date column is the time of the
	 * call.
	 */
	private void setZeile(DanRFlexibleModel pModel, int pZeile, Person pEmpfaenger, Bewohner pBewohner) throws Exception {
		// ein Bearbeiter hat die Anschrift seines Dienstherrn (Kasse, Amt ...)
		Person lAnschrift = pEmpfaenger;
		// instanceof also rejects a null value, so recipients without that reference keep their
		// own address.
		if (pEmpfaenger != null && pEmpfaenger.getValue("PERS_DIENSTHERR_ID") instanceof Person) {
			lAnschrift = (Person) ((BusinessObject) pEmpfaenger.getValue("PERS_DIENSTHERR_ID")).readFallsSpalteNull();
		}
		// Rechnungen aus einer Liste (z.B. der Rechnungshistorie) bringen Bewohner und Anrede nur mit ihrer ID
		Bewohner lBewohner = pBewohner == null ? null : (Bewohner) pBewohner.readFallsSpalteNull();
		BusinessObject lAnrede = pEmpfaenger == null || pEmpfaenger.getAnrede() == null ? null : pEmpfaenger.getAnrede().readFallsSpalteNull();
		// der Rechnungsversand per Mail gibt keinen Controller mit
		DanConnection lConnection = Application.getInstance().getDanConnection();
		// A current user that is not a Mitarbeiter leaves both user columns empty.
		Mitarbeiter lBenutzer = lConnection.getCurrentUser() instanceof Mitarbeiter ? (Mitarbeiter) lConnection.getCurrentUser() : null;
		// Must stay in SPALTEN order; the second column uses getNachnameTitelVorname for a
		// NatuerlichePerson and toString for any other person.
		Object[] lWerte = {
				text(lAnrede),
				pEmpfaenger instanceof NatuerlichePerson ? ((NatuerlichePerson) pEmpfaenger).getNachnameTitelVorname() : text(pEmpfaenger),
				pEmpfaenger == null ? null : pEmpfaenger.getNachname(),
				pEmpfaenger == null ? null : pEmpfaenger.getVorname(),
				lAnschrift == null ? null : lAnschrift.getStrasse(),
				lAnschrift == null ? null : lAnschrift.getPostleitzahl(),
				lAnschrift == null ? null : lAnschrift.getOrt(),
				lBewohner == null ? null : lBewohner.getNachname(),
				lBewohner == null ? null : lBewohner.getVorname(),
				lBewohner == null || lBewohner.getGeburtsdatum() == null ? null : lBewohner.getGeburtsdatum().toString(),
				lBenutzer == null ? null : lBenutzer.getNachname(),
				lBenutzer == null ? null : lBenutzer.getVorname(),
				Uhr.getTime().toString() };
		for (int i = 0; i < lWerte.length; i++) {
			pModel.setValueAt(lWerte[i], pZeile, i);
		}
	}

	/**
	 * Keeps null as null instead of turning it into the text "null", so missing values leave the
	 * cell empty.
	 */
	private static String text(Object pObject) {
		return pObject == null ? null : pObject.toString();
	}

	/** Schreibt die Daten als CSV-Datei (Datenquelle des Serienbriefs) und oeffnet sie */
	private void exportiere() {
		try {
			// Checked before any file is created, so nothing is written when no recipient is
			// chosen.
			if (iEmpfaengerAuswahl.getSelectedItemFullFiltered() == null) {
				iController.showInformationMessageBox("Bitte wählen Sie zuerst einen Empfänger aus.");
				return;
			}
			File lDatei = new File(DanTempDir.getInstance().getTempFileNameSpecial("Serienbrief", "csv"));
			// The container gets ";" and "," as its separators; the model is built here, so its
			// data reflects the current selection.
			new DanReportExportUtil().simpleExport(createSerienbriefModel(), new ExcelExportContainer(lDatei, ";", ","));
			DanUtil.desktopOpen(lDatei);
		} catch (Exception pEx) {
			// Any failure, whether in building the model, writing the file or opening it, ends
			// here.
			iController.findAndShowErrorMessage(pEx);
		}
	}
}
