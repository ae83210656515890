/*
 * Read-only view of chosen rows of another TableModel; column count, names and classes pass
 * straight through.
 */
package dan.gui.dantable;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/** Nur die gewaehlten Zeilen (Zeilennummern des Modells) eines TableModel, z.B. fuer den Druck. */
public class DanTableModelSelectedRows extends AbstractTableModel {

	private final TableModel iModel;
	/**
	 * Model row indices in display order; the array is not copied, so later changes to it show
	 * through.
	 */
	private final int[] iZeilen;

	public DanTableModelSelectedRows(TableModel pModel, int[] pZeilen) {
		iModel = pModel;
		iZeilen = pZeilen;
	}

	@Override
	public int getRowCount() {
		return iZeilen.length;
	}

	@Override
	public int getColumnCount() {
		return iModel.getColumnCount();
	}

	@Override
	public String getColumnName(int pColumn) {
		return iModel.getColumnName(pColumn);
	}

	@Override
	public Class<?> getColumnClass(int pColumn) {
		return iModel.getColumnClass(pColumn);
	}

	@Override
	public Object getValueAt(int pRow, int pColumn) {
		// View row pRow maps to model row iZeilen[pRow]: with {4, 1}, row 0 shows model row 4.
		return iModel.getValueAt(iZeilen[pRow], pColumn);
	}
}
