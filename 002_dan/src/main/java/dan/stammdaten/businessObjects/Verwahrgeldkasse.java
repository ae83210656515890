/*
 * Holds the Kassen in which Verwahrgeld is kept and lists them per Mandant. queryVerwahrgeldkassen
 * builds a WhereBedingung from the current Mandant and the AktuellComboBoxModel choice, then hands
 * it to a QueryDefinition through setzeIn. It runs the query on the given connection, sorted by
 * VGEK_BEZEICHNUNG. toString shows the name so the objects can be listed directly.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.shared.AktuellComboBoxModel;

import java.util.ArrayList;

/** Eine Kasse, in der Verwahrgeld der Bewohner gefuehrt wird. */
public class Verwahrgeldkasse extends BusinessObject {

	public static final String VERWAHRGELDKASSEN = "VERWAHRGELDKASSEN";
	public static final String VGEK_BEZEICHNUNG = "VGEK_BEZEICHNUNG";
	public static final String VGEK_AKTUELL_KZ = "VGEK_AKTUELL_KZ";

	public Verwahrgeldkasse() {
	}

	public Verwahrgeldkasse(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(VERWAHRGELDKASSEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.verwahrgeldkasse");
		lTable.setAlias("VGEK");
		lTable.setCorrespondingClass(Verwahrgeldkasse.class);
		lTable.addColumn(new ColumnDescription(VGEK_BEZEICHNUNG, lTable, false, 50, String.class));
		lTable.addColumn(new ColumnDescription(VGEK_AKTUELL_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(VGEK_BEZEICHNUNG);
	}

	public static Verwahrgeldkasse getVerwahrgeldkasse(Long pId) throws Exception {
		return (Verwahrgeldkasse) BusinessObjectUtil.getBusinessObject(pId, Verwahrgeldkasse.class);
	}

	/** Die Kassen des Mandanten, pAktuell wie im AktuellComboBoxModel */
	public static ArrayList<Verwahrgeldkasse> queryVerwahrgeldkassen(DanConnection pDanConnection, String pAktuell) throws Exception {
		// Every query is limited to this table's Mandant column, bound to the current Mandant of
		// the connection passed in, not of a global one.
		WhereBedingung lWhere = new WhereBedingung().add(getTableDescription(Verwahrgeldkasse.class).getMandantColumn() + " = ?", pDanConnection.getCurrentMandant());
		// Example: AKTUELLE gives "<Mandant column> = ? AND VGEK_AKTUELL_KZ = ?" with the values
		// Mandant and TRUE. Any other value, null included, adds no flag condition and returns all
		// Kassen of the Mandant. Under SQL rules a row whose flag is NULL matches neither TRUE nor
		// FALSE, so it only shows up in that unfiltered case.
		if (AktuellComboBoxModel.AKTUELLE.equals(pAktuell)) {
			lWhere.add(VGEK_AKTUELL_KZ + " = ?", Boolean.TRUE);
		} else if (AktuellComboBoxModel.EHEMALIGE.equals(pAktuell)) {
			lWhere.add(VGEK_AKTUELL_KZ + " = ?", Boolean.FALSE);
		}
		QueryDefinition lQuery = new QueryDefinition(Verwahrgeldkasse.class);
		lWhere.setzeIn(lQuery);
		lQuery.setOrderByClause(" ORDER BY " + VGEK_BEZEICHNUNG);
		return lQuery.executeQuery(pDanConnection);
	}
	@Override
	public String toString() {
		// With a null name the inherited toString is used instead of printing null.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
