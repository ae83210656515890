package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Die Schwellen der Vitalwerte: ohne Bewohner die des Mandanten, mit Bewohner dessen eigene. Zu jedem
 * Wert aus VITA_SCHWELL_LIST gibt es die Spalten SCHW_&lt;Wert&gt;_MIN und SCHW_&lt;Wert&gt;_MAX.
 */
public class SchwellenParameter extends BusinessObject {

	public static final String SCHWELLEN_PARAMETER = "SCHWELLEN_PARAMETER";
	public static final String SCHW_PERSCLIENT_ID = "SCHW_PERSCLIENT_ID";

	/** Die Vitalwerte mit Schwellen: Spalte des Vitalwerts, Bezeichnung, Einheit */
	public static final List<String[]> VITA_SCHWELL_LIST = DanUtil.createArrayList(new String[][] {
		{ Vitalwert.VITA_RR_SYST, "Blutdruck systolisch", "mmHg" }, { Vitalwert.VITA_RR_DIAST, "Blutdruck diastolisch", "mmHg" },
		{ Vitalwert.VITA_PULS, "Puls", "/min" }, { Vitalwert.VITA_TEMPERATUR, "Temperatur", "°C" },
		{ Vitalwert.VITA_BLUTZ_MG, "Blutzucker", "mg/dl" } });

	public SchwellenParameter() {
	}

	public SchwellenParameter(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SCHWELLEN_PARAMETER, (DanUserAuthorization) null, "stammdaten", "onlyItem.schwellenParameter");
		lTable.setAlias("SCHW");
		lTable.setCorrespondingClass(SchwellenParameter.class);
		lTable.addColumn(new ColumnDescription(SCHW_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		for (String[] lWert : VITA_SCHWELL_LIST) {
			// Each vital value gets two nullable columns, so a new entry in VITA_SCHWELL_LIST adds
			// columns here.
			lTable.addColumn(new ColumnDescription(getMinSpalte(lWert[0]), lTable, true, 5, Double.class));
			lTable.addColumn(new ColumnDescription(getMaxSpalte(lWert[0]), lTable, true, 5, Double.class));
		}
		return lTable;
	}

	public static String getMinSpalte(String pVitalSpalte) {
		// Drops the first five characters of the vital column, e.g. "VITA_PULS" would give
		// "SCHW_PULS_MIN". Names shorter than five characters throw.
		return "SCHW_" + pVitalSpalte.substring(5) + "_MIN";
	}

	public static String getMaxSpalte(String pVitalSpalte) {
		return "SCHW_" + pVitalSpalte.substring(5) + "_MAX";
	}

	/** Die Schwellen des Bewohners, ohne eigene die des Mandanten, null ohne beide */
	public static SchwellenParameter getSchwellenParameters(Bewohner pBewohner) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(SchwellenParameter.class);
		// A null pBewohner throws NullPointerException.
		lQuery.setWhereClause("(SCHW_PERSCLIENT_ID = ? OR SCHW_PERSCLIENT_ID IS NULL)", pBewohner.getId());
		// der eigene Eintrag des Bewohners vor dem des Mandanten
		lQuery.setOrderByClause(" ORDER BY SCHW_PERSCLIENT_ID NULLS LAST");
		// Only the first row is used, which is the Bewohner's own row whenever one exists.
		ArrayList<SchwellenParameter> lListe = lQuery.executeQuery();
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
