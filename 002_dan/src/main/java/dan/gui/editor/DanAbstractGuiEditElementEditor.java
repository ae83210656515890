package dan.gui.editor;

import java.awt.Component;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanWrappedRunTimeException;

import javax.swing.JTable;

import dan.controlling.basic.BasicController;
import dan.gui.DanGuiEditElement;

/** Editor einer Tabellenzelle mit einem Eingabeelement (DanGuiEditElement), das die Unterklasse baut. */
public abstract class DanAbstractGuiEditElementEditor<T> extends DanAbstractEditor {

	private static final long serialVersionUID = 1L;

	protected final BasicController iController;
	private DanGuiEditElement iElement;

	public DanAbstractGuiEditElementEditor(BasicController pController) {
		iController = pController;
	}

	protected abstract DanGuiEditElement buildGuiEditElement();

	private DanGuiEditElement getElement() {
		// Built once on first use and reused for every cell this editor edits.
		if (iElement == null) {
			iElement = buildGuiEditElement();
		}
		return iElement;
	}

	@Override
	public Component getTableCellEditorComponentInternal(JTable pTable, Object pValue, boolean pIsSelected, int pRow, int pColumn) {
		getElement().setPreferredValue(pValue);
		// buildGuiEditElement must return a Component, or this cast fails.
		return (Component) getElement();
	}

	@Override
	public Object getCellEditorValue() {
		try {
			return getElement().getPreferredValue();
		} catch (DanException pEx) {
			// Wrapped because getCellEditorValue cannot throw a checked exception. stopCellEditing
			// in this class catches it.
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	/** Ein Wert, den das Element nicht liefern kann (z.B. ein falsches Datum), wird gemeldet; die Zelle bleibt in Bearbeitung */
	@Override
	public boolean stopCellEditing() {
		try {
			return super.stopCellEditing();
		} catch (RuntimeException pEx) {
			// The exception comes before the container is written, so the old value stays.
			// Returning false keeps the cell in editing.
			iController.findAndShowErrorMessage(pEx);
			return false;
		}
	}
}
