package dan.shared;

/** Wird benachrichtigt, wenn ein Programm aktiviert wird. */
public interface DanProgramActivateListener
{
  /**
   * Gets the event of the program being activated.
   */
  void onActivate(WBProgramActivateEvent pEvent);
}
