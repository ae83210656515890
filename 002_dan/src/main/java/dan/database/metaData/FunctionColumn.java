package dan.database.metaData;

import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;
import dan.util.ZeitPeriode;

/**
 * Eine Spalte, die nicht in der Tabelle steht: ihr Wert wird aus dem Business-Objekt berechnet.
 * pBenoetigteSpalten nennt die Tabellenspalten, aus denen er entsteht. Eine Unterklasse
 * ueberschreibt getValue(BusinessObject) oder getValue(BusinessObject, ZeitPeriode, DanDate).
 */
public abstract class FunctionColumn extends ColumnDescription {

	private final String[] iBenoetigteSpalten;

	public FunctionColumn(String pName, TableDescription pTable, int pLength, Class<?> pDatentyp, String... pBenoetigteSpalten) {
		this(pName, pTable, pLength, pDatentyp, pBenoetigteSpalten, "label." + pName);
	}

	protected FunctionColumn(String pName, TableDescription pTable, int pLength, Class<?> pDatentyp, String[] pBenoetigteSpalten, String pLabelKey) {
		// A function column is always nullable, whatever the subclass computes.
		super(pName, pTable, true, pLength, pDatentyp, pLabelKey);
		iBenoetigteSpalten = pBenoetigteSpalten;
	}

	@Override
	public boolean isFunctionColumn() {
		return true;
	}

	public Object getValue(BusinessObject pBusinessObject) throws Exception {
		// This default exists for subclasses that override only the three-argument form. Reaching
		// it means the subclass computes nothing.
		throw new IllegalStateException(getClass().getName() + " berechnet keinen Wert");
	}

	/** Der Wert fuer das Objekt; Zeitraum und Stichtag nutzen Spalten, deren Wert davon abhaengt. */
	public Object getValue(BusinessObject pBusinessObject, ZeitPeriode pZeitPeriode, DanDate pStichtag) {
		try {
			// Period and reference date are ignored unless a subclass overrides this. Checked
			// exceptions are wrapped in DanWrappedRunTimeException, so callers need no throws
			// clause.
			return getValue(pBusinessObject);
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}
}
