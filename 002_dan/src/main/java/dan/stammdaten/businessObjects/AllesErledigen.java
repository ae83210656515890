/*
 * A Transaction that marks the planned, non-cancelled MassnahmenDurchfuehrung entries as done at
 * one shared time and saves each, unless database action is suppressed. save records each changed
 * entry's prior status and time in iVorher. rollback restores those values and empties the record,
 * so it undoes what was changed since the last rollback.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.util.DanDate;
import dan.util.DurchfuehrungsStatus;
import dan.util.Uhr;

import java.util.ArrayList;

/**
 * Erledigt alle geplanten, nicht stornierten Durchfuehrungen einer Liste (Erledigungszeit nach
 * MassnahmenDurchfuehrung.setErledigtAmUm(DanConnection, DanDate)) und speichert sie, ausser die
 * Datenbankaktion ist unterdrueckt. Beim Zuruecksetzen erhalten sie wieder Status und Zeit von vorher.
 */
class AllesErledigen implements Transaction {

	private final ArrayList<MassnahmenDurchfuehrung> iDurchfuehrungen = new ArrayList<>();
	private final boolean iSuppressDBAction;
	/**
	 * Each entry holds the Durchfuehrung, its previous status and its previous completion time, in
	 * that order.
	 */
	private final ArrayList<Object[]> iVorher = new ArrayList<>();

	AllesErledigen(ArrayList<?> pDurchfuehrungen) {
		this(pDurchfuehrungen, false);
	}

	AllesErledigen(ArrayList<?> pDurchfuehrungen, boolean pSuppressDBAction) {
		for (Object lDurchf : pDurchfuehrungen) {
			// Each element is cast, so a list element of another type fails already in the
			// constructor.
			iDurchfuehrungen.add((MassnahmenDurchfuehrung) lDurchf);
		}
		iSuppressDBAction = pSuppressDBAction;
	}

	@Override
	public Object save() throws Exception {
		DanConnection lDanConnection = Application.getDanConnectionWhenInstance();
		Uhr.checkGetTimeDanRed();
		// The time is read once, so all entries done in this call get the same completion time.
		DanDate lJetzt = Uhr.getTime();
		ArrayList<MassnahmenDurchfuehrung> lErledigt = new ArrayList<>();
		for (MassnahmenDurchfuehrung lDurchf : iDurchfuehrungen) {
			// An entry is skipped unless its status is GEPLANT. It is also skipped when Storniert
			// is TRUE; a null Storniert counts as not cancelled.
			if (!DurchfuehrungsStatus.GEPLANT.equals(lDurchf.getStatus()) || Boolean.TRUE.equals(lDurchf.getStorniert())) {
				continue;
			}
			// The prior state is captured before any change, so that rollback can restore it.
			iVorher.add(new Object[] { lDurchf, lDurchf.getStatus(), lDurchf.getErledigtAmUm() });
			lDurchf.setStatus(DurchfuehrungsStatus.ERLEDIGT);
			lDurchf.setErledigtAmUm(lDanConnection, lJetzt);
			if (!iSuppressDBAction) {
				// Each entry is saved with its own save call. With database action suppressed, the
				// changes stay in memory only.
				lDurchf.save(null);
			}
			lErledigt.add(lDurchf);
		}
		// Only the entries actually changed are returned, not the whole input list.
		return lErledigt;
	}

	@Override
	public void rollback() throws Exception {
		for (Object[] lVorher : iVorher) {
			MassnahmenDurchfuehrung lDurchf = (MassnahmenDurchfuehrung) lVorher[0];
			lDurchf.setStatus((DurchfuehrungsStatus) lVorher[1]);
			lDurchf.setErledigtAmUm((DanDate) lVorher[2]);
		}
		// Clearing the record makes a second rollback do nothing.
		iVorher.clear();
	}
}
