/*
 * A column definition whose value and editability come from a separate value adapter. The adapter
 * receives this definition together with the row object, so one adapter can serve several columns.
 * A double-click action can be attached after construction.
 */
package dan.controlling.basic.detaildata;

/** Spalte, deren Wert und Bearbeitbarkeit ein BasicTablePanelColumnDefValueAdapter liefert */
public class BasicTablePanelColumnDefAdapter extends BasicTablePanelColumnDefAdapterOld {

	private BasicTablePanelColumnDefValueAdapter iValueAdapter;
	private BasicTablePanelActionOnDoubleClick iActionOnDoubleClick;

	public BasicTablePanelColumnDefAdapter(int pWidth, String pDisplayName, String pUniqueName, Class<?> pColumnClass,
			BasicTablePanelColumnDefValueAdapter pValueAdapter) {
		super(pWidth, pDisplayName, pUniqueName, pColumnClass);
		iValueAdapter = pValueAdapter;
	}

	/** Setzt die Reaktion auf den Doppelklick in diese Spalte */
	public BasicTablePanelColumnDefAdapter setActionOnDoubleClick(BasicTablePanelActionOnDoubleClick pAction) {
		iActionOnDoubleClick = pAction;
		// Returns this so the call can be chained onto the constructor when building a column
		// list.
		return this;
	}

	@Override
	public BasicTablePanelActionOnDoubleClick getActionOnDoubleClick() {
		// Without an explicit action, the base rule applies: this column itself if a subclass
		// implements the double-click interface, otherwise null.
		return iActionOnDoubleClick != null ? iActionOnDoubleClick : super.getActionOnDoubleClick();
	}

	@Override
	public Object getValue(Object pRow) {
		return iValueAdapter.getValue(this, pRow);
	}

	@Override
	public boolean isEditable(Object pRow) {
		return iValueAdapter.isEditable(this, pRow);
	}
}
