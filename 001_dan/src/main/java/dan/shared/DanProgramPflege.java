package dan.shared;

import dan.database.DanConnectionInterface;

/** Welche Pflege-Oberflaeche (Touch, TouchBasis, ZippZapp2) das Programm hat. */
public interface DanProgramPflege
{
  boolean isTouch();

  boolean isTouchBasis();

  boolean isTouchBasisAllowed();

  boolean isTouchBasisAllowed(DanConnectionInterface pDanConnection);

  boolean isZippZapp2();
}
