package dan.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Auswahlwert mit DatabaseTag und Anzeigetext. Jeder Wert meldet sich bei seiner Typ-Klasse an; getInstance findet
 * ihn zum gespeicherten Wert, getAllObjects liefert alle Werte der Klasse (in der Reihenfolge ihrer Anlage).
 */
public abstract class UtilTypAdapter<T> implements UtilTyp<T>
{
  /**
   * Maps each type class to its values keyed by String.valueOf(tag), in creation order. Every
   * access holds this map's lock.
   */
  private static final HashMap<Class<?>, LinkedHashMap<String, UtilTyp<?>>> sInstanzen = new HashMap<>();

  private final Class<?> iTypClass;
  private final T iDatabaseTag;
  private final String iDisplayText;

  protected UtilTypAdapter(Class<?> pTypClass, T pDatabaseTag, String pDisplayText)
  {
    iTypClass = pTypClass;
    iDatabaseTag = pDatabaseTag;
    iDisplayText = pDisplayText;
    synchronized (sInstanzen)
    {
      // A second value with the same tag text is not registered, so lookups return the first one.
      // Tags 1L and "1" share the key "1".
      sInstanzen.computeIfAbsent(pTypClass, pKey -> new LinkedHashMap<>()).putIfAbsent(String.valueOf(pDatabaseTag), this);
    }
  }

  /** Der Wert der Klasse pClass mit dem DatabaseTag pDatabaseTag (als Zahl oder Text), null wenn es keinen gibt */
  public static <U> U getInstance(Class<U> pClass, Object pDatabaseTag)
  {
    // Number and text tags match by their text form: 2, 2L and "2" all find the same value.
    return pDatabaseTag == null ? null : pClass.cast(getAllObjects(pClass).get(String.valueOf(pDatabaseTag)));
  }

  /** Alle Werte der Klasse pClass nach dem DatabaseTag (als Text) */
  public static Map<String, UtilTyp<?>> getAllObjects(Class<?> pClass)
  {
    // Without forcing initialization, a class not yet touched would return an empty map. A class
    // that cannot be found becomes an IllegalStateException.
    try
    {
      // die Werte sind statische Felder der Klasse: sie entstehen mit ihrer Initialisierung
      Class.forName(pClass.getName(), true, pClass.getClassLoader());
    }
    catch (ClassNotFoundException pEx)
    {
      throw new IllegalStateException(pEx);
    }
    synchronized (sInstanzen)
    {
      LinkedHashMap<String, UtilTyp<?>> lWerte = sInstanzen.get(pClass);
      // The copy is made under the lock, so callers may iterate it while other values register.
      return lWerte == null ? Collections.emptyMap() : Collections.unmodifiableMap(new LinkedHashMap<>(lWerte));
    }
  }

  @Override
  public T getDatabaseTag()
  {
    return iDatabaseTag;
  }

  @Override
  public String getDisplayText()
  {
    return iDisplayText;
  }

  /** Nach dem Anzeigetext */
  @Override
  public int compareTo(UtilTyp<T> pTyp)
  {
    // Orders by display text, so two values with different tags but the same text compare as 0
    // although they are not equal.
    return getDisplayText().compareTo(pTyp.getDisplayText());
  }

  @Override
  public boolean equals(Object pObject)
  {
    // Requires the same type class object, so values of different type classes are never equal
    // even with equal tags.
    return pObject instanceof UtilTypAdapter && ((UtilTypAdapter<?>)pObject).iTypClass == iTypClass
        && Objects.equals(((UtilTypAdapter<?>)pObject).iDatabaseTag, iDatabaseTag);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(iTypClass, iDatabaseTag);
  }

  @Override
  public String toString()
  {
    return iDisplayText;
  }
}
