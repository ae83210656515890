package dan.controlling.basic.detaildata;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

import dan.controlling.basic.BasicController;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanTable;

/**
 * Navigation in einem Register: eine Tabelle (eine Spalte) der Objekte aus getModelData. Die Wahl einer Zeile (nach
 * Rueckfrage bei ungespeicherten Aenderungen) zeigt das Objekt an (setObject).
 */
public abstract class BasicDetailNavigationTablePanel extends DanPanel {

	protected final BasicController controller;
	protected final ResourceBundle resources;
	private final Model iModel = new Model();
	private final DanTable iTable = new DanTable(iModel);
	private ArrayList<?> iDaten = new ArrayList<>();
	private int iSelected = -1;
	/**
	 * True while the panel changes the selection itself, so the listener does not treat that
	 * change as a user choice and does not ask about unsaved changes.
	 */
	private boolean iIgnoreSelection;

	public BasicDetailNavigationTablePanel(BasicController pController, ResourceBundle pResources) {
		controller = pController;
		resources = pResources;
		setSubPanel();
		iTable.setName("NAVIGATION");
		addToPanel(new DanScrollPane(iTable), 0, 0, 1, 1, BOTH);
		iTable.getSelectionModel().addListSelectionListener(pEvent -> {
			// Only the final event of a selection gesture counts, and none caused by the panel
			// itself.
			if (!pEvent.getValueIsAdjusting() && !iIgnoreSelection) {
				selectionChanged();
			}
		});
	}

	/** Die Objekte der Navigation */
	public abstract ArrayList getModelData();

	public abstract String getModelColumnName(int pColumn);

	/** Zeigt das gewaehlte Objekt an */
	protected abstract void setObject(Object pObject);

	/** Nach jedem Neuaufbau der Navigation (auch ohne gewaehltes Objekt) */
	protected abstract void updateAfterNavigationChange();

	private void selectionChanged() {
		int lRow = iTable.getRowNr(iTable.getSelectedRow());
		// Same row as already shown: nothing to ask and nothing to show again.
		if (lRow == iSelected) {
			return;
		}
		if (controller.checkSaveAndContinue()) {
			iSelected = lRow;
			setObject(getSelectedObject());
		} else {
			// Changes kept: put the selection back on the previous row without running this method
			// again.
			selectRow(iSelected);
		}
	}

	private void selectRow(int pRow) {
		iIgnoreSelection = true;
		// The finally block resets the flag even if setRowSelection throws; otherwise every later
		// user selection would be ignored.
		try {
			iTable.setRowSelection(pRow);
		} finally {
			iIgnoreSelection = false;
		}
	}

	/** Liest die Objekte neu; die Auswahl bleibt an ihrer Stelle (sonst die erste Zeile) */
	public void updateNavigationModel() {
		iDaten = getModelData();
		iIgnoreSelection = true;
		try {
			// A data change clears the table selection; the flag keeps that from counting as a
			// user choice.
			iModel.fireTableDataChanged();
		} finally {
			iIgnoreSelection = false;
		}
		// The index is kept, not the object, so after a reorder the same index may hold another
		// object. Example: index 5 with 3 rows becomes 0, no selection with rows becomes 0, and no
		// rows gives -1. setObject is not called here.
		if (iSelected >= iDaten.size() || (iSelected < 0 && !iDaten.isEmpty())) {
			iSelected = iDaten.isEmpty() ? -1 : 0;
		}
		selectRow(iSelected);
		updateAfterNavigationChange();
	}

	public Object getSelectedObject() {
		return iSelected >= 0 && iSelected < iDaten.size() ? iDaten.get(iSelected) : null;
	}

	/** Waehlt die Zeile pRow und zeigt ihr Objekt an */
	public void setSelectedObject(int pRow) {
		// Unlike a user selection, this does not ask about unsaved changes. An out-of-range pRow
		// passes null to setObject.
		iSelected = pRow;
		selectRow(pRow);
		setObject(getSelectedObject());
	}

	@Override
	public void setEnabled(boolean pEnabled) {
		super.setEnabled(pEnabled);
		iTable.setEnabled(pEnabled);
	}

	private class Model extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return iDaten.size();
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public String getColumnName(int pColumn) {
			return BasicDetailNavigationTablePanel.this.getModelColumnName(pColumn);
		}

		@Override
		public Object getValueAt(int pRow, int pColumn) {
			return iDaten.get(pRow);
		}
	}
}
