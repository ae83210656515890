package dan.exceptionHandling.database;

import dan.database.metaData.DependendTable;
import dan.exceptionHandling.DanValidationException;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Eine Zeile (ein Business-Objekt) verletzt eine Regel; getReason() nennt sie (z.B. 1 von einem
 * anderen Benutzer geaendert, 2 nicht mehr vorhanden, 3 eindeutiger Schluessel verletzt, 4 Loeschen
 * wegen abhaengiger Daten verboten). Zusatzmeldungen werden angehaengt oder ersetzen die Meldung.
 */
public class DanRowValidationException extends DanValidationException
{
  private static final long serialVersionUID = 1L;

  private final int iReason;
  private final transient BusinessObject iBusinessObject;
  private final transient DependendTable iDependendTable;
  private String[] iExtraMessageList;
  private boolean iExtraMessageOnly;

  public DanRowValidationException(int pReason, BusinessObject pBusinessObject)
  {
    this(pReason, pBusinessObject, meldung(pReason));
  }

  public DanRowValidationException(int pReason, BusinessObject pBusinessObject, String pMessage)
  {
    this(pReason, pBusinessObject, pMessage, null);
  }

  /** Loeschen verboten, weil pDependendTable noch auf die Zeile verweist */
  public DanRowValidationException(int pReason, BusinessObject pBusinessObject, DependendTable pDependendTable)
  {
    this(pReason, pBusinessObject, meldung(pReason), pDependendTable);
  }

  private DanRowValidationException(int pReason, BusinessObject pBusinessObject, String pMessage, DependendTable pDependendTable)
  {
    super(pMessage);
    iReason = pReason;
    iBusinessObject = pBusinessObject;
    iDependendTable = pDependendTable;
  }

  private static String meldung(int pReason)
  {
    switch (pReason)
    {
      case 1:
        return "Der Datensatz wurde inzwischen von einem anderen Benutzer geaendert.";
      case 2:
        return "Der Datensatz ist nicht (mehr) vorhanden.";
      case 3:
        return "Ein gleicher Datensatz ist bereits vorhanden.";
      case 4:
        return "Der Datensatz wird noch verwendet und kann nicht geloescht werden.";
      default:
        return "Der Datensatz kann so nicht gespeichert werden (Regel " + pReason + ").";
    }
  }

  public int getReason()
  {
    return iReason;
  }

  public BusinessObject getBusinessObject()
  {
    return iBusinessObject;
  }

  public DependendTable getDependendTable()
  {
    return iDependendTable;
  }

  /** pExtraMessageOnly: die Zusatzmeldungen ersetzen die Meldung */
  public void setExtraMessageList(String[] pExtraMessageList, boolean pExtraMessageOnly)
  {
    iExtraMessageList = pExtraMessageList;
    iExtraMessageOnly = pExtraMessageOnly;
  }

  public void setExtraMessage(String pExtraMessage, boolean pExtraMessageOnly)
  {
    setExtraMessageList(new String[] { pExtraMessage }, pExtraMessageOnly);
  }

  public String[] getExtraMessageList()
  {
    return iExtraMessageList;
  }

  public boolean isExtraMessageOnly()
  {
    return iExtraMessageOnly;
  }

  @Override
  public String getMessage()
  {
    if (iExtraMessageList == null)
      return super.getMessage();
    String lExtra = String.join("\n", iExtraMessageList);
    return iExtraMessageOnly ? lExtra : super.getMessage() + "\n" + lExtra;
  }
}
