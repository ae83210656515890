/*
 * Maps the ZAHLUNGEN table of payment bookings and serves both the invoice view and the hand-over
 * to financial accounting. Each row holds an amount, a receipt date and number, references to
 * invoice, resident, currency, bank and hand-over, and several yes/no flags.
 * getBetragMitVorzeichen uses the Soll flag to turn the stored amount into a signed one.
 * queryZahlungenFuerRechnung lists the payments of one invoice. queryZahlungenOhneFibuUebergabe
 * collects the current client's payments that have no hand-over yet; setUebergabeId later fills
 * that reference in.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.Money;

import java.util.ArrayList;

/** Eine Zahlung zu einer Rechnung (Soll: erhoeht den offenen Betrag, Haben: verringert ihn). */
public class Zahlung extends BusinessObject implements Stornierbar {

	public static final String ZAHLUNGEN = "ZAHLUNGEN";
	public static final String ZAHL_RECG_ID = "ZAHL_RECG_ID";
	public static final String ZAHL_PERSCLIENT_ID = "ZAHL_PERSCLIENT_ID";
	public static final String ZAHL_BETRAG = "ZAHL_BETRAG";
	public static final String ZAHL_WAEH_ID = "ZAHL_WAEH_ID";
	public static final String ZAHL_BELEG_DATUM = "ZAHL_BELEG_DATUM";
	public static final String ZAHL_BELEG_NR = "ZAHL_BELEG_NR";
	public static final String ZAHL_BUCHUNGSTEXT = "ZAHL_BUCHUNGSTEXT";
	public static final String ZAHL_SOLL_KZ = "ZAHL_SOLL_KZ";
	public static final String ZAHL_AUSGEZIFFERT_KZ = "ZAHL_AUSGEZIFFERT_KZ";
	public static final String ZAHL_DTAUS_KZ = "ZAHL_DTAUS_KZ";
	public static final String ZAHL_DTAUS_SAMMEL_KZ = "ZAHL_DTAUS_SAMMEL_KZ";
	public static final String ZAHL_MABA_ID = "ZAHL_MABA_ID";
	public static final String ZAHL_FIUE_ID = "ZAHL_FIUE_ID";

	public Zahlung() {
	}

