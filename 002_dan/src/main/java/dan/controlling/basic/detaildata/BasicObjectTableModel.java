/*
 * Adapts a BasicTablePanel to Swing's table model by forwarding every row, column, value and edit
 * request to the panel's getModel... and setModel... methods. The model holds no data of its own,
 * so the panel's row list and column rules are the only source. Null column names and classes from
 * the panel are replaced so the JTable always gets usable values.
 */
package dan.controlling.basic.detaildata;

import javax.swing.table.AbstractTableModel;

/** Tabellenmodell einer BasicTablePanel: Zeilen, Spalten und Bearbeitung kommen aus dem Panel */
public class BasicObjectTableModel extends AbstractTableModel {

	private final BasicTablePanel iPanel;

	public BasicObjectTableModel(BasicTablePanel pPanel) {
		iPanel = pPanel;
	}

	@Override
	public int getRowCount() {
		return iPanel.getModelRowCount();
	}

	@Override
	public int getColumnCount() {
		return iPanel.getModelColumnCount();
	}

	@Override
	public String getColumnName(int pColumn) {
		String lName = iPanel.getModelColumnName(pColumn);
		// A null name shows as an empty header rather than reaching the table header renderer.
		return lName == null ? "" : lName;
	}

	@Override
	public Class<?> getColumnClass(int pColumn) {
		Class<?> lClass = iPanel.getModelColumnClass(pColumn);
		return lClass == null ? Object.class : lClass;
	}

	@Override
	public Object getValueAt(int pRow, int pColumn) {
		return iPanel.getModelValueAt(pRow, pColumn);
	}

	@Override
	public boolean isCellEditable(int pRow, int pColumn) {
		// After updatePanel(false) on the panel, every cell reads as not editable, whatever the
		// subclass allows.
		return iPanel.isModify() && iPanel.getModelColumnIsCellEditable(pRow, pColumn);
	}

	@Override
	public void setValueAt(Object pValue, int pRow, int pColumn) {
		iPanel.setModelColumnValueAt(pValue, pRow, pColumn);
	}
}
