/*
 * Stores each Mangelernaehrung assessment of a resident with two flags, a capture time and a
 * running Stand per resident. preInsert fills the time and the next Stand before the row is
 * written; getLetztePlausibilitaet returns the latest record by capture time.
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

public class BewohnerMangelernaehrungAssessment extends BusinessObject {

	public static final String MANGELERNAEHRUNG_ASSESSMENT = "MANGELERNAEHRUNG_ASSESSMENT";
	public static final String MAAS_FLUESSIGKEITS_KZ = "MAAS_FLUESSIGKEITS_KZ";
	public static final String MAAS_MANGELERNAEHR_KZ = "MAAS_MANGELERNAEHR_KZ";
	public static final String MAAS_PERSCLIENT_ID = "MAAS_PERSCLIENT_ID";
	public static final String MAAS_ERFASST_AM = "MAAS_ERFASST_AM";
	public static final String MAAS_STAND = "MAAS_STAND";

	public BewohnerMangelernaehrungAssessment() {
	}

	public BewohnerMangelernaehrungAssessment(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MANGELERNAEHRUNG_ASSESSMENT, (DanUserAuthorization) null, "stammdaten", "onlyItem.bewohnerMangelernaehrungAssessment");
		lTable.setAlias("MAAS");
		lTable.setCorrespondingClass(BewohnerMangelernaehrungAssessment.class);
		lTable.addColumn(new ColumnDescription(MAAS_FLUESSIGKEITS_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(MAAS_MANGELERNAEHR_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(MAAS_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		ColumnDescription lErfasstAm = new ColumnDescription(MAAS_ERFASST_AM, lTable, true, DanDate.class);
		lErfasstAm.setZeitSpeichern(true);
		lTable.addColumn(lErfasstAm);
		lTable.addColumn(new ColumnDescription(MAAS_STAND, lTable, true, 5, Long.class));
		return lTable;
	}

	/** Erfasst am (beim Einfuegen jetzt) und Stand (beim Einfuegen der naechste des Bewohners) */
	@Override
	public void preInsert() throws Exception {
		super.preInsert();
		if (getErfasstAm() == null) {
			setValue(MAAS_ERFASST_AM, Uhr.getTime());
		}
		if (getStand() == null) {
			QueryDefinition lQuery = new QueryDefinition(getClass());
			// Rows with no Stand are excluded so the value cast to Long below is never null.
			lQuery.setWhereClause("MAAS_PERSCLIENT_ID = ? AND MAAS_STAND IS NOT NULL", getValue(MAAS_PERSCLIENT_ID));
			lQuery.setOrderByClause(" ORDER BY MAAS_STAND DESC");
			lQuery.setMaxRowReading(1);
			ArrayList<BusinessObject> lLetzter = lQuery.executeQuery(getDanConnection());
			// The next Stand is the resident's highest plus one, or 1 for the first record.
			// Example: existing Stands 1, 2 and 3 give 4. The lookup runs on this object's own
			// connection.
			setValue(MAAS_STAND, Long.valueOf(lLetzter.isEmpty() ? 1 : ((Long) lLetzter.get(0).getValue(MAAS_STAND)).longValue() + 1));
		}
	}

	public DanDate getErfasstAm() {
		return (DanDate) getValue(MAAS_ERFASST_AM);
	}

	public Long getStand() {
		return (Long) getValue(MAAS_STAND);
	}

	/** Der zuletzt erfasste Stand des Bewohners, null ohne */
	public static BewohnerMangelernaehrungAssessment getLetztePlausibilitaet(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(BewohnerMangelernaehrungAssessment.class);
		lQuery.setWhereClause("MAAS_PERSCLIENT_ID = ?", pBewohner);
		// The latest record is chosen by capture time, not by Stand; the higher id breaks ties and
		// null means none.
		lQuery.setOrderByClause(" ORDER BY MAAS_ERFASST_AM DESC, MAAS_ID DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<BewohnerMangelernaehrungAssessment> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
