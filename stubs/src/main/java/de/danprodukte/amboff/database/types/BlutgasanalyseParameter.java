// Stand-in for the outside care-rules library (not available): the values of a blood gas analysis.
package de.danprodukte.amboff.database.types;

import java.util.Arrays;
import java.util.List;

/** Ein Wert der Blutgasanalyse mit Kuerzel und Einheit (pH ohne Einheit). */
public enum BlutgasanalyseParameter
{
  PH("pH", null),
  PCO2("pCO<sub>2</sub>", "mmHg"),
  PO2("pO<sub>2</sub>", "mmHg"),
  HCO3("HCO<sub>3</sub><sup>-</sup>", "mmol/l"),
  BASENUEBERSCHUSS("BE", "mmol/l"),
  SAUERSTOFFSAETTIGUNG("SO<sub>2</sub>", "%");

  private final String iKuerzel;
  private final String iEinheit;

  private BlutgasanalyseParameter(String pKuerzel, String pEinheit)
  {
    iKuerzel = pKuerzel;
    iEinheit = pEinheit;
  }

  /** Die Parameter in der Reihenfolge des Befunds */
  public static List<BlutgasanalyseParameter> getSorted()
  {
    return Arrays.asList(values());
  }

  public String getKuerzel()
  {
    return iKuerzel;
  }

  /** Die Einheit, null ohne */
  public String getEinheit()
  {
    return iEinheit;
  }
}
