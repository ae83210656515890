/*
 * A multimap on a HashMap: each key holds an ArrayList of values, created on the first add.
 */
package dan.util;

import java.util.ArrayList;
import java.util.HashMap;

/** Je Schluessel eine Liste von Werten. */
public class DanHashMappedArrayList<K, V> extends HashMap<K, ArrayList<V>>
{
  private static final long serialVersionUID = 1L;

  public void addToListOf(K pKey, V pValue)
  {
    // Duplicates are kept, in call order.
    computeIfAbsent(pKey, pK -> new ArrayList<>()).add(pValue);
  }
}
