package dan.controlling.basic.detaildata;

/** Eine Spalte einer BasicTablePanelWithColumns: Kopf, Breite, Typ und der Wert je Zeilenobjekt */
public interface BasicTablePanelColumnDef {

	/**
	 * Applied once as the preferred width in doJbInit.
	 */
	int getWidth();

	String getDisplayName();

	/** Eindeutiger Name der Spalte in der Tabelle */
	String getUniqueName();

	Class<?> getColumnClass();

	/**
	 * pRow may be null when no object exists for the row number.
	 */
	Object getValue(Object pRow);

	boolean isEditable(Object pRow);

	/** Reaktion auf den Doppelklick in diese Spalte; null: die der Tabelle */
	BasicTablePanelActionOnDoubleClick getActionOnDoubleClick();
}
