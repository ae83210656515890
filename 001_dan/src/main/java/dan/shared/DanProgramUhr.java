package dan.shared;

import dan.util.DanDate;

/** Die Uhr eines Programms: liefert die aktuelle Zeit (Uhr.getTime()). */
public interface DanProgramUhr
{
  /**
   * Read time here rather than from the system clock, so a program can supply its own.
   */
  DanDate getTime();
}
