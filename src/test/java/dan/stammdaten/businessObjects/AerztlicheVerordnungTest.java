/*
 * Tests medical orders against the database that BoTestDaten.pflege prepares. One doctor and one
 * tablet form are saved once for the class. Each test creates its own resident, builds orders from
 * the verordnung template, saves them through TransactionHandler, and checks validation errors,
 * queries or derived values. The medikamente helper sorts drug names so list comparisons do not
 * depend on query order.
 */
package dan.stammdaten.businessObjects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.database.DanConnection;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.stammdaten.businessObjects.util.AerztlicheVerordnungKennzeichnenTyp;
import dan.stammdaten.businessObjects.util.AerztlicheVerordnungenStatusBestandTyp;
import dan.util.BestellungTyp;
import dan.util.DanDate;
import dan.util.Einheit;
import dan.util.Uhr;
import dan.util.ZeitPeriode;

import java.util.ArrayList;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Aerztliche Verordnungen auf PostgreSQL: Betaeubungsmittel, Tropfplan, Folgeverordnung, Bestand und Bestellung */
class AerztlicheVerordnungTest {

	/**
	 * Shared by all tests; set once in anmelden.
	 */
	private static DanConnection sConnection;
	private static Arzt sArzt;
	private static VerabreichungsForm sTablette;

	@BeforeAll
	static void anmelden() throws Exception {
		// pflege also creates the group resident and the day shift that the care documentation
		// needs.
		sConnection = BoTestDaten.pflege();
		sArzt = new Arzt();
		sArzt.setNachname("Hausarzt");
		sArzt.setVorname("Hans");
		sArzt.setValue(Person.PERS_PTYP_ID, dan.util.Personentyp.ARZT);
		sArzt.setValue("PERS_GESCHLECHT", dan.util.Geschlecht.MAENNLICH);
		sArzt.setValue("PERS_LASTSCHR_KZ", Boolean.FALSE);
		sTablette = new VerabreichungsForm();
		sTablette.setValue(VerabreichungsForm.VAFO_BEZEICHNUNG, "Tablette");
		sTablette.setValue(VerabreichungsForm.VAFO_MEDIKAMENTOES_KZ, Boolean.TRUE);
		// The doctor and the form are saved in one call and reused by every order in the class.
		TransactionHandler.save(sConnection, List.of(sArzt, sTablette), null);
	}

	/** Eine Dauerverordnung seit gestern: taeglich morgens ein Stueck */
	private static AerztlicheVerordnung verordnung(Bewohner pBewohner, String pMedikament, boolean pBtm) throws Exception {
		// Prescribed from the start of yesterday, one piece each morning with cycle 1, and flagged
		// as a narcotic when pBtm is true. setVersion is called after all values are set.
		AerztlicheVerordnung lVerordnung = new AerztlicheVerordnung();
		lVerordnung.setValue("AEVO_PERSCLIENT_ID", pBewohner);
		lVerordnung.setValue("AEVO_VER_ARZT_ID", sArzt);
		lVerordnung.setValue("AEVO_VER_DATUM", Uhr.getTime().getPreviousDay().getStartOfDay());
		lVerordnung.setValue("AEVO_VER_HDZ", "ADMIN");
		lVerordnung.setValue("AEVO_VAFO_ID", sTablette);
		lVerordnung.setValue("AEVO_MEDIKAMENT", pMedikament);
		lVerordnung.setValue("AEVO_EINHEIT", Einheit.STUECK);
		lVerordnung.setValue("AEVO_MORGEN", Double.valueOf(1));
		lVerordnung.setValue("AEVO_ZYKLUS", Long.valueOf(1));
		lVerordnung.setBetaeubungsmittelKz(pBtm);
		lVerordnung.setVersion();
		return lVerordnung;
	}

