package dan.util;

import java.io.Serializable;

/** Eine Reihe von bis zu 63 Schaltern (Bit 0 ist der erste), z.B. Wochentage oder die Register der Pflegedoku. */
public class DanBit implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final int iNrBits;
  private long iBits;

  public DanBit(int pNrBits)
  {
    // The limit is 63 so that (1L << iNrBits) - 1 in isAllValue stays a full mask; a shift by 64
    // counts as a shift by 0.
    if (pNrBits < 1 || pNrBits > 63)
      throw new IllegalArgumentException("DanBit mit " + pNrBits + " Bits");
    iNrBits = pNrBits;
  }

  public int getNrBits()
  {
    return iNrBits;
  }

  public boolean getBit(int pNr)
  {
    // pNr is not range-checked here; Java takes the shift count modulo 64, so pNr 64 reads bit 0.
    return (iBits & (1L << pNr)) != 0;
  }

  public void setBit(int pNr, boolean pWert)
  {
    // Only bits 0 to iNrBits-1 can be set, so bits above the length stay zero.
    if (pNr < 0 || pNr >= iNrBits)
      throw new IndexOutOfBoundsException("Bit " + pNr + " von " + iNrBits);
    if (pWert)
      iBits |= 1L << pNr;
    else
      iBits &= ~(1L << pNr);
  }

  /** Eine Kopie, in der Bit pNr auf pWert steht */
  public DanBit getDanBit(int pNr, boolean pWert)
  {
    DanBit lKopie = new DanBit(iNrBits);
    // Copies the bits directly; setBit then checks pNr against the length.
    lKopie.iBits = iBits;
    lKopie.setBit(pNr, pWert);
    return lKopie;
  }

  /** Uebernimmt die Bits von pQuelle ab Bit pAb dieser Reihe (so viele, wie hier Platz haben). */
  public void setBits(DanBit pQuelle, int pAb)
  {
    // Stops at the end of this row: a 3-bit source copied into a 7-bit row from bit 5 sets only
    // bits 5 and 6.
    for (int i = 0; i < pQuelle.iNrBits && pAb + i < iNrBits; i++)
      setBit(pAb + i, pQuelle.getBit(i));
  }

  /** Schreibt die Bits dieser Reihe ab Bit pAb nach pZiel (ab dessen Bit 0, so viele, wie dort Platz haben). */
  public void getBits(DanBit pZiel, int pAb)
  {
    for (int i = 0; i < pZiel.iNrBits && pAb + i < iNrBits; i++)
      pZiel.setBit(i, getBit(pAb + i));
  }

  /** Stehen alle Bits auf pWert? */
  public boolean isAllValue(boolean pWert)
  {
    // For 7 bits the mask is 127, so bits above the length are ignored.
    long lAlle = (1L << iNrBits) - 1;
    return (iBits & lAlle) == (pWert ? lAlle : 0L);
  }

  /** Die Bits als Zahl (Bit 0 = 1, Bit 1 = 2, ...) */
  public Integer getBitsInteger()
  {
    // The cast keeps only the low 32 bits: values are exact up to bit 30, and bit 31 turns
    // negative.
    return Integer.valueOf((int)iBits);
  }

  /** Eine neue Reihe mit den Bits, die hier oder in pAndere gesetzt sind */
  public DanBit OR(DanBit pAndere)
  {
    // The result takes the longer of the two lengths.
    DanBit lErgebnis = new DanBit(Math.max(iNrBits, pAndere.iNrBits));
    lErgebnis.iBits = iBits | pAndere.iBits;
    return lErgebnis;
  }

  @Override
  public boolean equals(Object pObject)
  {
    // Ignores the length: a 7-bit row and a 10-bit row with the same bits are equal, matching
    // hashCode.
    return pObject instanceof DanBit && ((DanBit)pObject).iBits == iBits;
  }

  @Override
  public int hashCode()
  {
    return Long.hashCode(iBits);
  }

  /** Die Bits von Bit 0 an, z.B. "1010000" */
  @Override
  public String toString()
  {
    StringBuilder lText = new StringBuilder(iNrBits);
    // "1010000" means bits 0 and 2 are set in a row of 7.
    for (int i = 0; i < iNrBits; i++)
      lText.append(getBit(i) ? '1' : '0');
    return lText.toString();
  }
}
