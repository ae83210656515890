/*
 * Maps the BESTELLUNGEN table of stock bookings for a medical prescription. Each row has a type, a
 * time, several quantity columns, and optionally a report and two cancellation columns. getMenge
 * picks the quantity column by the type, and getBestand gives the counted stock. A field outside
 * the table links a booking to the MassnahmenDurchfuehrung it was built from. Static queries check
 * whether a prescription has bookings, find the booking tied to a report, and find the latest
 * dispensing with a report.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.BestellungTyp;
import dan.util.DanDate;
import dan.util.Einheit;

import java.util.ArrayList;

/**
 * Eine Buchung im Bestand einer Verordnung (BSTL_TYP): Zugang (Menge), Abgang (Gabe), oder eine
 * Bestandskorrektur / -bestaetigung (gezaehlter Bestand), zum Zeitpunkt BSTL_GELIEFERT.
 */
public class Bestellung extends BusinessObject implements Stornierbar {

	public static final String BESTELLUNGEN = "BESTELLUNGEN";
	public static final String BSTL_AEVO_ID = "BSTL_AEVO_ID";
	public static final String BSTL_TYP = "BSTL_TYP";
	public static final String BSTL_GELIEFERT = "BSTL_GELIEFERT";
	public static final String BSTL_MENGE = "BSTL_MENGE";
	public static final String BSTL_ABGANG = "BSTL_ABGANG";
	public static final String BSTL_BESTAND = "BSTL_BESTAND";
	public static final String BSTL_EINHEIT = "BSTL_EINHEIT";
	public static final String BSTL_BERI_ID = "BSTL_BERI_ID";
	public static final String BSTL_STORNO_HDZ_1 = "BSTL_STORNO_HDZ_1";
	public static final String BSTL_STORNO_HDZ_2 = "BSTL_STORNO_HDZ_2";

	/** Die Durchfuehrung, aus der diese Buchung gebildet wurde (nicht gespeichert) */
	private MassnahmenDurchfuehrung iRealObject;

	public Bestellung() {
	}

