/*
 * The constructor rounds every incoming value to cents with HALF_UP, and every arithmetic method
 * builds its result through that constructor, so results are rounded to cents again. Each
 * operation keeps this object's currency and ignores the argument's currency, and equality and
 * ordering compare only the amount.
 */
package dan.util;

import dan.shared.DanProgram;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/** Geldbetrag mit zwei Nachkommastellen (kaufmaennisch gerundet) in einer Waehrung; unveraenderlich. */
public class Money implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Zero with scale 2, so it has the same scale as every constructed amount and prints as 0.00.
   */
  public static final BigDecimal BD_NULL = BigDecimal.ZERO.setScale(2);

  private final BigDecimal iWert;
  private final WaehrungInterface iWaehrung;

  public Money(BigDecimal pWert, WaehrungInterface pWaehrung)
  {
    // HALF_UP rounds 2.345 to 2.35 and 2.344 to 2.34; a null pWert fails here with a
    // NullPointerException.
    iWert = pWert.setScale(2, RoundingMode.HALF_UP);
    iWaehrung = pWaehrung;
  }

  /** 0,00 in der Hauswaehrung des aktiven Programms */
  public static Money createMoneyMitBetragNull()
  {
    return new Money(BD_NULL, DanProgram.getActivatedProgram().getWaehrungHandler().getHauswaehrung());
  }

  public BigDecimal getWert()
  {
    return iWert;
  }

  public Money add(Money pMoney)
  {
    return new Money(iWert.add(pMoney.iWert), iWaehrung);
  }

  public Money subtract(Money pMoney)
  {
    return new Money(iWert.subtract(pMoney.iWert), iWaehrung);
  }

  public Money negate()
  {
    return new Money(iWert.negate(), iWaehrung);
  }

  public Money multiply(double pFaktor)
  {
    return multiply(BigDecimal.valueOf(pFaktor));
  }

  public Money multiply(BigDecimal pFaktor)
  {
    return new Money(iWert.multiply(pFaktor), iWaehrung);
  }

  /** Anteil in Prozent, z.B. 19 % von 100,00 = 19,00 */
  public Money multiply(Prozentsatz pProzentsatz)
  {
    // movePointLeft(2) turns the percentage into a factor, e.g. 19 into 0.19; 100.00 times 0.19
    // gives 19.0000, which the constructor rounds to 19.00.
    return multiply(BigDecimal.valueOf(pProzentsatz.getWert()).movePointLeft(2));
  }

  /** Geteilt durch pDivisor, auf Cent gerundet */
  public Money divide(BigDecimal pDivisor)
  {
    // The quotient is rounded straight to two places, e.g. 10.00 / 3 = 3.33; a zero divisor throws
    // an ArithmeticException.
    return new Money(iWert.divide(pDivisor, 2, RoundingMode.HALF_UP), iWaehrung);
  }

  public boolean isGreaterThan(Money pMoney)
  {
    return iWert.compareTo(pMoney.iWert) > 0;
  }

  public boolean isSmallerThan(Money pMoney)
  {
    return iWert.compareTo(pMoney.iWert) < 0;
  }

  public boolean isNull()
  {
    return iWert.signum() == 0;
  }

  public boolean isNegativ()
  {
    return iWert.signum() < 0;
  }

  public WaehrungInterface getWaehrung()
  {
    return iWaehrung;
  }

  public boolean isPositiv()
  {
    return iWert.signum() > 0;
  }

  @Override
  public Money clone()
  {
    return new Money(iWert, iWaehrung);
  }

  /** z.B. "1234,56" */
  public String toStringOhneWaehrung()
  {
    return DanNumberFormat.moneyFormat(this);
  }

  @Override
  public String toString()
  {
    return toStringOhneWaehrung();
  }

  @Override
  public boolean equals(Object pObject)
  {
    // The currency is not compared, so 5.00 in two different currencies counts as equal.
    return pObject instanceof Money && ((Money)pObject).iWert.compareTo(iWert) == 0;
  }

  @Override
  public int hashCode()
  {
    // Every iWert has scale 2, so equal amounts also have equal BigDecimal hashes, which keeps
    // this consistent with equals.
    return iWert.hashCode();
  }
}
