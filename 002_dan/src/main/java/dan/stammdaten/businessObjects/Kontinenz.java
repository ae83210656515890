/*
 * Maps the KONTINENZ table to a business object that holds, per resident, a capture time and a
 * KONT_STAND number. getTableDescription declares the columns. preInsert fills both values when a
 * new row lacks them, and getLetzteTransparanz reads back a resident's newest row.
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

public class Kontinenz extends BusinessObject {

	public static final String KONTINENZ = "KONTINENZ";
	public static final String KONT_PERSCLIENT_ID = "KONT_PERSCLIENT_ID";
	public static final String KONT_ERFASST_AM = "KONT_ERFASST_AM";
	public static final String KONT_STAND = "KONT_STAND";

	public Kontinenz() {
	}

	public Kontinenz(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(KONTINENZ, (DanUserAuthorization) null, "stammdaten", "onlyItem.kontinenz");
		lTable.setAlias("KONT");
		lTable.setCorrespondingClass(Kontinenz.class);
		lTable.addColumn(new ColumnDescription(KONT_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		ColumnDescription lErfasstAm = new ColumnDescription(KONT_ERFASST_AM, lTable, true, DanDate.class);
		lErfasstAm.setZeitSpeichern(true);
		lTable.addColumn(lErfasstAm);
		lTable.addColumn(new ColumnDescription(KONT_STAND, lTable, true, 5, Long.class));
		return lTable;
	}

	/** Erfasst am (beim Einfuegen jetzt) und Stand (beim Einfuegen der naechste des Bewohners) */
	@Override
	public void preInsert() throws Exception {
		super.preInsert();
		// Only a missing capture time is filled from Uhr.getTime(), so a value the caller set
		// before saving is kept.
		if (getErfasstAm() == null) {
			setValue(KONT_ERFASST_AM, Uhr.getTime());
		}
		if (getStand() == null) {
			// The next number is one above the resident's highest existing one. Rows with a null
			// KONT_STAND are excluded, so the single top row can be cast and incremented without
			// meeting a null.
			QueryDefinition lQuery = new QueryDefinition(getClass());
			lQuery.setWhereClause("KONT_PERSCLIENT_ID = ? AND KONT_STAND IS NOT NULL", getValue(KONT_PERSCLIENT_ID));
			lQuery.setOrderByClause(" ORDER BY KONT_STAND DESC");
			lQuery.setMaxRowReading(1);
			ArrayList<BusinessObject> lLetzter = lQuery.executeQuery(getDanConnection());
			// Example: a highest existing number of 4 gives 5, and a resident with no earlier
			// numbered row starts at 1.
			setValue(KONT_STAND, Long.valueOf(lLetzter.isEmpty() ? 1 : ((Long) lLetzter.get(0).getValue(KONT_STAND)).longValue() + 1));
		}
	}

	public DanDate getErfasstAm() {
		return (DanDate) getValue(KONT_ERFASST_AM);
	}

	public Long getStand() {
		return (Long) getValue(KONT_STAND);
	}

	/** Der zuletzt erfasste Stand des Bewohners, null ohne */
	public static Kontinenz getLetzteTransparanz(Bewohner pBewohner) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Kontinenz.class);
		lQuery.setWhereClause("KONT_PERSCLIENT_ID = ?", pBewohner);
		// The newest capture time wins, and KONT_ID decides between rows captured at the same
		// time. The connection comes from BusinessObjectUtil rather than from the caller.
		lQuery.setOrderByClause(" ORDER BY KONT_ERFASST_AM DESC, KONT_ID DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<Kontinenz> lListe = lQuery.executeQuery(BusinessObjectUtil.getDanConnection());
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
