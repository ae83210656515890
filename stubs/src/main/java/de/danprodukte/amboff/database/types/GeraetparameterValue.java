// Stand-in for the outside care-rules library (not available): a ventilator setting with its value.
package de.danprodukte.amboff.database.types;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Der Wert eines Geraeteparameters, z.B. "12 /min". */
public class GeraetparameterValue
{
  private final Geraeteparameter iParameter;
  private final Double iValue;

  public GeraetparameterValue(Geraeteparameter pParameter, Double pValue)
  {
    iParameter = pParameter;
    iValue = pValue;
  }

  public Double getValue()
  {
    return iValue;
  }

  /** Wert mit Einheit; ohne Wert leer */
  @Override
  public String toString()
  {
    if (iValue == null)
      return "";
    return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.GERMANY)).format(iValue) + " " + iParameter.getEinheit();
  }

  /** Kuerzel und Wert als HTML-Text, z.B. &lt;html&gt;AF: 12 /min&lt;/html&gt; */
  public String toHTMLString()
  {
    return "<html>" + iParameter.getKuerzel() + ": " + toString() + "</html>";
  }
}
