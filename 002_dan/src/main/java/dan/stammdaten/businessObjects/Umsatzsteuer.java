/*
 * Maps a row of UMSATZSTEUERN, holding a name, an optional ledger account and a tax key. The tax
 * rates are not a column of the table; they live in a plain list field that is filled from outside
 * through setSteuersaetze. toString shows the name where one is set.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Eine Umsatzsteuer mit ihren zeitlich gueltigen Steuersaetzen. */
public class Umsatzsteuer extends BusinessObject {

	public static final String UMSATZSTEUERN = "UMSATZSTEUERN";
	public static final String UMSA_BEZEICHNUNG = "UMSA_BEZEICHNUNG";
	public static final String UMSA_SAKO_ID = "UMSA_SAKO_ID";
	public static final String UMSA_STEUERSCHLUESSEL = "UMSA_STEUERSCHLUESSEL";

	public Umsatzsteuer() {
	}

	public Umsatzsteuer(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(UMSATZSTEUERN, (DanUserAuthorization) null, "stammdaten", "onlyItem.umsatzsteuer");
		lTable.setAlias("UMSA");
		lTable.setCorrespondingClass(Umsatzsteuer.class);
		lTable.addColumn(new ColumnDescription(UMSA_BEZEICHNUNG, lTable, false, 50, String.class));
		// Stored as a reference to a Sachkonto object, read back through getSachkonto.
		lTable.addColumn(new ColumnDescription(UMSA_SAKO_ID, lTable, true, 15, Sachkonto.class));
		lTable.addColumn(new ColumnDescription(UMSA_STEUERSCHLUESSEL, lTable, true, 10, Long.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(UMSA_BEZEICHNUNG);
	}

	public Sachkonto getSachkonto() {
		return (Sachkonto) getValue(UMSA_SAKO_ID);
	}

	public Long getSteuerSchluessel() {
		return (Long) getValue(UMSA_STEUERSCHLUESSEL);
	}

	/**
	 * Not part of the table description, so reading the row never fills it; it stays null until
	 * setSteuersaetze is called, and the getter returns the same list instance.
	 */
	private ArrayList<Steuersatz> iSteuersaetze;

	public ArrayList<Steuersatz> getSteuersaetze() {
		return iSteuersaetze;
	}

	public void setSteuersaetze(ArrayList<Steuersatz> pSteuersaetze) {
		iSteuersaetze = pSteuersaetze;
	}
	@Override
	public String toString() {
		// Falls back to the superclass text when the name is null.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
