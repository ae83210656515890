package dan.util.datenuebernahme;

import java.util.EventObject;

/** Eine Datenuebernahme aus einer Maske; die Quelle ist ihr Controller. */
public class WBDatenUebernahmeEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  /**
   * pSource is the mask's controller; EventObject rejects null.
   */
  public WBDatenUebernahmeEvent(Object pSource)
  {
    super(pSource);
  }
}
