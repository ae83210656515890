/*
 * Holds, for each invoice and tax rate, the net and gross totals plus who recorded them and when,
 * in RECHNUNGS_STEUERN. The setters fill a row one column at a time. cloneFuerRechnung copies a
 * row onto another invoice, for example a credit note. Three static queries read an invoice's rows
 * in different ways: plainly, with the Umsatzsteuer and its Sachkonto joined in, or only as a
 * count for an existence test.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.Money;
import dan.util.Prozentsatz;

import java.util.ArrayList;

/** Die Umsatzsteuer einer Rechnung zu einem Steuersatz (netto und brutto). */
public class RechnungsSteuer extends BusinessObject implements ErfasstAmVon {

	public static final String RECHNUNGS_STEUERN = "RECHNUNGS_STEUERN";
	public static final String REST_RECG_ID = "REST_RECG_ID";
	public static final String REST_PERSCLIENT_ID = "REST_PERSCLIENT_ID";
	public static final String REST_UMSA_ID = "REST_UMSA_ID";
	public static final String REST_SATZ = "REST_SATZ";
	public static final String REST_NETTO_SUMME = "REST_NETTO_SUMME";
	public static final String REST_GESAMT_SUMME = "REST_GESAMT_SUMME";
	public static final String REST_ERFASST_AM = "REST_ERFASST_AM";
	public static final String REST_ERFASST_VON = "REST_ERFASST_VON";

	public RechnungsSteuer() {
	}

	public RechnungsSteuer(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RECHNUNGS_STEUERN, (DanUserAuthorization) null, "stammdaten", "onlyItem.rechnungsSteuer");
		lTable.setAlias("REST");
		lTable.setCorrespondingClass(RechnungsSteuer.class);
		lTable.addColumn(new ColumnDescription(REST_RECG_ID, lTable, true, 15, Rechnung.class));
		lTable.addColumn(new ColumnDescription(REST_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(REST_UMSA_ID, lTable, false, 15, Umsatzsteuer.class));
		// The rate is kept as its own column next to the Umsatzsteuer reference, so reading it
		// needs no join.
		lTable.addColumn(new ColumnDescription(REST_SATZ, lTable, true, Prozentsatz.class));
		lTable.addColumn(new ColumnDescription(REST_NETTO_SUMME, lTable, true, Money.class));
		lTable.addColumn(new ColumnDescription(REST_GESAMT_SUMME, lTable, true, Money.class));
		// The recording moment is flagged with setZeitSpeichern, unlike any other date column of
		// this table.
		ColumnDescription lRestErfasstAm = new ColumnDescription(REST_ERFASST_AM, lTable, true, DanDate.class);
		lRestErfasstAm.setZeitSpeichern(true);
		lTable.addColumn(lRestErfasstAm);
		lTable.addColumn(new ColumnDescription(REST_ERFASST_VON, lTable, true, 30, String.class));
		return lTable;
	}

	public Rechnung getRechnung() {
		return (Rechnung) getValue(REST_RECG_ID);
	}

	public Umsatzsteuer getUmsatzsteuer() {
		return (Umsatzsteuer) getValue(REST_UMSA_ID);
	}

	public Prozentsatz getSteuersatz() {
		return (Prozentsatz) getValue(REST_SATZ);
	}

	public Money getNettoSumme() {
		return (Money) getValue(REST_NETTO_SUMME);
	}

	public Money getGesamtSumme() {
		return (Money) getValue(REST_GESAMT_SUMME);
	}

	public DanDate getErfasstAm() {
		return (DanDate) getValue(REST_ERFASST_AM);
	}

	public String getErfasstVon() {
		return (String) getValue(REST_ERFASST_VON);
	}

	public void setRechnung(Rechnung pWert) {
		setValue(REST_RECG_ID, pWert);
	}

	public void setBewohner(Bewohner pWert) {
		setValue(REST_PERSCLIENT_ID, pWert);
	}

	public void setUmsatzsteuer(Umsatzsteuer pWert) {
		setValue(REST_UMSA_ID, pWert);
	}

	public void setSteuersatz(Prozentsatz pWert) {
		setValue(REST_SATZ, pWert);
	}

	public void setNettoSumme(Money pWert) {
		setValue(REST_NETTO_SUMME, pWert);
	}

	public void setGesamtSumme(Money pWert) {
		setValue(REST_GESAMT_SUMME, pWert);
	}

	public void setErfasstAm(DanDate pWert) {
		setValue(REST_ERFASST_AM, pWert);
	}

	public void setErfasstVon(String pWert) {
		setValue(REST_ERFASST_VON, pWert);
	}

	/** Kopie fuer die Rechnung pNeu (z.B. eine Gutschrift zu pAlt) */
	public RechnungsSteuer cloneFuerRechnung(Rechnung pAlt, Rechnung pNeu) {
		RechnungsSteuer lClone = (RechnungsSteuer) clone();
		lClone.setTransactionIdentification(null);
		lClone.setRechnung(pNeu);
		return lClone;
	}

	public static ArrayList<RechnungsSteuer> querySteuern(Rechnung pRechnung) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(RechnungsSteuer.class);
		// Binds the Rechnung object itself as the parameter, where RechnungsInformation binds an
		// id.
		lQuery.setWhereClause(REST_RECG_ID + " = ?", pRechnung);
		return lQuery.executeQuery();
	}

	/** Die Steuern der Rechnung mit Umsatzsteuer und deren Sachkonto */
	public static ArrayList<RechnungsSteuer> querySteuernMitUmsatzsteuernUndSachkonten(Rechnung pRechnung) throws Exception {
		// The join chain is built inside out: the Umsatzsteuer query first gets the Sachkonto
		// joined on UMSA_SAKO_ID, then that query is joined onto the tax rows through
		// REST_UMSA_ID, so each result carries its Umsatzsteuer together with its Sachkonto.
		QueryDefinition lUmsatzsteuer = new QueryDefinition(Umsatzsteuer.class);
		lUmsatzsteuer.addJoinQuery(Umsatzsteuer.UMSA_SAKO_ID, new QueryDefinition(Sachkonto.class));
		QueryDefinition lQuery = new QueryDefinition(RechnungsSteuer.class);
		lQuery.addJoinQuery(REST_UMSA_ID, lUmsatzsteuer);
		lQuery.setWhereClause(REST_RECG_ID + " = ?", pRechnung);
		return lQuery.executeQuery();
	}

	public static boolean existsRechnungsSteuernForRechnung(Rechnung pRechnung) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(RechnungsSteuer.class);
		lQuery.setWhereClause(REST_RECG_ID + " = ?", pRechnung);
		// Counts instead of loading rows; the result is true as soon as one row exists for the
		// invoice.
		return lQuery.executeQueryCount().longValue() > 0;
	}
}
