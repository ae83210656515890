/*
 * Keeps the unconditional-logout flag in one field that callers set and read.
 */
package dan.shared;

public class DanProgramLogoutDataDefault implements DanProgramLogoutData
{
  /**
   * volatile, so a flag set on one thread is seen by readers on other threads without locking.
   */
  private volatile boolean iUnconditionalLogout;

  @Override
  public boolean getUnconditionalLogout()
  {
    return iUnconditionalLogout;
  }

  @Override
  public void setUnconditionalLogout(boolean pUnconditionalLogout)
  {
    iUnconditionalLogout = pUnconditionalLogout;
  }
}
