package dan.exceptionHandling.database;

import dan.database.metaData.ColumnDescription;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Der Wert einer Spalte verletzt eine Regel; getReason() nennt sie (1 Pflichtfeld ohne Wert,
 * 2 eindeutig, 4 Verweis, 5 unzulaessiger Wert - mit getFormat() dem erwarteten Format -, 6 negativ,
 * 9 null nicht erlaubt).
 */
public class DanFieldValidationException extends DanRowValidationException
{
  private static final long serialVersionUID = 1L;

  private final String iColumnName;
  private final String iFormat;

  public DanFieldValidationException(int pReason, String pColumnName, BusinessObject pBusinessObject)
  {
    this(pReason, pColumnName, pBusinessObject, null);
  }

  /** Nur die Spalte (z.B. um sie in der Maske anzuspringen) */
  public DanFieldValidationException(String pColumnName, BusinessObject pBusinessObject)
  {
    // Reason 0 has no text of its own and gets the "not allowed" message.
    this(0, pColumnName, pBusinessObject, null);
  }

  public DanFieldValidationException(int pReason, ColumnDescription pColumn, BusinessObject pBusinessObject)
  {
    // pColumn must not be null; its name is read before anything else.
    this(pReason, pColumn.getName(), pBusinessObject, null);
  }

  public DanFieldValidationException(int pReason, String pColumnName, BusinessObject pBusinessObject, String pFormat)
  {
    super(pReason, pBusinessObject, meldung(pReason, pColumnName, pBusinessObject, pFormat));
    iColumnName = pColumnName;
    iFormat = pFormat;
  }

  private static String meldung(int pReason, String pColumnName, BusinessObject pBusinessObject, String pFormat)
  {
    String lFeld = pColumnName;
    // Any failure here, including a null business object, keeps the plain column name in the
    // message.
    try
    {
      ColumnDescription lColumn = pBusinessObject.getMyTableDescription().getColumn(pColumnName);
      if (lColumn != null)
        lFeld = lColumn.getDisplayName();
    }
    catch (Exception pEx)
    {
      // ohne Tabellenbeschreibung bleibt der Spaltenname
    }
    if (pReason == 1)
      return "Das Feld \"" + lFeld + "\" muss gefuellt sein.";
    // Every reason except 1 uses this text; with format "TT.MM.JJJJ" it ends in ": TT.MM.JJJJ",
    // without a format in ".".
    return "Der Wert im Feld \"" + lFeld + "\" ist nicht zulaessig" + (pFormat == null ? "." : ": " + pFormat);
  }

  /**
   * The technical column name, not the display name used in the message.
   */
  public String getColumnName()
  {
    return iColumnName;
  }

  public String getFormat()
  {
    return iFormat;
  }
}
