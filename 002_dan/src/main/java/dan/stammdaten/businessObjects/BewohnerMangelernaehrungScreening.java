/*
 * Stores each Mangelernaehrung screening of a resident with a capture time and a running Stand per
 * resident. preInsert fills both before insertion when they are missing, and getLetzteTransparanz
 * returns the latest record by capture time.
 */
package dan.stammdaten.businessObjects;

import dan.util.Uhr;
import dan.util.DanDate;
import java.util.ArrayList;
import dan.database.QueryDefinition;
import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class BewohnerMangelernaehrungScreening extends BusinessObject {

	public static final String MANGELERNAEHRUNG_SCREENING = "MANGELERNAEHRUNG_SCREENING";
	public static final String MASC_PERSCLIENT_ID = "MASC_PERSCLIENT_ID";
	public static final String MASC_ERFASST_AM = "MASC_ERFASST_AM";
	public static final String MASC_STAND = "MASC_STAND";

	public BewohnerMangelernaehrungScreening() {
	}

	public BewohnerMangelernaehrungScreening(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MANGELERNAEHRUNG_SCREENING, (DanUserAuthorization) null, "stammdaten", "onlyItem.bewohnerMangelernaehrungScreening");
		lTable.setAlias("MASC");
		lTable.setCorrespondingClass(BewohnerMangelernaehrungScreening.class);
		lTable.addColumn(new ColumnDescription(MASC_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		ColumnDescription lErfasstAm = new ColumnDescription(MASC_ERFASST_AM, lTable, true, DanDate.class);
		lErfasstAm.setZeitSpeichern(true);
		lTable.addColumn(lErfasstAm);
		lTable.addColumn(new ColumnDescription(MASC_STAND, lTable, true, 5, Long.class));
		return lTable;
	}

	/** Erfasst am (beim Einfuegen jetzt) und Stand (beim Einfuegen der naechste des Bewohners) */
	@Override
	public void preInsert() throws Exception {
		super.preInsert();
		if (getErfasstAm() == null) {
			setValue(MASC_ERFASST_AM, Uhr.getTime());
		}
		if (getStand() == null) {
			QueryDefinition lQuery = new QueryDefinition(getClass());
			// Only rows that already carry a Stand are read, so the Long cast below never sees
			// null.
			lQuery.setWhereClause("MASC_PERSCLIENT_ID = ? AND MASC_STAND IS NOT NULL", getValue(MASC_PERSCLIENT_ID));
			lQuery.setOrderByClause(" ORDER BY MASC_STAND DESC");
			lQuery.setMaxRowReading(1);
			ArrayList<BusinessObject> lLetzter = lQuery.executeQuery(getDanConnection());
			// The next Stand is the resident's highest plus one, or 1 for the first record.
			// Example: highest 5 gives 6. The lookup uses this object's own connection.
			setValue(MASC_STAND, Long.valueOf(lLetzter.isEmpty() ? 1 : ((Long) lLetzter.get(0).getValue(MASC_STAND)).longValue() + 1));
		}
	}

	public DanDate getErfasstAm() {
		return (DanDate) getValue(MASC_ERFASST_AM);
	}

	public Long getStand() {
		return (Long) getValue(MASC_STAND);
	}

	/** Der zuletzt erfasste Stand des Bewohners, null ohne */
	public static BewohnerMangelernaehrungScreening getLetzteTransparanz(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(BewohnerMangelernaehrungScreening.class);
		lQuery.setWhereClause("MASC_PERSCLIENT_ID = ?", pBewohner);
		// Sorts by capture time, newest first, with the higher id breaking ties, and reads one
		// row; null when the resident has none.
		lQuery.setOrderByClause(" ORDER BY MASC_ERFASST_AM DESC, MASC_ID DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<BewohnerMangelernaehrungScreening> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
