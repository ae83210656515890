/*
 * Fallback clock that answers getTime with the current system milliseconds. Each call first goes
 * through checkUsage, so every use of this placeholder appears in the debug log.
 */
package dan.shared;

import dan.util.DanDate;

/** Uhr eines Programms ohne eigene Uhr: die Systemzeit. */
public class DanProgramUhrNotInitialized extends DanProgramNotInitializedHandler implements DanProgramUhr
{
  private final DanProgram iProgram;

  public DanProgramUhrNotInitialized(DanProgram pProgram)
  {
    iProgram = pProgram;
  }

  @Override
  public DanDate getTime()
  {
    checkUsage();
    return new DanDate(System.currentTimeMillis());
  }

  @Override
  public String toString()
  {
    // The text names the owning program, which the constructor keeps for exactly this.
    return "Systemuhr von " + iProgram.getProgrammName();
  }
}
