package dan.util;

/** Ein Auswahlwert mit gespeichertem Wert (DatabaseTag) und Anzeigetext. */
public interface UtilTyp<T> extends Comparable<UtilTyp<T>>
{
  /**
   * The stored value; its text form is the key under which UtilTypAdapter finds a value.
   */
  T getDatabaseTag();

  String getDisplayText();
}
