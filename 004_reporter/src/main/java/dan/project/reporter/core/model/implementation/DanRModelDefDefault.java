/*
 * Keeps the ordered column list of a model. It is itself a column whose class is DanRModel, so one
 * definition can sit inside another as a sub-model column.
 */
package dan.project.reporter.core.model.implementation;

import dan.project.reporter.core.model.DanRColumnDef;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.DanRModelDef;

import java.util.ArrayList;
import java.util.Iterator;

/** Modell-Definition mit einer Liste von Spalten; Untermodelle sind selbst Spalten. */
public class DanRModelDefDefault extends DanRColumnDefDefault implements DanRModelDef {

	private final ArrayList<DanRColumnDef> iColumns = new ArrayList<DanRColumnDef>();

	public DanRModelDefDefault(String pUniqueName) {
		super(pUniqueName, DanRModel.class);
	}

	protected DanRModelDefDefault(String pName, String pUniqueName, double pWidth) {
		super(pName, pUniqueName, DanRModel.class, pWidth);
	}

	/**
	 * Duplicates are not checked: if two columns share a unique name, getColumnIndex only ever
	 * finds the first.
	 */
	public void addColumnDef(DanRColumnDef pColumnDef) {
		iColumns.add(pColumnDef);
	}

	/**
	 * Removes the first column equal to the argument. The columns after it move one index down, so
	 * any index stored earlier no longer fits.
	 */
	public void removeColumnDef(DanRColumnDef pColumnDef) {
		iColumns.remove(pColumnDef);
	}

	@Override
	public int getColumnCount() {
		return iColumns.size();
	}

	@Override
	public DanRColumnDef getColumnDef(int pIndex) {
		return iColumns.get(pIndex);
	}

	@Override
	public int getColumnIndex(String pUniqueName) {
		// Linear, case-sensitive search by unique name. The first match wins.
		for (int i = 0; i < iColumns.size(); i++) {
			if (iColumns.get(i).getUniqueName().equals(pUniqueName)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Iterator<DanRColumnDef> iterator() {
		return iColumns.iterator();
	}
}
