/*
 * Drives the Qualitätsindikatoren mask through its Swing components and checks what ends up in the
 * database. A test first saves an Einrichtungskennung and opens the mask. It then enters a new
 * main stand in one register with neuerStandEingeben, clicks Speichern, and polls with
 * gespeicherterStand until the stand and its variables can be read back. The internal test covers
 * the rejection of duplicate pseudonyms and edits made in the Erhebungsbogen dialog. The external
 * test covers releasing residents, the generated XML and recording the transmission.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_intern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.application.Application;
import dan.controlling.basic.BasicPanel;
import dan.database.DanConnection;
import dan.gui.DanAmpelButton;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.DanTextField;
import dan.gui.comboBox.DanComboBox2;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenController;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Einrichtungskennung;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.stammdaten.businessObjects.QIVariable;
import dan.test.CareMasken;
import dan.util.AmpelForDatabase;
import dan.util.DanDate;
import dan.util.Uhr;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_MetaData;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable;
import dan.util.versions.qi.QIVersion;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/**
 * Die Erhebungen der Maske "Qualitätsindikatoren": ein interner Stand mit den Variablen aus der Dokumentation, der
 * Erhebungsbogen (Vollzaehligkeit und Plausibilitaet, eindeutige Pseudonyme) und eine externe Erhebung bis zur Uebermittlung.
 */
class QIErhebungMaskeTest {

	/**
	 * Fetched from the running Application on each call rather than cached, so it always uses the
	 * connection the mask currently works with.
	 */
	private static DanConnection verbindung() {
		return Application.getInstance().getDanConnection();
	}

	/**
	 * Saves a new Einrichtungskennung with number pKennung and the name "Haus " plus that number.
	 * The same saved object is later selected in the mask's combo box and compared with equals in
	 * gespeicherterStand.
	 */
	private static Einrichtungskennung kennung(long pKennung) throws Exception {
		Einrichtungskennung lKennung = new Einrichtungskennung();
		lKennung.setValue(Einrichtungskennung.EIKE_KENNUNG, Long.valueOf(pKennung));
		lKennung.setValue(Einrichtungskennung.EIKE_BEZEICHNUNG, "Haus " + pKennung);
		CareMasken.speichere(lKennung);
		return lKennung;
	}

	/** Legt im Register pTab einen neuen Hauptstand an und speichert ihn; der gespeicherte Stand */
	private static QIErhebung neuerStand(QualitaetsindikatorenController pController, int pTab, String pTitel, Einrichtungskennung pKennung, DanDate pStichtag,
			DanDate pKommentierungBis) throws Exception {
		// Enters the form, clicks Speichern through klickeSpaeter, and then returns the stand that
		// gespeicherterStand finds once it is stored.
		CareMasken.klickeSpaeter(CareMasken.knopfMitTooltip(neuerStandEingeben(pController, pTab, pTitel, pKennung, pStichtag, pKommentierungBis), "Speichern"));
		return gespeicherterStand(pTab, pKennung);
	}

