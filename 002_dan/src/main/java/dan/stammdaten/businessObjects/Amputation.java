/*
 * Maps dated versions (Stand) of a resident's amputation description. queryLastStandBisHeuteReal
 * returns the newest version dated no later than today, or null when there is none.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.Uhr;

import java.util.ArrayList;

/** Ein Stand der Amputationen eines Bewohners (welche Gliedmassen), ab einem Tag. */
public class Amputation extends BusinessObject {

	public static final String AMPUTATIONEN = "AMPUTATIONEN";
	public static final String AMPU_PERSCLIENT_ID = "AMPU_PERSCLIENT_ID";
	public static final String AMPU_STAND = "AMPU_STAND";
	public static final String AMPU_BESCHREIBUNG = "AMPU_BESCHREIBUNG";

	public Amputation() {
	}

	public Amputation(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(AMPUTATIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.amputation");
		lTable.setAlias("AMPU");
		lTable.setCorrespondingClass(Amputation.class);
		lTable.addColumn(new ColumnDescription(AMPU_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		// AMPU_STAND is a DanDate column without setZeitSpeichern, compared below against a date
		// without time.
		lTable.addColumn(new ColumnDescription(AMPU_STAND, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(AMPU_BESCHREIBUNG, lTable, true, 2000, String.class));
		return lTable;
	}

	/** Der letzte Stand des Bewohners, der heute schon gilt; null ohne */
	public static Amputation queryLastStandBisHeuteReal(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Amputation.class);
		// Today's date without time is the upper bound, and it is inclusive. For example, with
		// Stands on the 1st and the 20th and today being the 10th, the one from the 1st is found.
		// The resident is bound by id.
		lQuery.setWhereClause(AMPU_PERSCLIENT_ID + " = ? AND " + AMPU_STAND + " <= ?", pBewohner.getId(), Uhr.getTime().getDatumOhneZeit());
		// Descending by date with one row read gives the newest valid Stand. Two Stands on the
		// same date have no further sort key.
		lQuery.setOrderByClause(" ORDER BY " + AMPU_STAND + " DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<Amputation> lListe = lQuery.executeQuery(pDanConnection);
		// Without a matching Stand the result is null.
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
