/*
 * Maps the WUNDBERICHTE table, whose two columns reference the resident and the wound
 * (WundVerhaeltnis) that a report belongs to. getBezeichnungWunde gives the name of that wound.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.shared.DanUserAuthorization;

/** Ein Wundbericht zu einer Wunde (WundVerhaeltnis) eines Bewohners. */
public class Wundbericht extends BusinessObject {

	public static final String WUNDBERICHTE = "WUNDBERICHTE";
	public static final String WDBE_PERSCLIENT_ID = "WDBE_PERSCLIENT_ID";
	public static final String WDBE_WDVH_ID = "WDBE_WDVH_ID";

	public Wundbericht() {
	}

	public Wundbericht(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(WUNDBERICHTE, (DanUserAuthorization) null, "stammdaten", "onlyItem.wundbericht");
		lTable.setAlias("WDBE");
		lTable.setCorrespondingClass(Wundbericht.class);
		lTable.addColumn(new ColumnDescription(WDBE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(WDBE_WDVH_ID, lTable, false, 15, WundVerhaeltnis.class));
		return lTable;
	}

	/** Die Bezeichnung der Wunde des Berichts (die Wunde wird bei Bedarf gelesen) */
	public String getBezeichnungWunde() {
		try {
			WundVerhaeltnis lWunde = (WundVerhaeltnis) getValue(WDBE_WDVH_ID);
			// A report without a wound gives null. Otherwise readFallsSpalteNull is called on the
			// referenced wound, and its result is cast back to WundVerhaeltnis before the
			// Bezeichnung is read.
			return lWunde == null ? null : ((WundVerhaeltnis) lWunde.readFallsSpalteNull()).getBezeichnung();
		} catch (Exception pEx) {
			// Checked exceptions from the read are rethrown unchecked, so this getter needs no
			// throws clause.
			throw new DanWrappedRunTimeException(pEx);
		}
	}
}
