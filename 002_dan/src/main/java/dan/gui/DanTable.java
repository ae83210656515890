package dan.gui;

import java.awt.Point;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import dan.gui.renderer.DanIconLabelRenderer;
import dan.util.DanIconLabel;

/**
 * Tabelle der Masken; Zeilen- und Spaltennummern nach aussen sind die des Modells. Spalten der Klasse
 * DanIconLabel zeigen Symbol, Text und Tooltip des Labels.
 */
public class DanTable extends JTable {

	/**
	 * Only one row can be selected at a time. The table fills the viewport, so clicks below the
	 * last row still reach it.
	 */
	public DanTable(TableModel pModel) {
		super(pModel);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setFillsViewportHeight(true);
		// Columns whose class is DanIconLabel get this renderer. Other classes keep the JTable
		// default renderers.
		setDefaultRenderer(DanIconLabel.class, new DanIconLabelRenderer());
	}

	/** Modellspalte an der Stelle, -1 ausserhalb */
	public int getModelColumnAtPoint(Point pPoint) {
		int lColumn = columnAtPoint(pPoint);
		// View and model column order differ once columns are moved, so the view index is
		// converted. A point outside all columns gives -1.
		return lColumn < 0 ? -1 : convertColumnIndexToModel(lColumn);
	}

	/** Modellzeile zur angezeigten Zeile, -1 ausserhalb */
	public int getRowNr(int pViewRow) {
		// Converting between view and model rows lets sorted views map back to model rows. A
		// negative view row (no selection) gives -1.
		return pViewRow < 0 ? -1 : convertRowIndexToModel(pViewRow);
	}

	/** Waehlt die Modellzeile aus und zeigt sie */
	public void setRowSelection(int pModelRow) {
		// An out-of-range model row clears the selection instead of selecting anything.
		if (pModelRow < 0 || pModelRow >= getModel().getRowCount()) {
			removeRowSelection();
			return;
		}
		int lViewRow = convertRowIndexToView(pModelRow);
		setRowSelectionInterval(lViewRow, lViewRow);
		// Scrolls so that the newly selected row is visible.
		scrollRectToVisible(getCellRect(lViewRow, 0, true));
	}

	public void removeRowSelection() {
		clearSelection();
	}

	/** Die Zeile (Modellzeile) neu darstellen */
	public void fireTableRowsUpdated(int pModelRow) {
		// Only an AbstractTableModel can fire row events. With any other model, nothing is
		// redrawn.
		if (getModel() instanceof AbstractTableModel) {
			((AbstractTableModel) getModel()).fireTableRowsUpdated(pModelRow, pModelRow);
		}
	}

	/** Name der Tabelle (fuer Druck und Einstellungen) */
	public String getTableName() {
		return getName();
	}

	public TableModel getDanModel() {
		return getModel();
	}

	/** Alle Zeilen neu darstellen */
	public void fireTableRowsUpdated() {
		// With no rows, the range would be 0..-1, so nothing is fired.
		if (getModel() instanceof AbstractTableModel && getModel().getRowCount() > 0) {
			((AbstractTableModel) getModel()).fireTableRowsUpdated(0, getModel().getRowCount() - 1);
		}
	}
}
