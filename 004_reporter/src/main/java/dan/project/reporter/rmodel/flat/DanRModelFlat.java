/*
 * Builds a one-level copy of a model tree when it is constructed. addFlatColumns collects the leaf
 * columns depth-first, and flatten turns each source row into one or more flat rows of the same
 * width. The flat column order holds only while each definition's iterator and getColumnDef list
 * the columns in the same order. After that, reads and writes go straight to the copied arrays,
 * and the source models are not consulted again.
 */
package dan.project.reporter.rmodel.flat;

import dan.project.reporter.core.model.DanRColumnDef;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.DanRModelDef;
import dan.project.reporter.core.model.implementation.DanRModelDefDefault;

import java.util.ArrayList;

/**
 * Flache Sicht auf ein Modell mit Untermodellen: die Spalten der Untermodelle treten an die Stelle
 * der Untermodell-Spalte. Eine Zeile mit Untermodellen wird zu so vielen Zeilen, wie das laengste
 * ihrer Untermodelle hat; die Werte der Zeile selbst stehen in jeder davon, die Untermodelle
 * stehen Zeile fuer Zeile nebeneinander.
 */
public class DanRModelFlat implements DanRModel {

	private final DanRModelDefDefault iModelDef;
	private final ArrayList<Object[]> iRows;

	public DanRModelFlat(DanRModel pModel) throws Exception {
		// The flat definition reuses the source's unique name as both its names, with the default
		// width and visibility.
		iModelDef = new DanRModelDefDefault(pModel.getModelDef().getUniqueName());
		addFlatColumns(pModel.getModelDef());
		iRows = flatten(pModel, pModel.getModelDef());
	}

	private void addFlatColumns(DanRModelDef pModelDef) {
		for (DanRColumnDef lColumnDef : pModelDef) {
			if (lColumnDef instanceof DanRModelDef) {
				addFlatColumns((DanRModelDef) lColumnDef);
			} else {
				iModelDef.addColumnDef(lColumnDef);
			}
		}
	}

	/**
	 * Counts leaf columns recursively: a definition with columns a, sub(b, c), d gives 4.
	 */
	private static int getFlatColumnCount(DanRModelDef pModelDef) {
		int lCount = 0;
		for (DanRColumnDef lColumnDef : pModelDef) {
			lCount += (lColumnDef instanceof DanRModelDef) ? getFlatColumnCount((DanRModelDef) lColumnDef) : 1;
		}
		return lCount;
	}

	private static ArrayList<Object[]> flatten(DanRModel pModel, DanRModelDef pModelDef) throws Exception {
		int lWidth = getFlatColumnCount(pModelDef);
		ArrayList<Object[]> lResult = new ArrayList<Object[]>();
		// A null sub-model counts as having no rows.
		int lRowCount = (pModel == null) ? 0 : pModel.getRowCount();
		for (int lRow = 0; lRow < lRowCount; lRow++) {
			// erst die Untermodelle, damit die Zahl der Zeilen feststeht
			Object[] lValues = new Object[pModelDef.getColumnCount()];
			int lLines = 1;
			for (int lColumn = 0; lColumn < lValues.length; lColumn++) {
				DanRColumnDef lColumnDef = pModelDef.getColumnDef(lColumn);
				lValues[lColumn] = pModel.getValueAt(lRow, lColumn);
				if (lColumnDef instanceof DanRModelDef) {
					lValues[lColumn] = flatten((DanRModel) lValues[lColumn], (DanRModelDef) lColumnDef);
					// lLines starts at 1, so a row whose sub-models are null or empty still yields
					// one flat row, with nulls in their columns. Example: a row with value A, a
					// sub-model X of 2 rows and a sub-model Y of 3 rows gives 3 flat rows, each
					// starting with A, and X's columns are null in the third.
					lLines = Math.max(lLines, ((ArrayList<?>) lValues[lColumn]).size());
				}
			}
			for (int lLine = 0; lLine < lLines; lLine++) {
				Object[] lFlat = new Object[lWidth];
				int lFlatColumn = 0;
				for (int lColumn = 0; lColumn < lValues.length; lColumn++) {
					DanRColumnDef lColumnDef = pModelDef.getColumnDef(lColumn);
					if (lColumnDef instanceof DanRModelDef) {
						ArrayList<?> lSubRows = (ArrayList<?>) lValues[lColumn];
						if (lLine < lSubRows.size()) {
							Object[] lSubRow = (Object[]) lSubRows.get(lLine);
							// Each sub-row already has exactly that sub-model's flat width, so the
							// copy fills its own block without touching neighbouring columns.
							System.arraycopy(lSubRow, 0, lFlat, lFlatColumn, lSubRow.length);
						}
						// Advances by the sub-model's width even when it has no row for this line,
						// so later columns keep their positions.
						lFlatColumn += getFlatColumnCount((DanRModelDef) lColumnDef);
					} else {
						lFlat[lFlatColumn++] = lValues[lColumn];
					}
				}
				lResult.add(lFlat);
			}
		}
		return lResult;
	}

	@Override
	public DanRModelDef getModelDef() {
		return iModelDef;
	}

	@Override
	public int getRowCount() {
		return iRows.size();
	}

	@Override
	public Object getValueAt(int pRowIndex, int pColumnIndex) {
		// Indices outside the rows or the flat width throw, from the list or from the array.
		return iRows.get(pRowIndex)[pColumnIndex];
	}

	@Override
	public void setValueAt(Object pValue, int pRowIndex, int pColumnIndex) {
		// Changes only this flat copy; the source model keeps its value.
		iRows.get(pRowIndex)[pColumnIndex] = pValue;
	}
}
