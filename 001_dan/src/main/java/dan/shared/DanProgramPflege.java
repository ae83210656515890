package dan.shared;

import dan.database.DanConnectionInterface;

/** Welche Pflege-Oberflaeche (Touch, Touch-Basis oder die fruehere Pflegedokumentation) das Programm hat. */
public interface DanProgramPflege
{
  boolean isTouch();

  boolean isTouchBasis();

  boolean isTouchBasisAllowed();

  /**
   * Same question, answered for the given database connection.
   */
  boolean isTouchBasisAllowed(DanConnectionInterface pDanConnection);

  boolean isZippZapp2();
}
