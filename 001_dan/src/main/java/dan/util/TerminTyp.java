/*
 * Types of reminder appointments, each a prompt to reassess an SIS risk. Each is stored by its
 * Long tag, which also serves as the interim id, and toString returns its label.
 */
package dan.util;

import dan.database.DanPersistentEnum;

/** Die Art eines Erinnerungstermins (TERM_TYP), z.B. zur Neueinschaetzung eines Risikos der SIS. */
public enum TerminTyp implements DanPersistentEnum<TerminTyp>
{
  /**
   * Tags 1 to 6 are the stored values and must stay unique; this enum never uses ordinal() or
   * values(), so the declaration order does not affect storage.
   */
  SIS_RISIKO_DEKUBITUS(1L, "SIS: Dekubitus neu einschätzen"),
  SIS_RISIKO_STURZ(2L, "SIS: Sturz neu einschätzen"),
  SIS_RISIKO_INKONTINENZ(3L, "SIS: Inkontinenz neu einschätzen"),
  SIS_RISIKO_SCHMERZ(4L, "SIS: Schmerz neu einschätzen"),
  SIS_RISIKO_ERNAEHRUNG(5L, "SIS: Ernährung neu einschätzen"),
  SIS_RISIKO_SONSTIGES(6L, "SIS: sonstiges Risiko neu einschätzen");

  private final Long iDatabaseTag;
  private final String iBezeichnung;

  private TerminTyp(Long pDatabaseTag, String pBezeichnung)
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
  public Comparable<?> getInterimId()
  {
    return iDatabaseTag;
  }

  @Override
  public String toString()
  {
    return iBezeichnung;
  }
}
