/*
 * Stores oral health screening records per resident. Before insert it fills in the capture time
 * and a running number per resident, and it can find a resident's newest record.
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

public class MundgesundheitScreening extends BusinessObject {

	public static final String MUNDGESUNDHEIT_SCREENING = "MUNDGESUNDHEIT_SCREENING";
	public static final String MGSC_PERSCLIENT_ID = "MGSC_PERSCLIENT_ID";
	public static final String MGSC_ERFASST_AM = "MGSC_ERFASST_AM";
	public static final String MGSC_STAND = "MGSC_STAND";

	public MundgesundheitScreening() {
	}

	public MundgesundheitScreening(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MUNDGESUNDHEIT_SCREENING, (DanUserAuthorization) null, "stammdaten", "onlyItem.mundgesundheitScreening");
		lTable.setAlias("MGSC");
		lTable.setCorrespondingClass(MundgesundheitScreening.class);
		// Links each screening to a Bewohner; both preInsert and getLetzteTransparanz filter on
		// it.
		lTable.addColumn(new ColumnDescription(MGSC_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		ColumnDescription lErfasstAm = new ColumnDescription(MGSC_ERFASST_AM, lTable, true, DanDate.class);
		lErfasstAm.setZeitSpeichern(true);
		lTable.addColumn(lErfasstAm);
		lTable.addColumn(new ColumnDescription(MGSC_STAND, lTable, true, 5, Long.class));
		return lTable;
	}

	/** Erfasst am (beim Einfuegen jetzt) und Stand (beim Einfuegen der naechste des Bewohners) */
	@Override
	public void preInsert() throws Exception {
		super.preInsert();
		// A capture time or Stand already set by the caller is kept; only null values are filled.
		if (getErfasstAm() == null) {
			setValue(MGSC_ERFASST_AM, Uhr.getTime());
		}
		if (getStand() == null) {
			// Numbers screenings per resident by taking the largest stored MGSC_STAND and adding
			// one: stored 1 and 2 give 3, and no earlier screening gives 1. The row being inserted
			// is not yet in the table, so it does not count.
			QueryDefinition lQuery = new QueryDefinition(getClass());
			lQuery.setWhereClause("MGSC_PERSCLIENT_ID = ? AND MGSC_STAND IS NOT NULL", getValue(MGSC_PERSCLIENT_ID));
			lQuery.setOrderByClause(" ORDER BY MGSC_STAND DESC");
			// Reading a single row is enough because the rows are sorted with the highest Stand
			// first.
			lQuery.setMaxRowReading(1);
			ArrayList<BusinessObject> lLetzter = lQuery.executeQuery(getDanConnection());
			setValue(MGSC_STAND, Long.valueOf(lLetzter.isEmpty() ? 1 : ((Long) lLetzter.get(0).getValue(MGSC_STAND)).longValue() + 1));
		}
	}

	public DanDate getErfasstAm() {
		return (DanDate) getValue(MGSC_ERFASST_AM);
	}

	public Long getStand() {
		return (Long) getValue(MGSC_STAND);
	}

	/** Der zuletzt erfasste Stand des Bewohners, null ohne */
	public static MundgesundheitScreening getLetzteTransparanz(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(MundgesundheitScreening.class);
		lQuery.setWhereClause("MGSC_PERSCLIENT_ID = ?", pBewohner);
		// Newest capture time first, and the higher MGSC_ID first among equal times. The result is
		// null when nothing is stored for the resident.
		lQuery.setOrderByClause(" ORDER BY MGSC_ERFASST_AM DESC, MGSC_ID DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<MundgesundheitScreening> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
