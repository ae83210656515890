/*
 * Drives the resident mask end to end through its UI. Setup opens the mask via MaskenTest.waehle,
 * reads a Pflegeart and an absence reason from the seed data, stores a health insurer and a social
 * office, and creates one resident by New, field input and save. All tests share that resident and
 * controller through static fields. Each test opens its tab through register, which drops pending
 * changes and refreshes the record, then presses register buttons by index (0 new, 1 save, 2
 * discard, 3 delete) and checks the stored rows with queries. Where a test's changes would disturb
 * another test's counts, it undoes them itself, so the outcome does not depend on test order.
 */
package dan.bewegungsdaten.bewohner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Abwesenheitsgrund;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.RechnungsempfaengerHistorie;
import dan.stammdaten.businessObjects.SonstigeAdressenBeziehung;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.stammdaten.shared.SozialaemterComboBoxModel;
import dan.controlling.basic.BasicPanel;
import dan.gui.comboBox.DanComboBox2;
import dan.database.QueryDefinition;
import dan.test.CareMasken;
import dan.bewegungsdaten.bewohner.dialogs.rechnungsEinstellungen.RechnungsEinstellungController;
import dan.bewegungsdaten.bewohner.dialogs.zuzahlung.KKBewohnerZuzahlungController;
import dan.stammdaten.businessObjects.RechnungsEinstellung;
import dan.stammdaten.businessObjects.Zuzahlungs_Historie;
import dan.stammdaten.businessObjects.util.Zuzahlungskennzeichen;
import javax.swing.JDialog;
import javax.swing.JTable;
import dan.util.Personentyp;
import java.awt.Container;
import java.util.ArrayList;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.util.DanDate;
import dan.util.Geschlecht;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.gui.DanMultilineTextField;
import dan.util.Einheit;
import dan.finanz.FinanzTestDaten;
import dan.util.Money;
import dan.util.Uhr;
import java.math.BigDecimal;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Die Maske "Bewohner" aus dem Hauptfenster: ein aktueller Bewohner und seine Register, gespeichert und wieder gelesen */
class BewohnerMaskeTest {

	/**
	 * Set at the end of setup from the controller's current object; the tests use its id for their
	 * queries.
	 */
	private static Bewohner sBewohner;
	private static BewohnerController sController;
	private static KrankenPflegeKasse sKasse;
	private static Sozialamt sAmt;
	private static Abwesenheitsgrund sGrund;
	private static Pflegeart sStationaer;
	/**
	 * Messages of the first save, which runs before the gender is set; the first test checks them.
	 */
	private static String sErstesSpeichern;

