/*
 * Maps the MASSNAHMEN_TERMIN_SORTIERUNG table. Each row gives, for a resident and a
 * Massnahmentermin, a validity period and a minute offset in MTSH_OFFSET. queryMassnahmenTermine
 * loads all rows of one resident and groups them by Termin. getGueltigVon and
 * getGueltigBisEndOfDay give the bounds of each period.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Zu welcher Uhrzeit (Versatz in Minuten) ein Massnahmentermin eines Bewohners in einem Zeitraum in seiner Schicht eingeordnet wird. */
public class MassnahmenTerminSortierHistorie extends BusinessObject {

	public static final String MASSNAHMEN_TERMIN_SORTIERUNG = "MASSNAHMEN_TERMIN_SORTIERUNG";
	public static final String MTSH_PERSCLIENT_ID = "MTSH_PERSCLIENT_ID";
	public static final String MTSH_MSTE_ID = "MTSH_MSTE_ID";
	public static final String MTSH_GUELTIG_VON = "MTSH_GUELTIG_VON";
	public static final String MTSH_GUELTIG_BIS = "MTSH_GUELTIG_BIS";
	public static final String MTSH_OFFSET = "MTSH_OFFSET";

	public MassnahmenTerminSortierHistorie() {
	}

	public MassnahmenTerminSortierHistorie(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MASSNAHMEN_TERMIN_SORTIERUNG, (DanUserAuthorization) null, "stammdaten", "onlyItem.massnahmenTerminSortierHistorie");
		lTable.setAlias("MTSH");
		lTable.setCorrespondingClass(MassnahmenTerminSortierHistorie.class);
		// Besides the optional end, every column is declared in the same way as the mandatory
		// columns of the other tables.
		lTable.addColumn(new ColumnDescription(MTSH_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(MTSH_MSTE_ID, lTable, false, 15, MassnahmenTermin.class));
		lTable.addColumn(new ColumnDescription(MTSH_GUELTIG_VON, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(MTSH_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(MTSH_OFFSET, lTable, false, 5, Long.class));
		return lTable;
	}

	public MassnahmenTermin getMassnahmenTermin() {
		return (MassnahmenTermin) getValue(MTSH_MSTE_ID);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(MTSH_GUELTIG_VON);
	}

	/** Das Ende des letzten Tags (ohne Ende: null, unbegrenzt) */
	public DanDate getGueltigBisEndOfDay() {
		DanDate lBis = (DanDate) getValue(MTSH_GUELTIG_BIS);
		// The stored end is a day, and it is widened to the end of that day so it can be compared
		// directly with timestamps. Example: 31 May becomes the end of 31 May, so any time on that
		// day still falls inside the period.
		return lBis == null ? null : lBis.getEndOfDay();
	}

	/** Die Eintraege des Bewohners je Massnahmentermin, nach Beginn */
	public static Map<MassnahmenTermin, List<MassnahmenTerminSortierHistorie>> queryMassnahmenTermine(Bewohner pBewohner, DanConnection pDanConnection)
			throws Exception {
		QueryDefinition lQuery = new QueryDefinition(MassnahmenTerminSortierHistorie.class);
		lQuery.setWhereClause(MTSH_PERSCLIENT_ID + " = ?", pBewohner.getId());
		// Rows are sorted by Termin and then by start, so each list comes out in ascending start
		// order. The LinkedHashMap keeps the Termine in MSTE_ID order.
		lQuery.setOrderByClause(" ORDER BY " + MTSH_MSTE_ID + ", " + MTSH_GUELTIG_VON);
		Map<MassnahmenTermin, List<MassnahmenTerminSortierHistorie>> lMap = new LinkedHashMap<>();
		for (MassnahmenTerminSortierHistorie lEintrag : lQuery.<MassnahmenTerminSortierHistorie> executeQuery(pDanConnection)) {
			// The first row of a Termin creates its list, and later rows for the same Termin are
			// appended to it.
			lMap.computeIfAbsent(lEintrag.getMassnahmenTermin(), pTermin -> new ArrayList<>()).add(lEintrag);
		}
		return lMap;
	}
}
