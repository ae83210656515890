/*
 * Maps CLIENT_AERZTE, one row per resident-doctor pair, with a setter for the resident, a getter
 * for the doctor and one query that lists a resident's doctors.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Ein Arzt eines Bewohners. */
public class ArztBeziehung extends BusinessObject {

	public static final String CLIENT_AERZTE = "CLIENT_AERZTE";
	public static final String CLAE_PERSCLIENT_ID = "CLAE_PERSCLIENT_ID";
	public static final String CLAE_PERSARZT_ID = "CLAE_PERSARZT_ID";

	public ArztBeziehung() {
	}

	public ArztBeziehung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_AERZTE, (DanUserAuthorization) null, "stammdaten", "onlyItem.arztBeziehung");
		lTable.setAlias("CLAE");
		lTable.setCorrespondingClass(ArztBeziehung.class);
		lTable.addColumn(new ColumnDescription(CLAE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLAE_PERSARZT_ID, lTable, false, 15, Arzt.class));
		return lTable;
	}

	public Arzt getArzt() {
		return (Arzt) getValue(CLAE_PERSARZT_ID);
	}

	public void setBewohner(Bewohner pBewohner) {
		setValue(CLAE_PERSCLIENT_ID, pBewohner);
	}

	/** Die Aerzte des Bewohners mit ihren Daten, nach Namen */
	public static ArrayList<ArztBeziehung> queryAerzteBeziehungen(Long pBewohnerId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(ArztBeziehung.class);
		// The join to the doctor's person row loads the doctor data and supplies PERS_NACHNAME and
		// PERS_VORNAME, which the ORDER BY below needs.
		lQuery.addJoinQuery(CLAE_PERSARZT_ID, new QueryDefinition(Arzt.class));
		// Filters by the resident's ID rather than by the resident object.
		lQuery.setWhereClause(CLAE_PERSCLIENT_ID + " = ?", pBewohnerId);
		// Sorted by surname, then by first name among equal surnames.
		lQuery.setOrderByClause(" ORDER BY PERS_NACHNAME, PERS_VORNAME");
		return lQuery.executeQuery();
	}
}
