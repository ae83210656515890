package dan.util;

/** Wie ein Filter einer Liste oder Auswertung seinen Wert anwendet. */
public enum FilterTyp
{
  /** Spalte ist wahr */
  GLEICH_JA,
  /** Wert ist eine Liste von IDs, die in der Abfrage gefiltert werden */
  LISTE,
  /** Wert ist eine Liste von Objekten, nach denen die gelesenen Zeilen im Programm gefiltert werden */
  LISTE_JAVA,
  /** Wert ist ein fester Zeitraum (statt eines relativen wie "letzter Monat") */
  ZEITRAUM_FEST
}
