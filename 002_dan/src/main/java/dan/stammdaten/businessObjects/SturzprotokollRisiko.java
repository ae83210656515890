/*
 * Keeps fall-protocol risk records of a resident in STURZPROTOKOLL_RISIKO, each with a capture
 * time and a running number (Stand) per resident. getTableDescription supplies the table mapping,
 * and preInsert fills in the capture time and the number when they are still empty at insert.
 * getLastSturzprotokollRisikoPlausibilitaet returns the resident's newest record.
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

public class SturzprotokollRisiko extends BusinessObject {

	public static final String STURZPROTOKOLL_RISIKO = "STURZPROTOKOLL_RISIKO";
	public static final String STPR_PERSCLIENT_ID = "STPR_PERSCLIENT_ID";
	public static final String STPR_ERFASST_AM = "STPR_ERFASST_AM";
	public static final String STPR_STAND = "STPR_STAND";

	public SturzprotokollRisiko() {
	}

	public SturzprotokollRisiko(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(STURZPROTOKOLL_RISIKO, (DanUserAuthorization) null, "stammdaten", "onlyItem.sturzprotokollRisiko");
		lTable.setAlias("STPR");
		lTable.setCorrespondingClass(SturzprotokollRisiko.class);
		lTable.addColumn(new ColumnDescription(STPR_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		ColumnDescription lErfasstAm = new ColumnDescription(STPR_ERFASST_AM, lTable, true, DanDate.class);
		lErfasstAm.setZeitSpeichern(true);
		lTable.addColumn(lErfasstAm);
		lTable.addColumn(new ColumnDescription(STPR_STAND, lTable, true, 5, Long.class));
		return lTable;
	}

	/** Erfasst am (beim Einfuegen jetzt) und Stand (beim Einfuegen der naechste des Bewohners) */
	@Override
	public void preInsert() throws Exception {
		super.preInsert();
		// Only an empty capture time is replaced by the current time from Uhr, so a preset value
		// survives.
		if (getErfasstAm() == null) {
			setValue(STPR_ERFASST_AM, Uhr.getTime());
		}
		// The new Stand is the highest existing Stand of the same resident plus one: stored 1 to 5
		// gives 6, read through the descending sort limited to one row. A resident without any
		// numbered row starts at 1. The query runs on this object's own connection.
		if (getStand() == null) {
			QueryDefinition lQuery = new QueryDefinition(getClass());
			lQuery.setWhereClause("STPR_PERSCLIENT_ID = ? AND STPR_STAND IS NOT NULL", getValue(STPR_PERSCLIENT_ID));
			lQuery.setOrderByClause(" ORDER BY STPR_STAND DESC");
			lQuery.setMaxRowReading(1);
			ArrayList<BusinessObject> lLetzter = lQuery.executeQuery(getDanConnection());
			setValue(STPR_STAND, Long.valueOf(lLetzter.isEmpty() ? 1 : ((Long) lLetzter.get(0).getValue(STPR_STAND)).longValue() + 1));
		}
	}

	public DanDate getErfasstAm() {
		return (DanDate) getValue(STPR_ERFASST_AM);
	}

	public Long getStand() {
		return (Long) getValue(STPR_STAND);
	}

	/** Der zuletzt erfasste Stand des Bewohners, null ohne */
	public static SturzprotokollRisiko getLastSturzprotokollRisikoPlausibilitaet(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(SturzprotokollRisiko.class);
		lQuery.setWhereClause("STPR_PERSCLIENT_ID = ?", pBewohner);
		// Sorting by capture time makes the result the latest captured record, which need not
		// carry the highest Stand; the ID breaks ties.
		lQuery.setOrderByClause(" ORDER BY STPR_ERFASST_AM DESC, STPR_ID DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<SturzprotokollRisiko> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
