package dan.util;

import java.util.Objects;

/** Hilfen fuer beliebige Objekte. */
public final class DanObject
{
  private DanObject()
  {
  }

  /** Unterscheiden sich die beiden Werte (null gleich null)? */
  public static boolean objecteSindVerschieden(Object pObject1, Object pObject2)
  {
    // Objects.equals treats two nulls as equal, so null and null gives false.
    return !Objects.equals(pObject1, pObject2);
  }
}
