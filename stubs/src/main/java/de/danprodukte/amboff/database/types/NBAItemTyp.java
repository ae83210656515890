// Stand-in for the outside care-rules library (not available): the items of the NBA care assessment.
package de.danprodukte.amboff.database.types;

/** Ein Item des neuen Begutachtungsassessments (gespeichert als Zahl). */
public enum NBAItemTyp implements DanPersistentEnum<NBAItemTyp>
{
  MODULE_1_01(101L, "Positionswechsel im Bett"),
  MODULE_4_ESSEN(408L, "Essen"),
  MODULE_4_TRINKEN(409L, "Trinken"),
  MODULE_4_TOILETTE(410L, "Benutzen einer Toilette oder eines Toilettenstuhls"),
  MODULE_4_HARNKONTINENZ_V4(413L, "Bewältigen der Folgen einer Harninkontinenz"),
  MODULE_4_STUHLKONTINENZ_V4(414L, "Bewältigen der Folgen einer Stuhlinkontinenz");

  private final Long iDatabaseTag;
  private final String iBezeichnung;

  private NBAItemTyp(Long pDatabaseTag, String pBezeichnung)
  {
    iDatabaseTag = pDatabaseTag;
    iBezeichnung = pBezeichnung;
  }

  @Override
  public Long getDatabaseTag()
  {
    return iDatabaseTag;
  }

  @Override
  public String toString()
  {
    return iBezeichnung;
  }
}
