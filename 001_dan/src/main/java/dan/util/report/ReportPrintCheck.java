package dan.util.report;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ob ein Report korrekt gedruckt wurde und was dann geschieht (z.B. Rechnungen als gedruckt markieren):
 * die Aktion laeuft einmal, sobald beides da ist, gleich in welcher Reihenfolge.
 */
public class ReportPrintCheck
{
  /**
   * Never reset: once the print is correct, any later setAction runs its action at once.
   */
  private boolean iKorrektGedruckt;
  private ActionListener iAction;
  private ActionEvent iEvent;

  public synchronized void setAction(ActionListener pAction, ActionEvent pEvent)
  {
    iAction = pAction;
    iEvent = pEvent;
    ausfuehren();
  }

  public synchronized void setKorrektGedruckt()
  {
    iKorrektGedruckt = true;
    ausfuehren();
  }

  private void ausfuehren()
  {
    if (iKorrektGedruckt && iAction != null)
    {
      ActionListener lAction = iAction;
      // Cleared before the call, so a re-entrant call from the action cannot run it a second time.
      iAction = null;
      // Runs on the calling thread while the lock is held.
      lAction.actionPerformed(iEvent);
    }
  }
}