	public Zahlung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ZAHLUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.zahlung");
		lTable.setAlias("ZAHL");
		lTable.setCorrespondingClass(Zahlung.class);
		lTable.addColumn(new ColumnDescription(ZAHL_RECG_ID, lTable, true, 15, Rechnung.class));
		lTable.addColumn(new ColumnDescription(ZAHL_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(ZAHL_BETRAG, lTable, false, Money.class));
		lTable.addColumn(new ColumnDescription(ZAHL_WAEH_ID, lTable, true, 15, Waehrung.class));
		lTable.addColumn(new ColumnDescription(ZAHL_BELEG_DATUM, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(ZAHL_BELEG_NR, lTable, true, 20, String.class));
		lTable.addColumn(new ColumnDescription(ZAHL_BUCHUNGSTEXT, lTable, true, 100, String.class));
		lTable.addColumn(new ColumnDescription(ZAHL_SOLL_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(ZAHL_AUSGEZIFFERT_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(ZAHL_DTAUS_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(ZAHL_DTAUS_SAMMEL_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(ZAHL_MABA_ID, lTable, true, 15, MandantenBank.class));
		lTable.addColumn(new ColumnDescription(ZAHL_FIUE_ID, lTable, true, 15, FibuUebergabe.class));
		return lTable;
	}

	public Rechnung getRechnung() {
		return (Rechnung) getValue(ZAHL_RECG_ID);
	}

	public Money getBetrag() {
		return (Money) getValue(ZAHL_BETRAG);
	}

	public DanDate getBelegDatum() {
		return (DanDate) getValue(ZAHL_BELEG_DATUM);
	}

	public String getBelegNummer() {
		return (String) getValue(ZAHL_BELEG_NR);
	}

	public String getBuchungsText() {
		return (String) getValue(ZAHL_BUCHUNGSTEXT);
	}

	public Boolean getAusgeziffertKZ() {
		return (Boolean) getValue(ZAHL_AUSGEZIFFERT_KZ);
	}

	public boolean isSollKontoseite() {
		// A null flag counts as the Haben side, the same as an explicit false.
		return Boolean.TRUE.equals(getValue(ZAHL_SOLL_KZ));
	}

	public Boolean getDtausKz() {
		return (Boolean) getValue(ZAHL_DTAUS_KZ);
	}

	public MandantenBank getMandantenBank() {
		return (MandantenBank) getValue(ZAHL_MABA_ID);
	}

	public void setDtausSammelKz(Boolean pWert) {
		setValue(ZAHL_DTAUS_SAMMEL_KZ, pWert);
	}

	/**
	 * Once a payment with this reference set is saved, queryZahlungenOhneFibuUebergabe no longer
	 * returns it, because that query requires ZAHL_FIUE_ID IS NULL.
	 */
	public void setUebergabeId(FibuUebergabe pWert) {
		setValue(ZAHL_FIUE_ID, pWert);
	}

	public Long getRechnungsId() {
		// Returns null when no invoice is referenced. getRechnung is called twice, each time
		// through getValue.
		return getRechnung() == null ? null : getRechnung().getId();
	}

	public Long getBewohnerId() {
		// Read as a plain BusinessObject because only its id is needed; no resident gives null.
		BusinessObject lBewohner = (BusinessObject) getValue(ZAHL_PERSCLIENT_ID);
		return lBewohner == null ? null : lBewohner.getId();
	}

	/** Der Betrag, auf der Habenseite negativ */
	public Money getBetragMitVorzeichen() {
		// Example: a Betrag of 100.00 with the Soll flag set gives 100.00; with the flag false or
		// null it gives -100.00.
		return isSollKontoseite() ? getBetrag() : getBetrag().negate();
	}

	/** Die Zahlungen zur Rechnung; pMitStornierten: auch stornierte */
	public static ArrayList<Zahlung> queryZahlungenFuerRechnung(Rechnung pRechnung, boolean pMitStornierten) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Zahlung.class);
		// pRechnung must not be null, because its id is read directly. The condition is built with
		// WhereBedingung so that the cancel filter can be added only when it is wanted.
		WhereBedingung lWhere = new WhereBedingung().add(ZAHL_RECG_ID + " = ?", pRechnung.getId());
		if (!pMitStornierten) {
			lWhere.add("ZAHL_STORNIERT_KZ = ?", Boolean.FALSE);
		}
		// setzeIn is called after every add and hands the collected conditions and their
		// parameters to the query.
		lWhere.setzeIn(lQuery);
		// Ordered by receipt date, oldest first.
		lQuery.setOrderByClause(" ORDER BY " + ZAHL_BELEG_DATUM);
		return lQuery.executeQuery();
	}

	/** Die nicht stornierten Zahlungen mit Belegdatum in [pVon, pBis], die noch keiner Fibu-Uebergabe angehoeren */
	public static ArrayList<Zahlung> queryZahlungenOhneFibuUebergabe(DanConnection pDanConnection, DanDate pVon, DanDate pBis) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Zahlung.class);
		// Joins each payment to its Rechnung through ZAHL_RECG_ID.
		lQuery.addJoinQuery(ZAHL_RECG_ID, new QueryDefinition(Rechnung.class));
		// Fixed conditions: the connection's current client, not cancelled, no hand-over yet, and
		// a receipt date present.
		WhereBedingung lWhere = new WhereBedingung().add("ZAHL_MAND_ID = ?", pDanConnection.getCurrentMandant().getId()).add("ZAHL_STORNIERT_KZ = ?", Boolean.FALSE)
				.add(ZAHL_FIUE_ID + " IS NULL").add(ZAHL_BELEG_DATUM + " IS NOT NULL");
		// Either bound may be null and then leaves that side open. pVon is widened to its start of
		// day and pBis to its end of day. Example: with pVon and pBis both on the 5th, the
		// payments dated on the 5th are selected.
		if (pVon != null) {
			lWhere.add(ZAHL_BELEG_DATUM + " >= ?", pVon.getStartOfDay());
		}
		if (pBis != null) {
			lWhere.add(ZAHL_BELEG_DATUM + " <= ?", pBis.getEndOfDay());
		}
		lWhere.setzeIn(lQuery);
		lQuery.setOrderByClause(" ORDER BY " + ZAHL_BELEG_DATUM);
		// Runs on the passed connection, the same one whose current client restricts the rows.
		return lQuery.executeQuery(pDanConnection);
	}
}
