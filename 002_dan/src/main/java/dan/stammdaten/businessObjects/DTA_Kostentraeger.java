/*
 * Holds rows of the DTA_KOSTENTRAEGER table, each linking a Kasse (a Person) and its IK to a
 * partner IK by a two-character link kind, optionally for one billing code. Besides the column
 * getters, getDAV_Info_as_HTML queries all rows for one Kasse, IK and Mandant. It renders them as
 * an HTML tooltip and translates link kinds through the VERKNUEPFUNGEN map.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.gui.DanTextField;
import dan.shared.DanUserAuthorization;
import dan.util.DTA_Verfahren;

import java.util.ArrayList;
import java.util.Map;

/**
 * Ein Eintrag der Kostentraegerdatei (DAV) zu einem Kostentraeger: die Verknuepfung seines Institutionskennzeichens
 * mit einer anderen Stelle (Art der Verknuepfung, z.B. "09" Papierannahmestelle), ggf. nur fuer einen Abrechnungscode.
 */
public class DTA_Kostentraeger extends BusinessObject {

	public static final String DTA_KOSTENTRAEGER = "DTA_KOSTENTRAEGER";
	public static final String DTAK_PERS_ID = "DTAK_PERS_ID";
	public static final String DTAK_IK = "DTAK_IK";
	public static final String DTAK_VERKNUEPFUNG = "DTAK_VERKNUEPFUNG";
	public static final String DTAK_IK_PARTNER = "DTAK_IK_PARTNER";
	public static final String DTAK_ABRECHNUNGSCODE = "DTAK_ABRECHNUNGSCODE";

	public DTA_Kostentraeger() {
	}

	public DTA_Kostentraeger(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DTA_KOSTENTRAEGER, (DanUserAuthorization) null, "stammdaten", "onlyItem.dTA_Kostentraeger");
		lTable.setAlias("DTAK");
		lTable.setCorrespondingClass(DTA_Kostentraeger.class);
		lTable.addColumn(new ColumnDescription(DTAK_PERS_ID, lTable, false, 15, Person.class));
		lTable.addColumn(new ColumnDescription(DTAK_IK, lTable, false, 9, String.class));
		lTable.addColumn(new ColumnDescription(DTAK_VERKNUEPFUNG, lTable, false, 2, String.class));
		lTable.addColumn(new ColumnDescription(DTAK_IK_PARTNER, lTable, true, 9, String.class));
		lTable.addColumn(new ColumnDescription(DTAK_ABRECHNUNGSCODE, lTable, true, 2, String.class));
		return lTable;
	}

	/** Institutionskennzeichen des Kostentraegers */
	public String getIK() {
		return (String) getValue(DTAK_IK);
	}

	/** Art der Verknuepfung ("01" Kostentraeger, "02"/"03" Datenannahmestelle, "09" Papierannahmestelle) */
	public String getVerknuepfung() {
		return (String) getValue(DTAK_VERKNUEPFUNG);
	}

	/**
	 * Die Eintraege der Kostentraegerdatei der Kasse pKasse zum Institutionskennzeichen im Feld pFeld als HTML (Tooltip
	 * des Feldes); null bei leerem Feld. pMandant: der Mandant, dessen Kostentraegerdatei gilt.
	 */
	public static String getDAV_Info_as_HTML(KrankenPflegeKasse pKasse, DTA_Verfahren pVerfahren, DanTextField pFeld, Mandant pMandant) throws Exception {
		// A null or blank field yields null, so no tooltip is built; surrounding spaces are
		// dropped before the IK goes into the heading and the query.
		String lIK = pFeld.getText() == null ? "" : pFeld.getText().trim();
		if (lIK.isEmpty()) {
			return null;
		}
		StringBuilder lHtml = new StringBuilder("<html><b>IK " + lIK + " (" + pVerfahren.getDisplayText() + ")</b>");
		// An unsaved Kasse has no ID, so only the heading is returned, without the note about
		// missing entries.
		if (pKasse.getId() != null) {
			QueryDefinition lQuery = new QueryDefinition(DTA_Kostentraeger.class);
			// All three values are bound as parameters, and the Mandant is the one passed in
			// rather than one looked up here.
			lQuery.setWhereClause(DTAK_PERS_ID + " = ? AND " + DTAK_IK + " = ? AND DTAK_MAND_ID = ?", pKasse.getId(), lIK, pMandant.getId());
			// Sorted by link kind, then partner IK, so an 01 row comes before an 09 row.
			lQuery.setOrderByClause(" ORDER BY " + DTAK_VERKNUEPFUNG + ", " + DTAK_IK_PARTNER);
			ArrayList<DTA_Kostentraeger> lEintraege = lQuery.executeQuery();
			for (DTA_Kostentraeger lEintrag : lEintraege) {
				// Unknown link kinds fall back to a generic label, e.g. "05" renders as
				// "Verknüpfung 05"; a missing partner IK prints as an empty string.
				lHtml.append("<br>").append(VERKNUEPFUNGEN.getOrDefault(lEintrag.getVerknuepfung(), "Verknüpfung " + lEintrag.getVerknuepfung())).append(": ")
						.append(lEintrag.getInstituskennzeichen() == null ? "" : lEintrag.getInstituskennzeichen());
				if (lEintrag.getValue(DTAK_ABRECHNUNGSCODE) != null) {
					lHtml.append(" (Abrechnungscode ").append(lEintrag.getValue(DTAK_ABRECHNUNGSCODE)).append(")");
				}
			}
			// Only reached with a saved Kasse: a query without rows still gets an explicit note
			// instead of a bare heading.
			if (lEintraege.isEmpty()) {
				lHtml.append("<br>Keine Einträge der Kostenträgerdatei");
			}
		}
		return lHtml.append("</html>").toString();
	}

	/**
	 * Labels for the four known link kinds; Map.of makes the map unmodifiable.
	 */
	private static final Map<String, String> VERKNUEPFUNGEN = Map.of("01", "Kostenträger", "02", "Datenannahmestelle mit Entschlüsselungsbefugnis", "03",
			"Datenannahmestelle ohne Entschlüsselungsbefugnis", "09", "Papierannahmestelle");

	/** Institutionskennzeichen der verknuepften Stelle */
	public String getInstituskennzeichen() {
		// Reads DTAK_IK_PARTNER, the IK of the linked Stelle, whereas getIK reads the Kasse's own
		// IK from DTAK_IK.
		return (String) getValue(DTAK_IK_PARTNER);
	}
}
