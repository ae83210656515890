/*
 * Maps the BETTEN table to beds that belong to a Wohneinheit and may be blocked for a date range.
 * Upward navigation to Wohngruppe and Wohnbereich goes through the referenced objects held in the
 * bed's values, and each step returns null as soon as a link on the way is null.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

/** Ein Bett in einer Wohneinheit. */
public class Bett extends BusinessObject {

	public static final String BETTEN = "BETTEN";
	public static final String BETT_BEZEICHNUNG = "BETT_BEZEICHNUNG";
	public static final String BETT_WOEI_ID = "BETT_WOEI_ID";
	/** Das Bett ist von - bis (leer: ohne Ende) gesperrt, z.B. wegen Renovierung */
	public static final String BETT_GESPERRT_VON = "BETT_GESPERRT_VON";
	public static final String BETT_GESPERRT_BIS = "BETT_GESPERRT_BIS";

	public Bett() {
	}

	public Bett(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BETTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.bett");
		lTable.setAlias("BETT");
		lTable.setCorrespondingClass(Bett.class);
		lTable.addColumn(new ColumnDescription(BETT_BEZEICHNUNG, lTable, false, 50, String.class));
		// The column is typed by Wohneinheit.class, so getValue yields a Wohneinheit object, which
		// is what the cast in getWohneinheit relies on.
		lTable.addColumn(new ColumnDescription(BETT_WOEI_ID, lTable, false, 15, Wohneinheit.class));
		lTable.addColumn(new ColumnDescription(BETT_GESPERRT_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(BETT_GESPERRT_BIS, lTable, true, DanDate.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(BETT_BEZEICHNUNG);
	}

	public Wohneinheit getWohneinheit() {
		return (Wohneinheit) getValue(BETT_WOEI_ID);
	}

	/** Ob das Bett am Tag pTag gesperrt ist */
	public boolean isGesperrtAm(DanDate pTag) {
		DanDate lVon = (DanDate) getValue(BETT_GESPERRT_VON);
		DanDate lBis = (DanDate) getValue(BETT_GESPERRT_BIS);
		// A bed with no start date is never blocked, even if an end is set; otherwise it is
		// blocked when the start is not after the end of pTag and the end is null or not before
		// the start of pTag. Example: blocked from the 10th to the 12th gives true for the 12th
		// and false for the 13th, and with no end every day from the 10th on is blocked. pTag must
		// not be null.
		return lVon != null && !lVon.isGreaterThan(pTag.getEndOfDay()) && (lBis == null || !lBis.isSmallerThan(pTag.getStartOfDay()));
	}

	/** Die Wohngruppe der Wohneinheit, wenn sie mitgelesen wurde */
	public Wohngruppe getGgfWohngruppe() {
		// Null Wohneinheit yields null instead of an exception; the Wohngruppe itself may also be
		// null.
		return getWohneinheit() == null ? null : getWohneinheit().getWohngruppe();
	}

	/** Der Wohnbereich der Wohngruppe, wenn er mitgelesen wurde */
	public Wohnbereich getGgfWohnbereich() {
		return getGgfWohngruppe() == null ? null : getGgfWohngruppe().getWohnbereich();
	}

	@Override
	public String toString() {
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