	/** Legt im Register pTab einen neuen Hauptstand an (ohne zu speichern); das Register */
	private static BasicPanel neuerStandEingeben(QualitaetsindikatorenController pController, int pTab, String pTitel, Einrichtungskennung pKennung,
			DanDate pStichtag, DanDate pKommentierungBis) throws Exception {
		// Selects the register by its title and returns the tab at index pTab. The title and the
		// index must name the same register; the tests use 1 for "Interne Erhebung" and 2 for
		// "Externe Erhebung".
		BasicPanel lPanel = CareMasken.im(() -> {
			pController.getBasicPanel().setTabSelectedNoStateChangeIgnore(pTitel);
			return pController.getBasicPanel().getTab(pTab);
		});
		// Clicks Neu before filling any field. The period start is the Stichtag six months back
		// plus one day: a Stichtag of 15.06. gives 15.12. of the previous year, and then 16.12.
		// The interface version is fixed at 1.1, which the internal test later asserts on the
		// stored stand.
		CareMasken.im(() -> {
			CareMasken.knopfMitTooltip(lPanel, "Neu").doClick();
			((DanComboBox2) CareMasken.finde(lPanel, "Einrichtungskennung")).setSelectedItem(pKennung);
			((DanDateCalendarFieldPanel) CareMasken.finde(lPanel, "DATE_STICHTAG")).setDate(pStichtag);
			((DanDateCalendarFieldPanel) CareMasken.finde(lPanel, "DATE_ZEITRAUM")).setDate(pStichtag.getPreviousMonth(6).getNextDay());
			((DanComboBox2) CareMasken.finde(lPanel, "SCHNITTSTELLEN_VERSION")).setSelectedItem(QIVersion.VERSION_1_1);
			// The comment deadline is set only when one is given; the internal test passes null
			// here.
			if (pKommentierungBis != null) {
				((DanDateCalendarFieldPanel) CareMasken.finde(lPanel, "DATE_KOMMENTIERUNG_BIS")).setDate(pKommentierungBis);
			}
			return null;
		});
		return lPanel;
	}

	/** Wartet auf den gespeicherten Hauptstand der Einrichtung im Register pTab (1 intern, 2 extern) */
	private static QIErhebung gespeicherterStand(int pTab, Einrichtungskennung pKennung) throws Exception {
		// queryStaende gets TRUE only for register 1. A stand counts only when it belongs to
		// pKennung and already has variables, so a stand saved without its variables is not
		// returned yet. The lambda returns null until such a stand exists.
		return CareMasken.warte(() -> {
			try {
				for (QIErhebung lStand : QIErhebung.queryStaende(Boolean.valueOf(pTab == 1), verbindung())) {
					if (pKennung.equals(lStand.getEinrichtungskennung()) && !lStand.queryVariablen(null, verbindung()).isEmpty()) {
						return lStand;
					}
				}
				return null;
			} catch (Exception pEx) {
				// Query failures inside the lambda are rethrown unchecked, wrapping the original
				// exception.
				throw new IllegalStateException(pEx);
			}
		});
	}

	/**
	 * Looks the field type up among all of the resident's variables in this stand; the result is
	 * null when the stand holds no such variable.
	 */
	private static QIVariable variable(QIErhebung pStand, Bewohner pBewohner, dan.util.versions.qi.QIFeldTyp pTyp) throws Exception {
		return pStand.queryAlleVariableEinBewohner(pBewohner, verbindung()).get(pTyp);
	}

	/**
	 * A date field is edited through its inner text field, and a DanDate is written in its
	 * toDateString form. postActionEvent fires the field's action listeners, as pressing Enter
	 * would.
	 */
	private static void aendere(JDialog pDialog, String pFeld, Object pWert) throws Exception {
		CareMasken.im(() -> {
			Object lFeld = CareMasken.finde(pDialog, pFeld);
			DanTextField lText = lFeld instanceof DanDateCalendarFieldPanel ? ((DanDateCalendarFieldPanel) lFeld).getTextField() : (DanTextField) lFeld;
			lText.setText(pWert instanceof DanDate ? ((DanDate) pWert).toDateString() : String.valueOf(pWert));
			lText.postActionEvent();
			return null;
		});
	}

