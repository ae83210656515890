package dan.shared;

import dan.util.WaehrungInterface;

/** Liefert die Hauswaehrung des Programms. */
public interface DanWaehrungHandler
{
  /**
   * The home currency of the program's amounts.
   */
  WaehrungInterface getHauswaehrung();
}
