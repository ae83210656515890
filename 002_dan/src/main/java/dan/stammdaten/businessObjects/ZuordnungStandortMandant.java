/*
 * Links a Standort-Mandant to its Hauptmandant through two columns that both refer to Mandant. A
 * caller first finds the link with queryZuordnung, passing the Standort, and then reads the full
 * Hauptmandant with getHauptmandant.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Ein Standortmandant und der Hauptmandant, zu dem er gehoert (der z.B. die Gutschriftnummern vergibt). */
public class ZuordnungStandortMandant extends BusinessObject {

	public static final String ZUO_STANDORT_MANDANT = "ZUO_STANDORT_MANDANT";
	public static final String ZSTM_STANDORT_MAND_ID = "ZSTM_STANDORT_MAND_ID";
	public static final String ZSTM_HAUPT_MAND_ID = "ZSTM_HAUPT_MAND_ID";

	public ZuordnungStandortMandant() {
	}

	public ZuordnungStandortMandant(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ZUO_STANDORT_MANDANT, (DanUserAuthorization) null, "mandant", "onlyItem.zuordnungStandortMandant");
		lTable.setAlias("ZSTM");
		lTable.setMandantVorbelegt(false);
		lTable.setCorrespondingClass(ZuordnungStandortMandant.class);
		lTable.addColumn(new ColumnDescription(ZSTM_STANDORT_MAND_ID, lTable, false, 15, Mandant.class));
		lTable.addColumn(new ColumnDescription(ZSTM_HAUPT_MAND_ID, lTable, false, 15, Mandant.class));
		return lTable;
	}

	/** Der Hauptmandant mit allen Werten */
	public Mandant getHauptmandant() throws Exception {
		// The row must have a Hauptmandant: if the column value is null, the call to
		// readFallsSpalteNull on it throws a NullPointerException.
		return (Mandant) ((Mandant) getValue(ZSTM_HAUPT_MAND_ID)).readFallsSpalteNull();
	}

	/** Die Zuordnung des Standortmandanten pStandort, null ohne */
	public static ZuordnungStandortMandant queryZuordnung(Mandant pStandort) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(ZuordnungStandortMandant.class);
		// pStandort must not be null; its id is bound to the placeholder rather than written into
		// the SQL text.
		lQuery.setWhereClause(ZSTM_STANDORT_MAND_ID + " = ?", pStandort.getId());
		ArrayList<ZuordnungStandortMandant> lListe = lQuery.executeQuery();
		// If several rows match the Standort, only the first one in the result is returned.
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
