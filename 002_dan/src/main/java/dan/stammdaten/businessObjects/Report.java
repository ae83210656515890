package dan.stammdaten.businessObjects;

import dan.danReport.wizard.DanRFieldTree;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Report: seine Bezeichnung, die Liste (Art und Auswahl der Bewohner) und seine Definition (Tabelle, Spalten, Filter). */
public class Report extends BusinessObject {

	public static final String REPORTS = "REPORTS";
	public static final String REPT_BEZEICHNUNG = "REPT_BEZEICHNUNG";
	public static final String REPT_LIST_ID = "REPT_LIST_ID";
	public static final String REPT_DEFINITION = "REPT_DEFINITION";

	/** Der aus der Definition und den Filtern aufgebaute Baum der Felder; nur im Speicher */
	private DanRFieldTree iFieldTree;

	public Report() {
	}

	public Report(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(REPORTS, (DanUserAuthorization) null, "stammdaten", "onlyItem.report");
		lTable.setAlias("REPT");
		lTable.setCorrespondingClass(Report.class);
		lTable.addColumn(new ColumnDescription(REPT_BEZEICHNUNG, lTable, false, 100, String.class));
		// The Liste the report belongs to, with the art and selection of the Bewohner.
		lTable.addColumn(new ColumnDescription(REPT_LIST_ID, lTable, true, 15, Liste.class));
		// The whole definition text must fit into 4000 characters.
		lTable.addColumn(new ColumnDescription(REPT_DEFINITION, lTable, true, 4000, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(REPT_BEZEICHNUNG);
	}

	public void setBezeichnung(String pBezeichnung) {
		setValue(REPT_BEZEICHNUNG, pBezeichnung);
	}

	public Liste getListe() {
		return (Liste) getValue(REPT_LIST_ID);
	}

	public void setListe(Liste pListe) {
		setValue(REPT_LIST_ID, pListe);
	}

	/** Die Definition als Properties-Text (tabelle, spalte.n, sortierung, Funktionsspalten) */
	public String getDefinition() {
		return (String) getValue(REPT_DEFINITION);
	}

	public void setDefinition(String pDefinition) {
		setValue(REPT_DEFINITION, pDefinition);
	}

	public DanRFieldTree getFieldTree() {
		return iFieldTree;
	}

	/**
	 * setDefinition leaves this tree as it is, so after changing the definition the caller has to
	 * set a matching tree.
	 */
	public void setFieldTree(DanRFieldTree pFieldTree) {
		iFieldTree = pFieldTree;
	}
}
