// Stand-in for the outside care-rules library (not available): the check boxes of a risk row in the SIS.
package de.danprodukte.amboff.sis;

/** Ein Kaestchen einer Risikozeile der SIS: seine Bitnummer im DanBit des Risikofelds. */
public enum SIS_RisikoBitValue
{
  RISIKO_JA(0),
  RISIKO_NEIN(1),
  EINSCHAETZUNG_JA(2),
  EINSCHAETZUNG_NEIN(3),
  BERATUNG(4);

  private final int iNrBit;

  private SIS_RisikoBitValue(int pNrBit)
  {
    iNrBit = pNrBit;
  }

  public int getNrBit()
  {
    return iNrBit;
  }
}
