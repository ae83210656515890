/*
 * Wraps a percentage as a Double, e.g. 19 for 19 %. getValue divides by 100 to give a factor.
 * equals and hashCode go through BigDecimal, so the comparison is numeric rather than by Double
 * identity.
 */
package dan.util;

import java.io.Serializable;
import java.math.BigDecimal;

/** Ein Prozentsatz, z.B. 19 fuer 19 %. */
public class Prozentsatz implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final Double iWert;

  public Prozentsatz(Double pWert)
  {
    iWert = pWert;
  }

  public Double getWert()
  {
    return iWert;
  }

  /** Der Prozentsatz als Faktor, z.B. 0,75 fuer 75 % */
  public double getValue()
  {
    // For example, 7.5 gives 0.075; a null value fails here when it is unboxed.
    return iWert.doubleValue() / 100d;
  }

  /** Der Prozentsatz (19 fuer 19 %) */
  public Double getSatz()
  {
    return iWert;
  }

  public boolean isUngleichNull()
  {
    return iWert.doubleValue() != 0d;
  }

  /** "19" fuer 19 %, "7,5" fuer 7,5 % */
  public String toStringGgfOhneKomma()
  {
    return DanNumberFormat.numberFormatRoundSkipZeros(iWert, 2);
  }

  /** "19,00" */
  @Override
  public String toString()
  {
    return DanNumberFormat.numberFormatRound(iWert, 2);
  }

  @Override
  public boolean equals(Object pObject)
  {
    return pObject instanceof Prozentsatz && BigDecimal.valueOf(((Prozentsatz)pObject).iWert).compareTo(BigDecimal.valueOf(iWert)) == 0;
  }

  @Override
  public int hashCode()
  {
    // stripTrailingZeros gives numerically equal values the same scale, so the hash agrees with
    // the compareTo-based equals.
    return BigDecimal.valueOf(iWert).stripTrailingZeros().hashCode();
  }
}
