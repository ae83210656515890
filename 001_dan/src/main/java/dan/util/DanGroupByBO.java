package dan.util;

import dan.stammdaten.businessObjects.BusinessObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Ordnet Business-Objekte den Objekten zu, auf die ihre Fremdschluesselspalte zeigt. */
public class DanGroupByBO
{
  /**
   * Je Schluesselobjekt die Objekte aus pValues, deren Spalte pColumnName auf es zeigt, in der Reihenfolge von pValues;
   * Schluessel ohne solche Objekte fehlen in der Map, Objekte ohne passenden Schluessel bleiben aussen vor.
   */
  public static <K extends BusinessObject, V extends BusinessObject> HashMap<K, ArrayList<V>> groupBy(List<K> pKeys, List<V> pValues, String pColumnName)
  {
    // A later key with the same id replaces an earlier one.
    HashMap<Long, K> lKeyById = new HashMap<Long, K>();
    for (K lKey : pKeys)
      lKeyById.put(lKey.getId(), lKey);
    HashMap<K, ArrayList<V>> lMap = new HashMap<K, ArrayList<V>>();
    for (V lValue : pValues)
    {
      Object lRef = lValue.getValue(pColumnName);
      // The column may hold the referenced object itself or only its id. Both are looked up by id.
      K lKey = lKeyById.get(lRef instanceof BusinessObject ? ((BusinessObject)lRef).getId() : lRef);
      if (lKey != null)
        lMap.computeIfAbsent(lKey, pKey -> new ArrayList<V>()).add(lValue);
    }
    return lMap;
  }
}
