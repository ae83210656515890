package dan.controlling.systemproperties;

/** Wartezeit in Millisekunden, bevor ein Dialog schliesst. */
public class DSPDialogCloseBrake extends DSPTimer
{
  /**
   * Package-private, so it is created inside this package, as by getDialogCloseBrake.
   */
  DSPDialogCloseBrake(String pWert)
  {
    super(pWert);
  }
}
