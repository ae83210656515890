package dan.shared;

/** Merkt sich, ob gerade ein unbedingtes Abmelden (z.B. Schluessel gezogen) laeuft. */
public interface DanProgramLogoutData
{
  /**
   * Reflects the last value passed to setUnconditionalLogout.
   */
  boolean getUnconditionalLogout();

  void setUnconditionalLogout(boolean pUnconditionalLogout);
}
