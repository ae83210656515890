// Stand-in for the outside care-rules library (not available): what a measure does with a restraint (FEM).
package de.danprodukte.amboff.database.types;

/** Beginn oder Ende einer freiheitsentziehenden Massnahme (gespeichert als Zahl). */
public enum FEMAktion implements DanPersistentEnum<FEMAktion>
{
  FEM_BEGINNEN(1L, "FEM beginnen"),
  FEM_BEENDEN(2L, "FEM beenden");

  private final Long iDatabaseTag;
  private final String iBezeichnung;

  private FEMAktion(Long pDatabaseTag, String pBezeichnung)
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
