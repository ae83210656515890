package dan.controlling.basic;

import java.awt.event.MouseListener;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanTable;
import dan.gui.DanTextField;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Navigation einer Maske: Tabelle der Datensaetze des Models (eine Zeile je Datensatz) und ein
 * Suchfeld, das den ersten passenden Datensatz waehlt. Die Auswahl einer Zeile wechselt den
 * Datensatz (mit Rueckfrage bei ungespeicherten Aenderungen).
 */
public class BasicNavigationTablePanel extends DanPanel {

	private BasicController iController;
	private final NavigationModel iTableModel = new NavigationModel();
	private final DanTable iTable = new DanTable(iTableModel);
	private final DanTextField iSuche = GUIFactory.getFieldText(100, null);
	private boolean iIgnoringSelectionEvents;

	public BasicNavigationTablePanel(BasicController pController) {
		super();
		// Both the search field and the table are placed with addToPanel.
		setSubPanel();
		iController = pController;
		iSuche.setName("Suche");
		if (pController.hasSuche()) {
			addToPanel(iSuche, 0, 0, 10, HORIZONTAL);
			// The search field exists only when the controller has a search.
			iSuche.getDocument().addDocumentListener(new dan.gui.DanChangeActionSource(this::suchen));
		}
		addToPanel(new DanScrollPane(iTable), 0, 10, 20, 1, BOTH);
		iTable.getSelectionModel().addListSelectionListener(pEvent -> {
			// Waits until the selection has settled, so dragging across rows switches the record
			// only once.
			if (!pEvent.getValueIsAdjusting()) {
				selectionChanged();
			}
		});
	}

	public DanTable getDanTable() {
		return iTable;
	}

	public void addMouseListenerToTable(MouseListener pListener) {
		iTable.addMouseListener(pListener);
	}

	public void setDefaultTableRenderer(Class<?> pClass, TableCellRenderer pRenderer) {
		iTable.setDefaultRenderer(pClass, pRenderer);
	}

	public void setIgnoringSelectionEvents(boolean pIgnore) {
		iIgnoringSelectionEvents = pIgnore;
	}

	private BasicModel model() {
		return iController == null ? null : iController.getModel();
	}

	private void selectionChanged() {
		BasicModel lModel = model();
		int lRow = iTable.getRowNr(iTable.getSelectedRow());
		// Programmatic selections and the row already current are ignored, so reselecting does not
		// start another switch.
		if (iIgnoringSelectionEvents || lModel == null || lRow < 0 || lRow == lModel.getCurrentBusinessObjectIndex()) {
			return;
		}
		// With unsaved changes the controller asks first; a refusal reselects the old row with
		// events suppressed.
		if (iController.checkSaveAndContinue()) {
			iController.setCurrentBusinessObjectIndex(lRow);
		} else {
			setSelectedBusinessObject(lModel.getCurrentBusinessObjectIndex());
		}
	}

	/** Waehlt den ersten Datensatz, dessen Anzeige den Suchtext enthaelt */
	private void suchen() {
		// Case-insensitive search on the record's toString text; empty or blank input selects
		// nothing.
		String lText = iSuche.getText().trim().toLowerCase();
		BasicModel lModel = model();
		if (lText.isEmpty() || lModel == null) {
			return;
		}
		for (int i = 0; i < lModel.getModelSize(); i++) {
			if (String.valueOf(lModel.getBusinessObject(i)).toLowerCase().contains(lText)) {
				// Only the first match is selected; the switch then goes through selectionChanged
				// with its save check.
				iTable.setRowSelection(i);
				return;
			}
		}
	}

	public void clearSuche() {
		iSuche.setText("");
	}

	/** Index des aktuellen Datensatzes in der Anzeige */
	public int getAbsoluteBusinessObjectIndex() {
		BasicModel lModel = model();
		return lModel == null ? -1 : lModel.getCurrentBusinessObjectIndex();
	}

	public void setAbsoluteBusinessObjectIndex(int pIndex) {
		setModelBusinessObjectIndex(pIndex);
	}

	/** Index der ausgewaehlten Zeile im Model */
	public int getModelBusinessObjectIndex() {
		return iTable.getRowNr(iTable.getSelectedRow());
	}

	/**
	 * Macht den Datensatz pIndex zum aktuellen und waehlt seine Zeile; ohne unterdrueckte Ereignisse
	 * wird er auch neu gelesen und angezeigt. false, wenn es den Index nicht gibt.
	 */
	public boolean setModelBusinessObjectIndex(int pIndex) {
		BasicModel lModel = model();
		if (lModel == null || pIndex < 0 || pIndex >= lModel.getModelSize()) {
			return false;
		}
		// The model index is set before the row is selected, so selectionChanged finds the row
		// already current.
		lModel.setCurrentBusinessObjectIndex(pIndex);
		setSelectedBusinessObject(pIndex);
		if (!iIgnoringSelectionEvents) {
			iController.setCurrentBusinessObjectIndex(pIndex);
		}
		return true;
	}

	/** Waehlt die Zeile, ohne den Datensatz zu wechseln */
	public void setSelectedBusinessObject(int pRow) {
		// The previous flag is restored in finally, so an outer suppression stays on and an
		// exception cannot leave it on.
		boolean lIgnore = iIgnoringSelectionEvents;
		iIgnoringSelectionEvents = true;
		try {
			iTable.setRowSelection(pRow);
		} finally {
			iIgnoringSelectionEvents = lIgnore;
		}
	}

	/** Die Tabelle nach geaenderten Daten neu darstellen */
	public void updateNavigationPanelModel() {
		// A full data change clears the table selection, so the current row is selected again
		// without switching the record.
		iTableModel.fireTableDataChanged();
		BasicModel lModel = model();
		if (lModel != null) {
			setSelectedBusinessObject(lModel.getCurrentBusinessObjectIndex());
		}
	}

	public void cleanUp() {
		iController = null;
	}

	private class NavigationModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			BasicModel lModel = model();
			return lModel == null ? 0 : lModel.getModelSize();
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public String getColumnName(int pColumn) {
			BasicModel lModel = model();
			String lName = lModel == null ? null : lModel.getModelColumnName(pColumn);
			return lName == null ? "" : lName;
		}

		@Override
		public Class<?> getColumnClass(int pColumn) {
			BasicModel lModel = model();
			if (lModel != null && lModel.getModelSize() > 0) {
				// The class of the first record, so renderers registered with
				// setDefaultTableRenderer for that class are used. An empty list falls back to
				// BusinessObject.class.
				return lModel.getBusinessObject(0).getClass();
			}
			return BusinessObject.class;
		}

		@Override
		public Object getValueAt(int pRow, int pColumn) {
			// The whole record is the cell value; the renderer decides what is displayed.
			return model().getBusinessObject(pRow);
		}
	}
}
