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
  /**
   * Transient: after serialization the business object and the dependent table come back as null.
   * The constructor without a row also leaves them null.
   */
  private final transient BusinessObject iBusinessObject;
  private final transient DependendTable iDependendTable;
  private String[] iExtraMessageList;
  private boolean iExtraMessageOnly;
  private String[][] iColumnValuePairs;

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

  /** Regel pReason mit eigener Meldung, ohne Zeile */
  public DanRowValidationException(int pReason, String pMessage)
  {
    this(pReason, null, pMessage, null);
  }

  /** Stornieren (pStorno, Grund 58) oder Loeschen (Grund 4) verboten, weil pDependendTable noch auf die Zeile verweist */
  public DanRowValidationException(boolean pStorno, BusinessObject pBusinessObject, DependendTable pDependendTable)
  {
    // Reason 58 for cancelling, 4 for deleting; both take their text from meldung.
    this(pStorno ? 58 : 4, pBusinessObject, pDependendTable);
  }

  /** Regel pReason fuer die Spalten mit ihren Werten (je Paar Spaltenname, Wert) */
  public DanRowValidationException(int pReason, BusinessObject pBusinessObject, String[][] pColumnValuePairs)
  {
    this(pReason, pBusinessObject);
    // The message comes from meldung(pReason) only; the pairs do not go into it.
    iColumnValuePairs = pColumnValuePairs;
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
      case 6:
        return "Das Ende liegt vor dem Beginn.";
      case 58:
        return "Der Datensatz wird noch verwendet und kann nicht storniert werden.";
      // Reasons without their own text, such as 5, get the generic text with the number.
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
    // Replaces any earlier extra messages. With null, getMessage returns the plain message again.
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

  /** Die Zusatzmeldungen (wie getExtraMessageList) */
  public String[] getZusatzMessageList()
  {
    return iExtraMessageList;
  }

  /** Die Spalten der Regel mit ihren Werten (je Paar Spaltenname, Wert); null ohne */
  public String[][] getColumnValuePairs()
  {
    return iColumnValuePairs;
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
    // Example: message "A" and extras {"B", "C"} give "A\nB\nC", or only "B\nC" with
    // pExtraMessageOnly.
    String lExtra = String.join("\n", iExtraMessageList);
    return iExtraMessageOnly ? lExtra : super.getMessage() + "\n" + lExtra;
  }
}
