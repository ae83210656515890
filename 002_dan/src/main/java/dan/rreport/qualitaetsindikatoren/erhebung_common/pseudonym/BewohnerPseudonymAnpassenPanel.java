/*
 * Shows the current residents in a three-column table: name, an editable pseudonym, and a resident
 * code built from the facility code and the pseudonym. Loading keeps the residents and their
 * pseudonyms in two parallel lists indexed by row. Edits change only the pseudonym list and signal
 * a change, which enables saving. On save, each row whose pseudonym differs from the loaded
 * resident's value is reloaded from the database and returned with the new value.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_common.pseudonym;

import dan.controlling.basic.BasicPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanTable;
import dan.gui.buttonpanel.DanDetailButtonPanel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/** Tabelle der aktuellen Bewohner mit ihrem (aenderbaren) QI-Pseudonym und dem Bewohnercode */
public class BewohnerPseudonymAnpassenPanel extends BasicPanel {

	private final BewohnerPseudonymAnpassenController iController;
	private final DanDetailButtonPanel iButtonPanel;
	private final Model iModel = new Model();
	/**
	 * Shares its index with iPseudonyme; both lists are replaced together in newBusinessObject.
	 */
	private ArrayList<Bewohner> iBewohner = new ArrayList<>();
	/**
	 * Working copy of each pseudonym; the resident objects keep the loaded value for the
	 * comparison made when saving.
	 */
	private ArrayList<Long> iPseudonyme = new ArrayList<>();

	public BewohnerPseudonymAnpassenPanel(BewohnerPseudonymAnpassenController pController, ResourceBundle pResources) {
		super(pController, pResources);
		iController = pController;
		initDefaultLayout();
		iButtonPanel = new DanDetailButtonPanel(pController);
		iButtonPanel.setNewButtonVisible(false);
		iButtonPanel.setDeleteButtonVisible(false);
		iButtonPanel.setPrintButtonVisible(false);
		addToPanel(iButtonPanel, 0, 0, 1, NONE);
		DanTable lTable = new DanTable(iModel);
		lTable.setName("PSEUDONYME");
		addToPanel(new DanScrollPane(lTable), 0, 1, 1, 1, BOTH);
	}

	@Override
	public void newBusinessObject() {
		super.newBusinessObject();
		try {
			// Replaces both lists. The resident objects still hold their loaded pseudonyms, which
			// getSaveDetailDataList compares against.
			iBewohner = new ArrayList<>(Bewohner.queryAktuelleBewohnerShort(null, false));
			iPseudonyme = new ArrayList<>();
			for (Bewohner lBewohner : iBewohner) {
				iPseudonyme.add((Long) lBewohner.getValue("PERS_QI_PSEUDONYM"));
			}
			iModel.fireTableDataChanged();
			iButtonPanel.setNormal();
		} catch (Exception pEx) {
			controller.findAndShowErrorMessage(pEx);
		}
	}

	@Override
	public void actionPerformed(ActionEvent pEvent) {
		// Events that arrive while the controller ignores save events do not mark the dialog as
		// edited.
		if (controller.ignoreSaveEvents()) {
			return;
		}
		super.actionPerformed(pEvent);
		// Any accepted action enables saving and puts the buttons into edit state.
		controller.setSaveDetailDataListButtonStatus(true);
		iButtonPanel.setEdit();
	}

	@Override
	public void updatePanel(boolean pModify) {
		super.updatePanel(pModify);
		iButtonPanel.updatePanel(pModify);
	}

	/** Die Bewohner mit geaendertem Pseudonym */
	@Override
	public ArrayList getSaveDetailDataList() throws Exception {
		ArrayList<BusinessObject> lListe = new ArrayList<>();
		for (int i = 0; i < iBewohner.size(); i++) {
			// Objects.equals treats two nulls as equal, so an untouched empty pseudonym saves
			// nothing. Example: loaded 12 and edited to 13 returns one resident.
			if (!java.util.Objects.equals(iPseudonyme.get(i), iBewohner.get(i).getValue("PERS_QI_PSEUDONYM"))) {
				// The resident is loaded by id instead of changing the listed object, so that
				// object keeps its loaded value.
				Bewohner lBewohner = (Bewohner) BusinessObjectUtil.getBusinessObject(getDanConnection(), iBewohner.get(i).getId(), Bewohner.class);
				lBewohner.setValue("PERS_QI_PSEUDONYM", iPseudonyme.get(i));
				lListe.add(lBewohner);
			}
		}
		return lListe;
	}

	private class Model extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return iBewohner.size();
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public String getColumnName(int pColumn) {
			return resources.getString("pseudonym.spalte." + pColumn);
		}

		@Override
		public Class<?> getColumnClass(int pColumn) {
			// A Long column lets the table edit the pseudonym as a number.
			return pColumn == 1 ? Long.class : String.class;
		}

		@Override
		public boolean isCellEditable(int pRow, int pColumn) {
			// Only the pseudonym column is editable, and only while modifying is allowed.
			return pColumn == 1 && isModifyAllowed();
		}

		@Override
		public Object getValueAt(int pRow, int pColumn) {
			Bewohner lBewohner = iBewohner.get(pRow);
			switch (pColumn) {
				case 0:
					return lBewohner.getNachnameVorname();
				case 1:
					return iPseudonyme.get(pRow);
				default:
					Long lPseudonym = iPseudonyme.get(pRow);
					String lKennung = iController.getEinrichtungskennung() == null || iController.getEinrichtungskennung().getKennung() == null ? ""
							: iController.getEinrichtungskennung().getKennung();
					// The pseudonym is zero-padded to six digits, so 42 becomes the facility code
					// followed by 000042. Without a pseudonym the cell is empty.
					return lPseudonym == null ? "" : lKennung + String.format("%06d", lPseudonym);
			}
		}

		@Override
		public void setValueAt(Object pValue, int pRow, int pColumn) {
			iPseudonyme.set(pRow, (Long) pValue);
			fireTableRowsUpdated(pRow, pRow);
			// Routes the edit through actionPerformed so that saving is enabled.
			actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "PSEUDONYM"));
		}
	}
}
