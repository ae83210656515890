/*
 * Declares how DanCatchKeyEvent shortcuts are added and removed per APP_TYPE, and how they are
 * switched on or off per application part or for all events.
 */
package dan.shared;

import dan.util.event.DanCatchKeyEvent;

/** Tastatur-Kurzbefehle je Anwendungsteil. */
public interface DanProgramKeyBoardFocusManager
{
  void activate();

  void addKey(APP_TYPE pAppType, DanCatchKeyEvent pKey);

  void removeKey(APP_TYPE pAppType, DanCatchKeyEvent pKey);

  void setActive(APP_TYPE pAppType, boolean pActive);

  void setEventsEnabled(boolean pEnabled);
}
