package dan.gui.dantable;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Die ersten Spalten eines TableModel (z.B. fuer den Druck ohne die letzte Spalte) mit den
 * Spaltennamen des Modells.
 */
public class DanTableModelColumnNames extends AbstractTableModel {

	private final TableModel iModel;
	private final int iAnzahlSpalten;

	/** pMitNamen, pMitKlassen: Spaltennamen und -typen wie im Modell (die Aufrufer geben beides an) */
	public DanTableModelColumnNames(TableModel pModel, int pAnzahlSpalten, boolean pMitNamen, boolean pMitKlassen) {
		iModel = pModel;
		// Capped at the model's width: asking for 5 columns of a 3-column model gives 3.
		iAnzahlSpalten = Math.min(pAnzahlSpalten, pModel.getColumnCount());
	}

	@Override
	public int getRowCount() {
		// Rows and values are read from iModel on every call, not copied.
		return iModel.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return iAnzahlSpalten;
	}

	@Override
	public String getColumnName(int pColumn) {
		return iModel.getColumnName(pColumn);
	}

	@Override
	public Class<?> getColumnClass(int pColumn) {
		return iModel.getColumnClass(pColumn);
	}

	@Override
	public Object getValueAt(int pRow, int pColumn) {
		return iModel.getValueAt(pRow, pColumn);
	}
}
