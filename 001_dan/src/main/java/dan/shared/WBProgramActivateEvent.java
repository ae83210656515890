/*
 * Event whose source is the program that changed state; the flag tells whether it was activated or
 * deactivated.
 */
package dan.shared;

import java.util.EventObject;

/** Ein Programm wurde aktiviert (isActivated) oder deaktiviert. */
public class WBProgramActivateEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  private final boolean iActivated;

  public WBProgramActivateEvent(DanProgram pProgram, boolean pActivated)
  {
    // EventObject throws IllegalArgumentException for a null source, so pProgram must not be null.
    super(pProgram);
    iActivated = pActivated;
  }

  public boolean isActivated()
  {
    return iActivated;
  }
}
