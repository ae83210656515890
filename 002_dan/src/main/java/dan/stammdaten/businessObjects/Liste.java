/*
 * Stores a saved list definition in LISTEN. It holds a name, an art code for report or interface
 * lists, up to three sort columns each with an ascending flag, and flags that choose which
 * resident groups to include. Parameters are kept in ListenParameter rows that point back to the
 * list. getParameterListe reads them once and caches them in iParameter, and getParameter and
 * addParameter both work on that cache. getBewohnerFilterColumns lists the resident columns that
 * can be used as sort fields.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;
import java.util.HashMap;

/** Eine gespeicherte Liste (Filter) mit Sortierung, Auswahl der Bewohner und Parametern. */
public class Liste extends BusinessObject {

	public static final String LISTEN = "LISTEN";
	public static final String LIST_BEZEICHNUNG = "LIST_BEZEICHNUNG";
	public static final String LIST_ART = "LIST_ART";
	public static final String LIST_SORT_FELD_1 = "LIST_SORT_FELD_1";
	public static final String LIST_SORT_AUFST_1 = "LIST_SORT_AUFST_1";
	public static final String LIST_SORT_FELD_2 = "LIST_SORT_FELD_2";
	public static final String LIST_SORT_AUFST_2 = "LIST_SORT_AUFST_2";
	public static final String LIST_SORT_FELD_3 = "LIST_SORT_FELD_3";
	public static final String LIST_SORT_AUFST_3 = "LIST_SORT_AUFST_3";
	public static final String LIST_AKTUELLE_KZ = "LIST_AKTUELLE_KZ";
	public static final String LIST_EHEMALIGE_KZ = "LIST_EHEMALIGE_KZ";
	public static final String LIST_ALLE_KZ = "LIST_ALLE_KZ";
	public static final String LIST_ZUKUENFTIGE_KZ = "LIST_ZUKUENFTIGE_KZ";
	public static final String LIST_TAGESPFLEGE_KZ = "LIST_TAGESPFLEGE_KZ";
	/** Art einer Liste: Report bzw. Schnittstelle */
	public static final String DAN_REPORT_LIST_ART = "RE";
	public static final String DAN_SCHNITTSTELLE_LIST_ART = "SC";

	public Liste() {
	}

