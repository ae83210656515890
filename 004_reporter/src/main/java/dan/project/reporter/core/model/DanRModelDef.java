package dan.project.reporter.core.model;

/**
 * Definition eines Modells: seine Spalten in ihrer Reihenfolge. Als Spalte eines anderen Modells
 * steht es fuer ein Untermodell, dessen Zellen DanRModel-Objekte enthalten.
 */
public interface DanRModelDef extends DanRColumnDef, Iterable<DanRColumnDef> {

	/**
	 * Counts submodel columns too; the printer tells them apart by checking instanceof
	 * DanRModelDef.
	 */
	int getColumnCount();

	DanRColumnDef getColumnDef(int pIndex);

	/** Index der Spalte mit dem eindeutigen Namen, -1 wenn es sie nicht gibt. */
	int getColumnIndex(String pUniqueName);

	/** Wie getColumnIndex, aber ein unbekannter Name ist ein Fehler. */
	default int getColumnIndexChecked(String pUniqueName) {
		int lIndex = getColumnIndex(pUniqueName);
		if (lIndex < 0) {
			throw new IllegalArgumentException("Spalte " + pUniqueName + " gibt es im Modell " + getUniqueName() + " nicht");
		}
		return lIndex;
	}
}
