/*
 * Builds DecimalFormat instances with German symbols and half-up rounding for money and decimal
 * text, plus BigDecimal and double rounding helpers; every call builds a fresh format.
 */
package dan.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Zahlenformate des Programms (deutsche Schreibweise: Komma als Dezimaltrenner). */
public class DanNumberFormat
{
  public static final String MONEY_PATTERN = "0.00";

  public static DecimalFormat buildFormat(String pPattern)
  {
    // Locale.GERMANY gives a comma as decimal separator and a dot for grouping, whatever the
    // default locale is.
    DecimalFormat lFormat = new DecimalFormat(pPattern, DecimalFormatSymbols.getInstance(Locale.GERMANY));
    // DecimalFormat otherwise rounds HALF_EVEN: with "0.00", 0.125 would print "0,12" instead of
    // "0,13".
    lFormat.setRoundingMode(RoundingMode.HALF_UP);
    return lFormat;
  }

  /** Leerer Text fuer null */
  public static String decimalFormat(String pPattern, Double pValue)
  {
    return pValue == null ? "" : buildFormat(pPattern).format(pValue);
  }

  /** ohne Tausenderpunkte, z.B. "1234,56" */
  public static String moneyFormat(Money pMoney)
  {
    return buildFormat(MONEY_PATTERN).format(pMoney.getWert());
  }

  /** mit Tausenderpunkten, z.B. "1.234,56" */
  public static String moneyFormatMitPunkt(Money pMoney)
  {
    return buildFormat("#,##0.00").format(pMoney.getWert());
  }

  /** genau pDecimals Nachkommastellen, z.B. "1,50" */
  public static String numberFormatRound(Double pValue, int pDecimals)
  {
    // pDecimals 2 gives "0.00", so 1.5 prints "1,50"; zero or negative gives "0", an integer.
    return decimalFormat(pDecimals > 0 ? "0." + "0".repeat(pDecimals) : "0", pValue);
  }

  /** hoechstens pDecimals Nachkommastellen, z.B. "1,5" */
  public static String numberFormatRoundSkipZeros(Double pValue, int pDecimals)
  {
    // Trailing zeros drop: with "0.##", 1.50 prints "1,5" and 2.0 prints "2".
    return decimalFormat(pDecimals > 0 ? "0." + "#".repeat(pDecimals) : "0", pValue);
  }

  public static double round(double pValue, int pDecimals)
  {
    // valueOf uses the double's shortest decimal text, so 2.675 rounds to 2.68, not to the binary
    // value's 2.67.
    return BigDecimal.valueOf(pValue).setScale(pDecimals, RoundingMode.HALF_UP).doubleValue();
  }

  public static BigDecimal round(BigDecimal pValue, int pDecimals)
  {
    return pValue.setScale(pDecimals, RoundingMode.HALF_UP);
  }

  public static BigDecimal getDivision(BigDecimal pDividend, BigDecimal pDivisor, int pDecimals)
  {
    return pDividend.divide(pDivisor, pDecimals, RoundingMode.HALF_UP);
  }
}
