package dan.util.datenuebernahme;

import dan.controlling.DanController;

/**
 * Steuert die Datenuebernahme einer Maske: beim Aktivieren (vor/nach dem Anzeigen), beim Uebernehmen (Ereignis bauen,
 * an den Empfaenger geben) und danach.
 */
public interface WBDatenUebernahmeHandler
{
  interface EventBuilder
  {
    /**
     * Builds the event from the controller of the mask whose data is taken over.
     */
    WBDatenUebernahmeEvent buildEvent(DanController pController) throws Exception;
  }

  interface Listener
  {
    void doDatenUebernahme(WBDatenUebernahmeEvent pEvent) throws Exception;
  }

  interface FinishHandler
  {
    void doAfterUebernahme(DanController pController) throws Exception;
  }

  interface ActivationHandler
  {
    /**
     * Pre runs before the mask is shown, Post after it.
     */
    void activateUebernahmePre(DanController pController);

    void activateUebernahmePost(DanController pController);
  }

  EventBuilder getEventBuilder();

  Listener getListener();

  FinishHandler getFinishHandler();

  ActivationHandler getUebernahmeActivationHandler();
}
