package dan.util;

import dan.stammdaten.businessObjects.BusinessObject;

/** Baut den Text "Erfasst am ..., HDZ: ..." (und "geändert am ...") zu einem Datensatz, wahlweise als HTML. */
public class WBErfasstAmVonBusinessObjectHandler
{
  private final boolean iHtml;

  public WBErfasstAmVonBusinessObjectHandler()
  {
    this(false);
  }

  public WBErfasstAmVonBusinessObjectHandler(boolean pHtml)
  {
    iHtml = pHtml;
  }

  /** Erfasst am pErfasstAm von pErfasstVon; leer ohne Erfassungszeit. pNurDatum: ohne Uhrzeit */
  public String buildErfasstAmVonStringNew(DanDate pErfasstAm, String pErfasstVon, boolean pNurDatum)
  {
    if (pErfasstAm == null)
    {
      return "";
    }
    // With iHtml, the <html> prefix makes Swing components render the text as HTML.
    return (iHtml ? "<html>" : "") + teil("Erfasst", pErfasstAm, pErfasstVon, pNurDatum);
  }

  /** Erfasst (Spalten pSpalteAm/pSpalteVon) und zuletzt geändert (Zeitstempel und Benutzer) des Datensatzes */
  public String buildErfasstAmVonGeaendertAmVonString(BusinessObject pBO, String pSpalteAm, String pSpalteVon, boolean pNurDatum)
  {
    if (pBO == null)
    {
      return "";
    }
    // A record with neither time yields only the prefix, which is "<html>" in HTML mode rather
    // than an empty text.
    StringBuilder lText = new StringBuilder(iHtml ? "<html>" : "");
    DanDate lErfasstAm = (DanDate)pBO.getValue(pSpalteAm);
    if (lErfasstAm != null)
    {
      lText.append(teil("Erfasst", lErfasstAm, (String)pBO.getValue(pSpalteVon), pNurDatum));
    }
    if (pBO.getTimestamp() != null)
    {
      // The separator is added only when an entry part comes before it: <br> in HTML, "; "
      // otherwise.
      lText.append(lErfasstAm != null ? (iHtml ? "<br>" : "; ") : "");
      lText.append(teil("Geändert", pBO.getTimestamp(), pBO.getLastUser(), pNurDatum));
    }
    return lText.toString();
  }

  private static String teil(String pWas, DanDate pAm, String pVon, boolean pNurDatum)
  {
    // A missing user leaves an empty name after "HDZ: ".
    return pWas + " am " + (pNurDatum ? pAm.toDateString() : pAm.toDateHourMinuteString()) + ", HDZ: " + (pVon == null ? "" : pVon);
  }
}
