package dan.util;

/** Anzeige des Fortschritts eines laengeren Vorgangs, den der Anwender abbrechen kann. */
public interface DanProgressView
{
  void setDisplayText(String pText);

  /** Anzahl der Schritte; -1: unbestimmt */
  void setMaxValue(int pMax);

  /**
   * Step reached, counted against setMaxValue unless that is -1.
   */
  void setValue(int pValue);

  void setCanBeCancelled(boolean pCanBeCancelled);

  boolean isCancelled();
}