	/**
	 * The order matters: the insurer and the social office must be stored before the mask can
	 * offer them, and the resident must exist before any tab can be used.
	 */
	@BeforeAll
	static void bewohner() throws Exception {
		// die Gruppe des ADMIN startet die Maske nach der Anmeldung (Autostart Stammblatt)
		sController = MaskenTest.waehle("Bewohner", BewohnerController.class);
		// die Pflegeart aus den ersten Daten, die das Programm in einer leeren Datenbank anlegt
		QueryDefinition lArten = new QueryDefinition(Pflegeart.class);
		lArten.setWhereClause(Pflegeart.PFLA_ART + " = ?", PflegeartTyp.VOLLSTATIONAEREPFLEGE.getDatabaseTag());
		// get(0) fails setup if the seed data has no full inpatient care type, or below no
		// "Krankenhaus" reason.
		sStationaer = (Pflegeart) lArten.executeQuery().get(0);
		sKasse = new KrankenPflegeKasse();
		sKasse.setPersonentyp(Personentyp.KRANKEN_PFLEGE_KASSE);
		sKasse.setNachname("AOK Nord");
		sAmt = new Sozialamt();
		sAmt.setPersonentyp(Personentyp.SOZIALAMT);
		sAmt.setNachname("Sozialamt Mitte");
		// der Abwesenheitsgrund aus den ersten Daten
		QueryDefinition lGruende = new QueryDefinition(Abwesenheitsgrund.class);
		lGruende.setWhereClause(Abwesenheitsgrund.ABGR_BEZEICHNUNG + " = ?", "Krankenhaus");
		sGrund = (Abwesenheitsgrund) lGruende.executeQuery().get(0);
		// Stored outside the mask, so that the Krankenkasse and Sozialamt tabs can select them
		// later.
		CareMasken.speichere(sKasse, sAmt);
		// der Bewohner entsteht in der Maske: Neu, Felder, Speichern (wie die Knoepfe der Werkzeugleiste)
		Container lDaten = CareMasken.im(() -> {
			sController.getBasicPanel().setTabSelected("Persönliche Daten");
			sController.newData();
			return sController.getBasicPanel().getTab("Persönliche Daten");
		});
		MaskenTest.wert(lDaten, "PERS_NACHNAME", "Maske");
		MaskenTest.wert(lDaten, "PERS_VORNAME", "Erna");
		MaskenTest.wert(lDaten, "PERS_GEBURTSDATUM", new DanDate(3, 4, 1935));
		// Earlier messages are read and dropped here, so that sErstesSpeichern holds only what the
		// first save reports.
		CareMasken.meldungen();
		// This first save deliberately lacks the gender; the field error it triggers is checked
		// later.
		speichern();
		sErstesSpeichern = CareMasken.meldungen();
		MaskenTest.wert(lDaten, "PERS_GESCHLECHT", Geschlecht.WEIBLICH);
		// The admission start and the Pflegeart fill the admission history, which the first test
		// reads back.
		MaskenTest.wert(lDaten, "AUHI_GUELTIG_VON", new DanDate(1, 1, 2024));
		MaskenTest.wert(lDaten, "AUHI_PFLA_ID", sStationaer);
		speichern();
		sBewohner = (Bewohner) CareMasken.im(() -> sController.getCurrentBusinessObject());
	}

	/**
	 * Saves through the controller the way the toolbar button does.
	 */
	private static void speichern() throws Exception {
		CareMasken.im(() -> {
			sController.save(false);
			return null;
		});
	}

	@Test
	void neuerBewohnerMitFeldmeldungBeimErstenSpeichernUndMitAufnahme() throws Exception {
		// The collected messages double as the failure text, here and in most of the assertions
		// below.
		assertTrue(sErstesSpeichern.contains("Fehler im Feld \"Geschlecht\""), sErstesSpeichern);
		assertNotNull(sBewohner.getId(), CareMasken.meldungen());
		Aufnahmehistorie lAufnahme = Aufnahmehistorie.getAktuelleAufnahmehistorieMitPflegeart(sBewohner.getId(), false,
				CareMasken.datenbank());
		assertEquals(sStationaer, lAufnahme.getPflegeart());
		// Compared without the time part, since the stored start may carry a time of day.
		assertEquals(new DanDate(1, 1, 2024), lAufnahme.getGueltigVon().getDatumOhneZeit());
	}

	@Test
	void maskeZeigtDenBewohnerMitSeinenRegisternOhneAenderung() throws Exception {
		assertEquals(sBewohner.getId(), CareMasken.im(() -> sController.getCurrentBusinessObject().getId()), CareMasken.meldungen());
		for (String lRegister : new String[] { "Persönliche Daten", "Angehörige", "Betreuer", "Krankenkasse", "Pflegekasse", "Sozialamt",
				"Sonstige Adressen", "Abwesenheiten", "Leistungen" }) {
			assertNotNull(CareMasken.im(() -> sController.getBasicPanel().getTab(lRegister)), lRegister + " " + CareMasken.meldungen());
			// im Register wird der Bewohner neu gewaehlt und gezeigt: das ist keine Aenderung
			CareMasken.im(() -> {
				sController.getBasicPanel().setTabSelected(lRegister);
				// Reselecting the resident inside a tab must not leave the save button enabled.
				sController.reloadAndRequeryMaske(sBewohner.getId());
				return null;
			});
			assertFalse(CareMasken.im(() -> sController.getSaveButtonStatusAny()), lRegister + " " + CareMasken.meldungen());
			// keine Beschriftung ist ein Spaltenname
			String lText = CareMasken.im(() -> CareMasken.text(sController.getBasicPanel().getTab(lRegister)));
			// Fails on any text that looks like a column code. "(?s)" lets the dot cross line
			// breaks; "PERS_NACHNAME" matches, while "Name" and "Geschlecht" do not.
			assertFalse(lText.matches("(?s).*[A-Z]{2,}_[A-Z_]+.*"), lRegister + ": " + lText);
		}
	}

