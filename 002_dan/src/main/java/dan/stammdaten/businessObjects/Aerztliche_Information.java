/*
 * Maps one version (Stand) of a resident's medical information. getTableDescription turns each
 * name in INFOS into a long text column. getLast picks the row with the highest AEIN_STAND.
 * getLastMitZugeordnetenImpfungen then loads the vaccination assignments of that row, joined with
 * their Impfung, and keeps them in a field that only this path fills.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Ein Stand der aerztlichen Informationen eines Bewohners (Allergien, Diagnosen, Medikation, ...); der hoechste Stand gilt. */
public class Aerztliche_Information extends BusinessObject {

	public static final String AERZTLICHE_INFORMATIONEN = "AERZTLICHE_INFORMATIONEN";
	public static final String AEIN_PERSCLIENT_ID = "AEIN_PERSCLIENT_ID";
	public static final String AEIN_STAND = "AEIN_STAND";
	/**
	 * Each name here becomes a String column of length 4000 in getTableDescription, so adding a
	 * name adds a column.
	 */
	private static final String[] INFOS = { "ARZT_INFOS_ALLERGIEN", "ARZT_INFOS_BEMERKUNG", "ARZT_INFOS_BETRACHTUNG", "ARZT_INFOS_DIAGNOSE_DEMENZIELL",
			"ARZT_INFOS_DIAGNOSEN", "ARZT_INFOS_ERKRANKUNGEN", "ARZT_INFOS_IMPFUNGEN", "ARZT_INFOS_MEDIKATION", "ARZT_INFOS_THERAPIEN" };

	/**
	 * Stays null unless the object came from getLastMitZugeordnetenImpfungen.
	 */
	private ArrayList<ZuordnungAerzlicheInformationImpfung> iZugeordneteImpfungen;

	public Aerztliche_Information() {
	}

	public Aerztliche_Information(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(AERZTLICHE_INFORMATIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.aerztliche_Information");
		lTable.setAlias("AEIN");
		lTable.setCorrespondingClass(Aerztliche_Information.class);
		lTable.addColumn(new ColumnDescription(AEIN_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(AEIN_STAND, lTable, true, 10, Long.class));
		for (String lInfo : INFOS) {
			lTable.addColumn(new ColumnDescription(lInfo, lTable, true, 4000, String.class));
		}
		return lTable;
	}

	public Long getStand() {
		return (Long) getValue(AEIN_STAND);
	}

	/** Der hoechste Stand des Bewohners, null ohne */
	public static Aerztliche_Information getLast(Bewohner pBewohner) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Aerztliche_Information.class);
		// The Bewohner object itself is bound as the parameter, not its id.
		lQuery.setWhereClause(AEIN_PERSCLIENT_ID + " = ?", pBewohner);
		// Descending by Stand with a single row read yields the highest Stand. For example, with
		// Stands 3, 5 and 4, the row with 5 is returned. Among equal Stands the order is not
		// fixed.
		lQuery.setOrderByClause(" ORDER BY " + AEIN_STAND + " DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<Aerztliche_Information> lListe = lQuery.executeQuery();
		// An empty result gives null.
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Wie getLast, mit den zugeordneten Impfungen (samt Impfung) */
	public static Aerztliche_Information getLastMitZugeordnetenImpfungen(Bewohner pBewohner) throws Exception {
		Aerztliche_Information lLast = getLast(pBewohner);
		if (lLast != null) {
			QueryDefinition lQuery = new QueryDefinition(ZuordnungAerzlicheInformationImpfung.class);
			// The join on AIIM_IMPF_ID loads the Impfung of each assignment row in the same query.
			lQuery.addJoinQuery(ZuordnungAerzlicheInformationImpfung.AIIM_IMPF_ID, new QueryDefinition(Impfung.class));
			lQuery.setWhereClause(ZuordnungAerzlicheInformationImpfung.AIIM_AEIN_ID + " = ?", lLast);
			// There is no ORDER BY, so the assignments come in whatever order the database returns
			// them.
			lLast.iZugeordneteImpfungen = lQuery.executeQuery();
		}
		return lLast;
	}

	public boolean hasZugeordneteImpfungen() {
		// A null field and an empty list are treated alike here.
		return iZugeordneteImpfungen != null && !iZugeordneteImpfungen.isEmpty();
	}

	public ArrayList<ZuordnungAerzlicheInformationImpfung> getZugeordneteImpfungen() {
		// Returns the field itself, which is null when the object was loaded through getLast.
		return iZugeordneteImpfungen;
	}
}
