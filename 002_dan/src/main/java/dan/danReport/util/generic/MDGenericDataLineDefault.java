package dan.danReport.util.generic;

/**
 * Eine Zeile eines Berichts der manuellen Dokumentation: fuer einen Klienten, einen Mandanten oder
 * eine Summe. Ihr Text ist der des Klienten, des Mandanten oder der Summen-Text.
 *
 * @param <T> die eigene Zeilenklasse, mit der Zeilen zusammengefasst werden
 */
public abstract class MDGenericDataLineDefault<T extends MDGenericDataLineDefault<T>> {

	private Object iKlient;
	private Object iMandant;
	private String iSummeText;

	/**
	 * The setters return this so calls can be chained.
	 */
	public MDGenericDataLineDefault<T> setKlient(Object pKlient) {
		iKlient = pKlient;
		return this;
	}

	public MDGenericDataLineDefault<T> setMandant(Object pMandant) {
		iMandant = pMandant;
		return this;
	}

	public MDGenericDataLineDefault<T> setSummeText(String pSummeText) {
		iSummeText = pSummeText;
		return this;
	}

	/** Nimmt die Werte einer anderen Zeile in diese auf, z.B. in eine Summenzeile. */
	public abstract void add(T pLine);

	@Override
	public String toString() {
		// The client takes precedence over the mandant, and the mandant over the sum text. With
		// all three null, the text is "null".
		Object lText = (iKlient != null) ? iKlient : (iMandant != null) ? iMandant : iSummeText;
		return String.valueOf(lText);
	}
}