	@Test
	void abweisungFuerEineSpalteEinerAnderenTabelleNenntDieSpalte() throws Exception {
		// ohne heute gueltigen Rechnungsempfaenger weist Bewohner.update die Aenderung ab
		RechnungsempfaengerHistorie lHistorie = RechnungsempfaengerHistorie.getAktuelleHistorie(sBewohner.getId(), null);
		// Moving the receiver history's start into the future leaves no receiver valid today, so
		// the next save of the resident is rejected.
		lHistorie.setGueltigVon(new DanDate(1, 1, 2099));
		CareMasken.speichere(lHistorie);
		MaskenTest.wert(register("Persönliche Daten"), "PERS_STRASSE", "Am Markt 1");
		speichern();
		String lMeldung = CareMasken.meldungen();
		// Restored before asserting, so that a failed check does not leave a broken history for
		// the other tests.
		lHistorie.setGueltigVon(Bewohner.DEFAULT_VON);
		CareMasken.speichere(lHistorie);
		// The rejected column belongs to another table and has no label in this mask, so its
		// column code is expected in the message.
		assertTrue(lMeldung.contains("Fehler im Feld \"REEH_PERSEMPF_ID\""), lMeldung);
	}

	@Test
	void sozialamtBewilligtAbGiltUndWirdWiederGezeigt() throws Exception {
		Container lRegister = register("Sozialamt");
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 0));
		MaskenTest.wert(lRegister, "Name", sAmt);
		MaskenTest.wert(lRegister, "bewilligtVon", new DanDate(1, 1, 2024));
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 1));
		// Queried one day after the approval start, so the new link has to be valid from that
		// start on.
		ArrayList<SozialamtBeziehung> lListe = SozialamtBeziehung.querySozialamtBeziehungen(sBewohner.getId(), new DanDate(2, 1, 2024),
				new DanDate(2, 1, 2024));
		assertEquals(1, lListe.size(), CareMasken.meldungen());
		Container lWieder = register("Sozialamt");
		// The reopened tab must show the same office selected again.
		assertEquals(sAmt, CareMasken.im(() -> ((DanComboBox2) CareMasken.finde(lWieder, "Name")).getSelectedItemFullFiltered()));
	}

	/** Ohne das Recht, Stammdaten zu aendern, bietet die Auswahl kein nicht mehr aktuelles Sozialamt an; mit dem Recht schon */
	@Test
	void auswahlOhneAenderungsrechtOhneEhemaligesSozialamt() throws Exception {
		Sozialamt lEhemalig = new Sozialamt();
		lEhemalig.setPersonentyp(Personentyp.SOZIALAMT);
		lEhemalig.setNachname("Sozialamt Alt");
		// Stored as no longer current, which the combo box models filter out for users without the
		// right to change master data.
		lEhemalig.setAktuell(Boolean.FALSE);
		CareMasken.speichere(lEhemalig);
		// Without the right the office is absent (index -1); with the right it is listed.
		assertEquals(-1, (int) CareMasken.im(() -> new SozialaemterComboBoxModel(sController, false, false).getIndexOf(lEhemalig)));
		assertNotEquals(-1, (int) CareMasken.im(() -> new SozialaemterComboBoxModel(sController, true, false).getIndexOf(lEhemalig)));
	}

	/** Das Register pTitel (gewaehlt) */
	private static java.awt.Container register(String pTitel) throws Exception {
		// Clearing the save status and refreshing before selecting the tab keeps edits left over
		// from an earlier test out of this one.
		return CareMasken.im(() -> {
			// jeder Test beginnt ohne offene Aenderungen
			sController.clearAllSaveButtonStatus();
			sController.refreshBusinessObject();
			sController.getBasicPanel().setTabSelected(pTitel);
			CareMasken.meldungen();
			return sController.getBasicPanel().getTab(pTitel);
		});
	}

	@Test
	void angehoerigeAnlegenAendernLoeschen() throws Exception {
		Container lRegister = register("Angehörige");
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 0));
		MaskenTest.wert(lRegister, "PERS_NACHNAME", "Sohn");
		MaskenTest.wert(lRegister, "PERS_VORNAME", "Karl");
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 1));
		ArrayList<AngehoerigenBeziehung> lListe = AngehoerigenBeziehung.queryAngehoerigenBeziehungen(sBewohner);
		assertEquals(1, lListe.size(), CareMasken.meldungen());
		assertEquals("Sohn", lListe.get(0).getAngehoeriger().getNachname());
		// "Nein" auf die Loeschfrage: der Angehoerige bleibt, auch in der Liste des wieder gezeigten Registers
		CareMasken.antworte("Nein");
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 3));
		CareMasken.antworte("Ja");
		assertEquals(1, CareMasken.im(() -> {
			// Switching to another tab and back redraws the list, which must still hold one row.
			sController.getBasicPanel().setTabSelected("Betreuer");
			sController.getBasicPanel().setTabSelected("Angehörige");
			return ((JTable) CareMasken.finde(lRegister, "AngehoerigeNavigationTablePanel")).getRowCount();
		}), CareMasken.meldungen());

		MaskenTest.wert(lRegister, "Bemerkung", "ruft sonntags an");
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 1));
		assertEquals("ruft sonntags an", AngehoerigenBeziehung.queryAngehoerigenBeziehungen(sBewohner).get(0).getBemerkung(), CareMasken.meldungen());

		// The delete button now meets the queued "Ja", so the relative is removed.
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 3));
		assertTrue(AngehoerigenBeziehung.queryAngehoerigenBeziehungen(sBewohner).isEmpty(), CareMasken.meldungen());
	}

	@Test
	void zuzahlungMitKennzeichenGespeichertUndAufDemKnopf() throws Exception {
		Container lRegister = register("Krankenkasse");
		// The click is deferred so that the test can go on to wait for the dialog the button
		// opens.
		CareMasken.klickeSpaeter(CareMasken.im(() -> CareMasken.knopf(lRegister, "Zuzahlung: keine Angabe")));
		JDialog lDialog = CareMasken.warte(() -> CareMasken.dialog("Zuzahlungshistorie"));
		BasicPanel lFelder = CareMasken.felder(KKBewohnerZuzahlungController.class);
		MaskenTest.klicke(CareMasken.knopf(lDialog, "Neu"));
		CareMasken.im(() -> {
			lFelder.getBasicEditElement(Zuzahlungs_Historie.ZUHI_GUELTIG_VON).setPreferredValue(new DanDate(1, 1, 2024));
			lFelder.getBasicEditElement(Zuzahlungs_Historie.ZUHI_KENNZEICHEN).setPreferredValue(Zuzahlungskennzeichen.BEFREIT);
			return null;
		});
		MaskenTest.klicke(CareMasken.knopf(lDialog, "Speichern"));
		MaskenTest.klicke(CareMasken.knopf(lDialog, "Schließen"));
		// Read one day after the start, so the exemption has to be in force by then.
		Zuzahlungs_Historie lHistorie = Zuzahlungs_Historie.queryHistorieDatum(sBewohner, new DanDate(2, 1, 2024));
		assertNotNull(lHistorie, CareMasken.meldungen());
		assertEquals(Zuzahlungskennzeichen.BEFREIT, lHistorie.getZuzahlungsKennzeichen());
		Container lWieder = register("Krankenkasse");
		// After reopening, the button label names the exemption and its start.
		assertNotNull(CareMasken.im(() -> CareMasken.knopf(lWieder, "von der Zuzahlung befreit vom 01.01.2024")));
	}

	@Test
	void rechnungskopienListeNenntEmpfaengerExemplareUndZahlungsziel() throws Exception {
		Container lRegister = register("Leistungen");
		CareMasken.klickeSpaeter(CareMasken.im(() -> CareMasken.knopf(lRegister, "Rechnungskopien")));
		JDialog lDialog = CareMasken.warte(() -> CareMasken.dialog("Rechnungskopien"));
		BasicPanel lFelder = CareMasken.felder(RechnungsEinstellungController.class);
		MaskenTest.klicke(CareMasken.knopf(lDialog, "Neu"));
		CareMasken.im(() -> {
			lFelder.getBasicEditElement(RechnungsEinstellung.REEI_PERSEMPF_ID).setPreferredValue(sBewohner);
			lFelder.getBasicEditElement(RechnungsEinstellung.REEI_EXEMPLARE).setPreferredValue(Long.valueOf(2));
			lFelder.getBasicEditElement(RechnungsEinstellung.REEI_ZAHLUNGSZIEL).setPreferredValue(Long.valueOf(14));
			return null;
		});
		MaskenTest.klicke(CareMasken.knopf(lDialog, "Speichern"));
		// The list row joins the recipient, the number of copies and the payment term into one
		// text.
		assertEquals(sBewohner + ": 2 Exemplar(e), Zahlungsziel 14 Tage",
				CareMasken.im(() -> String.valueOf(CareMasken.suche(lDialog, JTable.class).getValueAt(0, 0))), CareMasken.meldungen());
		MaskenTest.klicke(CareMasken.knopf(lDialog, "Schließen"));
	}

	@Test
	void betreuerAnlegen() throws Exception {
		Container lRegister = register("Betreuer");
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 0));
		MaskenTest.wert(lRegister, "PERS_NACHNAME", "Vormund");
		MaskenTest.wert(lRegister, "Betreuer_Bemerkung", "Amtsgericht");
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 1));
		ArrayList<BetreuerBeziehung> lListe = BetreuerBeziehung.queryBetreuerBeziehungen(sBewohner);
		assertEquals(1, lListe.size(), CareMasken.meldungen());
		assertEquals("Vormund", lListe.get(0).getBetreuer().getNachname());
		assertEquals("Amtsgericht", lListe.get(0).getBemerkung());
	}

	@Test
	void neuerBetreuerUebernimmtNichtDasMandatDesGezeigten() throws Exception {
		Container lRegister = register("Betreuer");
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 0));
		MaskenTest.wert(lRegister, "PERS_NACHNAME", "Kurator");
		MaskenTest.wert(lRegister, "Lastschrifteinzug", Boolean.TRUE);
		MaskenTest.wert(lRegister, "TXT_SEPA_MANDATS_REFERENZ", "MANDAT-KURATOR");
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 1));
		// The relation is found by its mandate reference, since the resident may already have
		// other guardians.
		BetreuerBeziehung lKurator = BetreuerBeziehung.queryBetreuerBeziehungen(sBewohner).stream()
				.filter(pBeziehung -> "MANDAT-KURATOR".equals(pBeziehung.getSepaMandatsReferenz())).findFirst().orElse(null);
		assertNotNull(lKurator, CareMasken.meldungen());
		// der Kurator wird gezeigt, auch wenn der Bewohner schon andere Betreuer hat
		CareMasken.im(() -> {
			JTable lNavigation = (JTable) CareMasken.finde(lRegister, "BetreuerNavigationTablePanel");
			for (int lZeile = 0; lZeile < lNavigation.getRowCount(); lZeile++) {
				// Selecting the guardian's row makes it the shown record, the one New follows.
				if (String.valueOf(lNavigation.getValueAt(lZeile, 0)).startsWith("Kurator")) {
					lNavigation.setRowSelectionInterval(lZeile, lZeile);
				}
			}
			return null;
		});
		// Neu nach dem gezeigten Kurator, dann Lastschrifteinzug "Ja": das Mandat des Kurators gehoert nicht zur neuen Beziehung
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 0));
		Container lJaNein = (Container) CareMasken.im(() -> CareMasken.finde(lRegister, "Lastschrifteinzug"));
		// After setting direct debit to "Ja", the reference field of the new relation must not
		// carry over the shown guardian's mandate.
		MaskenTest.klicke(CareMasken.im(() -> CareMasken.knopf(lJaNein, "Ja")));
		String lReferenz = CareMasken.im(() -> ((JTextComponent) CareMasken.finde(lRegister, "TXT_SEPA_MANDATS_REFERENZ")).getText());
		// verworfen, und der Kurator wieder geloescht: betreuerAnlegen erwartet nur seinen Betreuer
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 2));
		lKurator.setShouldBeDeleted(true);
		CareMasken.speichere(lKurator);
		assertNotEquals("MANDAT-KURATOR", lReferenz);
	}

	@Test
	void krankenkasseZuordnen() throws Exception {
		Container lRegister = register("Krankenkasse");
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 0));
		MaskenTest.wert(lRegister, "Name", sKasse);
		MaskenTest.wert(lRegister, "Bemerkung", "Befreiung beantragt");
		MaskenTest.wert(lRegister, "GueltigVon", new DanDate(1, 1, 2024));
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 1));
		// Read through the resident's _PERSCLIENT_ID column rather than through the mask.
		ArrayList<KrankenkassenBeziehung> lListe = beziehungen(KrankenkassenBeziehung.class);
		assertEquals(1, lListe.size(), CareMasken.meldungen());
		assertEquals(sKasse.getId(), lListe.get(0).getKostentraeger().getId());
		assertEquals("Befreiung beantragt", lListe.get(0).getBemerkung());
	}

	@Test
	void sonstigeAdresseAnlegen() throws Exception {
		Container lRegister = register("Sonstige Adressen");
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 0));
		MaskenTest.wert(lRegister, "PERS_NACHNAME", "Pfarrer Braun");
		MaskenTest.wert(lRegister, "Bemerkungen", "besucht montags");
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 1));
		ArrayList<SonstigeAdressenBeziehung> lListe = SonstigeAdressenBeziehung.querySonstigeAdressenBeziehung(sBewohner.getId());
		assertEquals(1, lListe.size(), CareMasken.meldungen());
		assertEquals("Pfarrer Braun", lListe.get(0).getSonstigeAdresse().getNachname());
	}

	@Test
	void abwesenheitOhneGrundAbgewiesenMitGrundGespeichert() throws Exception {
		// Cast to BasicPanel so that fields can be set through their edit elements by name.
		BasicPanel lRegister = (BasicPanel) register("Abwesenheiten");
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 0));
		CareMasken.im(() -> {
			lRegister.getBasicEditElement("ABWESEND_VON").setPreferredValue(new DanDate(10, 3, 2024));
			return null;
		});
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 1));
		String lMeldung = CareMasken.meldungen();
		// Saving without a reason must fail with the required-value message and store nothing.
		assertTrue(lMeldung.contains("Abwesenheitsgrund") && lMeldung.contains("Bitte geben Sie einen Wert ein"), lMeldung);
		assertTrue(beziehungen(Abwesenheit.class).isEmpty());

		CareMasken.im(() -> {
			lRegister.getBasicEditElement("ABWE_ABGR_ID").setPreferredValue(sGrund);
			return null;
		});
		MaskenTest.klicke(MaskenTest.knopf(lRegister, 1));
		ArrayList<Abwesenheit> lListe = beziehungen(Abwesenheit.class);
		assertEquals(1, lListe.size(), CareMasken.meldungen());
		assertEquals(new DanDate(10, 3, 2024), lListe.get(0).getAbwesendVon().getDatumOhneZeit());
	}

	@Test
	void vereinbarteLeistungenAnlegenAendernStornieren() throws Exception {
		// den Leistungskatalog legt keine Maske an
		FinanzTestDaten.connect();
		// The financial test data provide the account and the service, since no mask creates them.
		Sachkonto lKonto = FinanzTestDaten.sachkonto(8400);
		Leistung lFriseur = FinanzTestDaten.leistung("F01", "Friseur", lKonto);
		// je Stueck: berechnet wird die vereinbarte Anzahl
		lFriseur.setValue("LEIS_EINHEIT", Einheit.STUECK);
		lFriseur.setValue("LEIS_PFLA_ID", sStationaer);
		CareMasken.speichere(lFriseur);
		Container lRegister = register("Leistungen");
		JTable lTabelle = (JTable) CareMasken.finde(lRegister, "Manuelle Leistungen");
		Container lPlanung = (Container) SwingUtilities.getAncestorOfClass(LeistungenTablePanel.class, lTabelle);
		MaskenTest.klicke(MaskenTest.knopf(lPlanung, 0));
		CareMasken.im(() -> {
			// The columns used are 0 for the service, 3 for the count, 4 for the unit price typed
			// in German notation, and 5 for the sum.
			lTabelle.setValueAt(lFriseur, 0, 0);
			lTabelle.setValueAt("2", 0, 3);
			lTabelle.setValueAt("18,50", 0, 4);
			return null;
		});
		speichern();
		ArrayList<VereinbarteLeistung> lListe = vereinbarteLeistungen();
		assertEquals(1, lListe.size(), CareMasken.meldungen());
		assertEquals("Friseur", lListe.get(0).getBezeichnung());
		assertEquals(new BigDecimal("18.50"), lListe.get(0).getEinzelpreis().getWert());
		// nach dem Speichern ist die Planung neu gelesen: die Position der vereinbarten Leistung
		assertEquals(Double.valueOf(2), CareMasken.im(() -> lTabelle.getValueAt(0, 3)));
		// mit ihrer Summe, wie sie die Abrechnung bildet
		assertEquals(0, new BigDecimal("37").compareTo(CareMasken.im(() -> ((Money) lTabelle.getValueAt(0, 5)).getWert())));

		CareMasken.im(() -> {
			// Changing the count to 3 and saving must update the stored row, not add a new one.
			lTabelle.setValueAt("3", 0, 3);
			return null;
		});
		speichern();
		assertEquals(Double.valueOf(3), vereinbarteLeistungen().get(0).getAnzahl(), CareMasken.meldungen());

		// eine Zeile ohne Leistung weist das Speichern ab und nennt die Spalte mit ihrer Beschriftung
		Leistung lFusspflege = FinanzTestDaten.leistung("F02", "Fusspflege", lKonto);
		lFusspflege.setValue("LEIS_EINHEIT", Einheit.STUECK);
		lFusspflege.setValue("LEIS_PFLA_ID", sStationaer);
		CareMasken.speichere(lFusspflege);
		// A new empty row makes the next save fail, and the message must name the column by its
		// label "Leistung".
		MaskenTest.klicke(MaskenTest.knopf(lPlanung, 0));
		CareMasken.meldungen();
		speichern();
		assertTrue(CareMasken.meldungen().contains("\"Leistung\""));
		CareMasken.im(() -> {
			// Filling the second row lets the save succeed, leaving two stored services.
			lTabelle.setValueAt(lFusspflege, 1, 0);
			lTabelle.setValueAt("20,00", 1, 4);
			return null;
		});
		speichern();
		assertEquals(2, vereinbarteLeistungen().size(), CareMasken.meldungen());

		// storniert wird die Zeile, deren Leistung im Editor offen ist; die andere Zeile und ihre Leistung bleiben
		storniere(lTabelle, lPlanung, "Friseur", 1);
		// After cancelling Friseur, Fusspflege moves up to row 0 and can still be edited and
		// saved.
		assertEquals("Fusspflege", CareMasken.im(() -> lTabelle.getValueAt(0, 0)).toString());
		CareMasken.im(() -> {
			lTabelle.setValueAt("4", 0, 3);
			return null;
		});
		speichern();
		assertEquals("Fusspflege", vereinbarteLeistungen().get(0).getBezeichnung(), CareMasken.meldungen());
		// auch die letzte Zeile
		storniere(lTabelle, lPlanung, "Fusspflege", 0);
		assertEquals(0, (int) CareMasken.im(() -> lTabelle.getRowCount()));
		// No messages may remain after cancelling the last row.
		assertEquals("", CareMasken.meldungen());
	}

	/** Oeffnet den Editor der Leistung in der Zeile mit pLeistung, storniert sie mit dem Loeschen-Knopf und wartet auf pBleiben Leistungen */
	private static void storniere(JTable pTabelle, Container pPlanung, String pLeistung, int pBleiben) throws Exception {
		CareMasken.im(() -> {
			for (int lZeile = 0; lZeile < pTabelle.getRowCount(); lZeile++) {
				if (pLeistung.equals(pTabelle.getValueAt(lZeile, 0).toString())) {
					pTabelle.setRowSelectionInterval(lZeile, lZeile);
					// Opening the cell editor marks the row to cancel; the loop only acts on rows
					// whose service text matches.
					pTabelle.editCellAt(lZeile, 0);
				}
			}
			return null;
		});
		// The delete button opens the cancel dialog, so the click is deferred and the test waits
		// for the dialog.
		CareMasken.klickeSpaeter(MaskenTest.knopf(pPlanung, 3));
		JDialog lStorno = CareMasken.warte(() -> CareMasken.dialog("Stornieren"));
		CareMasken.im(() -> {
			CareMasken.suche(lStorno, DanMultilineTextField.class).setText("nicht mehr gewuenscht");
			CareMasken.knopf(lStorno, "Stornieren").doClick();
			return null;
		});
		CareMasken.warte(() -> {
			try {
				// Returns null until the count matches; warte keeps polling on null. Checked
				// exceptions are wrapped because the lambda cannot throw them.
				return vereinbarteLeistungen().size() == pBleiben ? Boolean.TRUE : null;
			} catch (Exception pEx) {
				throw new IllegalStateException(pEx);
			}
		});
	}

	/** Die nicht stornierten vereinbarten Leistungen des Bewohners im laufenden Monat */
	private static ArrayList<VereinbarteLeistung> vereinbarteLeistungen() throws Exception {
		// Limited to the current month of Uhr.getTime(), so only this month's services are
		// counted.
		return VereinbarteLeistung.queryVereinbarteLeistungen(sBewohner.getId(), false, Uhr.getTime().getMonatsanfang(), Uhr.getTime().getMonatsende(), false,
				CareMasken.datenbank());
	}

	/** Die Datensaetze der Klasse zum Bewohner (Spalte ALIAS_PERSCLIENT_ID) */
	private static <T extends dan.stammdaten.businessObjects.BusinessObject> ArrayList<T> beziehungen(Class<T> pKlasse) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(pKlasse);
		// Builds the column name from the table alias, for example an alias ABWE gives
		// ABWE_PERSCLIENT_ID.
		lQuery.setWhereClause(dan.stammdaten.businessObjects.BusinessObject.getTableDescription(pKlasse).getAlias() + "_PERSCLIENT_ID = ?", sBewohner.getId());
		return lQuery.executeQuery();
	}
}
