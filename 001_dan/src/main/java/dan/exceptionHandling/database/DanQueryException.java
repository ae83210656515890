package dan.exceptionHandling.database;

import dan.exceptionHandling.DanException;

/** Eine Abfrage ist so nicht ausfuehrbar; pReason nennt warum (1 kein Ergebnis, 2 Mandantentabelle ohne Bedingung), pText die Abfrage oder Tabelle. */
public class DanQueryException extends DanException
{
  private static final long serialVersionUID = 1L;

  public DanQueryException(int pReason, String pText)
  {
    // pText follows on its own line; a null pText appears as "null".
    super(meldung(pReason) + "\n" + pText);
  }

  private static String meldung(int pReason)
  {
    switch (pReason)
    {
      case 1:
        return "Die Abfrage hat kein Ergebnis geliefert.";
      case 2:
        return "Die Abfrage einer Mandantentabelle braucht eine Bedingung.";
      // Unknown reasons keep their number in the text.
      default:
        return "Die Abfrage ist nicht ausfuehrbar (Grund " + pReason + ").";
    }
  }
}
