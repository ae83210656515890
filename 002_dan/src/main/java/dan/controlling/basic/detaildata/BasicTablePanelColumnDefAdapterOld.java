/*
 * Base column definition that keeps width, header text, unique name and class exactly as given to
 * the constructor; subclasses supply only getValue. Cells of such columns are never editable
 * unless a subclass overrides isEditable.
 */
package dan.controlling.basic.detaildata;

/**
 * Spalte, deren Wert die Unterklasse liefert (getValue); nicht bearbeitbar. Implementiert die
 * Unterklasse BasicTablePanelActionOnDoubleClick, reagiert sie selbst auf den Doppelklick.
 */
public abstract class BasicTablePanelColumnDefAdapterOld implements BasicTablePanelColumnDef {

	private final int iWidth;
	private final String iDisplayName;
	private final String iUniqueName;
	private final Class<?> iColumnClass;

	public BasicTablePanelColumnDefAdapterOld(int pWidth, String pDisplayName, String pUniqueName, Class<?> pColumnClass) {
		iWidth = pWidth;
		iDisplayName = pDisplayName;
		iUniqueName = pUniqueName;
		iColumnClass = pColumnClass;
	}

	@Override
	public int getWidth() {
		return iWidth;
	}

	@Override
	public String getDisplayName() {
		return iDisplayName;
	}

	@Override
	public String getUniqueName() {
		return iUniqueName;
	}

	@Override
	public Class<?> getColumnClass() {
		return iColumnClass;
	}

	@Override
	public boolean isEditable(Object pRow) {
		return false;
	}

	@Override
	public BasicTablePanelActionOnDoubleClick getActionOnDoubleClick() {
		// Lets an anonymous subclass act as its own double-click handler; null means
		// BasicTablePanelWithColumns.actionOnDoubleClick does nothing for this column.
		return this instanceof BasicTablePanelActionOnDoubleClick ? (BasicTablePanelActionOnDoubleClick) this : null;
	}
}
