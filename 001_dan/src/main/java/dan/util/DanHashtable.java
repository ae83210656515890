package dan.util;

import java.util.Hashtable;

/** Hashtable des Programms (z.B. Bewohner mit ihren Aufnahmen). */
public class DanHashtable<K, V> extends Hashtable<K, V>
{
  /**
   * Like any Hashtable it rejects null keys and null values with a NullPointerException.
   */
  private static final long serialVersionUID = 1L;
}
