package dan.util;

/**
 * Ein Schalter, der verschachtelt gesetzt wird: jedes set(true) gilt bis zu seinem set(false), ein inneres
 * Paar hebt ein aeusseres nicht auf; reset() hebt alle auf.
 */
public class BooleanFlag
{
  private int iAnzahl;

  public void set(boolean pFlag)
  {
    // Never drops below zero: an unmatched set(false) leaves the flag unset. After set(true),
    // set(true), set(false) it is still set.
    iAnzahl = pFlag ? iAnzahl + 1 : Math.max(0, iAnzahl - 1);
  }

  public boolean isSet()
  {
    return iAnzahl > 0;
  }

  public void reset()
  {
    iAnzahl = 0;
  }
}
