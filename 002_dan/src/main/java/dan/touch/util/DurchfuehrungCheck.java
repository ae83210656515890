/*
 * Decides which extra input a MassnahmenDurchfuehrung needs. The constructor captures the art, the
 * Bedarfsmassnahme and the Massnahme once. Each predicate then combines an art check through
 * isArt, a Bedarf comparison and Massnahme flags, or delegates to the Durchfuehrung with the
 * stored connection. Checked exceptions from reading the Massnahme are rethrown wrapped in a
 * DanWrappedRunTimeException.
 */
package dan.touch.util;

import dan.database.DanConnection;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.util.MassnahmeArt;
import dan.util.TBedarfsmassnahme;

/**
 * Welche zusaetzliche Eingabe eine Durchfuehrung am Touch (und im Web) braucht, nach ihrer Massnahmenart,
 * ihrer Bedarfsmassnahme und den Angaben ihrer Massnahme.
 */
public class DurchfuehrungCheck
{
  private final DanConnection iDanConnection;
  private final MassnahmenDurchfuehrung iDurchfuehrung;
  private final MassnahmeArt iArt;
  private final TBedarfsmassnahme iBedarf;
  private final Massnahme iMassnahme;

  /** pMitMassnahme: die Massnahme der Durchfuehrung wird vollstaendig gelesen, wenn sie nur mit ID vorliegt */
  public DurchfuehrungCheck(DanConnection pDanConnection, MassnahmenDurchfuehrung pDurchfuehrung, boolean pMitMassnahme)
  {
    iDanConnection = pDanConnection;
    iDurchfuehrung = pDurchfuehrung;
    iArt = pDurchfuehrung.getMassnahmenArt();
    iBedarf = pDurchfuehrung.getTBedarfsmassnahme();
    try
    {
      Massnahme lMassnahme = pDurchfuehrung.getMassnahme();
      // The Massnahme is passed through readFallsSpalteNull only when pMitMassnahme is true and it
      // is non-null. Otherwise it is kept as returned, which may be null, and the null checks
      // below rely on that.
      iMassnahme = pMitMassnahme && lMassnahme != null ? (Massnahme) lMassnahme.readFallsSpalteNull(pDanConnection) : lMassnahme;
    }
    catch (Exception pEx)
    {
      throw new DanWrappedRunTimeException(pEx);
    }
  }

  /**
   * Returns true if any listed art equals iArt. The call is lArt.equals(iArt), so a null iArt
   * simply yields false.
   */
  private boolean isArt(MassnahmeArt... pArten)
  {
    for (MassnahmeArt lArt : pArten)
      if (lArt.equals(iArt))
        return true;
    return false;
  }

  /** Fingertest einer Schmerzmassnahme (nicht BESD) */
  public boolean isEngel()
  {
    // Short-circuiting means getEngelNoExection is only called for the two pain arts and only
    // after isBESD has returned false.
    return isArt(MassnahmeArt.SCHMERZ, MassnahmeArt.T_SCHMERZ) && !isBESD() && iDurchfuehrung.getEngelNoExection(iDanConnection) != null;
  }

  public boolean isBESD()
  {
    return iDurchfuehrung.isBESDMassnahme(iDanConnection);
  }

  public boolean isBeatmungsparameter()
  {
    return iDurchfuehrung.isBeatmungsparameter(iDanConnection);
  }

  public boolean isBlutgasanalyse()
  {
    return iDurchfuehrung.isBlutgasAnalyse(iDanConnection);
  }

  public boolean isAbsaugung()
  {
    return iDurchfuehrung.isAbsaugung(iDanConnection);
  }

  public boolean isAusscheidung()
  {
    // Without a Massnahme the result is false; there is no fallback on art or Bedarf here.
    return iMassnahme != null && iMassnahme.getIstAusscheidungsBeschreibung();
  }

  public boolean isErnaehrungProtokoll()
  {
    return isArt(MassnahmeArt.T_ERNAEHRUNG) && iMassnahme != null && iMassnahme.getIstMitErnaehrungsprotokoll();
  }

  public boolean isVitalwerte()
  {
    return isArt(MassnahmeArt.T_VITALWERTE, MassnahmeArt.VITALWERTERFASSUNG);
  }

  public boolean isMiktion()
  {
    // && binds tighter than ||, so the Massnahme flag is read only when a Massnahme exists. Any
    // one of the three conditions is enough.
    return isArt(MassnahmeArt.MIKTION) || TBedarfsmassnahme.MIKTION.equals(iBedarf) || iMassnahme != null && iMassnahme.getIstMiktionsprotokoll();
  }

  public boolean isDiabetes()
  {
    return isArt(MassnahmeArt.T_DIABETES, MassnahmeArt.DIABETESEINSTELLUNG) || TBedarfsmassnahme.INJEKTION_SC_DIABETES.equals(iBedarf);
  }

  /** Ein- und Ausfuhr (Trinkplan) bei einer Ernaehrung */
  public boolean isErnaehrungEinAusfuhr()
  {
    // With a Massnahme, only its intake and output flags count. Without one, only Bedarf
    // FLUESSIGKEIT counts. Example: T_ERNAEHRUNG, no Massnahme, Bedarf FLUESSIGKEIT gives true.
    return isArt(MassnahmeArt.T_ERNAEHRUNG)
        && (iMassnahme != null ? iMassnahme.isMitEinfuhrprotokoll() || iMassnahme.isMitAusfuhrprotokoll() : TBedarfsmassnahme.FLUESSIGKEIT.equals(iBedarf));
  }
}
