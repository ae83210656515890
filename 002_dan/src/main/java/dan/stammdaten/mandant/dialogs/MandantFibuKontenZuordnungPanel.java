/*
 * Lists the client's finance accounts that have no person yet and lets the user pick a person per
 * row from a combo-box editor. setDetailData reloads the accounts and persons.
 * getSaveDetailDataList writes the chosen person into each assigned account and returns only
 * those. Table rows and iKonten share indexes, so row i belongs to account i.
 */
package dan.stammdaten.mandant.dialogs;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicInputDialogPanel;
import dan.database.QueryDefinition;
import dan.gui.DanScrollPane;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.FibuKonto;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.WhereBedingung;

/** Zuordnung der Fibu-Konten des Mandanten, die noch keiner Person zugeordnet sind, zu Personen (im BasicInputDialog) */
public class MandantFibuKontenZuordnungPanel extends BasicInputDialogPanel {

	/**
	 * Parallel to the table rows: getSaveDetailDataList reads row i for iKonten.get(i).
	 */
	private final ArrayList<FibuKonto> iKonten = new ArrayList<>();
	private final JComboBox<Person> iPersonen = new JComboBox<>();
	private final DefaultTableModel iModel = new DefaultTableModel(new Object[] { "Konto", "Verwendung", "Person" }, 0) {
		@Override
		public boolean isCellEditable(int pZeile, int pSpalte) {
			// Only the Person column is editable; account number and usage are display only.
			return pSpalte == 2;
		}
	};

	public MandantFibuKontenZuordnungPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		// Every table change, including the rows added in setDetailData and each edit, calls
		// actionPerformed(null).
		iModel.addTableModelListener(pEvent -> actionPerformed(null));
		JTable lTable = new JTable(iModel);
		lTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(iPersonen));
		DanScrollPane lScroll = new DanScrollPane(lTable);
		GUIFactory.setComponentSize(lScroll, 600, 300);
		addToPanel(lScroll, 0, 0, 1, 1, BOTH);
	}

	@Override
	public void setDetailData(BusinessObject pMandant) {
		super.setDetailData(pMandant);
		// All three are cleared before reloading, so repeated calls do not pile up rows or
		// duplicate persons.
		iKonten.clear();
		iModel.setRowCount(0);
		iPersonen.removeAllItems();
		try {
			QueryDefinition lQuery = new QueryDefinition(FibuKonto.class);
			new WhereBedingung().addAktuellerMandant("FIKO").add(FibuKonto.FIKO_PERS_ID + " IS NULL").setzeIn(lQuery);
			lQuery.setOrderByClause(" ORDER BY " + FibuKonto.FIKO_KONTONUMMER);
			iKonten.addAll(lQuery.<FibuKonto> executeQuery(controller.getDanConnection()));
			for (Person lPerson : Person.queryPersonenShort()) {
				iPersonen.addItem(lPerson);
			}
		} catch (Exception pEx) {
			// After an error the loop below still adds rows for any accounts already loaded, even
			// if the person list stayed empty.
			controller.findAndShowErrorMessage(pEx);
		}
		for (FibuKonto lKonto : iKonten) {
			iModel.addRow(new Object[] { lKonto.getKontonummer(), lKonto.getVerwendungString(), null });
		}
	}

	/** Die Konten, denen eine Person zugeordnet wurde */
	@Override
	public ArrayList getSaveDetailDataList() throws Exception {
		ArrayList<FibuKonto> lZugeordnet = new ArrayList<>();
		for (int i = 0; i < iKonten.size(); i++) {
			if (iModel.getValueAt(i, 2) != null) {
				// The cell holds the chosen Person object, and that object is what gets stored as
				// FIKO_PERS_ID. Rows left empty are neither changed nor returned.
				iKonten.get(i).setValue(FibuKonto.FIKO_PERS_ID, iModel.getValueAt(i, 2));
				lZugeordnet.add(iKonten.get(i));
			}
		}
		return lZugeordnet;
	}
}
