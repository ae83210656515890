/*
 * Maps ZUO_QUALIFIKATIONSGRUPPEN_EINST, whose rows pair a MassnahmeArt with a
 * Qualifikationsgruppen entry. queryQualifikationsGruppe looks up the row for one MassnahmeArt and
 * for the current client of the connection that BusinessObjectUtil provides.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.MassnahmeArt;

import java.util.ArrayList;

/** Die Qualifikationsgruppe, die neue Massnahmen einer Massnahmeart erhalten (Einstellung je Mandant). */
public class ZuordnungQualifikationsGruppenEinstellungen extends BusinessObject {

	public static final String ZUO_QUALIFIKATIONSGRUPPEN_EINST = "ZUO_QUALIFIKATIONSGRUPPEN_EINST";
	public static final String ZQGE_MASSNAHM_ART = "ZQGE_MASSNAHM_ART";
	public static final String ZQGE_QUGR_ID = "ZQGE_QUGR_ID";

	public ZuordnungQualifikationsGruppenEinstellungen() {
	}

	public ZuordnungQualifikationsGruppenEinstellungen(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ZUO_QUALIFIKATIONSGRUPPEN_EINST, (DanUserAuthorization) null, "stammdaten", "onlyItem.zuordnungQualifikationsGruppenEinstellungen");
		lTable.setAlias("ZQGE");
		lTable.setCorrespondingClass(ZuordnungQualifikationsGruppenEinstellungen.class);
		// The MassnahmeArt is stored directly as a column value declared with MassnahmeArt.class
		// and is bound the same way in the query below.
		lTable.addColumn(new ColumnDescription(ZQGE_MASSNAHM_ART, lTable, false, 2, MassnahmeArt.class));
		lTable.addColumn(new ColumnDescription(ZQGE_QUGR_ID, lTable, false, 15, Qualifikationsgruppen.class));
		return lTable;
	}

	public Qualifikationsgruppen getQualifikationsGruppe() {
		return (Qualifikationsgruppen) getValue(ZQGE_QUGR_ID);
	}

	/** Die Einstellung des aktuellen Mandanten zur Massnahmeart, null ohne */
	public static ZuordnungQualifikationsGruppenEinstellungen queryQualifikationsGruppe(MassnahmeArt pArt) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(ZuordnungQualifikationsGruppenEinstellungen.class);
		// The client comes from BusinessObjectUtil.getDanConnection() at call time, so the result
		// depends on which client that connection is set to.
		lQuery.setWhereClause("ZQGE_MASSNAHM_ART = ? AND ZQGE_MAND_ID = ?", pArt, BusinessObjectUtil.getDanConnection().getCurrentMandant());
		ArrayList<ZuordnungQualifikationsGruppenEinstellungen> lListe = lQuery.executeQuery();
		// Without a match the method returns null. With several matches it takes the first row,
		// and since no ORDER BY is set, which row that is, is not fixed.
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