	public Liste(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(LISTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.liste");
		lTable.setAlias("LIST");
		lTable.setCorrespondingClass(Liste.class);
		lTable.addColumn(new ColumnDescription(LIST_BEZEICHNUNG, lTable, false, 50, String.class));
		// The art column holds two characters, which fits the RE and SC codes below.
		lTable.addColumn(new ColumnDescription(LIST_ART, lTable, true, 2, String.class));
		// Sort fields are stored as column names of up to 30 characters, each followed by its
		// Boolean direction column.
		lTable.addColumn(new ColumnDescription(LIST_SORT_FELD_1, lTable, true, 30, String.class));
		lTable.addColumn(new ColumnDescription(LIST_SORT_AUFST_1, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(LIST_SORT_FELD_2, lTable, true, 30, String.class));
		lTable.addColumn(new ColumnDescription(LIST_SORT_AUFST_2, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(LIST_SORT_FELD_3, lTable, true, 30, String.class));
		lTable.addColumn(new ColumnDescription(LIST_SORT_AUFST_3, lTable, true, Boolean.class));
		// These are the resident selection flags. Their getters return the stored Boolean without
		// any default.
		lTable.addColumn(new ColumnDescription(LIST_AKTUELLE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(LIST_EHEMALIGE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(LIST_ALLE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(LIST_ZUKUENFTIGE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(LIST_TAGESPFLEGE_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(LIST_BEZEICHNUNG);
	}

	public String getArt() {
		return (String) getValue(LIST_ART);
	}

	public String getSortierungFeld1() {
		return (String) getValue(LIST_SORT_FELD_1);
	}

	public Boolean getSortierungAufsteigend1() {
		return (Boolean) getValue(LIST_SORT_AUFST_1);
	}

	public String getSortierungFeld2() {
		return (String) getValue(LIST_SORT_FELD_2);
	}

	public Boolean getSortierungAufsteigend2() {
		return (Boolean) getValue(LIST_SORT_AUFST_2);
	}

	public String getSortierungFeld3() {
		return (String) getValue(LIST_SORT_FELD_3);
	}

	public Boolean getSortierungAufsteigend3() {
		return (Boolean) getValue(LIST_SORT_AUFST_3);
	}

	public Boolean getAktuelleBewohnerReport() {
		return (Boolean) getValue(LIST_AKTUELLE_KZ);
	}

	public Boolean getEhemaligeBewohnerReport() {
		return (Boolean) getValue(LIST_EHEMALIGE_KZ);
	}

	public Boolean getAlleBewohnerReport() {
		return (Boolean) getValue(LIST_ALLE_KZ);
	}

	public Boolean getZukuenftigeBewohnerReport() {
		return (Boolean) getValue(LIST_ZUKUENFTIGE_KZ);
	}

	public Boolean getTagespflegeBewohnerReport() {
		return (Boolean) getValue(LIST_TAGESPFLEGE_KZ);
	}

	public void setBezeichnung(String pWert) {
		setValue(LIST_BEZEICHNUNG, pWert);
	}

	/**
	 * Caches the list's parameters. It stays null until the first getParameterListe call and is
	 * then kept, so rows stored later through other objects are not seen.
	 */
	private ArrayList<ListenParameter> iParameter;

	/** Die Parameter der Liste (beim ersten Zugriff gelesen) */
	public ArrayList<ListenParameter> getParameterListe() throws Exception {
		if (iParameter == null) {
			iParameter = new ArrayList<>();
			// An unsaved list has no id and therefore no stored parameters, so it starts with an
			// empty list that addParameter can fill.
			if (getId() != null) {
				QueryDefinition lQuery = new QueryDefinition(ListenParameter.class);
				lQuery.setWhereClause(ListenParameter.LIPA_LIST_ID + " = ?", getId());
				iParameter.addAll(lQuery.<ListenParameter>executeQuery());
			}
		}
		return iParameter;
	}

	/** Der Parameter pBezeichnung, sonst null */
	public ListenParameter getParameter(String pBezeichnung) {
		// Checked exceptions from loading the parameters are wrapped in
		// DanWrappedRunTimeException, so this lookup declares no throws clause.
		try {
			for (ListenParameter lParameter : getParameterListe()) {
				// The comparison is called on pBezeichnung, so a null name throws
				// NullPointerException, while stored parameters without a name simply do not
				// match. If several parameters share a name, the first one wins.
				if (pBezeichnung.equals(lParameter.getBezeichnung())) {
					return lParameter;
				}
			}
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
		return null;
	}

	public void addParameter(ListenParameter pParameter) {
		// The back reference is set before the parameter is added, so a parameter on an unsaved
		// list already points at this Liste object.
		pParameter.setValue(ListenParameter.LIPA_LIST_ID, this);
		try {
			// getParameterListe loads the stored parameters first, so the new parameter is added
			// next to them and does not replace the cache.
			getParameterListe().add(pParameter);
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	/** Die Spalten, nach denen Bewohnerlisten sortiert werden koennen (Sortierfeld -> Spalte) */
	public static HashMap<String, String> getBewohnerFilterColumns() {
		HashMap<String, String> lMap = new HashMap<>();
		// Each column maps to itself, for example PERS_NACHNAME to PERS_NACHNAME. A new map is
		// built on every call, so callers may change it freely.
		for (String lColumn : new String[] { "PERS_NACHNAME", "PERS_VORNAME", "PERS_GEBURTSDATUM", "PERS_FIBU_KLIENT_NR" }) {
			lMap.put(lColumn, lColumn);
		}
		return lMap;
	}
	@Override
	public String toString() {
		// Shows the name, or the base class text while no name is set.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
