// Stand-in for the outside care-rules library (not available): the settings of a ventilator.
package de.danprodukte.amboff.database.types;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/** Ein Parameter eines Beatmungsgeraets mit Kuerzel, Bezeichnung, Einheit und Reihenfolge. */
public enum Geraeteparameter
{
  ATEMFREQUENZ("AF", "Atemfrequenz", "/min", 1),
  TIDALVOLUMEN("VT", "Tidalvolumen", "ml", 2),
  MINUTENVOLUMEN("MV", "Atemminutenvolumen", "l/min", 3),
  SPITZENDRUCK("PIP", "Inspiratorischer Spitzendruck", "mbar", 4),
  PEEP("PEEP", "Positiver endexspiratorischer Druck", "mbar", 5),
  SAUERSTOFF("FiO<sub>2</sub>", "Inspiratorische Sauerstofffraktion", "%", 6),
  INSPIRATIONSZEIT("Ti", "Inspirationszeit", "s", 7);

  private final String iKuerzel;
  private final String iLangbezeichnung;
  private final String iEinheit;
  private final int iSortierung;

  private Geraeteparameter(String pKuerzel, String pLangbezeichnung, String pEinheit, int pSortierung)
  {
    iKuerzel = pKuerzel;
    iLangbezeichnung = pLangbezeichnung;
    iEinheit = pEinheit;
    iSortierung = pSortierung;
  }

  /** Die Parameter in der Reihenfolge der Anzeige */
  public static List<Geraeteparameter> getSorted()
  {
    return Arrays.stream(values()).sorted(Comparator.comparingInt(pP -> pP.iSortierung)).collect(Collectors.toList());
  }

  /** Das Kuerzel (kann HTML enthalten, z.B. FiO&lt;sub&gt;2&lt;/sub&gt;) */
  public String getKuerzel()
  {
    return iKuerzel;
  }

  public String getLangbezeichnung()
  {
    return iLangbezeichnung;
  }

  public String getEinheit()
  {
    return iEinheit;
  }

  @Override
  public String toString()
  {
    return iLangbezeichnung;
  }
}
