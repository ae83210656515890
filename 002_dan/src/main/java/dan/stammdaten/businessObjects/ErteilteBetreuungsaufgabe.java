/*
 * Maps ERTEILTE_BETREUUNGSAUFGABEN: each row links a BetreuerBeziehung to one Betreuungsaufgabe. A
 * row can also carry the issuing Gericht and an optional validity period (from/to).
 * queryErteilteBetreuungsaufgaben reads the tasks of one guardian relation and can narrow them to
 * the period around today. It always joins the task definition, so getBetreuungsaufgabe returns a
 * loaded object.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.Uhr;

import java.util.ArrayList;

/** Ein Aufgabenkreis, den ein Gericht einem Betreuer erteilt hat. */
public class ErteilteBetreuungsaufgabe extends BusinessObject {

	public static final String ERTEILTE_BETREUUNGSAUFGABEN = "ERTEILTE_BETREUUNGSAUFGABEN";
	public static final String EAUF_CLBT_ID = "EAUF_CLBT_ID";
	public static final String EAUF_BEAU_ID = "EAUF_BEAU_ID";
	public static final String EAUF_GERICHT_ID = "EAUF_GERICHT_ID";
	public static final String EAUF_ERTEILT_VON = "EAUF_ERTEILT_VON";
	public static final String EAUF_ERTEILT_BIS = "EAUF_ERTEILT_BIS";

	public ErteilteBetreuungsaufgabe() {
	}

	public ErteilteBetreuungsaufgabe(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ERTEILTE_BETREUUNGSAUFGABEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.erteilteBetreuungsaufgabe");
		lTable.setAlias("EAUF");
		lTable.setCorrespondingClass(ErteilteBetreuungsaufgabe.class);
		lTable.addColumn(new ColumnDescription(EAUF_CLBT_ID, lTable, false, 15, BetreuerBeziehung.class));
		lTable.addColumn(new ColumnDescription(EAUF_BEAU_ID, lTable, false, 15, Betreuungsaufgabe.class));
		lTable.addColumn(new ColumnDescription(EAUF_GERICHT_ID, lTable, true, 15, Gericht.class));
		// Both date columns take true as their third argument, like the court column, while the
		// relation and task columns take false.
		lTable.addColumn(new ColumnDescription(EAUF_ERTEILT_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(EAUF_ERTEILT_BIS, lTable, true, DanDate.class));
		return lTable;
	}

	public Betreuungsaufgabe getBetreuungsaufgabe() {
		return (Betreuungsaufgabe) getValue(EAUF_BEAU_ID);
	}

	public Gericht getGericht() {
		return (Gericht) getValue(EAUF_GERICHT_ID);
	}

	public DanDate getErteiltVon() {
		return (DanDate) getValue(EAUF_ERTEILT_VON);
	}

	public DanDate getErteiltBis() {
		return (DanDate) getValue(EAUF_ERTEILT_BIS);
	}

	public void setBetreuerBeziehung(BetreuerBeziehung pWert) {
		setValue(EAUF_CLBT_ID, pWert);
	}

	/** Die Aufgaben der Betreuer-Beziehung pBeziehungId; pNurAktuelle: nur die heute erteilten */
	public static ArrayList<ErteilteBetreuungsaufgabe> queryErteilteBetreuungsaufgaben(Long pBeziehungId, boolean pNurAktuelle) throws Exception {
		// Columns carry the "EAUF." prefix because the query joins Betreuungsaufgabe, whose
		// columns would otherwise share the statement.
		WhereBedingung lWhere = new WhereBedingung().add("EAUF." + EAUF_CLBT_ID + " = ?", pBeziehungId);
		if (pNurAktuelle) {
			// The current time comes from Uhr, not the system clock directly, so every date check
			// here uses the same time source.
			DanDate lHeute = Uhr.getTime();
			// Today is passed as both start and end of the period, so the condition is built for
			// the single day today.
			lWhere.addZeitraum("EAUF." + EAUF_ERTEILT_VON, "EAUF." + EAUF_ERTEILT_BIS, lHeute, lHeute);
		}
		QueryDefinition lQuery = new QueryDefinition(ErteilteBetreuungsaufgabe.class);
		// The join is added before the conditions are applied, so the "EAUF." names in the WHERE
		// text refer to the main table of this query.
		lQuery.addJoinQuery(EAUF_BEAU_ID, new QueryDefinition(Betreuungsaufgabe.class));
		// setzeIn copies the collected conditions and their values into the query; without it the
		// query would return every row.
		lWhere.setzeIn(lQuery);
		return lQuery.executeQuery();
	}
}
