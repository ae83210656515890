package dan.danReport.util.generic;

import java.util.HashMap;
import java.util.Map;

/**
 * Werte einer Datenzeile je Schluessel. increment verrechnet einen neuen Wert mit dem
 * vorhandenen ueber den Incrementor; null-Werte aendern nichts.
 */
public class MDGenericDataHashMap<K, V> extends HashMap<K, V> {

	/** Verrechnet zwei Werte eines Schluessels, z.B. beim Summieren von Zeilen. */
	public interface MDGenericDataHashMapIncrementor<V> {

		V add(V pInitialValue, V pAmoundToAdd);

		/** Schrittweite, wenn ohne Betrag erhoeht wird. */
		V getIncrementBy();
	}

	private MDGenericDataHashMapIncrementor<V> iIncrementor;

	public void setIncrementor(MDGenericDataHashMapIncrementor<V> pIncrementor) {
		iIncrementor = pIncrementor;
	}

	public void increment(K pKey, V pValue) {
		// A null value neither changes an entry nor creates a key.
		if (pValue == null) {
			return;
		}
		V lOld = get(pKey);
		// The first value for a key is stored unchanged. Only a second value calls the
		// incrementor, so it must be set before then.
		put(pKey, (lOld == null) ? pValue : iIncrementor.add(lOld, pValue));
	}

	/** Verrechnet alle Werte der anderen Map mit diesen. */
	public void add(MDGenericDataHashMap<K, V> pOther) {
		// Entries of the other map with null values are skipped.
		for (Map.Entry<K, V> lEntry : pOther.entrySet()) {
			increment(lEntry.getKey(), lEntry.getValue());
		}
	}
}
