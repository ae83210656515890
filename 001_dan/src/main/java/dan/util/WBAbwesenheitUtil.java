package dan.util;

import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Bewohner;

import java.util.List;

/** Hilfen zu Abwesenheiten von Bewohnern. */
public class WBAbwesenheitUtil
{
  /** Ist pBewohner zum Zeitpunkt pZeitpunkt nach einer der Abwesenheiten pAbwesenheiten abwesend (ohne Ende: bis heute und weiter)? */
  public boolean isAbwesentUm(DanDate pZeitpunkt, Bewohner pBewohner, List<Abwesenheit> pAbwesenheiten)
  {
    if (pZeitpunkt == null || pBewohner == null || pAbwesenheiten == null)
      return false;
    // Start and end are both inclusive. Absences without a start, or of another resident, are
    // ignored. A resident without an id is never absent.
    for (Abwesenheit lAbwesenheit : pAbwesenheiten)
      if (lAbwesenheit.getBewohner() != null && pBewohner.getId() != null && pBewohner.getId().equals(lAbwesenheit.getBewohner().getId())
          && lAbwesenheit.getAbwesendVon() != null && !lAbwesenheit.getAbwesendVon().isGreaterThan(pZeitpunkt)
          && (lAbwesenheit.getAbwesendBis() == null || !pZeitpunkt.isGreaterThan(lAbwesenheit.getAbwesendBis())))
        return true;
    return false;
  }
}
