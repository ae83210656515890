/*
 * Read-only table model over a list: each column has a header, a class and a function that derives
 * the cell from the row object. The three arrays are indexed by column, so they must have the same
 * length; the headers give the column count.
 */
package dan.zippzapp.telematik;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.table.AbstractTableModel;

/** Tabelle ueber einer Liste: je Spalte Ueberschrift, Klasse und der Wert einer Zeile */
class KimTableModel<T> extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	private final String[] iSpalten;
	private final Class<?>[] iKlassen;
	private final Function<T, Object>[] iWerte;
	private ArrayList<T> iZeilen = new ArrayList<>();

	@SafeVarargs
	KimTableModel(String[] pSpalten, Class<?>[] pKlassen, Function<T, Object>... pWerte)
	{
		iSpalten = pSpalten;
		iKlassen = pKlassen;
		iWerte = pWerte;
	}

	void setZeilen(List<T> pZeilen)
	{
		// Copies the list, so later changes to the caller's list do not reach the table; null
		// gives an empty table.
		iZeilen = pZeilen == null ? new ArrayList<>() : new ArrayList<>(pZeilen);
		fireTableDataChanged();
	}

	ArrayList<T> getZeilen()
	{
		// Returns the live list; a caller that changes it must fire the matching table event
		// itself.
		return iZeilen;
	}

	T getZeile(int pZeile)
	{
		// An index out of range, such as -1 when nothing is selected, gives null instead of an
		// exception.
		return pZeile < 0 || pZeile >= iZeilen.size() ? null : iZeilen.get(pZeile);
	}

	@Override
	public int getRowCount()
	{
		return iZeilen.size();
	}

	@Override
	public int getColumnCount()
	{
		return iSpalten.length;
	}

	@Override
	public String getColumnName(int pSpalte)
	{
		return iSpalten[pSpalte];
	}

	@Override
	public Class<?> getColumnClass(int pSpalte)
	{
		return iKlassen[pSpalte];
	}

	@Override
	public Object getValueAt(int pZeile, int pSpalte)
	{
		return iWerte[pSpalte].apply(iZeilen.get(pZeile));
	}
}
