/*
 * Lists the client's services without a main-house flag, with one checkbox per row. setDetailData
 * reloads them. getSaveDetailDataList sets each service's flag from its checkbox and returns all
 * of them, so every listed service is saved as true or false.
 */
package dan.stammdaten.mandant.dialogs;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicInputDialogPanel;
import dan.database.QueryDefinition;
import dan.gui.DanScrollPane;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.WhereBedingung;

/** Fibu-Zuordnung der Leistungen des Mandanten, die noch keine haben: Haupthaus ja oder nein (im BasicInputDialog) */
public class MandantFibuLeistungenZuordnungPanel extends BasicInputDialogPanel {

	private final ArrayList<Leistung> iLeistungen = new ArrayList<>();
	private final DefaultTableModel iModel = new DefaultTableModel(new Object[] { "Leistung", "Haupthaus" }, 0) {
		@Override
		public Class<?> getColumnClass(int pSpalte) {
			// Declaring Boolean makes the JTable draw and edit column 1 as a checkbox.
			return pSpalte == 1 ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(int pZeile, int pSpalte) {
			// Only the checkbox can be edited; the service text is display only.
			return pSpalte == 1;
		}
	};

	public MandantFibuLeistungenZuordnungPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		// Every table change, including each row added in setDetailData, calls
		// actionPerformed(null).
		iModel.addTableModelListener(pEvent -> actionPerformed(null));
		DanScrollPane lScroll = new DanScrollPane(new JTable(iModel));
		GUIFactory.setComponentSize(lScroll, 500, 300);
		addToPanel(lScroll, 0, 0, 1, 1, BOTH);
	}

	@Override
	public void setDetailData(BusinessObject pMandant) {
		super.setDetailData(pMandant);
		// Both are cleared before reloading, so repeated calls do not pile up rows.
		iLeistungen.clear();
		iModel.setRowCount(0);
		try {
			QueryDefinition lQuery = new QueryDefinition(Leistung.class);
			new WhereBedingung().addAktuellerMandant("LEIS").add("LEIS_HAUPTHAUS_KZ IS NULL").setzeIn(lQuery);
			lQuery.setOrderByClause(" ORDER BY LEIS_NUMMER");
			iLeistungen.addAll(lQuery.<Leistung> executeQuery(controller.getDanConnection()));
		} catch (Exception pEx) {
			controller.findAndShowErrorMessage(pEx);
		}
		for (Leistung lLeistung : iLeistungen) {
			// Every row starts unchecked with Boolean.FALSE, so the cast in getSaveDetailDataList
			// never meets null.
			iModel.addRow(new Object[] { lLeistung.getNummer() + " " + lLeistung.getBezeichnung(), Boolean.FALSE });
		}
	}

	/** Jede angezeigte Leistung mit ihrer Zuordnung */
	@Override
	public ArrayList getSaveDetailDataList() throws Exception {
		// Row i belongs to iLeistungen.get(i), because rows are added in list order.
		for (int i = 0; i < iLeistungen.size(); i++) {
			iLeistungen.get(i).setHaupthausKz((Boolean) iModel.getValueAt(i, 1));
		}
		// Returns a new list, so changes to it do not touch iLeistungen.
		return new ArrayList<>(iLeistungen);
	}
}
