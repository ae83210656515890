/*
 * Turns a DanDate's month number into its German standalone month name, optionally followed by the
 * year, for labels.
 */
package dan.util;

import java.time.Month;
import java.time.format.TextStyle;
import java.util.Locale;

/** Datumstexte */
public class DanDateUtil
{
  /** z.B. "Januar" */
  public static String getMonatName(DanDate pDate)
  {
    // Month.of throws for a month number outside 1 to 12.
    return Month.of(pDate.getMonth()).getDisplayName(TextStyle.FULL_STANDALONE, Locale.GERMAN);
  }

  /** z.B. "Januar 2024" */
  public static String getMonatsnamenJahrString(DanDate pDate)
  {
    return getMonatName(pDate) + " " + pDate.getYear();
  }
}
