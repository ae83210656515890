// Stand-in for the outside care-rules library (not available): a measured blood gas value.
package de.danprodukte.amboff.database.types;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Ein Messwert der Blutgasanalyse (ohne Einheit, die hat der Parameter). */
public class BlutgasanalyseValue
{
  private final Double iValue;

  public BlutgasanalyseValue(Double pValue)
  {
    iValue = pValue;
  }

  public Double getValue()
  {
    return iValue;
  }

  /** Der Wert mit bis zu drei Nachkommastellen, z.B. "7,41"; ohne Wert leer */
  @Override
  public String toString()
  {
    return iValue == null ? "" : new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.GERMANY)).format(iValue);
  }
}
