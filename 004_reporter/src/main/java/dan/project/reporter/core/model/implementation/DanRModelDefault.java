/*
 * Stores cell values as a list of rows, where each row only grows as far as the highest column
 * written. Reads past a row's end give null. Writes check the column against the model definition
 * and pad rows and cells with null as needed. The definition must be set, by the constructor or by
 * setModelDef, before any write or lookup by name.
 */
package dan.project.reporter.core.model.implementation;

import dan.project.reporter.core.model.DanRColumnDef;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.DanRModelDef;

import java.util.ArrayList;

/**
 * Modell, das seine Werte selbst haelt. Setzen in eine Zeile hinter der letzten legt die fehlenden
 * Zeilen an; nie gesetzte Zellen sind null.
 */
public class DanRModelDefault implements DanRModel {

	private DanRModelDef iModelDef;
	private final ArrayList<ArrayList<Object>> iRows = new ArrayList<ArrayList<Object>>();

	public DanRModelDefault() {
	}

	public DanRModelDefault(DanRModelDef pModelDef) {
		iModelDef = pModelDef;
	}

	@Override
	public DanRModelDef getModelDef() {
		return iModelDef;
	}

	public void setModelDef(DanRModelDef pModelDef) {
		iModelDef = pModelDef;
	}

	@Override
	public int getRowCount() {
		return iRows.size();
	}

	@Override
	public Object getValueAt(int pRowIndex, int pColumnIndex) {
		ArrayList<Object> lRow = iRows.get(pRowIndex);
		// Example: after setValueAt("x", 2, 1) on an empty model, rows 0 and 1 are empty lists and
		// row 2 is [null, "x"]. getRowCount is then 3, getValueAt(0, 0) is null, and getValueAt(3,
		// 0) throws IndexOutOfBoundsException.
		return pColumnIndex < lRow.size() ? lRow.get(pColumnIndex) : null;
	}

	@Override
	public Object getValueAt(int pRowIndex, String pUniqueName) {
		return getValueAt(pRowIndex, iModelDef.getColumnIndexChecked(pUniqueName));
	}

	@Override
	public void setValueAt(Object pValue, int pRowIndex, int pColumnIndex) {
		// Only the column is checked against the definition. For a negative row index both padding
		// loops do nothing, and iRows.get then throws.
		if (pColumnIndex < 0 || pColumnIndex >= iModelDef.getColumnCount()) {
			throw new IndexOutOfBoundsException("Spalte " + pColumnIndex + " gibt es im Modell " + iModelDef.getUniqueName() + " nicht");
		}
		while (iRows.size() <= pRowIndex) {
			iRows.add(new ArrayList<Object>());
		}
		ArrayList<Object> lRow = iRows.get(pRowIndex);
		while (lRow.size() <= pColumnIndex) {
			lRow.add(null);
		}
		lRow.set(pColumnIndex, pValue);
	}

	public void setValueAt(Object pValue, int pRowIndex, String pUniqueName) {
		setValueAt(pValue, pRowIndex, iModelDef.getColumnIndexChecked(pUniqueName));
	}

	/**
	 * Looks the column up by unique name, so any column def with a matching unique name works, not
	 * only the instance the definition holds.
	 */
	public void setValueAt(Object pValue, int pRowIndex, DanRColumnDef pColumnDef) {
		setValueAt(pValue, pRowIndex, pColumnDef.getUniqueName());
	}
}