	@Test
	void betaeubungsmittelMitBuchungLaesstSichNichtLoeschen() throws Exception {
		Bewohner lBewohner = BoTestDaten.bewohner("Btm");
		AerztlicheVerordnung lVerordnung = verordnung(lBewohner, "Morphin", true);
		TransactionHandler.save(sConnection, List.of(lVerordnung), null);
		Betaeubungsmittel lZugang = new Betaeubungsmittel();
		lZugang.setValue(Betaeubungsmittel.BTMI_AEVO_ID, lVerordnung);
		lZugang.setValue(Betaeubungsmittel.BTMI_PERSCLIENT_ID, lBewohner);
		lZugang.setValue(Betaeubungsmittel.BTMI_DATUM, Uhr.getTime());
		lZugang.setValue(Betaeubungsmittel.BTMI_ZUGANG, Double.valueOf(20));
		// The booking of 20 pieces references the order, which ties the order to a dependent
		// Betaeubungsmittel row.
		TransactionHandler.save(sConnection, List.of(lZugang), null);

		lVerordnung.setShouldBeDeleted(true);
		// The delete fails, and the exception names Betaeubungsmittel as the dependent table.
		DanRowValidationException lFehler = assertThrows(DanRowValidationException.class,
			() -> TransactionHandler.save(sConnection, List.of(lVerordnung), null));
		assertEquals(Betaeubungsmittel.class, lFehler.getDependendTable().getCorrespondingClass());

		AerztlicheVerordnung lTropfen = verordnung(lBewohner, "Tramal", true);
		lTropfen.setValue("AEVO_EINHEIT_BESTANDSFUEHRUNG", Einheit.TROPFEN);
		// A narcotic order dosed in STUECK but with stock kept in TROPFEN fails validation with
		// reason 71.
		assertEquals(71, assertThrows(DanRowValidationException.class, () -> TransactionHandler.save(sConnection, List.of(lTropfen), null)).getReason());
	}

	@Test
	void tropfplanFindetNurGekennzeichneteVerordnungenImZeitraum() throws Exception {
		Bewohner lBewohner = BoTestDaten.bewohner("Tropf");
		AerztlicheVerordnung lTropfplan = verordnung(lBewohner, "Kochsalz", false);
		lTropfplan.setValue("AEVO_KENNZEICHNEN_FUER", AerztlicheVerordnungKennzeichnenTyp.TROPFPLAN);
		AerztlicheVerordnung lBtmTropfplan = verordnung(lBewohner, "Morphin", true);
		lBtmTropfplan.setValue("AEVO_KENNZEICHNEN_FUER", AerztlicheVerordnungKennzeichnenTyp.TROPFPLAN);
		AerztlicheVerordnung lAbgesetzt = verordnung(lBewohner, "Glukose", false);
		lAbgesetzt.setValue("AEVO_KENNZEICHNEN_FUER", AerztlicheVerordnungKennzeichnenTyp.TROPFPLAN);
		lAbgesetzt.setValue("AEVO_VER_DATUM", Uhr.getTime().getPreviousDay(10));
		lAbgesetzt.setValue("AEVO_ABS_DATUM", Uhr.getTime().getPreviousDay(5));
		// Four orders: Kochsalz and Morphin marked for the drip plan, Glukose marked but stopped
		// five days ago, and Aspirin unmarked.
		TransactionHandler.save(sConnection, List.of(lTropfplan, lBtmTropfplan, lAbgesetzt, verordnung(lBewohner, "Aspirin", false)), null);

		ZeitPeriode lHeute = new ZeitPeriode(Uhr.getTime().getStartOfDay(), Uhr.getTime().getEndOfDay());
		ArrayList<Bewohner> lBewohnerListe = new ArrayList<>(List.of(lBewohner));
		// With a null filter, both marked orders that are active today are found; Glukose is
		// outside the period and Aspirin is unmarked. With TRUE, only the narcotic Morphin
		// remains.
		assertEquals(List.of("Kochsalz", "Morphin"), medikamente(AerztlicheVerordnung.queryVerordnungenTropfplan(lBewohnerListe, lHeute, null)));
		assertEquals(List.of("Morphin"), medikamente(AerztlicheVerordnung.queryVerordnungenTropfplan(lBewohnerListe, lHeute, Boolean.TRUE)));
	}

