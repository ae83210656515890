package dan.gui.editor;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import dan.project.general.util.genericData.WBGenericContainerDefault;

/**
 * Editor einer Tabellenzelle. Liefert die Zelle einen Behaelter (WBGenericContainerDefault), bearbeitet
 * der Editor dessen Wert und schreibt den neuen Wert beim Beenden in den Behaelter.
 */
public abstract class DanAbstractEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	/**
	 * Container of the cell being edited, or null for a plain value. It is reset on both stop and
	 * cancel.
	 */
	private WBGenericContainerDefault<Object> iContainer;

	/** Das Eingabeelement fuer den (ausgepackten) Wert pValue */
	public abstract Component getTableCellEditorComponentInternal(JTable pTable, Object pValue, boolean pIsSelected, int pRow, int pColumn);

	@Override
	@SuppressWarnings("unchecked")
	public Component getTableCellEditorComponent(JTable pTable, Object pValue, boolean pIsSelected, int pRow, int pColumn) {
		iContainer = pValue instanceof WBGenericContainerDefault ? (WBGenericContainerDefault<Object>) pValue : null;
		// The subclass only ever sees the unwrapped value, never the container.
		return getTableCellEditorComponentInternal(pTable, iContainer != null ? iContainer.getValue() : pValue, pIsSelected, pRow, pColumn);
	}

	@Override
	public boolean stopCellEditing() {
		if (iContainer != null) {
			// Written before super.stopCellEditing so listeners told of the stop already find the
			// new value. If getCellEditorValue throws, iContainer stays set and editing continues.
			iContainer.setValue(getCellEditorValue());
			iContainer = null;
		}
		return super.stopCellEditing();
	}

	@Override
	public void cancelCellEditing() {
		// Nothing is written back, so the container keeps its old value.
		iContainer = null;
		super.cancelCellEditing();
	}
}
