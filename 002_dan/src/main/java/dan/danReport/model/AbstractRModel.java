package dan.danReport.model;

import dan.project.reporter.core.model.DanRColumnDef;
import dan.project.reporter.core.model.DanRModel;
import dan.util.Money;

import java.math.BigDecimal;
import java.util.HashMap;

/** Gemeinsames der Report-Modelle: Summen ueber Spalten. */
public abstract class AbstractRModel {

	/**
	 * Summe einer Spalte bis einschliesslich Zeile pModelRowNr, bei -1 ueber alle Zeilen. Betraege
	 * werden als Money, ganze Zahlen als Long, andere Zahlen als Double summiert; leere Zellen
	 * zaehlen nicht. Das Ergebnis wird je Spalte und Zeile in pCache gehalten.
	 */
	public static Object getSum(DanRColumnDef pColumnDef, DanRModel pModel, int pModelRowNr, HashMap pCache) throws Exception {
		// Example: 5 rows and -1 give lBis 4, the same cache key as pModelRowNr 4. With no rows
		// lBis is -1; the loop does not run and null is cached.
		int lBis = (pModelRowNr < 0) ? pModel.getRowCount() - 1 : pModelRowNr;
		String lKey = pColumnDef.getUniqueName() + "#" + lBis;
		// Entries are never removed here; pCache must be discarded when the model data change.
		if (pCache.containsKey(lKey)) {
			return pCache.get(lKey);
		}
		int lColumn = pModel.getModelDef().getColumnIndexChecked(pColumnDef.getUniqueName());
		Object lSum = null;
		for (int i = 0; i <= lBis; i++) {
			lSum = add(lSum, pModel.getValueAt(i, lColumn));
		}
		pCache.put(lKey, lSum);
		return lSum;
	}

	private static Object add(Object pSum, Object pValue) {
		if (pValue == null) {
			return pSum;
		}
		if (pSum == null) {
			return pValue;
		}
		if (pSum instanceof Money) {
			return ((Money) pSum).add((Money) pValue);
		}
		// Integer and Long mix to a Long, e.g. 2 + 3L gives 5L.
		if (pSum instanceof Long || pSum instanceof Integer) {
			if (pValue instanceof Long || pValue instanceof Integer) {
				return ((Number) pSum).longValue() + ((Number) pValue).longValue();
			}
		}
		if (pSum instanceof BigDecimal && pValue instanceof BigDecimal) {
			return ((BigDecimal) pSum).add((BigDecimal) pValue);
		}
		return ((Number) pSum).doubleValue() + ((Number) pValue).doubleValue();
	}
}
