/*
 * Fixed set of remuneration types, each pairing a stored key with a label.
 */
package dan.util.dta;

/** Vergütungsarten des Datenträgeraustauschs mit den Pflegekassen (Schlüssel wie in LEIS_VERGUETUNGSART). */
public enum DTAVerguetungsart
{
  TYP_03("03", "Teilstationäre Pflege"),
  TYP_04("04", "Kurzzeitpflege"),
  TYP_06("06", "Wegegebühren");

  private final String iSchluessel;
  private final String iBezeichnung;

  private DTAVerguetungsart(String pSchluessel, String pBezeichnung)
  {
    iSchluessel = pSchluessel;
    iBezeichnung = pBezeichnung;
  }

  public String getSchluessel()
  {
    return iSchluessel;
  }

  @Override
  public String toString()
  {
    // The display form joins key and label with a space, so TYP_04 shows as "04 Kurzzeitpflege";
    // getSchluessel returns the key alone.
    return iSchluessel + " " + iBezeichnung;
  }
}
