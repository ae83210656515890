package dan.util;

/** Ein Schalter, der gesetzt, abgefragt und auf aus zurueckgesetzt wird. */
public class BooleanFlag
{
  private boolean iSet;

  public void set(boolean pFlag)
  {
    iSet = pFlag;
  }

  public boolean isSet()
  {
    return iSet;
  }

  public void reset()
  {
    iSet = false;
  }
}
