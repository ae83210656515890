/*
 * Maps rows of DEKUBITUS_RISIKO (alias DEKU), each linked to a resident, with a capture timestamp
 * and a running version number per resident. preInsert fills both values only when they are
 * missing, and the version number depends on rows already stored for the same resident.
 * getLastStandPlausibilitaet reads back the newest entry of a resident.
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

public class DekubitusRisiko extends BusinessObject {

	public static final String DEKUBITUS_RISIKO = "DEKUBITUS_RISIKO";
	public static final String DEKU_PERSCLIENT_ID = "DEKU_PERSCLIENT_ID";
	public static final String DEKU_ERFASST_AM = "DEKU_ERFASST_AM";
	public static final String DEKU_STAND = "DEKU_STAND";

	public DekubitusRisiko() {
	}

	public DekubitusRisiko(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DEKUBITUS_RISIKO, (DanUserAuthorization) null, "stammdaten", "onlyItem.dekubitusRisiko");
		lTable.setAlias("DEKU");
		lTable.setCorrespondingClass(DekubitusRisiko.class);
		lTable.addColumn(new ColumnDescription(DEKU_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		ColumnDescription lErfasstAm = new ColumnDescription(DEKU_ERFASST_AM, lTable, true, DanDate.class);
		// Keeps the time of day as well as the date, so ordering by DEKU_ERFASST_AM can separate
		// several entries made on one day.
		lErfasstAm.setZeitSpeichern(true);
		lTable.addColumn(lErfasstAm);
		lTable.addColumn(new ColumnDescription(DEKU_STAND, lTable, true, 5, Long.class));
		return lTable;
	}

	/** Erfasst am (beim Einfuegen jetzt) und Stand (beim Einfuegen der naechste des Bewohners) */
	@Override
	public void preInsert() throws Exception {
		super.preInsert();
		if (getErfasstAm() == null) {
			// Only an empty capture time is filled; a value set by the caller is kept.
			setValue(DEKU_ERFASST_AM, Uhr.getTime());
		}
		if (getStand() == null) {
			// Reads the resident's highest stored DEKU_STAND (sorted descending, one row, rows
			// without a version excluded). The new value is that number plus one, or 1 if the
			// resident has no numbered row yet; stored versions 1, 2 and 3 give 4.
			QueryDefinition lQuery = new QueryDefinition(getClass());
			lQuery.setWhereClause("DEKU_PERSCLIENT_ID = ? AND DEKU_STAND IS NOT NULL", getValue(DEKU_PERSCLIENT_ID));
			lQuery.setOrderByClause(" ORDER BY DEKU_STAND DESC");
			lQuery.setMaxRowReading(1);
			ArrayList<BusinessObject> lLetzter = lQuery.executeQuery(getDanConnection());
			setValue(DEKU_STAND, Long.valueOf(lLetzter.isEmpty() ? 1 : ((Long) lLetzter.get(0).getValue(DEKU_STAND)).longValue() + 1));
		}
	}

	public DanDate getErfasstAm() {
		return (DanDate) getValue(DEKU_ERFASST_AM);
	}

	public Long getStand() {
		return (Long) getValue(DEKU_STAND);
	}

	/** Der zuletzt erfasste Stand des Bewohners, null ohne */
	public static DekubitusRisiko getLastStandPlausibilitaet(Bewohner pBewohner) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(DekubitusRisiko.class);
		lQuery.setWhereClause("DEKU_PERSCLIENT_ID = ?", pBewohner);
		// Newest capture time comes first, and DEKU_ID descending breaks ties between entries with
		// equal timestamps; the order comes from the capture time, not from DEKU_STAND.
		lQuery.setOrderByClause(" ORDER BY DEKU_ERFASST_AM DESC, DEKU_ID DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<DekubitusRisiko> lListe = lQuery.executeQuery(BusinessObjectUtil.getDanConnection());
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
