package dan.controlling.systemproperties;

/** Neuzeichnen des aktiven Fensters: 0 sofort, > 0 nach so vielen Millisekunden, < 0 nie. */
public class DSPWindowRepaint extends DSPTimer
{
  /**
   * Negative, zero and positive values are all kept; only absence means no timer.
   */
  DSPWindowRepaint(String pWert)
  {
    super(pWert);
  }
}
