/*
 * Stores oral health assessment records per resident. Before insert it fills in the capture time
 * and a running number per resident, and it can find a resident's most recent record.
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

public class MundgesundheitAssessment extends BusinessObject {

	public static final String MUNDGESUNDHEIT_ASSESSMENT = "MUNDGESUNDHEIT_ASSESSMENT";
	public static final String MGAS_PERSCLIENT_ID = "MGAS_PERSCLIENT_ID";
	public static final String MGAS_ERFASST_AM = "MGAS_ERFASST_AM";
	public static final String MGAS_STAND = "MGAS_STAND";

	public MundgesundheitAssessment() {
	}

	public MundgesundheitAssessment(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MUNDGESUNDHEIT_ASSESSMENT, (DanUserAuthorization) null, "stammdaten", "onlyItem.mundgesundheitAssessment");
		lTable.setAlias("MGAS");
		lTable.setCorrespondingClass(MundgesundheitAssessment.class);
		// Links each record to a Bewohner; both the numbering in preInsert and the latest-record
		// lookup filter on this column.
		lTable.addColumn(new ColumnDescription(MGAS_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		ColumnDescription lErfasstAm = new ColumnDescription(MGAS_ERFASST_AM, lTable, true, DanDate.class);
		lErfasstAm.setZeitSpeichern(true);
		lTable.addColumn(lErfasstAm);
		lTable.addColumn(new ColumnDescription(MGAS_STAND, lTable, true, 5, Long.class));
		return lTable;
	}

	/** Erfasst am (beim Einfuegen jetzt) und Stand (beim Einfuegen der naechste des Bewohners) */
	@Override
	public void preInsert() throws Exception {
		super.preInsert();
		// Only values left null are filled, so a caller can preset the capture time or the Stand.
		if (getErfasstAm() == null) {
			setValue(MGAS_ERFASST_AM, Uhr.getTime());
		}
		if (getStand() == null) {
			// The new Stand is the highest stored Stand of the same resident plus one: existing 1,
			// 2 and 3 give 4, and none gives 1. The query runs before this row is inserted, so the
			// row itself is not counted.
			QueryDefinition lQuery = new QueryDefinition(getClass());
			lQuery.setWhereClause("MGAS_PERSCLIENT_ID = ? AND MGAS_STAND IS NOT NULL", getValue(MGAS_PERSCLIENT_ID));
			lQuery.setOrderByClause(" ORDER BY MGAS_STAND DESC");
			// One row is enough because the descending order puts the highest Stand first.
			lQuery.setMaxRowReading(1);
			ArrayList<BusinessObject> lLetzter = lQuery.executeQuery(getDanConnection());
			setValue(MGAS_STAND, Long.valueOf(lLetzter.isEmpty() ? 1 : ((Long) lLetzter.get(0).getValue(MGAS_STAND)).longValue() + 1));
		}
	}

	public DanDate getErfasstAm() {
		return (DanDate) getValue(MGAS_ERFASST_AM);
	}

	public Long getStand() {
		return (Long) getValue(MGAS_STAND);
	}

	/** Der zuletzt erfasste Stand des Bewohners, null ohne */
	public static MundgesundheitAssessment getLetztePlausibilitaet(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(MundgesundheitAssessment.class);
		lQuery.setWhereClause("MGAS_PERSCLIENT_ID = ?", pBewohner);
		// Latest by capture time; records with the same time are ordered by the higher MGAS_ID.
		// The result is null when the resident has no record.
		lQuery.setOrderByClause(" ORDER BY MGAS_ERFASST_AM DESC, MGAS_ID DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<MundgesundheitAssessment> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
