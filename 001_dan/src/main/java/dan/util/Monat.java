package dan.util;

import dan.database.DanPersistentEnum;

/** Ein Monat des Jahres (gespeichert als seine Nummer 1 bis 12), z.B. der Buchungsmonat einer Leistung. */
public enum Monat implements DanPersistentEnum<Monat>
{
  JANUAR("Januar"),
  FEBRUAR("Februar"),
  MAERZ("März"),
  APRIL("April"),
  MAI("Mai"),
  JUNI("Juni"),
  JULI("Juli"),
  AUGUST("August"),
  SEPTEMBER("September"),
  OKTOBER("Oktober"),
  NOVEMBER("November"),
  DEZEMBER("Dezember");

  private final String iName;

  private Monat(String pName)
  {
    iName = pName;
  }

  /** Der Monat mit der Nummer pNummer (1 = Januar) */
  public static Monat createMonat(int pNummer)
  {
    // A pNummer outside 1 to 12 throws ArrayIndexOutOfBoundsException.
    return values()[pNummer - 1];
  }

  public int getNummer()
  {
    // The stored number comes from the declaration order, e.g. MAERZ is 3, so the constants must
    // not be reordered.
    return ordinal() + 1;
  }

  @Override
  public Long getDatabaseTag()
  {
    return Long.valueOf(getNummer());
  }

  @Override
  public Comparable<?> getInterimId()
  {
    return getDatabaseTag();
  }

  @Override
  public String toString()
  {
    return iName;
  }
}
