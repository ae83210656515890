package dan.controlling.basic.detaildata;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;

/**
 * Detailtabelle, deren Spalten BasicTablePanelColumnDefs beschreiben. Ein Doppelklick geht an die
 * Reaktion der angeklickten Spalte. Bearbeitbare Zellen liefern einen Behaelter, in den ihr Editor
 * den neuen Wert schreibt; die Tabelle selbst uebernimmt daher nichts.
 */
public abstract class BasicTablePanelWithColumns extends BasicTablePanel {

	private final ArrayList<BasicTablePanelColumnDef> iColumns;

	public BasicTablePanelWithColumns(BasicController pController, ResourceBundle pResources, String pTableName,
			ArrayList<BasicTablePanelColumnDef> pColumns) {
		this(pController, pResources, pTableName, pColumns, true);
	}

	/** pSortierbar: die Zeilen lassen sich durch Klick auf den Spaltenkopf sortieren */
	public BasicTablePanelWithColumns(BasicController pController, ResourceBundle pResources, String pTableName,
			ArrayList<BasicTablePanelColumnDef> pColumns, boolean pSortierbar) {
		super(pController, pResources, pTableName);
		// The list is not copied; the caller keeps it and must not empty it while the table is in
		// use.
		iColumns = pColumns;
		// Sorting changes only the order in the view; iData keeps its own order.
		getDanTable().setAutoCreateRowSorter(pSortierbar);
	}

	public BasicTablePanelColumnDef getColumnDef(int pColumnNr) {
		return iColumns.get(pColumnNr);
	}

	@Override
	public int getModelColumnCount() {
		// die Tabelle fragt schon im Konstruktor von BasicTablePanel (vor den Spalten); doJbInit baut sie dann auf
		return iColumns == null ? 0 : iColumns.size();
	}

	@Override
	public int getModelColumnWidth(int pColumnNr) {
		return iColumns.get(pColumnNr).getWidth();
	}

	@Override
	public String getModelColumnName(int pColumnNr) {
		return iColumns.get(pColumnNr).getDisplayName();
	}

	@Override
	public Class getModelColumnClass(int pColumnNr) {
		return iColumns.get(pColumnNr).getColumnClass();
	}

	@Override
	public Object getModelValueAt(int pRowNr, int pColumnNr) {
		// Out-of-range row numbers pass null to getValue.
		return iColumns.get(pColumnNr).getValue(getObjectForRow(pRowNr));
	}

	@Override
	public boolean getModelColumnIsCellEditable(int pRowNr, int pColumnNr) {
		return iColumns.get(pColumnNr).isEditable(getObjectForRow(pRowNr));
	}

	@Override
	public void setModelColumnValueAt(Object pValue, int pRowNr, int pColumnNr) {
		// der Editor hat den Wert bereits in den Behaelter der Zelle geschrieben
	}

	@Override
	public void actionOnDoubleClick(int pRowNr, int pColumnNr, Object pObject) {
		// A negative pColumnNr means no column was hit, and nothing happens. The same happens when
		// the column has no action.
		if (pColumnNr >= 0 && iColumns.get(pColumnNr).getActionOnDoubleClick() != null) {
			iColumns.get(pColumnNr).getActionOnDoubleClick().actionOnDoubleClick(getDanTable(), this, pObject);
		}
	}
}
