// Stand-in for the outside care-rules library (not available): the answer bits of an NBA item.
package de.danprodukte.amboff.nba;

/** Die Antwort eines Items des Begutachtungsassessments (NBA) als Bitnummer. */
public enum NBA_BitNr
{
  BIT_1(1),
  BIT_2(2),
  BIT_3(3),
  BIT_4(4),
  BIT_5(5),
  BIT_6(6);

  private final int iBitNr;

  private NBA_BitNr(int pBitNr)
  {
    iBitNr = pBitNr;
  }

  public int getBitNr()
  {
    return iBitNr;
  }
}
