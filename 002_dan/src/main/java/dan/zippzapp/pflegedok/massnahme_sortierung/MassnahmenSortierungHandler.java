package dan.zippzapp.pflegedok.massnahme_sortierung;

import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.util.DanDate;

/**
 * Liefert die Zeit, nach der Durchfuehrungen eines Tages sortiert werden: die Schichtzeit; ohne
 * Schichtzeit (Dauer- und Bedarfsmassnahmen) das Ende des geplanten Tages, so dass sie zuletzt stehen.
 */
public class MassnahmenSortierungHandler {

	public DanDate getSortTime(MassnahmenDurchfuehrung pDurchf, DanDate pSchichtTime) throws Exception {
		if (pSchichtTime != null) {
			return pSchichtTime;
		}
		DanDate lTag = pDurchf.getGeplantAmUm() != null ? pDurchf.getGeplantAmUm() : pDurchf.getErledigtAmUm();
		return lTag == null ? null : lTag.getEndOfDay();
	}
}