	public Bestellung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BESTELLUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.bestellung");
		lTable.setAlias("BSTL");
		lTable.setCorrespondingClass(Bestellung.class);
		// Prescription and type are mandatory. The delivery time is optional but keeps time of
		// day, and getLetzeBedarfsGabe orders by it.
		lTable.addColumn(new ColumnDescription(BSTL_AEVO_ID, lTable, false, 15, AerztlicheVerordnung.class));
		lTable.addColumn(new ColumnDescription(BSTL_TYP, lTable, false, 2, BestellungTyp.class));
		ColumnDescription lGeliefert = new ColumnDescription(BSTL_GELIEFERT, lTable, true, DanDate.class);
		lGeliefert.setZeitSpeichern(true);
		lTable.addColumn(lGeliefert);
		// There are three separate quantity columns: MENGE for incoming stock, ABGANG for outgoing
		// stock, and BESTAND for a counted stock.
		lTable.addColumn(new ColumnDescription(BSTL_MENGE, lTable, true, 10, Double.class));
		lTable.addColumn(new ColumnDescription(BSTL_ABGANG, lTable, true, 10, Double.class));
		lTable.addColumn(new ColumnDescription(BSTL_BESTAND, lTable, true, 10, Double.class));
		lTable.addColumn(new ColumnDescription(BSTL_EINHEIT, lTable, true, 4, Einheit.class));
		lTable.addColumn(new ColumnDescription(BSTL_BERI_ID, lTable, true, 15, Bericht.class));
		lTable.addColumn(new ColumnDescription(BSTL_STORNO_HDZ_1, lTable, true, 30, String.class));
		lTable.addColumn(new ColumnDescription(BSTL_STORNO_HDZ_2, lTable, true, 30, String.class));
		return lTable;
	}

	public AerztlicheVerordnung getAerztlicheVerordnung() {
		return (AerztlicheVerordnung) getValue(BSTL_AEVO_ID);
	}

	public BestellungTyp getTyp() {
		return (BestellungTyp) getValue(BSTL_TYP);
	}

	public void setTyp(BestellungTyp pTyp) {
		setValue(BSTL_TYP, pTyp);
	}

	public DanDate getGeliefertAm() {
		return (DanDate) getValue(BSTL_GELIEFERT);
	}

	/** Die Menge der Buchung: beim Abgang die abgegebene, sonst die zugegangene */
	public Double getMenge() {
		// The type chooses the column. An ABGANG booking of 2.0 units reads 2.0 from BSTL_ABGANG.
		// Any other type reads BSTL_MENGE, and so does a null type, because ABGANG.equals(null) is
		// false.
		return (Double) getValue(BestellungTyp.ABGANG.equals(getTyp()) ? BSTL_ABGANG : BSTL_MENGE);
	}

	public void setAbgang(Double pAbgang) {
		setValue(BSTL_ABGANG, pAbgang);
	}

	/** Der gezaehlte Bestand einer Korrektur oder Bestaetigung */
	public Double getBestand() {
		return (Double) getValue(BSTL_BESTAND);
	}

	public void setBestand(Double pBestand) {
		setValue(BSTL_BESTAND, pBestand);
	}

	public Einheit getEinheit() {
		return (Einheit) getValue(BSTL_EINHEIT);
	}

	public void setEinheit(Einheit pEinheit) {
		setValue(BSTL_EINHEIT, pEinheit);
	}

	public Bericht getBericht() {
		return (Bericht) getValue(BSTL_BERI_ID);
	}

	public MassnahmenDurchfuehrung getRealObject() {
		return iRealObject;
	}

	public void setRealObject(MassnahmenDurchfuehrung pDurchfuehrung) {
		iRealObject = pDurchfuehrung;
	}

	/** Gibt es Buchungen zur Verordnung? */
	public static boolean existsBestellungenFuerAerztlicheVerordnung(AerztlicheVerordnung pVerordnung) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Bestellung.class);
		lQuery.setWhereClause("BSTL_AEVO_ID = ?", pVerordnung.getId());
		// This counts rows instead of loading them. Any booking, cancelled or not, makes the
		// result true.
		return lQuery.executeQueryCount().longValue() > 0;
	}

	/** Die nicht stornierte Gabe zum Bericht (Bedarfsmedikation), null ohne */
	public static Bestellung queryBestellungFuerBericht(Bericht pBericht) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Bestellung.class);
		// The prescription table is joined alongside the booking.
		lQuery.addJoinQuery(BSTL_AEVO_ID, new QueryDefinition(AerztlicheVerordnung.class), true);
		// Cancelled bookings are excluded. No order is set, so if several rows match, which one
		// comes first depends on the database.
		lQuery.setWhereClause("BSTL_BERI_ID = ? AND BSTL_STORNIERT_KZ = ?", pBericht.getId(), Boolean.FALSE);
		ArrayList<Bestellung> lListe = lQuery.executeQuery();
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Die letzte nicht stornierte Gabe (Abgang mit Bericht) der Verordnung, null ohne */
	public static Bestellung getLetzeBedarfsGabe(AerztlicheVerordnung pVerordnung, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Bestellung.class);
		// Only outgoing bookings that are not cancelled and are linked to a report count as a
		// dispensing. The type is passed as the enum value itself.
		lQuery.setWhereClause("BSTL_AEVO_ID = ? AND BSTL_TYP = ? AND BSTL_STORNIERT_KZ = ? AND BSTL_BERI_ID IS NOT NULL",
			pVerordnung.getId(), BestellungTyp.ABGANG, Boolean.FALSE);
		lQuery.setOrderByClause(" ORDER BY BSTL_GELIEFERT DESC");
		// Ordering by delivery time descending and reading at most one row gives the newest match.
		// With no match the list is empty and null is returned.
		lQuery.setMaxRowReading(1);
		ArrayList<Bestellung> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}

}