	@Test
	void folgeverordnungBeginntNachDemAbsetzen() throws Exception {
		Bewohner lBewohner = BoTestDaten.bewohner("Folge");
		AerztlicheVerordnung lVerordnung = verordnung(lBewohner, "Ramipril", false);
		// Stopped at 14:00 tomorrow, so the follow-up order is expected to start at 14:01.
		DanDate lAbsetzen = Uhr.getTime().getNextDay().getStartOfDay().getNextHour(14);
		lVerordnung.setValue("AEVO_ABS_DATUM", lAbsetzen);
		lVerordnung.setValue("AEVO_ABS_ARZT_ID", sArzt);
		TransactionHandler.save(sConnection, List.of(lVerordnung), null);

		AerztlicheVerordnung lFolge = lVerordnung.createFolgeverordnung();
		TransactionHandler.save(sConnection, List.of(lFolge), null);

		// Re-read from the database, so the checks cover the stored values rather than the
		// in-memory follow-up.
		AerztlicheVerordnung lGelesen = AerztlicheVerordnung.getAerztlicheVerordnung(sConnection, lFolge.getId());
		assertEquals(lAbsetzen.getNextMinute(), lGelesen.getVerordnungsdatum());
		assertEquals(lVerordnung.getId(), lGelesen.getRootVerordnung().getId());
		assertEquals("Ramipril", lGelesen.getValue("AEVO_MEDIKAMENT"));
		// The follow-up keeps the drug and points to the first order as its root, but it carries
		// no stop date.
		assertEquals(null, lGelesen.getAbsetzdatum());
	}

	@Test
	void bestellungZeigtDenBestandNachZaehlungZugangUndVerbrauch() throws Exception {
		Bewohner lBewohner = BoTestDaten.bewohner("Bestand");
		AerztlicheVerordnung lVerordnung = verordnung(lBewohner, "Metformin", false);
		// Only Metformin keeps stock, with a threshold of 12. Simvastatin is marked for
		// VERBLISTERUNG and must not appear in the order list.
		lVerordnung.setValue("AEVO_BESTANDSFUEHRUNG_KZ", Boolean.TRUE);
		lVerordnung.setValue(AerztlicheVerordnung.AEVO_BESTAND_SCHWELLE, Double.valueOf(12));
		AerztlicheVerordnung lVerblistert = verordnung(lBewohner, "Simvastatin", false);
		lVerblistert.setValue("AEVO_KENNZEICHNEN_FUER", AerztlicheVerordnungKennzeichnenTyp.VERBLISTERUNG);
		TransactionHandler.save(sConnection, List.of(lVerordnung, lVerblistert), null);
		// A count of 10 three days ago and a delivery of 5 yesterday.
		TransactionHandler.save(sConnection, List.of(buchung(lVerordnung, BestellungTyp.BESTANDSKORREKTUR, 3, null, 10),
			buchung(lVerordnung, BestellungTyp.ZUGANG, 1, 5.0, null)), null);

		ArrayList<AerztlicheVerordnung> lZuBestellen = AerztlicheVerordnung.queryVerordnungenMedikamentBestellung(sArzt,
			new ArrayList<>(List.of(lBewohner)), Uhr.getTime());
		assertEquals(List.of("Metformin"), medikamente(lZuBestellen));
		AerztlicheVerordnung lGelesen = lZuBestellen.get(0);
		// Expected stock 12, which matches 10 + 5 minus one morning dose for each of the three
		// days since the count. With the threshold also at 12, the status is BESTELLEN. At one
		// piece a day, 12 pieces last until twelve days from today.
		assertEquals(Double.valueOf(12), lGelesen.getBestandHeute());
		assertEquals(AerztlicheVerordnungenStatusBestandTyp.BESTELLEN, lGelesen.getStatusBestand());
		assertEquals(Uhr.getTime().getNextDay(12).getDatumOhneZeit(), lGelesen.getReichtBisDatum());
	}

	/**
	 * pBestand is set only for a count; a delivery passes null and gives its quantity in pMenge
	 * instead.
	 */
	private static Bestellung buchung(AerztlicheVerordnung pVerordnung, BestellungTyp pTyp, int pVorTagen, Double pMenge, Integer pBestand) {
		Bestellung lBuchung = new Bestellung();
		lBuchung.setValue(Bestellung.BSTL_AEVO_ID, pVerordnung);
		lBuchung.setTyp(pTyp);
		lBuchung.setValue(Bestellung.BSTL_GELIEFERT, Uhr.getTime().getPreviousDay(pVorTagen));
		lBuchung.setValue(Bestellung.BSTL_MENGE, pMenge);
		lBuchung.setBestand(pBestand == null ? null : Double.valueOf(pBestand));
		lBuchung.setEinheit(Einheit.STUECK);
		return lBuchung;
	}

	private static List<Object> medikamente(ArrayList<AerztlicheVerordnung> pVerordnungen) {
		// Sorted so the assertions compare names regardless of the order the query returns.
		return pVerordnungen.stream().map(pVerordnung -> pVerordnung.getValue("AEVO_MEDIKAMENT")).sorted().toList();
	}
}
