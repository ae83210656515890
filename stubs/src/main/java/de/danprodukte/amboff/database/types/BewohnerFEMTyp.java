// Stand-in for the outside care-rules library (not available): kind of a resident's restraint entry.
package de.danprodukte.amboff.database.types;

/** Art eines Eintrags zu freiheitsentziehenden Massnahmen eines Bewohners (gespeichert als Zahl). */
public enum BewohnerFEMTyp implements DanPersistentEnum<BewohnerFEMTyp>
{
  FEM(1L, "Freiheitsentziehende Maßnahme"),
  SCHUTZMASSNAHME(2L, "Schutzmaßnahme");

  private final Long iDatabaseTag;
  private final String iBezeichnung;

  private BewohnerFEMTyp(Long pDatabaseTag, String pBezeichnung)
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