	@Test
	void interneErhebungUndErhebungsbogen() throws Exception {
		CareMasken.anmelden();
		DanDate lHeute = Uhr.getTime().getDatumOhneZeit();
		Bewohner lBerta = CareMasken.bewohner("Aabogen", "Berta");
		Bewohner lBruno = CareMasken.bewohner("Aabogen", "Bruno");
		Einrichtungskennung lKennung = kennung(900);
		QualitaetsindikatorenController lController = CareMasken.oeffne("Qualitätsindikatoren", QualitaetsindikatorenController.class);

		// zwei Bewohner mit demselben Pseudonym: der neue Stand wird abgelehnt, nach der Korrektur gespeichert (ohne Id aus
		// der zurueckgerollten Transaktion, sonst gaelte er als geloescht)
		Bewohner lDoppelt = CareMasken.bewohner("Aadoppelt", "Anna");
		// Berta and Anna both get pseudonym 777, so the first save of the new stand must fail.
		for (Bewohner lBewohner : new Bewohner[] { lBerta, lDoppelt }) {
			lBewohner.setValue("PERS_QI_PSEUDONYM", Long.valueOf(777));
			CareMasken.speichere(lBewohner);
		}
		CareMasken.meldungen();
		BasicPanel lStart = neuerStandEingeben(lController, 1, "Interne Erhebung", lKennung, lHeute, null);
		CareMasken.klickeSpaeter(CareMasken.knopfMitTooltip(lStart, "Speichern"));
		// Waits until the messages contain "nicht eindeutig".
		assertTrue(CareMasken.warte(() -> CareMasken.meldungen().contains("nicht eindeutig") ? Boolean.TRUE : null));
		// Anna gets 778, which makes both pseudonyms unique. The same unsaved form is then saved
		// again without being re-entered.
		lDoppelt.setValue("PERS_QI_PSEUDONYM", Long.valueOf(778));
		CareMasken.speichere(lDoppelt);
		CareMasken.klickeSpaeter(CareMasken.knopfMitTooltip(lStart, "Speichern"));
		QIErhebung lStand = gespeicherterStand(1, lKennung);
		assertTrue(!CareMasken.meldungen().contains("gelöscht"));
		// The version stored on the stand is the one chosen in neuerStandEingeben.
		assertEquals(QIVersion.VERSION_1_1, lStand.getVersion());
		QIVariable lCodeBruno = variable(lStand, lBruno, QIFeldTyp_Variable.BEWOHNERCODE_PSEUDONYM);
		QIVariable lCodeBerta = variable(lStand, lBerta, QIFeldTyp_Variable.BEWOHNERCODE_PSEUDONYM);
		// On failure, the current messages are shown as the assertion text.
		assertTrue(lCodeBerta != null && lCodeBruno != null, CareMasken.meldungen());
		// Before any edit, Berta's move-in date in the stand is 1.1.2020.
		assertEquals(new DanDate(1, 1, 2020), variable(lStand, lBerta, QIFeldTyp_Variable.DATUM_DES_HEIMEINZUGS).getWertAuto());

		// Erhebungsbogen der ersten Zeile (Aabogen, Berta)
		BasicPanel lIntern = CareMasken.im(() -> {
			// Switches the internal register to its "Bewohnerdaten" sub-tab before the
			// ERHEBUNGSBOGEN button is looked up on it.
			lController.getBasicPanel().getTab(1).setTabSelectedNoStateChangeIgnore("Bewohnerdaten");
			return lController.getBasicPanel().getTab(1);
		});
		CareMasken.klickeSpaeter((AbstractButton) CareMasken.finde(lIntern, "ERHEBUNGSBOGEN"));
		JDialog lBogen = CareMasken.warte(() -> CareMasken.dialog("Erhebungsbogen"));
		// Waits until the dialog contains its DATUM_DES_HEIMEINZUGS field before any field is
		// edited.
		CareMasken.warte(() -> CareMasken.finde(lBogen, "DATUM_DES_HEIMEINZUGS"));
		CareMasken.meldungen();

		// unplausibel: Heimeinzug nach dem Stichtag; gespeichert wird mit der Meldung der Pruefung
		aendere(lBogen, "DATUM_DES_HEIMEINZUGS", lHeute.getNextDay());
		CareMasken.klickeSpaeter(CareMasken.knopfMitTooltip(lBogen, "Speichern"));
		// Polls the database until Berta's move-in variable holds tomorrow's date.
		CareMasken.warte(() -> {
			try {
				QIVariable lEinzug = variable(lStand, lBerta, QIFeldTyp_Variable.DATUM_DES_HEIMEINZUGS);
				return lEinzug != null && lHeute.getNextDay().equals(lEinzug.getWertAuto()) ? lEinzug : null;
			} catch (Exception pEx) {
				throw new IllegalStateException(pEx);
			}
		});
		// The value was typed in the dialog, so its source must be QUELLE_VON_HAND.
		assertEquals(QIVariable.QUELLE_VON_HAND, variable(lStand, lBerta, QIFeldTyp_Variable.DATUM_DES_HEIMEINZUGS).getQuelle());
		// Waits for the message that contains "Vollzähligkeitsprüfung" and keeps its full text for
		// the next assertion.
		String lMeldungen = CareMasken.warte(() -> {
			String lText = CareMasken.meldungen();
			return lText.contains("Vollzähligkeitsprüfung") ? lText : null;
		});
		assertTrue(lMeldungen.contains("Heimeinzugs liegt nach dem Stichtag"), lMeldungen);

		// der Bewohnercode eines anderen Bewohners wird nicht gespeichert
		Object lPseudonymVorher = BusinessObjectUtil.getBusinessObject(verbindung(), lBerta.getId(), Bewohner.class).getValue("PERS_QI_PSEUDONYM");
		CareMasken.warte(() -> CareMasken.finde(lBogen, "BEWOHNERCODE_PSEUDONYM"));
		// Bruno's code already belongs to another resident, so this save must be rejected.
		aendere(lBogen, "BEWOHNERCODE_PSEUDONYM", lCodeBruno.getWertAuto());
		CareMasken.klickeSpaeter(CareMasken.knopfMitTooltip(lBogen, "Speichern"));
		String lFehler = CareMasken.warte(() -> {
			String lText = CareMasken.meldungen();
			return lText.contains("Pseudonyme") ? lText : null;
		});
		assertTrue(lFehler.contains("nicht eindeutig"), lFehler);
		// After the rejection, both the person's pseudonym and the stand's variable must still
		// hold their earlier values.
		assertEquals(lPseudonymVorher, BusinessObjectUtil.getBusinessObject(verbindung(), lBerta.getId(), Bewohner.class).getValue("PERS_QI_PSEUDONYM"));
		assertEquals(lCodeBerta.getWertAuto(), variable(lStand, lBerta, QIFeldTyp_Variable.BEWOHNERCODE_PSEUDONYM).getWertAuto());

		// "Nein" is passed to antworte before the close event is dispatched, and "Ja" only after
		// the dialog stops showing.
		CareMasken.antworte("Nein");
		// Dispatches WINDOW_CLOSING on the event queue, as the window's close box would.
		EventQueue.invokeLater(() -> lBogen.dispatchEvent(new WindowEvent(lBogen, WindowEvent.WINDOW_CLOSING)));
		CareMasken.warte(() -> lBogen.isShowing() ? null : Boolean.TRUE);
		CareMasken.antworte("Ja");
	}

