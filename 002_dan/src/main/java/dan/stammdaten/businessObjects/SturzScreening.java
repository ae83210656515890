/*
 * Stores fall screenings of a resident as rows of STURZ_SCREENING, each with a capture time and a
 * running number (Stand) per resident. getTableDescription maps the columns, and preInsert fills
 * in the capture time and the number before a new row is written, so callers may leave both empty.
 * getLetzteStand reads back the newest row of a resident.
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

public class SturzScreening extends BusinessObject {

	public static final String STURZ_SCREENING = "STURZ_SCREENING";
	public static final String STSC_PERSCLIENT_ID = "STSC_PERSCLIENT_ID";
	public static final String STSC_ERFASST_AM = "STSC_ERFASST_AM";
	public static final String STSC_STAND = "STSC_STAND";

	public SturzScreening() {
	}

	public SturzScreening(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(STURZ_SCREENING, (DanUserAuthorization) null, "stammdaten", "onlyItem.sturzScreening");
		lTable.setAlias("STSC");
		lTable.setCorrespondingClass(SturzScreening.class);
		lTable.addColumn(new ColumnDescription(STSC_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		ColumnDescription lErfasstAm = new ColumnDescription(STSC_ERFASST_AM, lTable, true, DanDate.class);
		lErfasstAm.setZeitSpeichern(true);
		lTable.addColumn(lErfasstAm);
		lTable.addColumn(new ColumnDescription(STSC_STAND, lTable, true, 5, Long.class));
		return lTable;
	}

	/** Erfasst am (beim Einfuegen jetzt) und Stand (beim Einfuegen der naechste des Bewohners) */
	@Override
	public void preInsert() throws Exception {
		super.preInsert();
		// A capture time that was set beforehand is kept; only an empty one becomes the current
		// time from Uhr.
		if (getErfasstAm() == null) {
			setValue(STSC_ERFASST_AM, Uhr.getTime());
		}
		// The next number is one more than the resident's highest so far: with stored Stands 1, 2
		// and 3, the descending order and the one-row limit read 3, giving 4. With no earlier row,
		// or only rows without a Stand, it is 1.
		if (getStand() == null) {
			QueryDefinition lQuery = new QueryDefinition(getClass());
			lQuery.setWhereClause("STSC_PERSCLIENT_ID = ? AND STSC_STAND IS NOT NULL", getValue(STSC_PERSCLIENT_ID));
			lQuery.setOrderByClause(" ORDER BY STSC_STAND DESC");
			lQuery.setMaxRowReading(1);
			ArrayList<BusinessObject> lLetzter = lQuery.executeQuery(getDanConnection());
			setValue(STSC_STAND, Long.valueOf(lLetzter.isEmpty() ? 1 : ((Long) lLetzter.get(0).getValue(STSC_STAND)).longValue() + 1));
		}
	}

	public DanDate getErfasstAm() {
		return (DanDate) getValue(STSC_ERFASST_AM);
	}

	public Long getStand() {
		return (Long) getValue(STSC_STAND);
	}

	/** Der zuletzt erfasste Stand des Bewohners, null ohne */
	public static SturzScreening getLetzteStand(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(SturzScreening.class);
		lQuery.setWhereClause("STSC_PERSCLIENT_ID = ?", pBewohner);
		// This picks the newest row by capture time, not the one with the highest Stand; rows with
		// the same time go to the higher ID.
		lQuery.setOrderByClause(" ORDER BY STSC_ERFASST_AM DESC, STSC_ID DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<SturzScreening> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
