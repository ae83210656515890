// Stand-in for the outside care-rules library (not available): a value stored as a number, with bit-set enums.
package de.danprodukte.amboff.database.types;

/** Ein Aufzaehlungswert, gespeichert als Zahl (getDatabaseTag). */
public interface DanPersistentEnum<E> extends dan.database.DanPersistentEnum<E>
{
  @Override
  default Comparable<?> getInterimId()
  {
    return getDatabaseTag();
  }

  /** Ein Wert einer Bitreihe (DanBit): seine Bitnummer. */
  interface EnumBitNrs
  {
    int getBitNr();

    /** Bedeutet das gesetzte Bit das Gegenteil der Bezeichnung? */
    default boolean isInverted()
    {
      return false;
    }
  }
}
