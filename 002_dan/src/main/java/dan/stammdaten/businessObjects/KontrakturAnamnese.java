/*
 * Maps the KONTRAKTUR_ANAMNESE table, which links a resident to a dated KANA_STAND. It also offers
 * a lookup of a resident's newest row, run on a connection the caller supplies, so it can share
 * that caller's session.
 */
package dan.stammdaten.businessObjects;

import java.util.ArrayList;
import dan.database.QueryDefinition;
import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class KontrakturAnamnese extends BusinessObject {

	public static final String KONTRAKTUR_ANAMNESE = "KONTRAKTUR_ANAMNESE";
	public static final String KANA_PERSCLIENT_ID = "KANA_PERSCLIENT_ID";
	public static final String KANA_STAND = "KANA_STAND";

	public KontrakturAnamnese() {
	}

	public KontrakturAnamnese(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(KONTRAKTUR_ANAMNESE, (DanUserAuthorization) null, "stammdaten", "onlyItem.kontrakturAnamnese");
		lTable.setAlias("KANA");
		lTable.setCorrespondingClass(KontrakturAnamnese.class);
		lTable.addColumn(new ColumnDescription(KANA_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		// Unlike the numeric KONT_STAND in Kontinenz, KANA_STAND is declared as a DanDate, so
		// "latest" below means latest date.
		lTable.addColumn(new ColumnDescription(KANA_STAND, lTable, true, DanDate.class));
		return lTable;
	}

	/** Der zuletzt erfasste Stand des Bewohners, null ohne */
	public static KontrakturAnamnese getLetzteStandTransparanz(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(KontrakturAnamnese.class);
		lQuery.setWhereClause("KANA_PERSCLIENT_ID = ?", pBewohner);
		// The latest date comes first, and the higher KANA_ID decides between rows with the same
		// date. Only one row is read, and an empty result gives null.
		lQuery.setOrderByClause(" ORDER BY KANA_STAND DESC, KANA_ID DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<KontrakturAnamnese> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
