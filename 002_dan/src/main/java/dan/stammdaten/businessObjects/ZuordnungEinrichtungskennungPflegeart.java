/*
 * Maps ZUO_EINRICHTUNGSKENNUNG_PFLA, which pairs an Einrichtungskennung with a Pflegeart. Beyond
 * the table description, the class offers the Pflegeart of a row, a copy of a row with the Kennung
 * reference cleared, and a query for all pairs of one Kennung with the Pflegeart table joined.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Eine Pflegeart, deren Bewohner unter einer Einrichtungskennung (Qualitaetsindikatoren) gefuehrt werden. */
public class ZuordnungEinrichtungskennungPflegeart extends BusinessObject {

	public static final String ZUO_EINRICHTUNGSKENNUNG_PFLA = "ZUO_EINRICHTUNGSKENNUNG_PFLA";
	public static final String ZEPF_EIKE_ID = "ZEPF_EIKE_ID";
	public static final String ZEPF_PFLA_ID = "ZEPF_PFLA_ID";

	public ZuordnungEinrichtungskennungPflegeart() {
	}

	public ZuordnungEinrichtungskennungPflegeart(Long pId) {
		super(pId);
	}

	/**
	 * Protected copy constructor that hands the source row to BusinessObject's copy constructor;
	 * cloneWithoutKennung uses it.
	 */
	protected ZuordnungEinrichtungskennungPflegeart(ZuordnungEinrichtungskennungPflegeart pZuordnung) {
		super(pZuordnung);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ZUO_EINRICHTUNGSKENNUNG_PFLA, (DanUserAuthorization) null, "stammdaten", "onlyItem.zuordnungEinrichtungskennungPflegeart");
		lTable.setAlias("ZEPF");
		lTable.setCorrespondingClass(ZuordnungEinrichtungskennungPflegeart.class);
		lTable.addColumn(new ColumnDescription(ZEPF_EIKE_ID, lTable, false, 15, Einrichtungskennung.class));
		lTable.addColumn(new ColumnDescription(ZEPF_PFLA_ID, lTable, false, 15, Pflegeart.class));
		return lTable;
	}

	public Pflegeart getPflegeart() {
		return (Pflegeart) getValue(ZEPF_PFLA_ID);
	}

	/** Eine Kopie derselben Zeile ohne Einrichtungskennung (die Kopie einer Kennung setzt sich selbst ein) */
	public ZuordnungEinrichtungskennungPflegeart cloneWithoutKennung() {
		ZuordnungEinrichtungskennungPflegeart lKopie = new ZuordnungEinrichtungskennungPflegeart(this);
		// Clearing the reference after copying keeps the copy from pointing at the source's
		// Kennung.
		lKopie.setValue(ZEPF_EIKE_ID, null);
		return lKopie;
	}

	/** Die Pflegearten der Einrichtungskennung */
	public static ArrayList<ZuordnungEinrichtungskennungPflegeart> queryZuo(DanConnection pDanConnection, Einrichtungskennung pKennung) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(ZuordnungEinrichtungskennungPflegeart.class);
		lQuery.addJoinQuery(ZEPF_PFLA_ID, new QueryDefinition(Pflegeart.class));
		// pKennung must not be null, because its id is read here.
		lQuery.setWhereClause(ZEPF_EIKE_ID + " = ?", pKennung.getId());
		return lQuery.executeQuery(pDanConnection);
	}
}
