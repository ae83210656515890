package dan.controlling.basic.detaildata;

/** Liefert den Wert einer Spalte je Zeilenobjekt und ob er bearbeitet werden darf (ohne Angabe nicht) */
public abstract class BasicTablePanelColumnDefValueAdapter {

	/**
	 * pColDef lets one adapter serve several columns, for example by checking getUniqueName.
	 */
	public abstract Object getValue(BasicTablePanelColumnDef pColDef, Object pRow);

	public boolean isEditable(BasicTablePanelColumnDef pColDef, Object pRow) {
		return false;
	}
}