	@Test
	void externeErhebungUebermitteln() throws Exception {
		CareMasken.anmelden();
		// Yesterday serves as both the Stichtag and the comment deadline.
		DanDate lGestern = Uhr.getTime().getDatumOhneZeit().getPreviousDay();
		CareMasken.bewohner("Aaextern", "Xaver");
		Einrichtungskennung lKennung = kennung(901);
		QualitaetsindikatorenController lController = CareMasken.oeffne("Qualitätsindikatoren", QualitaetsindikatorenController.class);
		QIErhebung lStand = neuerStand(lController, 2, "Externe Erhebung", lKennung, lGestern, lGestern);
		// The comment deadline entered in the form must come back as the KOMMENTIERUNG_BIS
		// metadata.
		assertEquals(lGestern, lStand.getMetaDatenStartRegisterDatum(QIFeldTyp_MetaData.KOMMENTIERUNG_BIS));
		BasicPanel lExtern = CareMasken.im(() -> lController.getBasicPanel().getTab(2));

		// uebermittelt wird erst, wenn alle Bewohner freigegeben sind
		CareMasken.im(() -> {
			lExtern.setTabSelectedNoStateChangeIgnore("Übermittlung");
			((AbstractButton) CareMasken.finde(lExtern, "UEBERMITTLUNG_ERFASSEN")).doClick();
			return null;
		});
		assertTrue(CareMasken.warte(() -> CareMasken.meldungen().contains("freigegeben") ? Boolean.TRUE : null));

		CareMasken.im(() -> {
			lExtern.setTabSelectedNoStateChangeIgnore("Bewohnerdaten");
			JTable lTabelle = (JTable) CareMasken.finde(lExtern, "QI_BEWOHNER");
			// Sets column 3 of every resident row to TRUE. After saving, this must produce a
			// FREIGABE metadata variable.
			for (int i = 0; i < lTabelle.getModel().getRowCount(); i++) {
				lTabelle.getModel().setValueAt(Boolean.TRUE, i, 3);
			}
			return null;
		});
		CareMasken.klickeSpaeter(CareMasken.knopfMitTooltip(lExtern, "Speichern"));
		// Polls the stand's variables until a FREIGABE one is present.
		CareMasken.warte(() -> {
			try {
				ArrayList<QIVariable> lVariablen = lStand.queryVariablen(null, verbindung());
				return lVariablen.stream().anyMatch(pVariable -> QIFeldTyp_MetaData.FREIGABE.equals(pVariable.getFeldTyp())) ? Boolean.TRUE : null;
			} catch (Exception pEx) {
				throw new IllegalStateException(pEx);
			}
		});

		// das Dokument fuer die DAS und die Erfassung der Uebermittlung
		CareMasken.im(() -> {
			lExtern.setTabSelectedNoStateChangeIgnore("Übermittlung");
			return null;
		});
		String lXML = CareMasken.im(() -> ((JTextComponent) CareMasken.finde(lExtern, "UEBERMITTLUNG_XML")).getText());
		// Einrichtungskennung 901 must appear in the XML zero-padded to six digits, next to a
		// bewohnercode_pseudonym element.
		assertTrue(lXML.contains("kennung=\"000901\"") && lXML.contains("<bewohnercode_pseudonym"), lXML);
		CareMasken.klickeSpaeter((AbstractButton) CareMasken.finde(lExtern, "UEBERMITTLUNG_ERFASSEN"));
		// Re-reads the stand by its id until a DAS transmission is recorded on it.
		QIErhebung lUebermittelt = CareMasken.warte(() -> {
			try {
				QIErhebung lGelesen = QIErhebung.getErhebung(lStand.getId(), verbindung());
				return lGelesen.getDasUebermittlung() != null ? lGelesen : null;
			} catch (Exception pEx) {
				throw new IllegalStateException(pEx);
			}
		});
		// After transmission, the stand's Ampel must be yellow.
		assertEquals(AmpelForDatabase.YELLOW, lUebermittelt.getAmpel());

		// ein uebermittelter Stand wird ohne rote Archiv-Ampel nicht wieder gespeichert: weder abschliessen noch stornieren
		assertEquals(null, lUebermittelt.getAmpelArchiv());
		DanAmpelButton lAmpel = (DanAmpelButton) CareMasken.finde(lExtern, "AMPEL");
		// Waits until the button shows yellow, and only then checks that it is disabled.
		CareMasken.warte(() -> AmpelForDatabase.YELLOW.equals(lAmpel.getAmpel()) ? Boolean.TRUE : null);
		assertTrue(CareMasken.im(() -> !lAmpel.isEnabled()));
	}
}
