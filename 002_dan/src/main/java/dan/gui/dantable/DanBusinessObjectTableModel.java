package dan.gui.dantable;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import dan.stammdaten.businessObjects.BusinessObject;

/** Tabellenmodell ueber einer Liste von BusinessObjects: je Spalte der Wert einer Datenbankspalte (leer statt null) */
public class DanBusinessObjectTableModel extends AbstractTableModel {

	private final List<? extends BusinessObject> iZeilen;
	private final String[] iSpalten;
	private final String[] iUeberschriften;

	/** pZeilen wird nicht kopiert: Aenderungen der Liste zeigt die Tabelle nach fireTableDataChanged() */
	public DanBusinessObjectTableModel(List<? extends BusinessObject> pZeilen, String[] pSpalten, String[] pUeberschriften) {
		iZeilen = pZeilen;
		iSpalten = pSpalten;
		iUeberschriften = pUeberschriften;
	}

	@Override
	public int getRowCount() {
		return iZeilen.size();
	}

	@Override
	public int getColumnCount() {
		return iSpalten.length;
	}

	@Override
	public String getColumnName(int pSpalte) {
		// iUeberschriften needs at least as many entries as iSpalten.
		return iUeberschriften[pSpalte];
	}

	/** Eine Spalte mit Wahrheitswerten zeigt die Tabelle als Kontrollkaestchen */
	@Override
	public Class<?> getColumnClass(int pSpalte) {
		// A column counts as Boolean if any row holds a Boolean in it; an empty list gives Object.
		// Every call scans all rows.
		return iZeilen.stream().anyMatch(pZeile -> pZeile.getValue(iSpalten[pSpalte]) instanceof Boolean) ? Boolean.class : Object.class;
	}

	@Override
	public Object getValueAt(int pZeile, int pSpalte) {
		Object lWert = iZeilen.get(pZeile).getValue(iSpalten[pSpalte]);
		// null shows as FALSE in Boolean columns so the check box gets a Boolean, and as ""
		// elsewhere. Each null cell scans all rows again.
		return lWert != null ? lWert : Boolean.class.equals(getColumnClass(pSpalte)) ? Boolean.FALSE : "";
	}
}
